/*
 * Glide loading into an ImageView: a center-cropped image with rounded corners, or a circular
 * avatar with a fallback drawable.
 */
package com.yc.basis.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.yc.basis.R;

/**
 * Glide 加载
 */
public class GlideUtil {

    // 圆角图片，radiusDp 为圆角的 dp
    public static void filletPhoto(String path, ImageView iv, int radiusDp) {
        // The transforms run in order: center crop, then round. radiusDp is converted to pixels
        // because RoundedCorners takes pixels.
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(DeviceUtils.dip2px(radiusDp)));
        Glide.with(iv.getContext()).load(path).apply(options).into(iv);
    }

    // 用户头像（圆形）
    public static void userPhoto(String url, ImageView iv) {
        // CircleCrop makes the avatar round. If the load fails, the user_default drawable is shown
        // instead.
        Glide.with(iv.getContext()).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop()).error(R.drawable.user_default)).into(iv);
    }
}
