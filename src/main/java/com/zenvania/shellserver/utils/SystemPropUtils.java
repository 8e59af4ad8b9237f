package com.zenvania.shellserver.utils;

import android.text.TextUtils;

public class SystemPropUtils {

    private static final String TAG = "SystemPropUtils";

    /**
     * 从 prop 中获取整型值，获取不到返回默认值
     * @param key prop 的 key
     * @param defaultValue 不成功时的默认返回值
     * @return 最终值
     */
    public static int getIntValueFromProp(String key, int defaultValue) {
        int ret = defaultValue;
        String cmd = "getprop " + key;
        String value = ShellUtils.exec(cmd);
        LogTool.i(TAG, "getprop %s=%s", key, value);
        // Empty output or output that is not a number yields defaultValue. Trimming removes the
        // newline that getprop adds.
        if (!TextUtils.isEmpty(value)) {
            value = value.trim();
            try {
                ret = Integer.parseInt(value);
            } catch (Exception e) {
                LogTool.i(TAG, e.toString());
            }
        }
        return ret;
    }

    /**
     * 从 prop 中获取字符串值
     * @param key prop 的 key
     * @return 获取到的字符串值
     */
    public static String getStrValueFromProp(String key) {
        // The result is the untrimmed shell output, including any stderr text and a trailing
        // newline. It is "" if nothing was printed.
        String cmd = "getprop " + key;
        return ShellUtils.exec(cmd);
    }

    /**
     * 判断 getprop 指定 key 的值是否包含传入的参数
     * @param key 需要使用 getprop 获取值的 key
     * @param value 参与判断的值
     * @return key 的值包含 value 返回 true，否则返回 false
     */
    public static boolean isGetpropKeyValueMatch(String key, String value) {
        boolean ret = false;
        String cmd = String.format("getprop %s", key);
        String result = ShellUtils.exec(cmd);
        LogTool.i(TAG, "cmd=%s", cmd);
        LogTool.i(TAG, "ret=%s", result);
        if (!TextUtils.isEmpty(result)) {
            LogTool.i(TAG, "[%s]=[%s], length=%d", key, result, result.length());
            // This is a substring test on untrimmed output, not an equality check. For example,
            // the value "1" matches "10\n".
            ret = result.contains(value);
        }
        return ret;
    }

}
