/*
 * Converts dp to pixels and reads the screen height, both from the application context's display
 * metrics.
 */
package com.yc.basis.utils;

import com.yc.basis.entrance.MyApplication;

/**
 * 屏幕相关
 */
public class DeviceUtils {

    public static int dip2px(float dp) {
        float density = MyApplication.context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. At density 2.75, 3dp is
        // 8.25+0.5=8.75, which gives 8.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenHeight() {
        return MyApplication.context.getResources().getDisplayMetrics().heightPixels;
    }
}
