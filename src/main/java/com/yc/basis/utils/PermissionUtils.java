/*
 * Checks runtime permissions on an Activity and, if any are missing, shows an explanation and asks
 * for them.
 */
package com.yc.basis.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 权限
 */
public class PermissionUtils {

    /**
     * 全部已授权返回 true；否则提示说明，用 requestCode 通过 Activity 申请，返回 false
     */
    public static boolean isPermission(Activity a, String explanation, String[] permissions, int requestCode) {
        if (verificationPermission(a, permissions)) {
            return true;
        }
        // The explanation toast appears every time a permission is missing, before the system
        // dialog. The outcome reaches the Activity's onRequestPermissionsResult under requestCode.
        Toaster.toast(explanation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            a.requestPermissions(permissions, requestCode);
        }
        return false;
    }

    // 是否全部已授权
    public static boolean verificationPermission(Activity a, String[] permissions) {
        // Below API 23, permissions are granted at install, so this is true. An empty permissions
        // array is also true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String p : permissions) {
            if (a.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
