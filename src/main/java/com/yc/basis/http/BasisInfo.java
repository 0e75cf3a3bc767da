/*
 * Starts the library's shared screens from anywhere using MyApplication.context: the photo viewer
 * with a path list and index, and WebActivity with one of two titles. The extra keys here must
 * match the ones PhotoLookActivity and WebActivity read.
 */
package com.yc.basis.http;

import android.content.Intent;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.ui.PhotoLookActivity;
import com.yc.basis.ui.WebActivity;

import java.util.ArrayList;

/**
 * 打开库里的公共页面（用应用 Context）
 */
public class BasisInfo {

    // 看大图
    public static void startPhotoLook(ArrayList<String> paths, int position) {
        Intent intent = new Intent(MyApplication.context, PhotoLookActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        intent.putExtra("position", position);
        // NEW_TASK is required when an activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.context.startActivity(intent);
    }

    // 用户协议
    public static void startXY() {
        startWeb("用户协议");
    }

    // 隐私政策
    public static void startZC() {
        startWeb("隐私政策");
    }

    private static void startWeb(String title) {
        Intent intent = new Intent(MyApplication.context, WebActivity.class);
        // WebActivity shows the privacy text only for the exact title used by startZC, and the
        // agreement text for any other title.
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.context.startActivity(intent);
    }
}
