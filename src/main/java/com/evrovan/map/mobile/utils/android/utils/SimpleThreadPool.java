/*
 * An Executor that builds its ThreadPoolExecutor lazily on the first execute, using the sizes and
 * name set before then. Setter calls made later do not change a pool that already exists. dispose
 * shuts the pool down and clears it, so the next execute builds a new one.
 */
package com.evrovan.map.mobile.utils.android.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.evrovan.map.mobile.ioc.DisposableBean;

/**
 * 线程池，在第一次 execute 时创建。任务在无界队列中排队，由 corePoolSize 个线程执行。
 */
public class SimpleThreadPool implements Executor, DisposableBean {
	private int corePoolSize = 1;
	private int maxPoolSize = 1;
	private String name = "SimpleThreadPool";
	private ThreadPoolExecutor executor;

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void setName(String name) {
		this.name = name;
	}

	public synchronized void execute(Runnable command) {
		if (executor == null) {
			final AtomicInteger count = new AtomicInteger();
			// The queue is unbounded, so tasks wait in it rather than start threads beyond
			// corePoolSize. The maximum is raised to at least corePoolSize because
			// ThreadPoolExecutor rejects a maximum below the core size.
			executor = new ThreadPoolExecutor(corePoolSize, Math.max(corePoolSize, maxPoolSize), 60, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
						public Thread newThread(Runnable r) {
							// Threads are named name-1, name-2 and so on, and are daemon threads,
							// so they do not keep the JVM alive.
							Thread t = new Thread(r, name + "-" + count.incrementAndGet());
							t.setDaemon(true);
							return t;
						}
					});
		}
		executor.execute(command);
	}

	public synchronized void dispose() {
		if (executor != null) {
			// shutdownNow interrupts running tasks and drops the queued ones.
			executor.shutdownNow();
			executor = null;
		}
	}
}
