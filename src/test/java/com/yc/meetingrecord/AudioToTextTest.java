/*
 * Robolectric tests for speech-to-text on meeting records and on imported local audio, with
 * MockWebServer serving both the upload store and the recognition service. up starts a fresh
 * server per test, points two system properties at it, writes a small x.wav into the cache and
 * serves it through a test MediaStore provider. down shuts the server and clears those properties.
 * The dispatcher counts uploads and status queries in volatile fields, since requests arrive on
 * server threads while tests poll with Wait.until. Tests tap a row's convert button, then check
 * the stored DataEntity, toasts, request counts and the text screen opened for a finished row.
 */
package com.yc.meetingrecord;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.yc.basis.utils.SPUtils;
import com.yc.meetingrecord.HttpBaiDu.BaiDuUtils3;
import com.yc.meetingrecord.db.DBHelper;
import com.yc.meetingrecord.db.DBHelper2;
import com.yc.meetingrecord.dialog.LoginDialog;
import com.yc.meetingrecord.entity.DataEntity;
import com.yc.meetingrecord.entity.RecordEntity;
import com.yc.meetingrecord.http.aliyun.ALiYunManager;
import com.yc.meetingrecord.ui.CreateActivity;
import com.yc.meetingrecord.ui.LocationAudioActivity;
import com.yc.meetingrecord.ui.MainActivity;
import com.yc.meetingrecord.ui.SelectAudioActivity;
import com.yc.meetingrecord.ui.Text2Activity;
import com.yc.meetingrecord.ui.TextActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Audio to text from a record and from local audio (OSS upload, Baidu long-audio task, polling); MockWebServer is the cloud. */
@RunWith(RobolectricTestRunner.class)
public class AudioToTextTest {
    static final String SENT = "已经提交转文字中，请稍后，可能需要几分钟。。。";
    static String wav;
    final MockWebServer server = new MockWebServer();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers to the token, create and later query requests; tests replace them to make a chosen
     * step fail.
     */
    volatile String token = "{\"access_token\":\"tk\"}";
    volatile String create = "{\"task_id\":\"t1\"}";
    volatile String status = "Success";
    volatile String created;
    volatile int puts;
    volatile int queries;

