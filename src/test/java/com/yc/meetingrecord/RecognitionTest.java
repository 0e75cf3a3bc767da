/*
 * Points the app's Baidu endpoints at a local MockWebServer through system properties and answers
 * each request from a queue filled by answer(), so the queued bodies must follow the order of the
 * app's requests: the token first, then recognition or translation. The cached token static in
 * BaiDuUtils3 is reset by reflection, so each test begins with a token request. Helpers reach
 * screens from MainActivity's tools tab by taking each started intent and building the next
 * activity, and talk() drives the hold-to-talk button with a paced fake microphone.
 */
package com.yc.meetingrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.basis.utils.SPUtils;
import com.yc.meetingrecord.HttpBaiDu.BaiDuUtils3;
import com.yc.meetingrecord.dialog.LoginDialog;
import com.yc.meetingrecord.ui.IdentifyOkOldActivity;
import com.yc.meetingrecord.ui.IdentifyTwoActivity;
import com.yc.meetingrecord.ui.MainActivity;
import com.yc.meetingrecord.ui.ReadAloudsActivity;
import com.yc.meetingrecord.ui.SpeechText1Activity;
import com.yc.meetingrecord.ui.Translation2Activity;
import com.yc.meetingrecord.ui.VipActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Speech to text, text recognition and photo translation (Baidu AI answered by MockWebServer). */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    /**
     * One server per test, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        FileProviderCache.clear();
        server.start();
        // The trailing slash is dropped so the app can append paths such as /oauth/2.0/token.
        String url = server.url("").toString().replaceAll("/$", "");
        System.setProperty("baidu.aip", url);
        System.setProperty("baidu.vop", url);
        Field token = BaiDuUtils3.class.getDeclaredField("token");
        token.setAccessible(true);
        // Clears a token cached by an earlier test; otherwise the first queued token response
        // would go unused and misalign the queue.
        token.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("baidu.aip");
        System.clearProperty("baidu.vop");
        server.shutdown();
        Glide.tearDown();
    }

    @Test
    public void speechToText() throws Exception {
        TestUser.login(false);
        // Two answers in order: the token, then a recognition result.
        answer("{\"access_token\":\"tk\"}", "{\"err_no\":0,\"result\":[\"你好\"]}");
        SpeechText1Activity s = open(R.id.tv_one_yyzwz, SpeechText1Activity.class);
        TextView msg = s.findViewById(R.id.et_speech_text_msg);
        msg.setText("A");
        // Holds the talk button for 1.6 s of audio.
        talk(s, 1600);
        // Confirms the convert-to-text dialog.
        latest().findViewById(R.id.tv_dialog_common_ok).performClick();
        // The result is added after the existing text, not in place of it.
        Wait.until(() -> msg.getText().toString().equals("A你好"));
        assertEquals("/oauth/2.0/token", server.takeRequest().getPath());
        // The recognition request is JSON holding the token, the Base64 speech and its byte
        // length.
        JSONObject body = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("tk", body.getString("token"));
        int len = Base64.decode(body.getString("speech"), 0).length;
        assertEquals(body.getInt("len"), len);
        assertTrue(len > 0);
        // Less than 1,920,000 bytes, which is one minute of 16 kHz 16-bit audio.
        assertTrue(len < 16000 * 2 * 60);
        // A non-VIP conversion counts one use.
        assertEquals(1, SPUtils.getNumber("语音转文字"));
        s.findViewById(R.id.iv_speech_text_fz).performClick();
        assertEquals("A你好", clip());
    }

    @Test
    public void textRecognitionFromCamera() throws Exception {
        // The token, then two recognised lines.
        answer("{\"access_token\":\"tk\"}", "{\"words_result\":[{\"words\":\"会议\"},{\"words\":\"second\"}]}");
        Activity main = tools(R.id.tv_one_wzsb);
        latest().findViewById(R.id.tv_camera_xj).performClick();
        Intent cam = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera start is also recorded as a plain start; taking it here leaves
        // IdentifyTwoActivity's start next.
        shadowOf(main).getNextStartedActivity();
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = {1, 2, 3};
        // Maps the FileProvider URI path back onto the external files dir and writes the photo
        // bytes there.
        Files.write(new File(main.getExternalFilesDir(null), out.getPath().replace("/external_files/", "")).toPath(), photo);
        shadowOf(main).receiveResult(cam, Activity.RESULT_OK, null);
        // IdentifyTwoActivity recognises the photo, starts the result screen and finishes;
        // waitNext waits for that start.
        IdentifyOkOldActivity ok = next(waitNext(next(main, IdentifyTwoActivity.class)), IdentifyOkOldActivity.class);
        server.takeRequest();
        // The second request, after the token, sends AQID, the Base64 of the photo bytes 1, 2 and
        // 3.
        assertEquals("image=AQID", server.takeRequest().getBody().readUtf8());
        // Recognised lines are joined with newlines.
        assertEquals("会议\nsecond", text(ok, R.id.et_identify_ok_value));
        // Copying needs VIP, so the user is upgraded first.
        TestUser.login(true);
        ok.findViewById(R.id.tv_identify_ok_copy).performClick();
        assertEquals("会议\nsecond", clip());
        // The title's right button sends the text to ReadAloudsActivity.
        ok.findViewById(R.id.tv_title_right).performClick();
        Intent read = shadowOf(ok).getNextStartedActivity();
        assertEquals(ReadAloudsActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("会议\nsecond", read.getStringExtra("value"));
    }

    @Test
    public void photoTranslationFromAlbum() throws Exception {
        // Three answers: the token, the recognition, then the translation.
        answer("{\"access_token\":\"tk\"}", "{\"words_result\":[{\"words\":\"hola mundo\"}]}",
                "{\"result\":{\"trans_result\":[{\"src\":\"hola mundo\",\"dst\":\"hello world\"}]}}");
        Activity main = tools(R.id.tv_one_pzfy);
        latest().findViewById(R.id.tv_camera_xc).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image().getPath());
        // The album returns the chosen path in a "data" list.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", paths));
        Translation2Activity t = next(waitNext(next(main, IdentifyTwoActivity.class)), Translation2Activity.class);
        server.takeRequest();
        server.takeRequest();
        // The third request is the translation, asked into English.
        assertEquals("en", new JSONObject(server.takeRequest().getBody().readUtf8()).getString("to"));
        assertEquals("hola mundo", text(t, R.id.et_translation_yw));
        assertEquals("hello world", text(t, R.id.et_translation_fy));
        TestUser.login(true);
        t.findViewById(R.id.iv_translation_fy_fz).performClick();
        assertEquals("hello world", clip());
        t.findViewById(R.id.iv_translation_yw_fz).performClick();
        assertEquals("hola mundo", clip());
    }

    @Test
    public void copyNeedsLoginThenVip() {
        // One intent carries the extras that both screens read.
        Intent in = new Intent().putExtra("value", "x").putExtra("yw", "x").putExtra("fy", "x");
        Activity[] screens = {build(IdentifyOkOldActivity.class, in), build(Translation2Activity.class, in)};
        int[] copy = {R.id.tv_identify_ok_copy, R.id.iv_translation_fy_fz};
        for (int i = 0; i < 2; i++) {
            // When logged out, a copy opens LoginDialog.
            SPUtils.logout();
            screens[i].findViewById(copy[i]).performClick();
            assertTrue(latest() instanceof LoginDialog);
            TestUser.login(false);
            screens[i].findViewById(copy[i]).performClick();
            // Logged in without VIP, a copy asks the user to buy VIP, and the dialog's ok opens
            // VipActivity.
            latest().findViewById(R.id.tv_dialog_common_ok).performClick();
            assertEquals(VipActivity.class.getName(), shadowOf(screens[i]).getNextStartedActivity().getComponent().getClassName());
            // Neither path writes to the clipboard.
            assertNull(RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getPrimaryClip());
        }
    }

    @Test
    public void speechFreeUseOnceForNonVip() throws Exception {
        TestUser.login(false);
        // The single free conversion is already spent.
        SPUtils.saveNumber("语音转文字");
        SpeechText1Activity s = build(SpeechText1Activity.class, new Intent());
        // For a non-VIP, even a zero-length press ends with the VIP dialog.
        talk(s, 0);
        assertEquals("非VIP用户并且已经免费使用一次转换功能了，开通VIP无限转换哦。", text(latest(), R.id.tv_dialog_common_desc));
        TestUser.login(true);
        // As VIP, the same kind of press leads to the confirm dialog.
        talk(s, 1600);
        assertEquals("是否把录音转成文字？", text(latest(), R.id.tv_dialog_common_desc));
    }

    @Test
    public void slidingOffEndsTheTakeOnce() {
        TestUser.login(true);
        SpeechText1Activity s = build(SpeechText1Activity.class, new Intent());
        View v = s.findViewById(R.id.iv_speech_text_sb);
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        // Presses just inside the button.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, l[0] + 1, l[1] + 1, 0));
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Moves and lifts far outside the view's bounds.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, -500, -500, 0));
        }
        idle();
        // Sliding off ends the take with one prompt, not one per event.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请长按说话", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableImageAndRefusedToken() throws Exception {
        // The token, a Baidu error body, then an empty result.
        answer("{\"access_token\":\"tk\"}", "{\"error_code\":216201,\"error_msg\":\"image format error\"}",
                "{\"words_result\":[]}");
        // The first build gets the error message and the second gets no words; the cached token
        // serves both, and the screen stays open each time.
        for (String seen : new String[]{"image format error", "没有识别到文字"}) {
            IdentifyTwoActivity id = build(IdentifyTwoActivity.class, new Intent().putExtra("path", image().getPath()));
            Wait.until(() -> seen.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(id.isFinishing());
        }
        Field token = BaiDuUtils3.class.getDeclaredField("token");
        token.setAccessible(true);
        token.set(null, null);
        // A 401 from the token endpoint, then an OCR answer with an invalid-token error.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"error\":\"invalid_client\"}"));
        answer("{\"error_code\":110,\"error_msg\":\"Access token invalid or no longer valid\"}");
        IdentifyTwoActivity id = build(IdentifyTwoActivity.class, new Intent().putExtra("path", image().getPath()));
        Wait.until(() -> "Access token invalid or no longer valid".equals(ShadowToast.getTextOfLatestToast()));
        // Skips the token request and the two OCR requests of the loop, then the refused token
        // request.
        for (int i = 0; i < 4; i++) {
            server.takeRequest();
        }
        RecordedRequest ocr = server.takeRequest();
        // After the token is refused, the OCR call goes out with an empty access_token.
        assertTrue(ocr.getPath().endsWith("access_token="));
        // No result screen starts after an error.
        assertNull(shadowOf(id).getNextStartedActivity());
    }

    // ---- helpers

    private void answer(String... bodies) {
        for (String b : bodies) {
            // MockWebServer answers requests in the order the bodies were queued.
            server.enqueue(new MockResponse().setBody(b));
        }
    }

    private static File image() throws Exception {
        // Three bytes are enough, since the server's answer does not depend on the content.
        File f = File.createTempFile("img", ".png");
        Files.write(f.toPath(), new byte[]{4, 5, 6});
        return f;
    }

    private static Dialog latest() {
        // Idles first so a dialog posted by the last action is shown.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object in, int id) {
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String clip() {
        // Text of the first item of the primary clip.
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity tools(int tool) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tv_main_two switches to the tools tab.
        main.findViewById(R.id.tv_main_two).performClick();
        idle();
        main.findViewById(tool).performClick();
        idle();
        return main;
    }

    private static <T extends Activity> T open(int tool, Class<T> c) {
        return next(tools(tool), c);
    }

    private static <T extends Activity> T build(Class<T> c, Intent in) {
        return Robolectric.buildActivity(c, in).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> c) {
        // Idles first so a start posted by the last action is recorded.
        idle();
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), in.getComponent().getClassName());
        return build(c, in);
    }

    private static Activity waitNext(Activity a) throws Exception {
        // Waits until the activity starts its next screen, then checks that it has finished.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(a.isFinishing());
        return a;
    }

    /** Holds the talk button for ms (microphone paced at 16 kHz 16-bit), then lets go. */
    private static void talk(Activity s, long ms) throws Exception {
        ShadowAudioRecord.AudioRecordSource mic = new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                try {
                    // Sleeps n/32 ms: 16 kHz × 2 bytes is 32 bytes per millisecond, so reads keep
                    // real-time pace.
                    Thread.sleep(n / 32);
                } catch (InterruptedException ignored) {
                }
                for (int k = 0; k < n; k++) {
                    // 20 bytes of 30 then 20 of -30, a square wave rather than silence.
                    b[off + k] = (byte) (k % 40 < 20 ? 30 : -30);
                }
                return n;
            }
        };
        ShadowAudioRecord.setSourceProvider(r -> mic);
        View v = s.findViewById(R.id.iv_speech_text_sb);
        int[] l = new int[2];
        v.getLocationOnScreen(l);
        float x = l[0] + v.getWidth() / 2f;
        float y = l[1] + v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Sleeps in real time so the paced microphone yields about ms worth of audio.
        Thread.sleep(ms);
        // Then moves the looper clock on by the same span, so timers see the hold too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Lifts at the press point with event time ms.
        v.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, x, y, 0));
    }
}
