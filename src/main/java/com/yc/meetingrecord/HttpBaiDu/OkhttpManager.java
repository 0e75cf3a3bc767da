/*
 * Holds one lazily built OkHttpClient with a 12-second connect timeout and posts form-encoded
 * requests through it. It also exposes a main-looper Handler that other classes use to return
 * background results to the UI thread. A post checks connectivity, builds the request, tagged with
 * an Activity when one is given, and enqueues it. The reply is handed to the callback only if its
 * body parses as JSON. cancelTag drops every queued or running call that carries a given tag.
 */
package com.yc.meetingrecord.HttpBaiDu;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.http.BaseCallbackString;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkhttpManager {
    //设置请求超时时间
    private static final int CONNECT_TIMEOUT = 12;
    /**
     * Created when the class loads; Runnables posted to it from any thread run on the UI thread.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    //为单例对象
    private static volatile OkhttpManager manager = null;
    //okhttp异步请求核心类
    private OkHttpClient okHttpClient;


    //当第一次进入这个类时做初始化动作
    private OkhttpManager() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    //双重锁实例化类
    public static OkhttpManager getInstance() {
        // The volatile field and the second null check inside the lock make sure racing threads
        // build only one client.
        if (manager == null) {
            synchronized (OkhttpManager.class) {
                if (manager == null) {
                    manager = new OkhttpManager();
                }
            }
        }
        return manager;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        // Both the queued and the running lists are scanned, matching by equals on the request
        // tag.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }


    private Request getRequest(String url, FormBody body, Activity tag) {
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        builder.addHeader("Connection", "Keep-Alive");
        // A tag is attached only when an Activity is given, which is what cancelTag matches
        // against.
        return tag == null ? builder.url(url).post(body).build() : builder.url(url).post(body).tag(tag).build();
    }

    public void post(final String url, FormBody body, BaseCallbackString callBack) {
        // This form shows tips and sets no tag.
        post(url, body, null, true, callBack);
    }

    public void post(final String url, FormBody body, boolean showTip, BaseCallbackString callBack) {
        post(url, body, null, showTip, callBack);
    }

    public void post(final String url, FormBody body, Activity tag, boolean showTip, BaseCallbackString callBack) {
        // Without a network, no call is made and the callback gets code "3" with an empty message.
        if (!Toaster.isNetworkConnected()) {
            Toaster.showHttp(0, showTip);
            if (callBack != null) {
                callBack.failureBack("3", "", showTip);
            }
            return;
        }
        Request request = null;
        try {
            request = getRequest(url, body, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null request means building it threw, e.g. a malformed URL rejected by the builder;
        // the callback gets code "2".
        if (request == null) {
            Toaster.showHttp(1, showTip);
            if (callBack != null) {
                callBack.failureBack("2", "", showTip);
            }
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.d("超时url-------   " + url);
                e.printStackTrace();
                if (callBack != null) {
                    // Timeouts and other I/O failures report code "2" with the message from the
                    // toast_base_3 string resource.
                    callBack.failureBack("2", MyApplication.getToast(R.string.toast_base_3), showTip);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so callBack.success also runs off the main
                // thread; string() reads the whole body.
                String result = response.body().string();
                MyLog.v("url-------   " + url + "   " + result);
                try {
                    // The body is parsed only to check that it is JSON and the result is
                    // discarded. A JSONException thrown inside callBack.success is caught here as
                    // well and turned into the same "服务器繁忙" failure.
                    new JSONObject(result);
                    if (callBack != null) {
                        callBack.success(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.failureBack("2", "服务器繁忙", showTip);
                    }
                }
            }
        });
    }
}
