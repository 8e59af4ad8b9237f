/*
 * Loads the native engine library once per process, preferring an updated copy under the app's
 * data directory over the packaged one. loadEngineSo picks a CPU-specific file suffix and asks
 * _loadUpdateSo to find and load a matching libtengine*.so under the data directory's tengine
 * folder. If that fails, it loads lib/libtengine.so, or the library by name when no package is
 * given, and retries with the other suffix if that also throws. When running as the shell user,
 * the found file is first staged into a per-package directory under /data/local/tmp, using MD5 to
 * decide whether to copy. A static flag records success so later calls do nothing.
 */
package com.zenvania.utils;

import android.util.Log;

import com.zenvania.core.TEngine;
import com.zenvania.shellserver.utils.SSDeviceUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class EngineLoader {

	/**
	 * Set only at the end of loadEngineSo and stays false after a failed attempt, so a later call
	 * tries again.
	 */
	private static boolean s_isLoaded = false;

	/**
	 * Returns the hex MD5 of the file, or null if it is missing, not a regular file, or reading
	 * fails. BigInteger drops leading zeros, so a digest starting with byte 0x0a yields a string
	 * beginning with "a" and shorter than 32 characters.
	 */
	public static String _getFileMD5(File file) {
		if (file.exists() == false || file.isFile() == false) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return bigInt.toString(16);
	}

	private static boolean _loadUpdateSo(String packageName, String baseDir, String suffix) {
		FileFilter loadSoFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName();
				return name.startsWith("libtengine") && name.endsWith(".so");
			}
		};
		boolean isLoaded = false;
		String appSoPath = null;
		File baseFile = new File(baseDir, "tengine");
		File files[] = baseFile.listFiles(loadSoFilter);
		if (files != null && files.length > 0) {
			for (File file : files) {
				String temppath = file.getName();
				// If several files match the suffix, the last one in listing order wins.
				if (temppath.endsWith(suffix)) {
					appSoPath = file.getAbsolutePath();
					Log.i("TEngine", "find " + appSoPath);
				}
			}
			if (appSoPath != null) {
				// Uid 2000 is the Android shell user, which loads a copy from its own directory
				// instead of the app's path.
				if (android.os.Process.myUid() == 2000) {
					String shellSoPath = "/data/local/tmp/_" + packageName + "/";
					File shellBaseFile = new File(shellSoPath);
					if (shellBaseFile.exists() && shellBaseFile.isDirectory() == false) {
						shellBaseFile.delete();
					}
					if (shellBaseFile.exists() == false) {
						boolean success = shellBaseFile.mkdirs();
						Log.i("TEngine", "shellBaseFile " + success);
					}
					File appSoFile = new File(appSoPath);
					String fileName = appSoFile.getName();
					File shellSoFile = new File(shellSoPath, fileName);
					boolean needCopy = false;
					if (shellSoFile.exists() == false) {
						needCopy = true;
					} else {
						String appSoMD5 = _getFileMD5(appSoFile);
						String shellSoMD5 = _getFileMD5(shellSoFile);
						if (appSoMD5.equals(shellSoMD5) == false) {
							needCopy = true;
						}
					}
					if (needCopy) {
						FileUtils.copy(shellSoFile.getAbsolutePath(), appSoPath);
						FileUtils.changMode(shellSoFile, true, true, true, false);
					}
					appSoPath = shellSoFile.getAbsolutePath();
				}
				try {
					Log.i("TEngine", "load so " + appSoPath);
					System.load(appSoPath);
					//trigger so engine to run
					TEngine.getVersionCode();
					isLoaded = true;
				} catch (Throwable e){
					//so can not load or run
				}
			}
		}
		return isLoaded;
	}

	public static void loadEngineSo(String packageName) {
		if (s_isLoaded == false) {
			String baseDir = "/data/data/" + packageName + "/";
			String firstSuffix = "_arm.so";
			String nextSuffix = "_x86.so";
			if (SSDeviceUtils.isX86Cpu()) {
				Log.i("TEngine", "x86 cpu try x86 so first");
				firstSuffix = "_x86.so";
				nextSuffix = "_arm.so";
			}
			boolean isLoaded = _loadUpdateSo(packageName, baseDir, firstSuffix);
			if (isLoaded == false) {
				try {
					// An empty name would make baseDir "/data/data//", so the system library
					// search is used instead.
					if (packageName.isEmpty()) {
						//if not set package name, it will try to load tengine in lib
						System.loadLibrary("tengine");
						isLoaded = true;
					} else {
						String softEnginePath = baseDir + "lib/libtengine.so";
						Log.i("TEngine", "load so " + softEnginePath);
						System.load(softEnginePath);
						isLoaded = true;
					}
				} catch (Throwable e) {
					Log.i("TEngine", "loader preform 2nd try");
					// Reached only when the packaged library also throws.
					isLoaded = _loadUpdateSo(packageName, baseDir, nextSuffix);
				}
			}
			s_isLoaded = isLoaded;
		}
	}
}
