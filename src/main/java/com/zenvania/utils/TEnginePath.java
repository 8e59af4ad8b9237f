/*
 * setPackageName must be called before getTempDir, which builds its path from the stored name on
 * every call.
 */
package com.zenvania.utils;

/**
 * The engine's folders that depend on the package name.
 */
public class TEnginePath {

	private static String s_packageName = "";

	public static void setPackageName(String pkgName) {
		s_packageName = pkgName;
	}

	public static String getTempDir() {
		return "/data/data/" + s_packageName + "/tmp";
	}
}
