/*
 * Stores and reads values in the private preferences file "share_data", choosing the typed put or
 * get from the runtime class of the value or of the default.
 */
package com.telrerel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrerel.base.BaseApplication;

/**
 * 按值的类型（Integer、Boolean、Long、Float，其余为 String）存取 SharedPreferences。
 */
public class SharedPreferencesUtils {

    private static SharedPreferences sp() {
        return BaseApplication.getContext().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public static void setParam(String key, Object object) {
        SharedPreferences.Editor editor = sp().edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other type, such as a Double, fails this String cast with ClassCastException.
            editor.putString(key, (String) object);
        }
        // apply writes to disk in the background and reports no failure.
        editor.apply();
    }

    /** 返回与 defaultObject 同类型的值。 */
    public static Object getParam(String key, Object defaultObject) {
        SharedPreferences sp = sp();
        // The default's type picks the getter, so a key stored as a Long but read with an Integer
        // default throws ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A null default also lands here and gives null when the key is absent.
        return sp.getString(key, (String) defaultObject);
    }
}
