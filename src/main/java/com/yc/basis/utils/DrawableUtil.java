/*
 * Puts a drawable resource on the left side of a TextView, replacing any compound drawables
 * already there.
 */
package com.yc.basis.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * TextView 的图标
 */
public class DrawableUtil {

    // 设置左边的图标
    public static void drawableLeft(TextView tv, int drawableRes) {
        Drawable d = tv.getContext().getResources().getDrawable(drawableRes);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its intrinsic size first.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        tv.setCompoundDrawables(d, null, null, null);
    }
}
