/*
 * Runs ShellClientEnv and ShellClient against real keeper and script server processes on this
 * machine. Each test starts a client whose callbacks queue their arguments as id,level,msg text.
 * It then runs a script whose lines are JSON call requests and reads the queued callbacks back
 * with next. An init callback of 0,0 carries the JSON run request, and play callbacks carry each
 * run's results. setUp prepares the shell directory and the root keeper before every test.
 */
package com.zenvania.apputils;

import static com.zenvania.UiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvania.core.ITEngineCallback;
import com.zenvania.utils.Channel;
import com.zenvania.utils.PortManager;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's calls, through stubs/su and stubs/app_process (keeper and script server).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellClientTest {

	/**
	 * The service name given to the server, which envInitStartsTheKeeperThroughSu finds written
	 * into shell_common.
	 */
	static final String SERVICE = "com.example.app.EngineService";
	/**
	 * The JNI descriptor of showUI(String, String, Map) returning String, given in each showUI
	 * call line of a script.
	 */
	static final String SHOW_UI = "(Ljava/lang/String;Ljava/lang/String;Ljava/util/Map;)Ljava/lang/String;";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Callbacks arrive on other threads, so each goes into a thread-safe queue that the test
	 * blocks on.
	 */
	final BlockingQueue<String> inits = new LinkedBlockingQueue<String>();
	final BlockingQueue<String> plays = new LinkedBlockingQueue<String>();
	final ITEngineCallback initCb = (id, level, msg) -> inits.add(id + "," + level + "," + msg);
	final ITEngineCallback playCb = (id, level, msg) -> plays.add(id + "," + level + "," + msg);
	String shellDir;

	@Before
	public void setUp() throws Exception {
		shellDir = tmp.newFolder("shell").getPath();
		assertTrue(ShellClientEnv.init(shellDir, SERVICE, true));
	}

	/**
	 * One script line: a JSON object of type call naming the method, its descriptor and its
	 * arguments as a JSON array, so a JSONObject argument stays an object.
	 */
	static String call(String func, String signature, Object... params) throws Exception {
		return new JSONObject().put("type", "call").put("func", func).put("signature", signature)
				.put("params", new JSONArray(Arrays.asList(params))).toString();
	}

	/**
	 * Writes each line on its own line of a new temp file and returns its path for runLocal.
	 */
	String script(String... lines) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	ShellClient startClient() {
		return startClient(true);
	}

	/**
	 * hosts maps a name to an address and comes back in the init request; isNewServer goes
	 * straight to init, and newServerTellsTheOldOneToExit uses false for the first client.
	 */
	ShellClient startClient(boolean isNewServer) {
		HashMap<String, String> hosts = new HashMap<String, String>();
		hosts.put("api", "127.0.0.1");
		ShellClient client = new ShellClient(SERVICE, hosts, true, initCb, playCb);
		client.init(isNewServer);
		return client;
	}

	static String next(BlockingQueue<String> queue) throws Exception {
		idleUntil(() -> !queue.isEmpty(), 0);
		return queue.take();
	}

	/**
	 * Init requests arrive with id 0 and level 0; the four characters of 0,0, are cut off and the
	 * rest is parsed as JSON.
	 */
	static JSONObject initRequest(String callback) throws Exception {
		assertTrue(callback, callback.startsWith("0,0,"));
		return new JSONObject(callback.substring(4));
	}

	/**
	 * True when the root keeper's port answers a ping frame with any frame; a refused connection
	 * or an I/O error counts as not running.
	 */
	static boolean rootKeeperAnswers() {
		try (Socket sock = new Socket("127.0.0.1", PortManager.getKeeperPort(true))) {
			Channel.write(sock.getOutputStream(), "{\"type\":\"ping\"}");
			return Channel.read(sock.getInputStream()) != null;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void envInitStartsTheKeeperThroughSu() throws Exception {
		// Kills any keeper left from an earlier run, so init has to start one through su.
		new ProcessBuilder("pkill", "-f", "ShellServer keeper").start().waitFor();
		idleUntil(() -> !rootKeeperAnswers(), 10);
		String dir = tmp.newFolder("env").getPath();
		assertTrue(ShellClientEnv.init(dir, SERVICE, true));
		String common = new String(Files.readAllBytes(new File(dir, "shell_common").toPath()));
		assertTrue(common, common.contains("app_process") && common.contains("\"$1\" com.zenvania " + SERVICE));
		assertTrue(new File(dir, "shell_common_nohup").isFile());
		idleUntil(ShellClientTest::rootKeeperAnswers, 10);
		// A second init with root finds the keeper already answering.
		assertTrue(ShellClientEnv.init(dir, true));
		// no keeper runs for the shell user, and init without root starts none
		assertFalse(ShellClientEnv.init(dir, false));
		assertFalse(ShellClientEnv.init(dir, false));
		assertTrue(rootKeeperAnswers());
	}

	@Test
	public void runLocalPlaysTheScriptThroughTheServer() throws Exception {
		JSONObject pictures = new JSONObject().put("pic", base64Png(8, 6));
		String form = "{\"views\":[{\"type\":\"Edit\",\"id\":\"name\"},{\"type\":\"Image\",\"src\":\"pic\"}]}";
		String path = script(call("showUI", SHOW_UI, form, "", pictures));

		ShellClient client = startClient();
		assertTrue(client.runLocal(path));
		JSONObject req = initRequest(next(inits));
		assertEquals("local", req.getString("runType"));
		assertEquals(path, req.getString("path"));
		assertEquals(SERVICE, req.getString("serviceName"));
		assertEquals("127.0.0.1", req.getJSONObject("hosts").getString("api"));
		// processId is this process's pid as text.
		assertEquals(String.valueOf(android.os.Process.myPid()), req.getString("processId"));

		View root = awaitRoot(1);
		// the JSON object reached showUI's Map
		ImageView image = findAll(root, ImageView.class).get(0);
		assertEquals(8, image.getDrawable().getIntrinsicWidth());
		// The run counts as running while the form waits for its user.
		idleUntil(client::isRunning, 0);
		findAll(root, EditText.class).get(0).setText("abc");
		click(root, "OK");
		// Play id 1 at level 0 carries each call's result inside a JSON array.
		assertEquals("1,0,[{\"result\":\"1®name:abc\"}]", next(plays));
		idleUntil(() -> !client.isRunning(), 0);
		client.stop();
	}

	@Test
	public void stopEndsTheRunAndItsUI() throws Exception {
		String tip = call("showTipDialog", "(Ljava/lang/String;I)Ljava/lang/String;", "wait", 0);
		ShellClient client = startClient();
		client.runLocal(script(tip, tip));
		awaitRoot(1);
		client.stop();
		// Stopping reports the tip that was open, with result 0 at level 1, and leaves no window.
		assertEquals("1,1,[{\"result\":\"0\"}]", plays.poll(10, TimeUnit.SECONDS));
		assertEquals(0, shownRoots().size());
	}

	@Test
	public void networkRunsDeliverTheirFields() throws Exception {
		ShellClient client = startClient();
		// The byte array is sent Base64-encoded with a trailing newline: bytes 1,2,3 become AQID,
		// and byte 4 in the xsp3 run becomes BA==.
		assertTrue(client.runNetwork(new byte[] { 1, 2, 3 }, 42L, "key", "/tmp/net", 7, "pc-1"));
		JSONObject req = initRequest(next(inits));
		assertEquals("network", req.getString("runType"));
		assertEquals("AQID\n", req.getString("userinfo"));
		assertEquals(42L, req.getLong("uin"));
		assertEquals("key", req.getString("login_key"));
		assertEquals("/tmp/net", req.getString("path"));
		assertEquals(7, req.getInt("pid"));
		assertEquals("pc-1", req.getString("pcid"));
		// A run with no script calls plays an empty result list.
		assertEquals("0,0,[]", next(plays));
		client.stop();

		// This client passes isNewServer false to init.
		client = startClient(false);
		assertTrue(client.runNetworkXsp3(new byte[] { 4 }, 43L, "key3", "/tmp/big", "/tmp/small", 8));
		req = initRequest(next(inits));
		assertEquals("network_xsp3", req.getString("runType"));
		assertEquals("BA==\n", req.getString("userinfo"));
		assertEquals("/tmp/big", req.getString("bigpath"));
		assertEquals("/tmp/small", req.getString("smallpath"));
		assertEquals(SERVICE, req.getString("serviceName"));
		assertEquals("0,0,[]", next(plays));
		client.stop();
	}

	@Test
	public void newServerTellsTheOldOneToExit() throws Exception {
		ShellClient old = startClient(false);
		old.runLocal(script());
		assertEquals("0,0,[]", next(plays));
		// the old server keeps its ports until it is told to exit
		ShellClient client = startClient(true);
		client.runLocal(script());
		assertEquals("0,0,[]", next(plays));
		old.stop();
		client.stop();
	}

	@Test
	public void noKeeperIsReported() throws Exception {
		// Without root there is no keeper for the shell user, so init reports id 13 at level 1.
		ShellClient client = new ShellClient(SERVICE, new HashMap<String, String>(), false, initCb, playCb);
		client.init(false);
		assertEquals("13,1,can't connect keeper", inits.poll(60, TimeUnit.SECONDS));
	}
}
