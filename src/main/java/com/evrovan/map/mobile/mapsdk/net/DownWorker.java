/*
 * Runs a named background thread with its own Android message loop and exposes that thread's
 * Looper, so Handlers built on it run off the main thread. The constructor blocks until run() has
 * published the Looper. Every instance is kept in a static list, so clear() can quit all their
 * loops.
 */
package com.evrovan.map.mobile.mapsdk.net;

import android.os.Looper;

import java.util.ArrayList;

/**
 *  建议对DownWorker在使用完毕后，调用Looper.quit()方法关闭他的Looper，让线程执行完毕
 */
public class DownWorker implements Runnable {

	public static ArrayList<DownWorker> downWorkers = new ArrayList<DownWorker>();

	public static DownWorker getInstance(String downThreadName) {
		DownWorker downWorker = new DownWorker(downThreadName);
		downWorkers.add(downWorker);
		return downWorker;
	}

	public static void clear() {
		for (DownWorker downWorker : downWorkers) {
			downWorker.quit();
		}
	}

	private Looper looper;
	private Object lock = new Object();

	public DownWorker(String downThreadName) {
		Thread downThread = new Thread(null, this, downThreadName);
		downThread.setPriority(Thread.NORM_PRIORITY);
		downThread.start();
		// 等待工作线程准备好Looper
		synchronized (lock) {
			// The loop re-checks after each wakeup; an interrupt is ignored and the wait resumes
			// until the looper is set.
			while (looper == null) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public Looper getLooper() {
		return looper;
	}

	public void run() {
		synchronized (lock) {
			// Preparing and publishing happen under the lock, so the waiting constructor is
			// notified only once looper is non-null.
			Looper.prepare();
			looper = Looper.myLooper();
			lock.notifyAll();
		}
		Looper.loop();
	}

	public void quit() {
		looper.quit();
	}
}
