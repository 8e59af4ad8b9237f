/*
 * Checks which engine library EngineLoader.loadEngineSo picks: the bundled lib/libtengine.so, a
 * per-ABI update under tengine or, for the shell user, a copy under /data/local/tmp. Each test
 * places the built library, or text that is no library, in those spots and calls the loader. It
 * then reads what was loaded from the loader's load so log lines. The static s_isLoaded flag is
 * reset by reflection before every test and before each repeated load, because once it is set a
 * call loads nothing.
 */
package com.zenvania.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zenvania.apputils.ShellClientEnv;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine library, as the package manager or an update would leave it under /data/data/PKG,
 * is the stand-in that the build compiles from stubs/tengine.c.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineLoaderTest {

	static final String PKG = "com.zenvania";
	static final File APP_DIR = new File("/data/data/" + PKG);
	/**
	 * Where the shell user's copy of an update is placed.
	 */
	static final File SHELL_DIR = new File("/data/local/tmp/_" + PKG);

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(EngineLoader.class, "s_isLoaded", false);
		// Files another test left in the three folders would change the loader's choice, so they
		// are deleted; a folder that does not exist lists as null and is skipped.
		for (File dir : new File[] { new File(APP_DIR, "tengine"), new File(APP_DIR, "lib"), SHELL_DIR }) {
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	static File install(String name) throws Exception {
		File file = new File(APP_DIR, name);
		file.getParentFile().mkdirs();
		Files.copy(new File("target/libtengine.so").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	static File installBroken(String name) throws Exception {
		File file = new File(APP_DIR, name);
		file.getParentFile().mkdirs();
		// Plain text, so loading this file fails and the loader must move on.
		Files.write(file.toPath(), "not a library".getBytes());
		return file;
	}

	/** The libraries that loads took, as EngineLoader logs them. */
	static List<String> loadedPaths() {
		List<String> paths = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TEngine")) {
			if (item.msg.startsWith("load so ")) {
				// 8 is the length of the load so prefix, leaving the path.
				paths.add(item.msg.substring(8));
			}
		}
		return paths;
	}

	static String loaded() {
		List<String> paths = loadedPaths();
		// The most recent load; callers expect at least one.
		return paths.get(paths.size() - 1);
	}

	@Test
	public void bundledLibraryLoadsOnceAndAnswers() throws Exception {
		File bundled = install("lib/libtengine.so");
		EngineLoader.loadEngineSo(PKG);
		assertEquals(bundled.getPath(), loaded());
		// getVersion now answers from the library just loaded.
		assertEquals("1.0.0-stub", ShellClientEnv.getVersion());
		install("tengine/libtengine_arm.so");
		EngineLoader.loadEngineSo(PKG);
		// With s_isLoaded still set, the second call loads nothing, even though an update is now
		// present.
		assertEquals(1, loadedPaths().size());
	}

	@Test
	public void updateForThePreferredAbiComesFirst() throws Exception {
		install("lib/libtengine.so");
		File arm = install("tengine/libtengine_arm.so");
		File x86 = install("tengine/libtengine_x86.so");
		// stubs/build.prop gives an ARM device
		EngineLoader.loadEngineSo(PKG);
		// On this ARM device the arm update wins over both the bundled library and the x86 update;
		// once the device is gpdroidp, the x86 update wins.
		assertEquals(arm.getPath(), loaded());
		ReflectionHelpers.setStaticField(EngineLoader.class, "s_isLoaded", false);
		ShadowBuild.setDevice("gpdroidp");
		EngineLoader.loadEngineSo(PKG);
		assertEquals(x86.getPath(), loaded());
	}

	@Test
	public void fallsBackToBundledThenToTheOtherAbi() throws Exception {
		// a path that no other test loads, since a path once loaded stays loaded
		installBroken("tengine/libtengine_broken_arm.so");
		File bundled = install("lib/libtengine.so");
		EngineLoader.loadEngineSo(PKG);
		// The broken update fails to load, so the bundled library is used.
		assertEquals(bundled.getPath(), loaded());

		ReflectionHelpers.setStaticField(EngineLoader.class, "s_isLoaded", false);
		bundled.delete();
		File x86 = install("tengine/libtengine_x86.so");
		EngineLoader.loadEngineSo(PKG);
		// With no bundled library left, the update for the other ABI is loaded.
		assertEquals(x86.getPath(), loaded());
	}

	@Test
	public void shellUserLoadsACheckedCopy() throws Exception {
		// uid 2000 is the user this test treats as the shell user; the loader then loads a copy of
		// the update under SHELL_DIR whose bytes equal the update's.
		ShadowProcess.setUid(2000);
		File update = install("tengine/libtengine_arm.so");
		File copy = new File(SHELL_DIR, "libtengine_arm.so");
		EngineLoader.loadEngineSo(PKG);
		assertEquals(copy.getPath(), loaded());
		assertArrayEquals(Files.readAllBytes(update.toPath()), Files.readAllBytes(copy.toPath()));

		// a copy whose MD5 differs is replaced (a new file: the loaded one stays mapped)
		ReflectionHelpers.setStaticField(EngineLoader.class, "s_isLoaded", false);
		copy.delete();
		Files.write(copy.toPath(), "stale".getBytes());
		EngineLoader.loadEngineSo(PKG);
		// The stale copy was replaced, and its bytes match the update again.
		assertEquals(copy.getPath(), loaded());
		assertArrayEquals(Files.readAllBytes(update.toPath()), Files.readAllBytes(copy.toPath()));
	}
}
