/*
 * Runs one script end to end. It copies the built engine library to where a device keeps it,
 * starts the keeper as root and starts a client whose callbacks print what the engine says. It
 * then runs countdown_form.script. The form lives on Robolectric's main looper, so the test idles
 * that looper until the first play callback arrives, then stops the client and checks the result.
 */
package com.zenvania.example;

import static org.junit.Assert.assertEquals;

import com.zenvania.apputils.ShellClient;
import com.zenvania.apputils.ShellClientEnv;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The library's short example, with Robolectric as the app's Android host:
 * mvn -B -q test -Dtest=ScriptExample
 * It starts the keeper as root, runs countdown_form.script beside this file, whose one line shows
 * a form that presses its own Start button after three seconds, and prints what the engine says.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptExample {

	@Test
	public void runScript() throws Exception {
		// On a device the package manager puts the app's engine library here.
		File lib = new File("/data/data/com.zenvania/lib/libtengine.so");
		lib.getParentFile().mkdirs();
		// target/libtengine.so must be built first; REPLACE_EXISTING lets repeated runs overwrite
		// the copy.
		Files.copy(new File("target/libtengine.so").toPath(), lib.toPath(), StandardCopyOption.REPLACE_EXISTING);

		System.out.println("keeper running: " + ShellClientEnv.init(null, true));
		System.out.println("engine version: " + ShellClientEnv.getVersion());

		BlockingQueue<String> played = new LinkedBlockingQueue<String>();
		ShellClient client = new ShellClient("com.zenvania.example.ScriptService", new HashMap<String, String>(), true,
				(id, level, msg) -> System.out.println("init_callback(" + id + ", " + level + ", " + msg + ")"),
				(id, level, msg) -> {
					System.out.println("play_callback(" + id + ", " + level + ", " + msg + ")");
					played.add(msg);
				});
		client.init(true);
		client.runLocal(new File("src/test/java/com/zenvania/example/countdown_form.script").getAbsolutePath());
		// The app's main looper: the form is shown and counts down on it.
		while (played.isEmpty()) {
			// Each pass idles the main looper for 100 ms so the form can count down and press
			// Start, and the short sleep leaves room for the client's threads to deliver the
			// callback.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		client.stop();
		// 1 for the pressed Start button, then rounds and speed as the form left them.
		assertEquals("[{\"result\":\"1®rounds:5®speed:1\"}]", played.take());
	}
}
