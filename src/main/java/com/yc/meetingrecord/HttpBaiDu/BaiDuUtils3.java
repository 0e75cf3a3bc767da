/*
 * Turns a local audio file into text through a remote asynchronous speech-recognition service in
 * two caller-driven steps. upFile uploads the file under a millisecond-timestamp name and passes
 * the returned location to AudioToTxt, which makes sure an access token exists and then posts a
 * create request on a background thread. The listener receives the task id through the main-looper
 * handler. Later, getValue sends a list of task ids and hands back a map from each finished id to
 * its text. The static token is fetched once and reused by every later request, and
 * getResponseBytes and getInputStreamContent read the raw reply of both requests.
 */
package com.yc.meetingrecord.HttpBaiDu;

import com.yc.basis.http.BaseCallbackString;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.HttpBody;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.http.aliyun.ALiYunManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiDuUtils3 {

    /**
     * Cached access token shared by both request URLs; it is set only from a successful token
     * reply and never cleared here, so once obtained it is reused for the rest of the process.
     */
    private static String token;

    public static void getToken(BaseHttpListener listener){
        // With a token already cached, the listener is answered synchronously on the caller's
        // thread and no request is made.
        if(!DataUtils.isEmpty(token)){
            listener.success(token);
            return;
        }

        HttpBody http = new HttpBody();
        http.add("grant_type", "client_credentials");
        http.add("client_id", "YOUR_CLIENT_ID");
        http.add("client_secret", "YOUR_CLIENT_SECRET");
        OkhttpManager.getInstance().post(System.getProperty("baidu.aip", "https://aip.baidubce.com") + "/oauth/2.0/token", http.build(), new BaseCallbackString() {
            @Override
            public void success(String result) throws JSONException {
                JSONObject o = new JSONObject(result);
                // The token is stored before the listener fires, so AudioToTxt2 and getValue2,
                // which read the static field rather than the listener's value, see it when they
                // build their URLs.
                token = DataUtils.getString(o,"access_token");
                listener.success(token);
            }

            @Override
            public void failure(String error, String message) {
                Toaster.toast(message);
                listener.error(message);
            }
        });
    }

    /**
             * 文件上传
            */
    public static void upFile(String path, BaseHttpListener listener){
        String time = System.currentTimeMillis()+"";
        // The extension, dot included, is taken from the last "." in the path; e.g. "/a/b.m4a"
        // uploaded at 1700000000000 ms becomes "1700000000000.m4a". A path with no dot gives
        // substring(-1), which throws StringIndexOutOfBoundsException.
        String s = path.substring(path.lastIndexOf("."));
        String fileName = time+s;
        // Upload progress is ignored; the success value is cast to String and becomes the
        // speech_url of the create request.
        ALiYunManager.getInstance().upLoadFile(path, fileName, (tag, current, total) -> {}, new BaseHttpListener(){
            @Override
            public void success(Object o) {
                AudioToTxt((String) o,listener);
            }
            @Override
            public void error(String error) {
                Toaster.toast(error);
                // The caller only gets an empty message; the upload error text is shown as a toast
                // instead.
                listener.error("");
            }
        });
    }


    /**
                    * 音频翻译【第一步】 创建任务
     */
    public static void AudioToTxt(String path, BaseHttpListener listener){
        // The token passed to success is ignored because AudioToTxt2 reads the cached field
        // directly.
        getToken(new BaseHttpListener(){
            @Override
            public void success(Object o) {
                AudioToTxt2(path,listener);
            }
            @Override
            public void error(String error) {
                listener.error(error);
            }
        });
    }

    private static void AudioToTxt2(String path, BaseHttpListener listener){
        // The blocking HttpURLConnection work runs off the calling thread; results are posted
        // through OkhttpManager.handler so the listener runs on the main looper.
        new Thread(){
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("speech_url", path);
                    // The format is the extension without its dot, e.g. "x.mp3" gives "mp3".
                    jsonObject.put("format", path.substring(path.lastIndexOf(".")+1));
                    jsonObject.put("pid", 80001);
                    jsonObject.put("rate", 16000);

                    URL url = new URL(System.getProperty("baidu.aip", "https://aip.baidubce.com") + "/rpc/2.0/aasr/v1/create?access_token=" + token);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setDoOutput(true);

                    OutputStream os = connection.getOutputStream();
                    os.write(jsonObject.toString().getBytes());
                    os.close();

                    // A non-200 status makes getResponseBytes throw, which lands in the catch
                    // below and reaches the listener as an empty error message.
                    String res = new String(getResponseBytes(connection));
                    JSONObject o = new JSONObject(res);
                    String string = DataUtils.getString(o,"task_id");
                    // A service that rejects the request still answers 200, with an error object
                    // and no task_id: that goes to the listener's error.
                    if (DataUtils.isEmpty(string)) {
                        OkhttpManager.handler.post(()->listener.error(DataUtils.getString(o,"error_msg")));
                    } else {
                        OkhttpManager.handler.post(()->listener.success(string));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    OkhttpManager.handler.post(()->listener.error(""));
                }
            }
        }.start();
    }

    /**
             * 音频翻译【第二步】 查询结果
     */
    public static void getValue(List<String> task_id, BaseHttpListener listener){
        getToken(new BaseHttpListener(){
            @Override
            public void success(Object o) {
                getValue2(task_id,listener);
            }
            @Override
            public void error(String error) {
                listener.error(error);
            }
        });
    }

    private static void getValue2(List<String> task_id, BaseHttpListener listener){
        // Runs once per query, before the thread starts, so it happens whether or not the query
        // later succeeds.
        SPUtils.saveNumber("文字");
        new Thread(){
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray array = new JSONArray();
                    // The ids are sent in list order; an empty list sends an empty task_ids array.
                    for (int i = 0; i < task_id.size(); i++) {
                        array.put(task_id.get(i));
                    }
                    MyLog.i("task_id  "+array);
                    jsonObject.put("task_ids", array);

                    URL url = new URL(System.getProperty("baidu.aip", "https://aip.baidubce.com") + "/rpc/2.0/aasr/v1/query?access_token=" + token);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setDoOutput(true);

                    OutputStream os = connection.getOutputStream();
                    os.write(jsonObject.toString().getBytes());
                    os.close();

                    String result = new String(getResponseBytes(connection));
                    MyLog.i("result  "+result);

                    JSONObject o = new JSONObject(result);

                    Map<String,String> map = new HashMap<>();
                    // A reply without tasks_info makes getJSONArray throw JSONException, reported
                    // as an empty error.
                    JSONArray tasks_info = o.getJSONArray("tasks_info");
                    for (int i = 0; i < tasks_info.length(); i++) {
                        JSONObject jsonObject1 = tasks_info.getJSONObject(i);
                        // Only tasks whose status equals "Success", ignoring case, enter the map;
                        // unfinished or failed tasks are simply absent, so callers must check
                        // which ids came back and query again for the rest.
                        if("Success".equalsIgnoreCase(DataUtils.getString(jsonObject1,"task_status"))){
                            JSONObject o1 = jsonObject1.getJSONObject("task_result");
                            JSONArray array2 = o1.getJSONArray("result");
                            StringBuilder builder = new StringBuilder();
                            for (int j = 0; j < array2.length(); j++) {
                                // Result segments are joined with no separator, e.g. ["Hello ",
                                // "world"] gives "Hello world".
                                builder.append(array2.get(j));
                            }
                            // If the reply lists the same task id twice, the later entry
                            // overwrites the earlier one.
                            map.put(DataUtils.getString(jsonObject1,"task_id"),builder.toString());
                        }
                    }

                    // The success value is a Map<String,String>, which is empty when no task has
                    // finished yet.
                    OkhttpManager.handler.post(()->listener.success(map));
                } catch (Exception e) {
                    e.printStackTrace();
                    OkhttpManager.handler.post(()->listener.error(""));
                }
            }
        }.start();
    }

    /**
     * Returns the whole body of a 200 reply; any other code is logged to stderr with the headers
     * and raised as an Exception. The connection is always disconnected afterwards, so it cannot
     * be read again.
     */
    public static byte[] getResponseBytes(HttpURLConnection connection) throws Exception {

        int code = connection.getResponseCode();
        InputStream in = null;
        try {
            in = connection.getInputStream();
            if (code != 200) {
                System.err.println("http 请求返回的状态码错误，期望200， 当前是 " + code);
                if (code == 401) {
                    System.err.println("可能是appkey appSecret 填错");
                }
                System.err.println("response headers" + connection.getHeaderFields());
                if (in == null) {
                    in = connection.getErrorStream();
                }
                MyLog.e("请求错误");
                throw new Exception("http response code is" + code);
            }
            return getInputStreamContent(in);
        } finally {
            // The stream is closed and the connection let go whether the request worked or not.
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }


    /**
     * Reads in 1024-byte chunks until end of stream, writing only len bytes each time so a short
     * final chunk adds no stale bytes; e.g. 2500 bytes arrive as 1024 + 1024 + 452. The stream is
     * not closed here; getResponseBytes closes it.
     */
    public static byte[] getInputStreamContent(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while ((len = in.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        return os.toByteArray();
    }
}
