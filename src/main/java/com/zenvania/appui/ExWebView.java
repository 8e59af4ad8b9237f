/*
 * The constructor is the only change from WebView: the setting is made once, before any page is
 * loaded.
 */
package com.zenvania.appui;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView with JavaScript on, so that its page can call the form's xxscript.callback.
 */
public class ExWebView extends WebView {

	public ExWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}
