/*
 * Stores the application context on create; it is null before then, so getToast and BasisInfo need
 * onCreate to have run.
 */
package com.yc.basis.entrance;

import android.app.Application;
import android.content.Context;

/**
 * 库的 Application：保存全局 context
 */
public class MyApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static String getToast(int resId) {
        return context.getString(resId);
    }
}
