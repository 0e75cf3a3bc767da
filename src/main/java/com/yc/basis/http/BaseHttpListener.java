/*
 * Callback pair: a result object on success, or a message on error.
 */
package com.yc.basis.http;

/**
 * 网络请求回调
 */
public abstract class BaseHttpListener {

    public abstract void success(Object o);

    public abstract void error(String msg);
}
