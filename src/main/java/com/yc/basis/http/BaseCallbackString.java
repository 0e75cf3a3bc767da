/*
 * Callback for a request returning a string; failureBack ignores showTip and just forwards code
 * and message to failure.
 */
package com.yc.basis.http;

import org.json.JSONException;

/**
 * OkHttp 返回字符串的回调
 */
public abstract class BaseCallbackString {

    public abstract void success(String result) throws JSONException;

    public abstract void failure(String code, String message);

    /**
     * 统一的失败入口（提示由 Toaster.showHttp 或子类的 failure 负责）
     */
    public void failureBack(String code, String message, boolean showTip) {
        failure(code, message);
    }
}
