/*
 * Gates android.util.Log behind the static isLog flag, checked on every call, so switching it
 * applies at once; callers still build their message strings while it is off.
 */
package com.rennotia.industry.utils;

import android.util.Log;

/**
 * Library logging, printed only while isLog is set (IndustrySensorBleManager.setDebug).
 */
public final class LogUtil {
    public static boolean isLog = false;
    private static final String TAG = "IndustrySensor";

    private LogUtil() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isLog) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLog) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isLog) {
            Log.e(tag, msg);
        }
    }
}
