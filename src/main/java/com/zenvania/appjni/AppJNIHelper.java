/*
 * Each public entry point wraps its arguments in a UIBuilder and hands it to _show, which does the
 * blocking work they all share. _show builds the views on the main looper and adds the root to the
 * window manager as an application overlay, recording it in TEngineUIManager. It then waits on a
 * latch for the build, and on the parser's waitFor for the answer. The caller's thread is held for
 * the UI's whole life, and dismissUI, through the shared flag, is how another thread ends that
 * wait.
 */
package com.zenvania.appjni;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenvania.appui.TEngineUIManager;
import com.zenvania.appui.UIWidgetParser;
import com.zenvania.apputils.ContextFinder;
import com.zenvania.utils.TEngineLog;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * What the engine calls, by name and JNI signature, on a thread of its own. Each call builds its
 * form or dialog on the main thread, shows it in an overlay window and returns what the user
 * chose.
 */
public class AppJNIHelper {

	/**
	 * The one step that differs between the entry points: it fills root with views through parser;
	 * _show logs any exception it throws and sets the parse error flag.
	 */
	private interface UIBuilder {
		void build(UIWidgetParser parser, Context context, RelativeLayout root) throws Exception;
	}

	/**
	 * (Ljava/lang/String;Ljava/lang/String;Ljava/util/Map;)Ljava/lang/String;
	 */
	public static String showUI(final String json, final String nativePath, final Map<String, String> pictures) {
		return _show(new UIBuilder() {
			@Override
			public void build(UIWidgetParser parser, Context context, RelativeLayout root) throws Exception {
				parser.parse(context, root, 0, json, nativePath, pictures);
			}
		});
	}

	/**
	 * (Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)Ljava/lang/String;
	 */
	public static String showButtonDialog(final String message, final String op1, final String op2,
			final String op3, final int time) {
		return _show(new UIBuilder() {
			@Override
			public void build(UIWidgetParser parser, Context context, RelativeLayout root) {
				parser.showButtonDialog(context, root, message, op1, op2, op3, time);
			}
		});
	}

	/**
	 * (Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;
	 */
	public static String showInputDialog(final String title, final String defaultText, final String okStr) {
		return _show(new UIBuilder() {
			@Override
			public void build(UIWidgetParser parser, Context context, RelativeLayout root) {
				parser.showInputDialog(context, root, title, defaultText, okStr);
			}
		});
	}

	/**
	 * (Ljava/lang/String;I)Ljava/lang/String;
	 */
	public static String showTipDialog(final String message, final int time) {
		return _show(new UIBuilder() {
			@Override
			public void build(UIWidgetParser parser, Context context, RelativeLayout root) {
				parser.showTipDialog(context, root, message, time);
			}
		});
	}

	/**
	 * ()V: every open UI ends at once.
	 */
	public static void dismissUI() {
		TEngineUIManager.sUIFinishFlag = true;
	}

	/**
	 * Must be called off the main thread: the runnable is posted to the main looper, so awaiting
	 * the latch there would never return.
	 */
	private static String _show(final UIBuilder builder) {
		final UIWidgetParser parser = new UIWidgetParser();
		final CountDownLatch built = new CountDownLatch(1);
		// Cleared before posting so that a dismissUI meant for an earlier UI does not end this
		// one's wait at once.
		TEngineUIManager.sUIFinishFlag = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Context context = ContextFinder.getApplication();
					RelativeLayout root = new RelativeLayout(context);
					builder.build(parser, context, root);
					// a dialog whose arguments ended it at once has nothing to show
					if (root.getChildCount() > 0) {
						WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						// Full screen in both directions as an application overlay, with no flags
						// and a translucent format; adding this window type needs the app's
						// overlay permission.
						wm.addView(root, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
								0, PixelFormat.TRANSLUCENT));
						TEngineUIManager.add(root);
					}
				} catch (Exception e) {
					TEngineLog.e("UI failed: %s", e);
					// The latch is counted down after the catch, so the caller still reaches
					// waitFor, with the error flag set, instead of blocking.
					parser.isUIParseError = true;
				}
				built.countDown();
			}
		});
		try {
			// Waits only until the views are built; the user's answer comes from waitFor
			// afterwards.
			built.await();
		} catch (InterruptedException e) {
			// An interrupted caller gets the empty string and never waits for an answer.
			return "";
		}
		return parser.waitFor();
	}
}
