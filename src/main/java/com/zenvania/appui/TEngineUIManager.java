/*
 * AppJNIHelper adds each overlay root once it is on screen. add and removeView lock on the class,
 * so calls from different threads never change the list at the same time.
 */
package com.zenvania.appui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The roots of the forms and dialogs now shown.
 */
public class TEngineUIManager {

	/**
	 * Set, every open UI's waitFor returns at once.
	 */
	public static volatile boolean sUIFinishFlag = false;

	private static final List<View> sViews = new ArrayList<View>();

	public static synchronized void add(View view) {
		sViews.add(view);
	}

	public static synchronized void removeView(View view) {
		sViews.remove(view);
	}
}
