/*
 * Reaches ActivityThread.currentApplication through reflection, a hidden platform method; any
 * reflective failure comes out as IllegalStateException with the cause attached.
 */
package com.zenvania.apputils;

import android.app.Application;

/**
 * Finds the process's Application at run time, so that no caller has to hand in a context.
 */
public class ContextFinder {

	public static Application getApplication() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
					.invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no application in this process", e);
		}
	}
}
