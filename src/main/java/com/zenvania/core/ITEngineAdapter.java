/*
 * Declares one local way and two network ways to start a script, plus init, isRunning and stop.
 */
package com.zenvania.core;

/**
 * How the app drives a script engine.
 */
public interface ITEngineAdapter {
	void init(boolean isNewServer);

	boolean isRunning();

	boolean runLocal(String path);

	boolean runNetwork(byte[] userinfo, long uin, String loginKey, String tmpPath, int pid, String pcid);

	boolean runNetworkXsp3(byte[] userinfo, long uin, String loginKey, String bigPath, String smallPath, int pid);

	void stop();
}
