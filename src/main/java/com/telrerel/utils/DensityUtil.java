/*
 * Multiplies dp by the screen density without rounding: 10 dp at density 2.0 gives 20.0 px.
 */
package com.telrerel.utils;

import com.telrerel.base.BaseApplication;

public class DensityUtil {

    public static float dp2px(float dp) {
        return dp * BaseApplication.getContext().getResources().getDisplayMetrics().density;
    }
}
