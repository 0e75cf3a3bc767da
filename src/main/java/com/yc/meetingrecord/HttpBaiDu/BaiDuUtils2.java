/*
 * Sends recorded PCM audio to the public short-speech recognition endpoint. The code first gets a
 * token from BaiDuUtils3.getToken, then posts a JSON body with the Base64 audio, and passes the
 * first recognized text or an error message through OkhttpManager.handler. The audio must match
 * the declared 16 kHz mono format. At 16 bits that is 32000 bytes per second, so 60 seconds is
 * 1,920,000 bytes.
 */
package com.yc.meetingrecord.HttpBaiDu;

import android.util.Base64;

import com.yc.basis.http.BaseHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度短语音识别（REST server_api）：16k 单声道 16 位 pcm，一次最长 60 秒。
 * 结果在主线程回调。
 */
public class BaiDuUtils2 {

    private static final String CUID = "meetingrecord";

    public static void AudioToTxt(ByteArrayOutputStream pcm, BaseHttpListener listener) {
        BaiDuUtils3.getToken(new BaseHttpListener() {
            @Override
            public void success(Object o) {
                // The bytes are copied from pcm when the token arrives, not when AudioToTxt is
                // called. Anything written to pcm in between is included.
                AudioToTxt2(pcm.toByteArray(), (String) o, listener);
            }

            @Override
            public void error(String error) {
                OkhttpManager.handler.post(() -> listener.error(error));
            }
        });
    }

    private static void AudioToTxt2(byte[] data, String token, BaseHttpListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("format", "pcm");
            json.put("rate", 16000);
            json.put("channel", 1);
            json.put("cuid", CUID);
            json.put("token", token);
            json.put("speech", Base64.encodeToString(data, Base64.NO_WRAP));
            // len is the raw byte count before Base64, not the length of the encoded speech
            // string.
            json.put("len", data.length);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(System.getProperty("baidu.vop", "https://vop.baidu.com") + "/server_api")
                .post(body)
                .build();
        OkhttpManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                OkhttpManager.handler.post(() -> listener.error("识别失败，请检查网络"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject o = new JSONObject(result);
                    // A missing err_no reads as -1, so only an explicit 0 counts as success.
                    if (o.optInt("err_no", -1) != 0) {
                        String msg = o.optString("err_msg");
                        OkhttpManager.handler.post(() -> listener.error(msg));
                        return;
                    }
                    // Only the first candidate in result is used. An empty array throws
                    // JSONException and is reported as a recognition failure.
                    String text = o.getJSONArray("result").getString(0);
                    OkhttpManager.handler.post(() -> listener.success(text));
                } catch (JSONException e) {
                    e.printStackTrace();
                    OkhttpManager.handler.post(() -> listener.error("识别失败"));
                }
            }
        });
    }
}
