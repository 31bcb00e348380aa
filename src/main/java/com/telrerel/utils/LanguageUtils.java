/*
 * Switches the app's resource locale between English and Simplified Chinese.
 */
package com.telrerel.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.telrerel.base.BaseApplication;

import java.util.Locale;

public class LanguageUtils {

    /** "en" 英文，其他为简体中文；作用于整个应用的资源，之后取到的文字即为该语言。 */
    public static void set(String lang) {
        Locale locale = "en".equals(lang) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        Resources resources = BaseApplication.getContext().getResources();
        Configuration config = resources.getConfiguration();
        // The configuration from getConfiguration is changed in place and then applied; text
        // already on screen is not redrawn by this call.
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
