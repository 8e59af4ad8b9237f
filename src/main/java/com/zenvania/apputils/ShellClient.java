package com.zenvania.apputils;

import android.util.Base64;
import android.util.Log;

import com.zenvania.appjni.AppJNIHelper;
import com.zenvania.core.ITEngineAdapter;
import com.zenvania.core.ITEngineCallback;
import com.zenvania.jni.JNIHelper;
import com.zenvania.utils.ASocket;
import com.zenvania.utils.Channel;
import com.zenvania.utils.EngineLoader;
import com.zenvania.utils.PortManager;
import com.zenvania.utils.TEngineLog;
import com.zenvania.utils.TEnginePath;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShellClient implements ITEngineAdapter {

	private static final String TAG = "ShellClient ";

	private volatile boolean m_isRunning = false; // script running status

	private Thread m_thread;
	private ITEngineCallback m_initCb;
	private ITEngineCallback m_playCb;
	private String m_serviceClassName;
	private final HashMap<String, String> m_hosts;

	private boolean m_isRoot;
	private AtomicBoolean m_isStop;

	public ShellClient(String serviceClassName, HashMap<String, String> hosts, boolean isRoot, ITEngineCallback initCb, ITEngineCallback playCb) {
		m_isStop = new AtomicBoolean(true);
		m_initCb = initCb;
		m_playCb = playCb;

		m_serviceClassName = serviceClassName;
		m_hosts = new HashMap<String, String>(hosts);

		m_isRoot = isRoot;
	}

	private class PrepareThread extends Thread {

		String m_cmd;
		String m_pkgName;
		boolean m_isNewServer;

		ASocket m_sockScript;
		ASocket m_sockHeartbreak;

		int m_portUrgent;
		InetSocketAddress m_addr;
		InetSocketAddress m_addrHeartBreak;
		InetSocketAddress m_addrKeeper;

		boolean m_hasPrepare = false;

		public PrepareThread(String cmd, String pkgName, boolean isNewServer) {
			m_cmd = cmd;
			m_pkgName = pkgName;
			m_isNewServer = isNewServer;
			int server_port = PortManager.getSocketPort(m_pkgName, 5);
			TEngineLog.i("connect server port " + server_port);
			int hb_port = server_port + 1;
			m_portUrgent = hb_port + 1;
			int keeper_port = PortManager.getKeeperPort(m_isRoot);
			m_addr = new InetSocketAddress("127.0.0.1", server_port);
			m_addrHeartBreak = new InetSocketAddress("127.0.0.1", hb_port);
			m_addrKeeper = new InetSocketAddress("127.0.0.1", keeper_port);
		}

		private void _printProcess() {
			ProcessBuilder pb = new ProcessBuilder("ps");
			pb.redirectErrorStream(true);
			try {
				Process process = pb.start();

				InputStream isr = process.getInputStream();
				InputStreamReader reader = new InputStreamReader(isr);
				BufferedReader br = new BufferedReader(reader);
				String line = null;
				TEngineLog.e("error connect in server or keeper, process list:");
				while((line = br.readLine()) != null) {
					TEngineLog.e("%s", line);
				}
				//Wait to get exit value
				process.waitFor();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private ASocket _tryConnectSock(InetSocketAddress targetAddr, int times) {
			TEngineLog.w("_tryConnectSock, addr = %s", targetAddr.toString());
			int retry = 0;
			ASocket ret = null;
			while (true) {
				ASocket sock = new ASocket.SSSocket();
				try {
					sock.connect(targetAddr);
					TEngineLog.i("_tryConnectSock ok after %d try", retry);
					ret = sock;
					break;
				}
				catch (Exception e) {
					String trace = Log.getStackTraceString(e);
					ret = null;
					TEngineLog.w("retry fail, retry = %d", retry);
					TEngineLog.w(trace);
					retry++;
					if (retry < times) {
						try {
							Thread.sleep(1000);
						}
						catch (Exception te) {
							trace = Log.getStackTraceString(e);
						}
						continue;
					} else {
						TEngineLog.w("_tryConnectSock failed after retry: " + retry + " times, last trace:");
						TEngineLog.w(trace);
						break;
					}
				}
			}
			return ret;
		}

		private void _tryLetOldServerExit(int port) {
			ASocket adminSock = null;
			try {
				adminSock = _tryConnectSock(new InetSocketAddress("127.0.0.1", port), 1);
				if (adminSock != null) {
					OutputStream os = adminSock.getOutputStream();
					InputStream is = adminSock.getInputStream();
					JSONObject req = new JSONObject();
					req.put("action", "exit");
					Channel.write(os, req.toString());
					String rsp = Channel.read(is);
					TEngineLog.i("exit return " + rsp);

					TEngineLog.i("old server is running, tell it to exit.");
					Thread.sleep(500);
				}
				else {
					TEngineLog.i("living server is not found");
				}
			} catch (Exception e) {
				TEngineLog.i("living server is not found");
			} finally {
				_close(adminSock);
			}
		}

		public ASocket getSockHeartbreak() {
			return m_sockHeartbreak;
		}

		public ASocket getSockServer() {
			return m_sockScript;
		}

		public boolean hasPrepare() {
			return m_hasPrepare;
		}

		@Override
		public void run() {
			int failStage = 0;
			ASocket sockRunServer = null;

			String lastErr = "";
			try {
				// make sure old server exits
				if(m_isNewServer) {
					_tryLetOldServerExit(m_portUrgent);
				}

				int tryTimes = 0;
				while (tryTimes < 5) {
					m_hasPrepare = false;
					tryTimes++;

					// send request
					if (null == sockRunServer) {
						sockRunServer = _tryConnectSock(m_addrKeeper, 30);
					}

					if (sockRunServer == null) {
						failStage = 1;
						lastErr = "can't connect keeper";
						break;
					}

					JSONObject req = new JSONObject();
					req.put("type", "run");
					req.put("cmd", m_cmd);
					req.put("pkgName", m_pkgName);

					OutputStream os = sockRunServer.getOutputStream();
					InputStream is = sockRunServer.getInputStream();
					Channel.write(os, req.toString());
					String rsp = Channel.read(is);
					TEngineLog.i("Keeper return " + rsp);

					TEngineLog.w("!try connect server");
					m_sockScript = _tryConnectSock(m_addr, 10);
					if (null == m_sockScript) {
						lastErr = "can't connect server";
						TEngineLog.e(lastErr);
						failStage = 2;
						continue;
					}
					TEngineLog.w("!try connect heartbeat");
					m_sockHeartbreak = _tryConnectSock(m_addrHeartBreak, 10 );
					if (m_sockHeartbreak == null) {
						m_sockScript.close();
						m_sockScript = null;
						lastErr = "can't connect heartbeat";
						TEngineLog.e(lastErr);
						failStage = 3;
						continue;
					}

					m_hasPrepare = true;
					failStage = 0;
					break;
				}
			} catch (Exception e) {
				m_hasPrepare = false;
				TEngineLog.e(Log.getStackTraceString(e));
			}

			if (sockRunServer != null) {
				try {
					sockRunServer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!m_hasPrepare) {
				TEngineLog.e(lastErr);
				_printProcess();
				m_initCb.OnCallback(13, failStage, lastErr);
			}
		}
	}

	private void _run(final String cmd, final String pkgName, final boolean isNewServer) {

		_setStop(false);

		// connect keeper, server and heartbeat in background
		final PrepareThread threadPrepare = new PrepareThread(cmd, pkgName, isNewServer);
		threadPrepare.start();
		// make the run loop
		m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					threadPrepare.join();
					if(threadPrepare.hasPrepare()) {
						ASocket sockRunServer = threadPrepare.getSockServer();
						_handleMessage(sockRunServer, m_initCb, m_playCb);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		m_thread.start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					threadPrepare.join();
					if(threadPrepare.hasPrepare()) {
						ASocket sockHeartBreak = threadPrepare.getSockHeartbreak();
						InputStream is = sockHeartBreak.getInputStream();
						OutputStream os = sockHeartBreak.getOutputStream();
						while(true) {
							String cmd = Channel.read(is);
							if(null == cmd) {
								TEngineLog.i("heart break error " + Channel.getError());
								sockHeartBreak.close();
								break;
							}
							JSONObject req = new JSONObject(cmd);
							String type = req.getString("type");
							if(type.equals("heart_break")) {
								m_isRunning = req.getBoolean("running");
								JSONObject rsp = new JSONObject();
								if(_isStop())
								{
									rsp.put("action", "stop");
									Channel.write(os, rsp.toString());
								}
								else
								{
									rsp.put("action", "normal");
									Channel.write(os, rsp.toString());
								}
							}
						}
					}
				} catch (Exception e) {
					TEngineLog.e(Log.getStackTraceString(e));
					_close(threadPrepare.getSockHeartbreak());
				}
			}
		}).start();
	}

	private static void _close(ASocket sock) {
		if (sock != null) {
			try {
				sock.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void _setStop(boolean isStop) {
		m_isStop.set(isStop);
	}

	private boolean _isStop() {
		return m_isStop.get();
	}

	private LinkedBlockingDeque<String> m_queue = new LinkedBlockingDeque<String>();

	private void _handleMessage(ASocket sockRunServer, ITEngineCallback initCb, ITEngineCallback playCb) {
		try {
			OutputStream os = sockRunServer.getOutputStream();
			InputStream is = sockRunServer.getInputStream();
			while (true) {
				String cmd = Channel.read(is);
				if(null == cmd) {
					TEngineLog.i("client closed connection error " + Channel.getError());
					sockRunServer.close();
					break;
				}

				JSONObject req = new JSONObject(cmd);
				String type = req.getString("type");

				// wait for client start
				if(type.equals("get_params"))
				{
					TEngineLog.i(TAG + "client wait for play params");
					cmd = m_queue.take();
					TEngineLog.i(TAG + "client finish wait for play params");
					Channel.write(os, cmd);
				}

				// call java method
				if (type.equals("call")) {
					cmd = _callMethod(req);
					Channel.write(os, cmd);
				}

				if(type.equals("init_callback")) {
					JSONArray params = req.getJSONArray("params");
					int msgId = params.getInt(0);
					int level = params.getInt(1);
					String msg = params.getString(2);
					Channel.write(os, "{\"result\":\"ok\"}");
					initCb.OnCallback(msgId, level, msg);
				}

				if(type.equals("play_callback")) {
					JSONArray params = req.getJSONArray("params");
					int msgId = params.getInt(0);
					int level = params.getInt(1);
					String msg = params.getString(2);
					Channel.write(os, "{\"result\":\"ok\"}");
					playCb.OnCallback(msgId, level, msg);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			_close(sockRunServer);
		}
	}

	private void _commonParam(JSONObject req) {
		try {
			req.put("processId", String.valueOf(android.os.Process.myPid()));
			req.put("serviceName", m_serviceClassName);
			req.put("hosts", new JSONObject(m_hosts));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void _modifyOldFilesRecursively(String dir) {
		File f = new File(dir);
		if(f.exists()) {
			if(f.isDirectory()) {
				f.setExecutable(true,false);
				f.setWritable(true, false);
				f.setReadable(true, false);
				for(File sub:f.listFiles()) {
					_modifyOldFilesRecursively(sub.getAbsolutePath());
				}
			}
			else {
				f.setWritable(true, false);
				f.setReadable(true, false);
			}
		}
	}

	private void _modifyOldUserFilesPermission(String userPath) {
		// get temp
		String tempDir = JNIHelper.getTempDir();
		try {
			//atom dirs
			String atomTmp = tempDir + "/public/";
			File f = new File(atomTmp);
			f.mkdir();
			_modifyOldFilesRecursively(atomTmp);
			// hash dir
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(userPath.getBytes());
			String key = String.format("%032x", new BigInteger(1, md5.digest()));
			String hashTmp = tempDir + "/" + key + "/";
			f = new File(hashTmp);
			f.mkdir();
			_modifyOldFilesRecursively(hashTmp);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean m_hasInit = false;
	@Override
	public void init(boolean isNewServer) {
		if (!m_hasInit) {
			// load engine
			String pkgName = ContextFinder.getApplication().getPackageName();
			TEnginePath.setPackageName(pkgName);
			EngineLoader.loadEngineSo(pkgName);
			// path for script files
			String scriptSrcDir = ShellEnvSetupHelper.getCommonScriptDir();

			String cmd = String.format(Locale.getDefault(), "sh %s/shell_common server", scriptSrcDir);
			_run(cmd, pkgName, isNewServer);
			m_hasInit = true;
		}
	}

	@Override
	public boolean isRunning() {
		return m_isRunning;
	}

	@Override
	public boolean runLocal(String path) {
		if(!m_hasInit)
			return false;

		// change permission
		_modifyOldUserFilesPermission(path);

		// make params
		JSONObject req = new JSONObject();
		try {
			_commonParam(req);
			req.put("runType", "local");
			req.put("type", "init");
			req.put("path", path);
			m_queue.add(req.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean runNetwork(byte[] userinfo, long uin, String loginKey, String tmpPath, int pid, String pcid) {
		if(!m_hasInit)
			return false;

		// change permission
		_modifyOldUserFilesPermission(tmpPath);

		// make params
		JSONObject req = new JSONObject();

		try {
			_commonParam(req);
			req.put("type", "init");
			req.put("runType", "network");
			req.put("userinfo", Base64.encodeToString(userinfo, Base64.DEFAULT));
			req.put("uin", uin);
			req.put("login_key", loginKey);
			req.put("path", tmpPath);
			req.put("pid", pid);
			if (pcid != null) {
				req.put("pcid", pcid);
			}

			m_queue.add(req.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean runNetworkXsp3(byte[] userinfo, long uin, String loginKey, String bigPath, String smallPath, int pid) {
		if(!m_hasInit)
			return false;

		// change permission
		_modifyOldUserFilesPermission(bigPath);

		// make params
		JSONObject req = new JSONObject();

		try {
			req.put("type", "init");
			req.put("runType", "network_xsp3");
			_commonParam(req);
			req.put("userinfo", Base64.encodeToString(userinfo, Base64.DEFAULT));
			req.put("uin", uin);
			req.put("login_key", loginKey);
			req.put("bigpath", bigPath);
			req.put("smallpath", smallPath);
			req.put("pid", pid);
			m_queue.add(req.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void stop() {
		if(m_thread != null)
		{
			_setStop(true);
			AppJNIHelper.dismissUI();
			try {
				m_thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private static String _callMethod(JSONObject req) {
		try {
			String sign = req.getString("signature");
			String funcName = req.getString("func");
			Class<?> paramTypes[];
			JSONArray paramValues = req.getJSONArray("params");
			String appJNIHelperName = AppJNIHelper.class.getName();
			appJNIHelperName = appJNIHelperName.replace('.', '/');
			Method method = JNIHelper.jniSignatureToMethod(appJNIHelperName, funcName, sign, true);
			try {
				paramTypes = method.getParameterTypes();
				int index = 0;
				ArrayList<Object> realParams = new ArrayList<>();
				for (Class<?> t : paramTypes) {
					Object val = paramValues.get(index++);
					if (val == JSONObject.NULL) {
						val = null;
					} else if (val instanceof JSONObject){
						JSONObject tmp = (JSONObject)val;
						HashMap<String, String> map = new HashMap<>();
						Iterator<String> it = tmp.keys();
						while (it.hasNext()) {
							String k = it.next();
							String v = tmp.getString(k);
							map.put(k, v);
						}
						val = map;
					}
					realParams.add(val);
				}

				Object retVal = method.invoke(null, realParams.toArray());
				JSONObject rsp = new JSONObject();
				rsp.put("result", retVal);
				return rsp.toString();
			} catch (Exception e) {
				e.printStackTrace();
				JSONObject rsp = new JSONObject();
				rsp.put("error", String.valueOf(e.getCause() != null ? e.getCause() : e));
				return rsp.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
