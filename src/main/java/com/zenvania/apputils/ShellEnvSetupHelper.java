/*
 * genCommonScripts must run before getCommonScriptDir, which returns null until then. The first
 * script sets CLASSPATH to the app's own APK and execs app_process on the server class with the
 * mode, the package name and, when given, the service name. The second runs the first by its
 * absolute path, so it works from any working directory.
 */
package com.zenvania.apputils;

import android.app.Application;

import com.zenvania.utils.FileUtils;

import java.io.File;

/**
 * Writes the common scripts that start the shell server, as keeper or as script server, with
 * Android's app_process:
 * shell_common MODE runs it in the foreground, shell_common_nohup MODE detached.
 */
public class ShellEnvSetupHelper {

	private static final String SERVER_CLASS = "com.zenvania.shellserver.ShellServer";

	private static String s_scriptDir;

	/**
	 * @param optionalShellDir the folder for the scripts; null or empty for the app's own
	 * @param serviceName the app's service that the server reports to, or null
	 */
	public static void genCommonScripts(String optionalShellDir, String serviceName) {
		Application app = ContextFinder.getApplication();
		File dir = (optionalShellDir == null || optionalShellDir.isEmpty()) ? new File(app.getFilesDir(), "shell")
				: new File(optionalShellDir);
		// writeFile also creates missing parent folders, so a failed mkdirs here shows up only as
		// a failed write.
		dir.mkdirs();
		s_scriptDir = dir.getAbsolutePath();
		String common = "#!/system/bin/sh\n"
				+ "export CLASSPATH=" + app.getPackageCodePath() + "\n"
				+ "exec app_process /system/bin " + SERVER_CLASS + " \"$1\" " + app.getPackageName()
				+ (serviceName == null ? "" : " " + serviceName) + "\n";
		String nohup = "#!/system/bin/sh\n"
				+ "nohup sh " + s_scriptDir + "/shell_common \"$1\" >/dev/null 2>&1 &\n";
		// append false replaces any earlier scripts, so every call leaves a fresh pair.
		FileUtils.writeFile(s_scriptDir + "/shell_common", common, false);
		FileUtils.writeFile(s_scriptDir + "/shell_common_nohup", nohup, false);
	}

	public static String getCommonScriptDir() {
		return s_scriptDir;
	}
}
