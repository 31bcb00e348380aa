/*
 * Static shortcuts that read string, color, string-array, drawable and dimension resources through
 * the application context, plus a reflective lookup of a resource id by field name.
 */
package com.telrerel.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.telrerel.base.BaseApplication;

import java.lang.reflect.Field;

public class UiUtil {

    public static String getStringRes(int resId) {
        return BaseApplication.getContext().getResources().getString(resId);
    }

    public static int getColorRes(int resId) {
        return ContextCompat.getColor(BaseApplication.getContext(), resId);
    }

    public static String[] getStringArrayRes(int resId) {
        return BaseApplication.getContext().getResources().getStringArray(resId);
    }

    public static Drawable getDrawableRes(int resId) {
        return BaseApplication.getContext().getResources().getDrawable(resId);
    }

    public static float getDimensionRes(int resId) {
        return BaseApplication.getContext().getResources().getDimension(resId);
    }


    /**
     * Reads the static int field named variableName from c, for example getResId("home",
     * R.id.class). Returns -1 when the field is missing, is not an int, or cannot be accessed.
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
