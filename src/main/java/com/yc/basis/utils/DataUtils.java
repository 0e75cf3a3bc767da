/*
 * Static helpers with no shared state: empty checks, null-safe JSON string reads,
 * millisecond-to-text dates, clipboard copy, lenient int parsing and two-decimal rounding.
 */
package com.yc.basis.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.yc.basis.entrance.MyApplication;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用的数据工具
 */
public class DataUtils {

    // null 或者空字符串
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // 控件的文字是否为空
    public static boolean isEmpty(TextView tv) {
        return tv == null || TextUtils.isEmpty(tv.getText());
    }

    // 取 JSON 里的字符串，没有这个键时返回 ""
    public static String getString(JSONObject o, String key) {
        // A missing key and a key holding JSON null both give "". A present non-string value, such
        // as the number 5, comes back from optString as its text "5".
        if (o == null || key == null || !o.has(key) || o.isNull(key)) {
            return "";
        }
        return o.optString(key, "");
    }

    // 毫秒时间按格式输出
    public static String timeToData(long millis, String pattern) {
        // A new formatter is built on each call, in the device's default time zone. For example,
        // timeToData(0, "yyyy") gives the year of the epoch in that zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String timeToData(long millis) {
        return timeToData(millis, "yyyy-MM-dd HH:mm:ss");
    }

    // 复制到剪贴板
    public static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) MyApplication.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    // 字符串转 int，转不了返回 0
    public static int StrToInt(String s) {
        try {
            // Spaces around the number are trimmed, so " 12 " gives 12. Null, "1.5" or a value
            // beyond int range throw, and the catch turns that into 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getYuan() {
        return "¥";
    }

    // 保留两位小数
    public static double roundDouble(double d) {
        // HALF_UP rounding: 3.14159 becomes 3.14 and 0.125 becomes 0.13.
        return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
