/*
 * The keeper ports are fixed, and a package's ports come from its name alone, so any process that
 * knows the package name can compute the same port without asking.
 */
package com.zenvania.utils;

/**
 * The loopback ports of the keeper and of a package's shell server. stubs/app_process follows the
 * same rules.
 */
public class PortManager {

	private static final int KEEPER_PORT_ROOT = 35001;
	private static final int KEEPER_PORT_SHELL = 35002;
	private static final int SOCKET_PORT_BASE = 36000;

	/**
	 * The keeper started through su listens on one port, the one started as the shell user on another.
	 */
	public static int getKeeperPort(boolean isRoot) {
		return isRoot ? KEEPER_PORT_ROOT : KEEPER_PORT_SHELL;
	}

	/**
	 * Each package has a block of ten ports chosen by its name's hash; n (0 to 9) is the port's
	 * place in the block.
	 */
	public static int getSocketPort(String pkgName, int n) {
		// Masking the sign bit makes the remainder 0 to 1999, so ports run from 36000 to 55999,
		// and different names can share a block. E.g. a hash of 12345 gives block 345, and n = 2
		// gives port 39452.
		return SOCKET_PORT_BASE + (pkgName.hashCode() & 0x7fffffff) % 2000 * 10 + n;
	}
}
