/*
 * Works out the device CPU ABI from /system/build.prop, falling back to the getprop command
 * through SystemPropUtils and ShellUtils. The ARM, ARM64 and x86 checks are substring tests on
 * that string.
 */
package com.zenvania.shellserver.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class SSDeviceUtils {

    private static final String TAG = "SSDeviceUtils";

    /**
     * @return cpu abi 配置，如果获取失败返回空字符串
     */
    public static String getCpuAbi() {
        BufferedReader reader = null;
        FileReader fileReader = null;
        // Stays empty when the file can't be read or has no matching line, which sends control to
        // the getprop fallback below.
        String abi = "";
        try {
            fileReader = new FileReader("/system/build.prop");
            reader = new BufferedReader(fileReader, 2048);
            String line;
            while ((line = reader.readLine()) != null) {
                // A substring match, so the first matching line in file order wins, including a
                // longer key that starts with this text; e.g. "ro.product.cpu.abi=ARM64-v8a" gives
                // "arm64-v8a".
                if (line.contains("ro.product.cpu.abi")) {
                    String[] strings = line.split("=", 2);
                    if (strings.length == 2) {
                        strings = line.split("=");
                        abi = strings[1].toLowerCase();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(abi)) {
            // This fallback comes straight from ShellUtils.exec, stderr then stdout, and is
            // neither lowercased nor trimmed.
            abi = SystemPropUtils.getStrValueFromProp("ro.product.cpu.abi");
            LogTool.i(TAG, "get cpu value from prop = %s", abi);
        }
        return abi;
    }

    public static boolean isARM64Cpu() {
        return getCpuAbi().contains("arm64");
    }

    public static boolean isARMCpu() {
        // Because "arm64" contains "arm", an arm64 device also counts here; device "gpdroidp"
        // counts as both ARM and x86.
        return Build.DEVICE.equals("gpdroidp") || getCpuAbi().contains("arm");
    }

    public static boolean isX86Cpu() {
        return Build.DEVICE.equals("gpdroidp") || getCpuAbi().contains("x86");
    }

}
