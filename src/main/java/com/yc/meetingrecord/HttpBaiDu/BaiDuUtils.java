/*
 * Calls two web APIs from the public AI service: general text recognition on an image and text
 * translation. Each public method first gets an access token from BaiDuUtils3.getToken and then
 * sends the request with that token in the URL. Errors and results are posted through
 * OkhttpManager.handler. Service error fields become error with the service's message. Otherwise
 * the result lines are joined with newlines and passed to success.
 */
package com.yc.meetingrecord.HttpBaiDu;

import android.util.Base64;

import com.yc.basis.http.BaseCallbackString;
import com.yc.basis.http.BaseHttpListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度 AI：图片文字识别（通用文字识别）和文本翻译。token 由 BaiDuUtils3.getToken 取得，
 * 结果都在主线程回调。
 */
public class BaiDuUtils {

    /**
     * The base URL can be overridden with the "baidu.aip" system property. Without it, the default
     * host is used.
     */
    private static String aip() {
        return System.getProperty("baidu.aip", "https://aip.baidubce.com");
    }

    /**
     * 图片转文字，成功时给出按行拼好的文字。
     */
    public static void ImageToTxt(String imagePath, BaseHttpListener listener) {
        BaiDuUtils3.getToken(new BaseHttpListener() {
            @Override
            public void success(Object o) {
                // The request starts only after the token arrives, and the token is passed in as a
                // String.
                ImageToTxt2(imagePath, (String) o, listener);
            }

            @Override
            public void error(String error) {
                OkhttpManager.handler.post(() -> listener.error(error));
            }
        });
    }

    private static void ImageToTxt2(String imagePath, String token, BaseHttpListener listener) {
        String image;
        try {
            // NO_WRAP keeps the Base64 text free of line breaks before it goes into the form
            // field. Only a read failure is reported here.
            image = Base64.encodeToString(readFile(imagePath), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            OkhttpManager.handler.post(() -> listener.error("图片读取失败"));
            return;
        }
        FormBody body = new FormBody.Builder().add("image", image).build();
        OkhttpManager.getInstance().post(aip() + "/rest/2.0/ocr/v1/general_basic?access_token=" + token, body, false, new BaseCallbackString() {
            @Override
            public void success(String result) throws JSONException {
                JSONObject o = new JSONObject(result);
                // Either error field marks a failed call. error_msg may be missing, which gives an
                // empty message.
                if (o.has("error_code") || o.has("error_msg")) {
                    String msg = o.optString("error_msg");
                    OkhttpManager.handler.post(() -> listener.error(msg));
                    return;
                }
                JSONArray words = o.optJSONArray("words_result");
                StringBuilder builder = new StringBuilder();
                if (words != null) {
                    for (int i = 0; i < words.length(); i++) {
                        // The newline goes before each entry except the first, so lines "a" and
                        // "b" become "a\nb".
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        builder.append(words.getJSONObject(i).optString("words"));
                    }
                }
                String text = builder.toString();
                // A result with no entries, or only blank ones, is reported as an error rather
                // than an empty success.
                if (text.trim().isEmpty()) {
                    OkhttpManager.handler.post(() -> listener.error("没有识别到文字"));
                } else {
                    OkhttpManager.handler.post(() -> listener.success(text));
                }
            }

            @Override
            public void failure(String code, String message) {
                OkhttpManager.handler.post(() -> listener.error(message));
            }
        });
    }

    /**
     * 文本翻译，from 自动检测，to 是目标语言（如 "en"）。
     */
    public static void translation(String text, String to, BaseHttpListener listener) {
        BaiDuUtils3.getToken(new BaseHttpListener() {
            @Override
            public void success(Object o) {
                translation2(text, to, (String) o, listener);
            }

            @Override
            public void error(String error) {
                OkhttpManager.handler.post(() -> listener.error(error));
            }
        });
    }

    private static void translation2(String text, String to, String token, BaseHttpListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("from", "auto");
            json.put("to", to);
            json.put("q", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException from the puts above is only printed, so the request is sent with
        // whatever fields were set.
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(aip() + "/rpc/2.0/mt/texttrans/v1?access_token=" + token)
                .post(body)
                .build();
        // The shared OkHttp client is used directly, so these callbacks run on OkHttp's thread and
        // each result is posted through the handler.
        OkhttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                OkhttpManager.handler.post(() -> listener.error("翻译失败，请检查网络"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it.
                String result = response.body().string();
                try {
                    JSONObject o = new JSONObject(result);
                    if (o.has("error_code") || o.has("error_msg")) {
                        String msg = o.optString("error_msg");
                        OkhttpManager.handler.post(() -> listener.error(msg));
                        return;
                    }
                    // A missing result or trans_result is caught below as a JSONException and
                    // reported as a translation failure.
                    JSONArray array = o.getJSONObject("result").getJSONArray("trans_result");
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < array.length(); i++) {
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        // Each segment's translated text is joined with newlines. For two segments
                        // "Hello" and "World", dst is "Hello\nWorld".
                        builder.append(array.getJSONObject(i).optString("dst"));
                    }
                    String dst = builder.toString();
                    OkhttpManager.handler.post(() -> listener.success(dst));
                } catch (JSONException e) {
                    e.printStackTrace();
                    OkhttpManager.handler.post(() -> listener.error("翻译失败"));
                }
            }
        });
    }

    private static byte[] readFile(String path) throws IOException {
        InputStream in = new FileInputStream(new File(path));
        try {
            // Reads the file's bytes through BaiDuUtils3.getInputStreamContent. The finally block
            // closes the stream even if that read throws.
            return BaiDuUtils3.getInputStreamContent(in);
        } finally {
            in.close();
        }
    }
}
