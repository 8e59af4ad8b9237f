/*
 * A single method carries every report, and the message id tells the reports apart.
 */
package com.zenvania.core;

/**
 * What the app is told by the engine: a message id, its level and its text.
 */
public interface ITEngineCallback {
	void OnCallback(int msgId, int level, String msg);
}
