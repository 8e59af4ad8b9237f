/*
 * Runs the shell server's helpers against real shell commands, with getprop answering from the
 * build.prop under stubs. Each check is on the exact text returned, trailing newlines included.
 */
package com.zenvania.shellserver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The shell server's utilities, with stubs/getprop reading stubs/build.prop.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellServerUtilsTest {

	@Test
	public void execGivesStderrThenStdout() {
		// exec joins both streams, stderr first, keeping each line's newline; an empty command
		// gives an empty string.
		assertEquals("err\nout\n", ShellUtils.exec("echo out; echo err >&2"));
		assertEquals("", ShellUtils.exec(""));
	}

	@Test
	public void rootShellProcessAnswersEachCommand() {
		ShellUtils.RootShellProcess shell = new ShellUtils.RootShellProcess();
		// A command with no output answers 0, and output comes back without its trailing newline.
		assertEquals("0", shell.exec("true"));
		assertEquals("hi", shell.exec("echo hi"));
		// nothing of the last command is left for the next one
		assertEquals("bye", shell.exec("echo bye"));
		shell.destroy();
	}

	@Test
	public void propertiesComeFromGetprop() {
		// ro.build.version.sdk parses to 35; a missing key and a non-numeric value both give the
		// default.
		assertEquals(35, SystemPropUtils.getIntValueFromProp("ro.build.version.sdk", -1));
		assertEquals(-1, SystemPropUtils.getIntValueFromProp("ro.no.such.key", -1));
		assertEquals(-1, SystemPropUtils.getIntValueFromProp("ro.product.model", -1));
		// String values keep getprop's newline, and a missing key gives an empty string.
		assertEquals("Stub Phone\n", SystemPropUtils.getStrValueFromProp("ro.product.model"));
		assertEquals("", SystemPropUtils.getStrValueFromProp("ro.no.such.key"));
		assertTrue(SystemPropUtils.isGetpropKeyValueMatch("ro.product.cpu.abilist", "armeabi-v7a"));
		assertFalse(SystemPropUtils.isGetpropKeyValueMatch("ro.product.cpu.abilist", "x86"));
	}

	@Test
	public void cpuChecksFollowTheAbi() {
		assertEquals("arm64-v8a\n", SSDeviceUtils.getCpuAbi());
		assertTrue(SSDeviceUtils.isARM64Cpu());
		assertTrue(SSDeviceUtils.isARMCpu());
		assertFalse(SSDeviceUtils.isX86Cpu());
		// Setting Build.DEVICE to gpdroidp turns the x86 check on while the ARM check stays true.
		ShadowBuild.setDevice("gpdroidp");
		assertTrue(SSDeviceUtils.isX86Cpu());
		assertTrue(SSDeviceUtils.isARMCpu());
	}
}
