/*
 * Callbacks for progress and for a save that ends with a path or with failure.
 */
package com.yc.basis.http;

/**
 * 文件保存 / 下载回调
 */
public abstract class BaseDownloadCallBack<T> {

    public abstract void success(String path);

    public abstract void failed();

    public abstract void progress(int progress);
}
