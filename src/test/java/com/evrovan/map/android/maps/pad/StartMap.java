package com.evrovan.map.android.maps.pad;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The start: does the host's part only. Starts the stubs server, runs MainActivity through its
 * lifecycle, lets the splash timers run, saves a picture of the window to target/start.png and
 * prints what the screen shows. Run with: mvn -q test -Dtest=StartMap
 */
@RunWith(RobolectricTestRunner.class)
public class StartMap {

	/** Runs the main looper for the given real time, so timers and network threads can post to it. */
	static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper until the condition holds, for at most 60 s of real time, so answers from other threads can arrive. */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (long t = 0; t < 60000 && !condition.call(); t += 50) {
			run(50);
		}
	}

	static ActivityController<MainActivity> open() throws Exception {
		StubServer.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		run(6000);
		return c;
	}

	static Bitmap picture(MainActivity a) {
		View decor = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		return bmp;
	}

	private static void printTexts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		MainActivity a = open().get();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture(a).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		printTexts(a.getWindow().getDecorView(), texts);
		System.out.println("screen shows: " + texts);
		System.out.println("map centre " + a.mapLayout.getMapView().getCenter().getX() + ","
				+ a.mapLayout.getMapView().getCenter().getY() + " level " + a.mapLayout.getMapView().getLevel());
		System.out.println("picture: target/start.png");
	}
}
