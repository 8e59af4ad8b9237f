package com.zenvania.apputils;

import android.util.Log;

import com.zenvania.core.TEngine;
import com.zenvania.jni.JNIHelper;
import com.zenvania.utils.ASocket;
import com.zenvania.utils.Channel;
import com.zenvania.utils.EngineLoader;
import com.zenvania.utils.PortManager;
import com.zenvania.utils.RootExecuter;
import com.zenvania.utils.TEngineLog;
import com.zenvania.utils.TEnginePath;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;

public class ShellClientEnv {

	public static String getVersion() {
		return TEngine.getVersion();
	}

	private static boolean check_is_keeper_running(boolean isRoot) {
		final int port = PortManager.getKeeperPort(isRoot);
		class ConnectThread extends Thread {

			private boolean m_isOk = false;

			public boolean isOk() {
				return m_isOk;
			}

			@Override
			public void run() {
				ASocket sock = new ASocket.SSSocket();
				try{
					sock.connect(new InetSocketAddress("127.0.0.1", port));
					OutputStream os = sock.getOutputStream();
					InputStream is = sock.getInputStream();
					JSONObject req = new JSONObject();
					req.put("type", "ping");
					Channel.write(os, req.toString());
					String res = Channel.read(is);
					sock.close();
					m_isOk = (res != null);
				}
				catch (Exception e1) {
					TEngineLog.e("%s", Log.getStackTraceString(e1));
					m_isOk = false;
					try {
						sock.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				TEngineLog.w("keeper is Running " + m_isOk);
			}
		}

		boolean retOk = false;

		try {
			ConnectThread t = new ConnectThread();
			t.start();
			t.join();
			retOk = t.isOk();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retOk;
	}

	public static boolean init(String optionalShellDir, String serviceName, boolean isRoot) {
		String pkgName = ContextFinder.getApplication().getPackageName();
		TEnginePath.setPackageName(pkgName);
		EngineLoader.loadEngineSo(pkgName);
		JNIHelper.getTempDir();
		ShellEnvSetupHelper.genCommonScripts(optionalShellDir, serviceName);

		boolean ret = check_is_keeper_running(isRoot);

		if (isRoot) {
			if (ret) {
				ret = true;
			}
			else {
				try {
					RootExecuter executer = new RootExecuter();
					ret = start_to_run(executer, pkgName);
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}
			}
		}

		return ret;
	}

	public static boolean init(String optionalShellDir, boolean isRoot) {
		return init(optionalShellDir, null, isRoot);
	}

	// run keeper, retry once if it's not running after the first try.
	private static boolean start_to_run(RootExecuter executer, String pkgName) {
		String shDir = ShellEnvSetupHelper.getCommonScriptDir();
		String cmdBase = "sh %s/%s";
		String cmd = String.format(cmdBase, shDir, "shell_common_nohup keeper");
		RootExecuter.RunRes res = executer.runAsRootWithResult(cmd, false);

		if (!check_is_keeper_running(true)) {
			TEngineLog.w("keeper not runing after first try, perform second try");
			cmd = String.format(cmdBase, shDir, "shell_common keeper &");
			res = executer.runAsRootWithResult(cmd, false);
		}

		return res.ret == 0;
	}

}
