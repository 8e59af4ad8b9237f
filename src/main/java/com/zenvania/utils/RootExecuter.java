/*
 * runAsRootWithResult starts su, writes the command and then exit to its input, closes that input
 * and waits for su itself to end, returning the exit code in a RunRes.
 */
package com.zenvania.utils;

import java.io.OutputStream;

/**
 * Runs a command as root: it is written to su's standard input.
 */
public class RootExecuter {

	public static class RunRes {
		/** su's exit code, -1 when su could not be run */
		public int ret = -1;
	}

	/**
	 * @param printOutput true to pass the command's output on to this process's own, false to drop
	 *            it; either way nothing waits for a command that it leaves in the background
	 */
	public RunRes runAsRootWithResult(String cmd, boolean printOutput) {
		RunRes res = new RunRes();
		try {
			ProcessBuilder pb = new ProcessBuilder("su");
			// Standard error joins standard output, so a single redirect handles both.
			pb.redirectErrorStream(true);
			pb.redirectOutput(printOutput ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.DISCARD);
			Process process = pb.start();
			OutputStream os = process.getOutputStream();
			// The trailing exit ends su's shell after the command, and closing the stream also
			// ends its input.
			os.write((cmd + "\nexit\n").getBytes());
			os.close();
			res.ret = process.waitFor();
		} catch (Exception e) {
			// Any failure, an interrupted wait included, leaves ret at -1.
			TEngineLog.e("run as root failed: %s", e);
		}
		return res;
	}
}
