/*
 * Static helpers that report failure through their return value and an error log line, not by
 * throwing.
 */
package com.zenvania.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

	/**
	 * @return the file's text; empty when there is no such file, null when it can't be read
	 */
	public static StringBuilder readFile(String filePath, String charsetName) {
		File file = new File(filePath);
		// A directory or a missing path counts as no file and gives empty text, not null.
		if (!file.isFile()) {
			return new StringBuilder();
		}
		try {
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it also gives null.
			return new StringBuilder(new String(Files.readAllBytes(file.toPath()), charsetName));
		} catch (IOException e) {
			TEngineLog.e("read %s failed: %s", filePath, e);
			return null;
		}
	}

	public static boolean writeFile(String filePath, String content, boolean append) {
		File file = new File(filePath);
		// Parent folders are made first, so a file in a new folder can be written in one call.
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// append false truncates an existing file; try-with-resources closes the stream on every
		// path.
		try (OutputStream os = new FileOutputStream(file, append)) {
			os.write(content.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			TEngineLog.e("write %s failed: %s", filePath, e);
			return false;
		}
	}

	/**
	 * Copies the file at fromPath to toPath; the destination comes first.
	 */
	public static boolean copy(String toPath, String fromPath) {
		// The destination is created or truncated; unlike writeFile, copy does not create its
		// parent folder, so opening the destination fails when that folder is missing.
		try (InputStream is = new FileInputStream(fromPath); OutputStream os = new FileOutputStream(toPath)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			TEngineLog.e("copy %s to %s failed: %s", fromPath, toPath, e);
			return false;
		}
	}

	/**
	 * Sets the three permissions, for the owner alone or for everybody.
	 */
	public static void changMode(File file, boolean readable, boolean writable, boolean executable, boolean ownerOnly) {
		// ownerOnly true sets each right for the owner only; false sets it for everybody.
		file.setReadable(readable, ownerOnly);
		file.setWritable(writable, ownerOnly);
		file.setExecutable(executable, ownerOnly);
	}
}
