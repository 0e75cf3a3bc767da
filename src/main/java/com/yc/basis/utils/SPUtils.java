/*
 * Reads and writes app state in one private SharedPreferences file: the logged-in user as Gson
 * JSON, the token, ad and agreement flags, and per-feature counters. isLogin depends on the token
 * and isVip on both the token and the stored user, so saveToken and saveUser must both have run
 * before isVip can be true. Writes use apply, which returns before reaching disk.
 */
package com.yc.basis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.yc.basis.entity.User;
import com.yc.basis.entrance.MyApplication;

/**
 * 本地保存（SharedPreferences）
 */
public class SPUtils {
    private static final String NAME = "basis";
    private static final String USER = "user";
    private static final String TOKEN = "token";
    private static final String AD = "ad";
    private static final String AGREE = "agree";
    private static final String NUMBER = "number_";

    private static SharedPreferences sp() {
        return MyApplication.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    // 用户信息按 JSON 保存
    public static void saveUser(User user) {
        // A null user is stored as "", which getUser reads back as null.
        sp().edit().putString(USER, user == null ? "" : new Gson().toJson(user)).apply();
    }

    public static User getUser() {
        String json = sp().getString(USER, "");
        if (DataUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, User.class);
    }

    public static void saveToken(String token) {
        sp().edit().putString(TOKEN, token).apply();
    }

    public static String getToken() {
        return sp().getString(TOKEN, "");
    }

    public static boolean isLogin() {
        return !DataUtils.isEmpty(getToken());
    }

    // 退出登录：清掉 token 和用户
    public static void logout() {
        // Only the token and user are removed. The ad and agree flags and the usage counters stay.
        sp().edit().remove(TOKEN).remove(USER).apply();
    }

    // 会员只看保存的用户：有会员 id 且没有过期（time<=1000 表示没有到期时间）
    public static boolean isVip() {
        if (!isLogin()) {
            return false;
        }
        User user = getUser();
        // time is compared with milliseconds. Any value up to 1000, such as 0, means no expiry. A
        // larger value must still lie in the future.
        return user != null && !DataUtils.isEmpty(user.vipId)
                && (user.time <= 1000 || user.time > System.currentTimeMillis());
    }

    public static boolean getAd() {
        return sp().getBoolean(AD, false);
    }

    public static void setAd(boolean ad) {
        sp().edit().putBoolean(AD, ad).apply();
    }

    // 功能使用次数加一
    public static void saveNumber(String key) {
        // A read followed by a write, with the key prefixed, so "ocr" is stored as "number_ocr".
        // Calls that overlap from two threads can lose an increment.
        sp().edit().putInt(NUMBER + key, getNumber(key) + 1).apply();
    }

    public static int getNumber(String key) {
        return sp().getInt(NUMBER + key, 0);
    }

    public static void setAgree(boolean agree) {
        sp().edit().putBoolean(AGREE, agree).apply();
    }

    public static boolean getAgree() {
        return sp().getBoolean(AGREE, false);
    }
}
