/*
 * A test starts an entry point with inBackground, gets the newest overlay with awaitRoot, acts on
 * it through click or findText, and collects the answer with result. shownRoots lists the views
 * added to Robolectric's shadow window manager. Every wait goes through idleUntil, because the
 * posted UI building shares the main looper with the test, and that looper advances only when the
 * test idles it.
 */
package com.zenvania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvania.apputils.ContextFinder;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Drives the overlay UI from a test, which runs on the main thread: calls go to a thread of their
 * own, as the engine's do, and the main looper runs while the test waits.
 */
public class UiTestSupport {

	/** A picture as the engine sends it: a PNG, base64. */
	public static String base64Png(int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * FutureTask catches any exception from the call and rethrows it, wrapped, from get.
	 */
	public static <T> FutureTask<T> inBackground(Callable<T> call) {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	/** Runs the main looper, its clock stepping stepMs at a time, until cond holds. */
	public static void idleUntil(BooleanSupplier cond, long stepMs) throws InterruptedException {
		// A 60-second wall-clock limit fails the test rather than letting it hang.
		long end = System.currentTimeMillis() + 60000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Moves the looper's clock forward by stepMs and runs the tasks that fall due; a
			// stepMs of 0 runs only the tasks due now.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			// The short sleep gives the background thread time to post its next message.
			Thread.sleep(5);
		}
	}

	public static List<View> shownRoots() {
		WindowManager wm = (WindowManager) ContextFinder.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	/** Waits for the count of shown windows to reach count and returns the newest. */
	public static View awaitRoot(int count) throws InterruptedException {
		// Waits until at least count windows are listed, so count is a total, not an increase.
		idleUntil(() -> shownRoots().size() >= count, 0);
		List<View> roots = shownRoots();
		return roots.get(roots.size() - 1);
	}

	public static <T> T result(FutureTask<T> task) throws Exception {
		// Idles the looper until the background call ends; get then returns its value or throws
		// ExecutionException.
		idleUntil(task::isDone, 0);
		return task.get();
	}

	public static <V extends View> List<V> findAll(View root, Class<V> cls) {
		List<V> found = new ArrayList<V>();
		// Searches in tree order, a view before its children, so findText returns the first match
		// in that order.
		if (cls.isInstance(root)) {
			found.add(cls.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(findAll(group.getChildAt(i), cls));
			}
		}
		return found;
	}

	public static TextView findText(View root, String text) {
		for (TextView view : findAll(root, TextView.class)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		// When no view matches, the test fails with the missing text named.
		throw new AssertionError("no view shows " + text);
	}

	public static void click(View root, String text) {
		// performClick runs the view's click listener at once, on the test's thread.
		findText(root, text).performClick();
	}
}
