/*
 * Draws a view into a new ARGB_8888 bitmap of its current size; the view must already be laid out,
 * since createBitmap rejects a zero width or height.
 */
package com.yc.basis.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 图片工具
 */
public class BitmapUtils {

    // 把已经布局好的控件画成图片
    public static Bitmap getViewBp(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }
}
