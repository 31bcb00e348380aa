// Stand-in for com.wuxiaolong.androidutils.library.LogUtil (no registry serves it): hands each call on to android.util.Log.
package com.wuxiaolong.androidutils.library;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
