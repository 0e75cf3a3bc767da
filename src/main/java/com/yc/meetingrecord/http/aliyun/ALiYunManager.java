/*
 * Uploads local files to one OSS bucket through a single client, created lazily and shared by the
 * singleton. upLoadFile builds a put request for the given object name and starts it
 * asynchronously. On success it resolves the object's public URL. Success and failure both reach
 * the BaseHttpListener on the main thread through one Handler, while progress callbacks go
 * straight to the caller's callback.
 */
package com.yc.meetingrecord.http.aliyun;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.yc.basis.entrance.MyApplication;
import com.yc.basis.http.BaseHttpListener;

/**
 * 阿里云 OSS 上传。上传成功后把文件的公开地址交给 listener（百度录音转写要用它下载音频），
 * 结果都在主线程回调。
 */
public class ALiYunManager {

    private static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";
    private static final String BUCKET = "meetingrecord";

    /**
     * volatile, together with the double check in getInstance, lets other threads see a fully
     * built instance while the lock is taken only on early calls.
     */
    private static volatile ALiYunManager manager;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OSS oss;

    private ALiYunManager() {
    }

    public static ALiYunManager getInstance() {
        if (manager == null) {
            synchronized (ALiYunManager.class) {
                if (manager == null) {
                    manager = new ALiYunManager();
                }
            }
        }
        return manager;
    }

    // 地址从 aliyun.oss 读取
    private synchronized OSS getOss() {
        if (oss == null) {
            // The endpoint comes from the aliyun.oss system property, with a built-in default. It
            // is read only once, when the client is first created, so later changes to the
            // property have no effect.
            String url = System.getProperty("aliyun.oss", "https://oss-cn-hangzhou.aliyuncs.com");
            OSSCredentialProvider provider = new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET);
            oss = new OSSClient(MyApplication.context, url, provider);
        }
        return oss;
    }

    /**
     * 上传本地文件，objectName 是存到 bucket 里的名字。
     */
    public void upLoadFile(String localPath, String objectName, OSSProgressCallback<PutObjectRequest> progress, BaseHttpListener listener) {
        OSS client = getOss();
        PutObjectRequest put = new PutObjectRequest(BUCKET, objectName, localPath);
        // The progress callback is not routed through handler, so it runs on whichever thread the
        // SDK calls it from.
        put.setProgressCallback(progress);
        client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 公开地址以扩展名结尾，BaiDuUtils3 从它取 format
                String url = client.presignPublicObjectURL(BUCKET, objectName);
                handler.post(() -> listener.success(url));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A service error wins over a client error and puts its error code before its
                // message. When neither exception is present, a fixed text is sent instead.
                String msg;
                if (serviceException != null) {
                    msg = serviceException.getErrorCode() + " " + serviceException.getMessage();
                } else if (clientException != null) {
                    msg = clientException.getMessage();
                } else {
                    msg = "上传失败";
                }
                handler.post(() -> listener.error(msg));
            }
        });
    }
}
