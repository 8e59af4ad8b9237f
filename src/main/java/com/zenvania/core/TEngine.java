/*
 * Both methods are native, so calling either one before the library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.zenvania.core;

/**
 * The native engine's binding; EngineLoader loads its library.
 */
public class TEngine {
	public static native String getVersion();

	public static native int getVersionCode();
}
