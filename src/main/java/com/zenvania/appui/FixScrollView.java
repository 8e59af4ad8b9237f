/*
 * Behaves exactly as ScrollView; only a constructor that takes a context is declared.
 */
package com.zenvania.appui;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The vertical scroller of a page, inside the page's horizontal one.
 */
public class FixScrollView extends ScrollView {

	public FixScrollView(Context context) {
		super(context);
	}
}
