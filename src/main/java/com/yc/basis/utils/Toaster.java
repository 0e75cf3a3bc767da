/*
 * Shows short toasts from any thread, checks for an active network connection, and picks a network
 * error message by kind.
 */
package com.yc.basis.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yc.basis.entrance.MyApplication;

/**
 * 提示，任何线程都可以调用（在主线程显示）
 */
public class Toaster {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void toast(String msg) {
        // On the main thread the toast is shown directly. Any other thread posts it to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(() -> Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show());
        }
    }

    // 是否有网络
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 网络请求的提示：0 没有网络，1 请求失败
    public static void showHttp(int kind, boolean showTip) {
        if (!showTip) {
            return;
        }
        // Any kind other than 0, not just 1, gives the "request failed" message.
        if (kind == 0) {
            toast("网络未连接，请检查网络设置");
        } else {
            toast("请求失败，请稍后重试");
        }
    }
}
