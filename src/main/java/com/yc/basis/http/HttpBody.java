/*
 * Collects form fields into an OkHttp FormBody; add returns this, so calls chain before build.
 */
package com.yc.basis.http;

import okhttp3.FormBody;

/**
 * 表单参数
 */
public class HttpBody {
    private final FormBody.Builder builder = new FormBody.Builder();

    public HttpBody add(String key, String value) {
        builder.add(key, value);
        return this;
    }

    public FormBody build() {
        return builder.build();
    }
}