    @Before
    public void up() throws Exception {
        FileProviderCache.clear();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String p = r.getPath();
                if (r.getMethod().equals("PUT")) {
                    puts++;
                    return new MockResponse().setHeader("ETag", "\"E\"");
                }
                if (p.contains("create")) {
                    created = r.getBody().readUtf8();
                }
                return new MockResponse().setBody(p.startsWith("/oauth") ? token : p.contains("create") ? create
                        : "{\"tasks_info\":[{\"task_id\":\"t1\",\"task_status\":\"" + (queries++ == 0 ? "Running" : status)
                        + "\",\"task_result\":{\"result\":[\"hello \",\"meeting\"]}}]}");
            }
        });
        // Port 0 lets the system choose a free port, which is then read back for the URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String url = "http://127.0.0.1:" + server.getPort();
        System.setProperty("baidu.aip", url);
        System.setProperty("aliyun.oss", url);
        // the OSS client is built once, on the address of the first test's server
        Field manager = ALiYunManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        File f = new File(app.getCacheDir(), "x.wav");
        Files.write(f.toPath(), "RIFF....WAVEfmt ".getBytes());
        wav = f.getPath();
        TestMediaStore.table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        TestMediaStore.media = f;
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void down() throws Exception {
        server.shutdown();
        System.clearProperty("baidu.aip");
        System.clearProperty("aliyun.oss");
    }

    @Test
    public void recordAudioToText() throws Exception {
        TestUser.login(false);
        RecordEntity r = new RecordEntity();
        r.setName("周会");
        new DBHelper(app).createFile(r);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the saved record from the first row of the list, which leads to CreateActivity
        // where audio is attached.
        row(main, R.id.rlv_one).performClick();
        CreateActivity c = next(main, CreateActivity.class);
        c.findViewById(R.id.iv_create_yp).performClick();
        // Chooses import from local audio, which starts the picker for a result that pick
        // completes.
        dialog().findViewById(R.id.tv_select_audio_bd).performClick();
        pick(c);
        Wait.until(() -> c.getMData().size() == 1);
        zwz(c, R.id.rlv_create);
        // the first query answers Running; the screen polls again by itself
        Wait.until(() -> c.getMData().get(0).isText());
        // Two queries: the first saw Running and the second Success, with no tap in between.
        assertEquals(2, queries);
        assertTrue(created.contains(".wav"));
        assertTrue(created.contains("\"format\":\"wav\""));
        assertEquals("hello meeting", c.getMData().get(0).getText());
        // A row that already has text opens TextActivity with it instead of converting again.
        zwz(c, R.id.rlv_create);
        assertEquals("hello meeting", text(next(c, TextActivity.class), R.id.et_text));
    }

    @Test
    public void localAudioToText() throws Exception {
        TestUser.login(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_two).performClick();
        main.findViewById(R.id.tv_one_bzzwz).performClick();
        LocationAudioActivity l = next(main, LocationAudioActivity.class);
        l.findViewById(R.id.tv_title_right).performClick();
        pick(l);
        int rv = R.id.rlv_location_audio;
        Wait.until(() -> ((RecyclerView) l.findViewById(rv)).getAdapter().getItemCount() == 1);
        assertEquals("x.wav", text(row(l, rv), R.id.tv_create_item_audioName));
        String copy = stored().path;
        // Gives the copied file a 5,000 ms duration, so after about a second of playback the
        // end-time label reads 00:00:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy), new ShadowMediaPlayer.MediaInfo(5000, 0));
        row(l, rv).findViewById(R.id.iv_create_item_audioPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:00:05", text(row(l, rv), R.id.tv_create_item_endTime));
        row(l, rv).findViewById(R.id.iv_create_item_share).performClick();
        // The share goes through a chooser, and the wrapped intent must carry the file as a
        // stream.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // upload and create; the first query answers Running, a second tap polls again
        zwz(l, rv);
        // One Running answer plus the submitted toast means a task id was stored and the row is
        // waiting.
        Wait.until(() -> queries == 1 && ShadowToast.showedToast(SENT));
        // This tap only polls again; the query now answers Success and the text is stored on the
        // entry.
        zwz(l, rv);
        Wait.until(() -> stored().isText());
        zwz(l, rv);
        assertEquals("hello meeting", text(next(l, Text2Activity.class), R.id.et_text));
        row(l, rv).findViewById(R.id.iv_create_item_delete).performClick();
        // On this dialog the cancel-id button confirms the delete: the row disappears and the
        // copied file is removed.
        dialog().findViewById(R.id.tv_dialog_common_cancel).performClick();
        assertEquals(0, ((RecyclerView) l.findViewById(rv)).getAdapter().getItemCount());
        assertFalse(new File(copy).exists());
    }

    @Test
    public void loginAndFreeUseRule() throws Exception {
        // A history entry under pid 1 gives CreateActivity one row to convert.
        new DBHelper(app).saveHistory(entry(), 1);
        CreateActivity c = Robolectric.buildActivity(CreateActivity.class,
                new Intent(app, CreateActivity.class).putExtra("pid", 1)).setup().get();
        c.findViewById(R.id.iv_create_yp).performClick();
        assertTrue(dialog() instanceof LoginDialog);
        TestUser.login(false);
        // Two recorded text uses leave a non-VIP account without free uses, so the convert tap
        // shows the VIP prompt.
        SPUtils.saveNumber("文字");
        SPUtils.saveNumber("文字");
        zwz(c, R.id.rlv_create);
        assertVip();
        SPUtils.logout();
        LocationAudioActivity l = audioScreen();
        zwz(l, R.id.rlv_location_audio);
        assertTrue(dialog() instanceof LoginDialog);
        TestUser.login(false);
        zwz(l, R.id.rlv_location_audio);
        assertVip();
        // None of the blocked taps reached the server; only the VIP login below leads to an
        // upload.
        assertEquals(0, server.getRequestCount());
        TestUser.login(true);
        zwz(l, R.id.rlv_location_audio);
        Wait.until(() -> puts == 1);
    }

    @Test
    public void noTokenEmptyTaskIdFailedTask() throws Exception {
        TestUser.login(false);
        LocationAudioActivity l = audioScreen();
        int rv = R.id.rlv_location_audio;
        Field f = BaiDuUtils3.class.getDeclaredField("token");
        f.setAccessible(true);
        // Clearing the cached token forces a token request. The non-JSON answer then fails the
        // conversion with both toasts and no task id stored.
        f.set(null, null);
        token = "busy";
        zwz(l, rv);
        Wait.until(() -> ShadowToast.showedToast("语音转文字失败"));
        assertTrue(ShadowToast.showedToast("服务器繁忙"));
        assertFalse(stored().isTaskId());
        // create answers an error object without task_id: a failure, the row stays uploadable
        token = "{\"access_token\":\"tk\"}";
        // An error object without task_id counts as failure: the submitted toast is not shown and
        // no query is made.
        create = "{\"error_code\":336001,\"error_msg\":\"Invalid Argument\"}";
        ShadowToast.reset();
        zwz(l, rv);
        Wait.until(() -> ShadowToast.showedToast("语音转文字失败"));
        assertFalse(ShadowToast.showedToast(SENT));
        assertEquals(0, queries);
        assertFalse(stored().isTaskId());
        // the task fails: no text, the row stays pending and a tap only polls again
        create = "{\"task_id\":\"t1\"}";
        status = "Failure";
        zwz(l, rv);
        Wait.until(() -> queries == 1);
        // Each of the three attempts uploaded once, including the two that failed afterwards.
        assertEquals(3, puts);
        // With a task id stored, a tap only queries; the Failure answer must leave no text and
        // open no screen.
        zwz(l, rv);
        Wait.until(() -> queries == 2);
        // Gives a late callback time to post before the looper is drained and the entry checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored().isText());
        assertEquals("t1", stored().taskId);
        assertNull(shadowOf(l).getNextStartedActivity());
    }

    @Test
    public void playingAnotherRowRedrawsTheFirst() {
        // Together with the entry audioScreen adds, the screen lists two rows backed by the same
        // file.
        new DBHelper2(app).saveHistory(entry());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav), new ShadowMediaPlayer.MediaInfo(5000, 0));
        LocationAudioActivity l = audioScreen();
        int rv = R.id.rlv_location_audio;
        row(l, rv).findViewById(R.id.iv_create_item_audioPlay).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(R.drawable.zanting, playIcon(row(l, rv)));
        ((RecyclerView) l.findViewById(rv)).getChildAt(1).findViewById(R.id.iv_create_item_audioPlay).performClick();
        // Starting the second row must redraw the first with the play icon.
        assertEquals(R.drawable.bofang, playIcon(row(l, rv)));
    }

    static int playIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_create_item_audioPlay)).getDrawable()).getCreatedFromResId();
    }

    static DataEntity entry() {
        DataEntity e = new DataEntity();
        e.setType(4);
        e.path = wav;
        e.initTime();
        e.endTime = "00:00:00";
        return e;
    }

    LocationAudioActivity audioScreen() {
        new DBHelper2(app).saveHistory(entry());
        return Robolectric.buildActivity(LocationAudioActivity.class).setup().get();
    }

    DataEntity stored() {
        return new DBHelper2(app).queryHistory().get(0);
    }

    /**
     * Drains the main looper and forces a measure and layout pass, so the RecyclerView has child
     * views to return.
     */
    static View row(Activity a, int rv) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView r = a.findViewById(rv);
        r.measure(1080, 1920);
        r.layout(0, 0, 1080, 1920);
        return r.getChildAt(0);
    }

    static void zwz(Activity a, int rv) {
        row(a, rv).findViewById(R.id.iv_create_item_zwz).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Object o, int id) {
        return ((TextView) (o instanceof View ? ((View) o).findViewById(id) : ((Activity) o).findViewById(id))).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Resetting after reading means the next call sees only dialogs shown later.
     */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowDialog.reset();
        return d;
    }

    /**
     * The VIP prompt is recognised by its description text in the common dialog.
     */
    static void assertVip() {
        assertEquals("开通VIP可以无限使用改功能哟~", text(dialog().getWindow().getDecorView(), R.id.tv_dialog_common_desc));
    }

    /** SelectAudioActivity lists the MediaStore audio; a tap hands the path back. */
    static void pick(Activity from) throws Exception {
        // The screen under test started the picker for a result; that intent builds
        // SelectAudioActivity, and its result is fed back to the caller.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        SelectAudioActivity s = Robolectric.buildActivity(SelectAudioActivity.class, r.intent).setup().get();
        // The audio list loads asynchronously, so wait until it has a row before tapping the first
        // one.
        Wait.until(() -> ((RecyclerView) s.findViewById(R.id.rlv_select_audio)).getAdapter().getItemCount() > 0);
        row(s, R.id.rlv_select_audio).performClick();
        shadowOf(from).receiveResult(r.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }
}
