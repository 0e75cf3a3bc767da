/*
 * Drives CreateActivity under Robolectric and checks how photos, videos and audio become entries
 * of a record, and what tapping, playing, sharing and deleting an entry does. Each test opens a
 * new record through open(), taps an entry icon, makes a choice in the latest dialog with click(),
 * then answers either a picker through pick() or a camera intent through receiveResult.
 * TestMediaStore's static media and table fields decide what a picker lists, so they must be set
 * before the picker is built. row() and click() idle the main looper first, so views are read only
 * after queued UI work has run.
 */
package com.yc.meetingrecord;

import static org.junit.Assert.assertArrayEquals;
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
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yc.basis.ui.PhotoLookActivity;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.FileUtilOld;
import com.yc.basis.utils.SPUtils;
import com.yc.meetingrecord.entity.DataEntity;
import com.yc.meetingrecord.ui.CreateActivity;
import com.yc.meetingrecord.ui.MainActivity;
import com.yc.meetingrecord.ui.SelectAudioActivity;
import com.yc.meetingrecord.ui.SelectVideoActivity;
import com.yc.meetingrecord.ui.VipActivity;
import com.yc.meetingrecord.util.AudioRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Supplier;

/** Photo, video and audio entries of a record (CreateActivity). */
@RunWith(RobolectricTestRunner.class)
public class CreateMediaTest {
    /**
     * The Robolectric application, used by the helpers for permissions, started intents and the
     * external files dir.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears FileProvider's cached roots before each test, since view and share intents build
        // content URIs from the current test's dirs.
        FileProviderCache.clear();
        // Registers TestMediaStore under the authority "media", which MediaStore content URIs use,
        // so the pickers' queries reach it.
        Robolectric.setupContentProvider(TestMediaStore.class, "media");
        // Each test starts as a logged-in non-VIP; tests that need VIP log in again with true.
        TestUser.login(false);
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance; tearing it down keeps one test's loads from
        // reaching the next.
        Glide.tearDown();
    }

    // a photo from the album → copy in photo/ → type-2 entry → viewer
    @Test
    public void photoFromAlbum() throws Exception {
        // The album choice needs storage permission, and granting it first skips the request.
        grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");
        CreateActivity a = open();
        a.findViewById(R.id.iv_create_tp).performClick();
        click(R.id.tv_camera_xc);
        File src = png(new File(app.getCacheDir(), "p1.png"));
        // Type 2 is the photo entry type, which pick() checks.
        DataEntity e = pick(a, SelectPhotoActivity.class, R.id.rlv_select_photo, src, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        assertEquals(mine("photo/p1.png"), e.path);
        // The entry's file is a byte-for-byte copy of the picked file, not the picked file itself.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(e.path).toPath()));
        row(a).performClick();
        Intent look = next();
        assertEquals(PhotoLookActivity.class.getName(), look.getComponent().getClassName());
        // The viewer gets the list of photo paths, here only this one, plus the tapped index 0.
        assertEquals(Arrays.asList(e.path), look.getStringArrayListExtra("paths"));
        assertEquals(0, look.getIntExtra("position", -1));
    }

    // video (a VIP): album with durations → type-3 copy; camera → type-3; a tap opens it
    @Test
    public void videoFromAlbumAndCamera() throws Exception {
        // Logged in as VIP, so the free-use prompt tested in freeUsesThenVipPrompt does not
        // appear.
        TestUser.login(true);
        grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");
        CreateActivity a = open();
        File src = write(new File(app.getCacheDir(), "v1.mp4"), 9);
        // 3725000 ms is 3725 s, which pick() expects the picker row to show as 01:02:05.
        ShadowMediaMetadataRetriever.addMetadata(src.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        a.findViewById(R.id.iv_create_sp).performClick();
        click(R.id.tv_camera_xc);
        DataEntity e = pick(a, SelectVideoActivity.class, R.id.rlv_select_photo, src, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3);
        assertEquals(mine("video/v1.mp4"), e.path);
        // a video without duration metadata is listed as 00:00:00
        TestMediaStore.media = write(new File(app.getCacheDir(), "v2.mp4"), 9);
        // The table field still holds the video URI from pick(), so only the file changes; this
        // picker is built directly, outside CreateActivity.
        Activity p = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        // The test polls until the single row exists instead of reading the list right after
        // setup().
        Wait.until(() -> ((RecyclerView) p.findViewById(R.id.rlv_select_photo)).getAdapter().getItemCount() == 1);
        assertEquals("00:00:00", text(row(p, R.id.rlv_select_photo), R.id.tv_select_photo_item_time));
        a.findViewById(R.id.iv_create_sp).performClick();
        // tv_camera_xj is the camera choice, and it starts the video capture intent for result.
        click(R.id.tv_camera_xj);
        ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.intent.getAction());
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must point at a.getPath(); writing one byte there creates the file that
        // the result handler picks up.
        assertEquals(out, FileUtilOld.fileToUri(write(new File(a.getPath()), 1)));
        // RESULT_OK with null data: the handler uses the path it chose, not a returned intent.
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        e = a.getMData().get(0);
        // The camera video sits at index 0, ahead of the album one, so new entries go first.
        assertEquals(2, a.getMData().size());
        assertEquals(3, e.getType());
        assertEquals(a.getPath(), e.path);
        row(a).performClick();
        Intent view = next();
        assertEquals("video/*", view.getType());
        assertEquals(out, view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    // audio: record (AudioDialog + AudioRecorder → wav), play, pause, seek, share, delete
    @Test
    public void audioRecordPlaySeekShareDelete() throws Exception {
        grant("RECORD_AUDIO");
        // The fake microphone fills each read with a byte pattern and reports every requested byte
        // as read.
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            int reads;

            public int readInByteArray(byte[] b, int off, int n, boolean block) {
                for (int i = 0; i < n; i++) {
                    b[off + i] = (byte) (i * 13);
                }
                try {
                    // after the first, each read waits for sound, so a stop comes mid-read
                    Thread.sleep(reads++ == 0 ? 0 : 300);
                } catch (InterruptedException ignored) {
                }
                return n;
            }
        });
        CreateActivity a = open();
        a.findViewById(R.id.iv_create_yp).performClick();
        click(R.id.tv_select_audio_lz);
        Dialog rec = ShadowDialog.getLatestDialog();
        rec.findViewById(R.id.iv_audio_icon).performClick();
        // The test waits for STATUS_START before ticking the clock, so the timer counts only
        // recording time.
        Wait.until(() -> AudioRecorder.getInstance().getStatus() == AudioRecorder.Status.STATUS_START);
        // Steps the looper one second at a time until the dialog's timer shows 65 s of recording.
        until(() -> text(rec, R.id.tv_audio_desc), "录音中  00:01:05");
        // A second tap on the same icon stops recording and adds the entry.
        rec.findViewById(R.id.iv_audio_icon).performClick();
        DataEntity e = a.getMData().get(0);
        assertEquals(4, e.getType());
        // The entry keeps the recorded length as its end time until playback reads the file's
        // duration.
        assertEquals("00:01:05", e.endTime);
        File wav = new File(e.path);
        // the entry comes once the wav is whole
        assertTrue(wav.length() > 44 && wav.length() == 44 + le(wav, 40));
        // Offset 24 holds the sample rate, 16000 Hz.
        assertEquals(16000, le(wav, 24));
        // For the wav's path the player reports a duration of 3725000 ms, shown as 01:02:05, with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e.path), new ShadowMediaPlayer.MediaInfo(3725000, 0));
        play(a);
        // After 65 looper seconds of playback the row's position reads 00:01:05.
        until(() -> text(row(a), R.id.tv_create_item_startTime), "00:01:05");
        assertEquals("01:02:05", text(row(a), R.id.tv_create_item_endTime));
        // Playback writes the player's duration to the database, replacing the recorded 00:01:05.
        assertEquals("01:02:05", a.getHelper().queryHistory(a.getPid()).get(0).endTime);
        // A second tap on play stops playback and resets the shown position.
        play(a);
        assertFalse(a.getAdapter().getUtils().isPlaying());
        assertEquals("00:00:00", text(row(a), R.id.tv_create_item_startTime));
        play(a);
        SeekBar bar = row(a).findViewById(R.id.sb_create_item_bar);
        bar.setProgress(50);
        // setProgress alone does not call the touch callbacks, so the listener's
        // onStopTrackingTouch is called directly.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        // Progress 50 is expected to put the player at 1862, half of 3725 rounded down.
        assertEquals(1862, a.getAdapter().getUtils().getCurrentPosition());
        row(a).findViewById(R.id.iv_create_item_share).performClick();
        // Sharing starts a chooser, and the ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(wav.getName()));
        row(a).findViewById(R.id.iv_create_item_delete).performClick();
        // On this confirm dialog the tv_dialog_common_cancel button carries out the delete, which
        // removes both the entry and the wav file.
        click(R.id.tv_dialog_common_cancel);
        assertEquals(0, a.getMData().size());
        assertFalse(wav.exists());
    }

    // local audio: SelectAudioActivity → copy in audio/, length 00:00:00 until played
    @Test
    public void localAudio() throws Exception {
        grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");
        CreateActivity a = open();
        a.findViewById(R.id.iv_create_yp).performClick();
        // tv_select_audio_bd is the audio dialog's local-file choice.
        click(R.id.tv_select_audio_bd);
        // Five zero bytes make a file to copy; its content is never played here.
        File src = write(new File(app.getCacheDir(), "m1.wav"), 5);
        DataEntity e = pick(a, SelectAudioActivity.class, R.id.rlv_select_audio, src, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 4);
        // The copy goes to audio/ under the app's external files dir and keeps the file name.
        assertEquals(mine("audio/m1.wav"), e.path);
        assertEquals("00:00:00", text(row(a), R.id.tv_create_item_endTime));
    }

    // 图片/视频/音频: after the free use a non-VIP gets the VIP prompt; a VIP goes on
    @Test
    public void freeUsesThenVipPrompt() {
        CreateActivity a = open();
        int[] ids = {R.id.iv_create_tp, R.id.iv_create_sp, R.id.iv_create_yp};
        // saveNumber marks each feature's free use as spent, so the next non-VIP tap shows the VIP
        // prompt.
        for (String k : new String[]{"图片", "视频", "音频"}) {
            SPUtils.saveNumber(k);
        }
        for (int id : ids) {
            a.findViewById(id).performClick();
            // The prompt's ok button leads to VipActivity.
            click(R.id.tv_dialog_common_ok);
            assertEquals(VipActivity.class.getName(), next().getComponent().getClassName());
        }
        TestUser.login(true);
        for (int id : ids) {
            a.findViewById(id).performClick();
            // A VIP gets the chooser dialog instead: the audio icon's dialog has
            // tv_select_audio_lz, and the photo and video icons' dialogs have tv_camera_xj.
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(id == ids[2] ? R.id.tv_select_audio_lz : R.id.tv_camera_xj));
        }
    }

    // camera, storage, microphone: asked first; a denial does nothing, a grant goes on
    @Test
    public void permissionsAskedThenGranted() throws Exception {
        CreateActivity a = open();
        a.findViewById(R.id.iv_create_tp).performClick();
        // No permission is granted yet, so the camera choice shows a reason toast and requests
        // permission.
        click(R.id.tv_camera_xj);
        assertEquals("该操作需要相机权限，用于拍照", ShadowToast.getTextOfLatestToast());
        // Drains the start made before the answer, so the null check below sees only what the
        // denial starts.
        next();
        // -1 is PERMISSION_DENIED for every requested permission, after which nothing may start.
        answer(a, -1);
        assertNull(next());
        grant("CAMERA");
        // 0 is PERMISSION_GRANTED; with CAMERA now held, the request goes on to the capture
        // intent.
        answer(a, 0);
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        // png() creates the photo at the output path before the result arrives and returns it for
        // the URI comparison.
        assertEquals(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), FileUtilOld.fileToUri(png(new File(a.getPath()))));
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(2, a.getMData().get(0).getType());
        assertEquals(a.getPath(), a.getMData().get(0).path);
        // camera permission held: the photo comes back under xjPhotoCode (1301)
        TestUser.login(true);
        a.findViewById(R.id.iv_create_tp).performClick();
        click(R.id.tv_camera_xj);
        shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1301, shot.requestCode);
        png(new File(a.getPath()));
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // The second photo joins the first, giving two entries.
        assertEquals(2, a.getMData().size());

        a.findViewById(R.id.iv_create_sp).performClick();
        click(R.id.tv_camera_xc);
        // The video album choice needs storage permission and gives its own reason text.
        assertEquals("该操作需要存储权限，用于获取本地图片", ShadowToast.getTextOfLatestToast());
        grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");
        answer(a, 0);
        // After the grant, the video picker starts for result.
        assertEquals(SelectVideoActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        a.findViewById(R.id.iv_create_yp).performClick();
        click(R.id.tv_select_audio_lz);
        grant("RECORD_AUDIO");
        answer(a, 0);
        // Once RECORD_AUDIO is granted, the recording dialog opens in its idle state.
        assertEquals("点击录音", text(ShadowDialog.getLatestDialog(), R.id.tv_audio_desc));
    }

    // the user's answer to the last permission request
    static void answer(Activity a, int r) {
        // Takes the last request the shadow recorded and answers every permission in it with r,
        // calling the result callback directly.
        ShadowActivity.PermissionsRequest q = shadowOf(a).getLastRequestedPermission();
        int[] g = new int[q.requestedPermissions.length];
        Arrays.fill(g, r);
        a.onRequestPermissionsResult(q.requestCode, q.requestedPermissions, g);
    }

    // MainActivity → records tab → new record → tap it → the started intent (pid, name)
    CreateActivity open() {
        // Adds a record named 周会 through the add dialog, then opens it from the first row of the
        // list.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.tv_one_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_add_name)).setText("周会");
        click(R.id.tv_dialog_ok);
        row(m, R.id.rlv_one).performClick();
        Intent i = next();
        assertEquals("周会", i.getStringExtra("name"));
        // The tapped row's intent carries the record's data, so CreateActivity is built from it as
        // if started.
        return Robolectric.buildActivity(CreateActivity.class, i).setup().get();
    }

    // the picker lists the MediaStore row; a tap returns it; its copy becomes the entry
    DataEntity pick(CreateActivity a, Class<? extends Activity> c, int list, File f, Uri t, int type) {
        // TestMediaStore is static: these two fields decide the one row that any picker query
        // returns, and they stay set after this call.
        TestMediaStore.media = f;
        TestMediaStore.table = t;
        // The chooser tap has already started the picker for result; that intent is reused to
        // deliver the answer.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(c.getName(), r.intent.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(c, r.intent).setup().get();
        Wait.until(() -> ((RecyclerView) p.findViewById(list)).getAdapter().getItemCount() == 1);
        if (c == SelectVideoActivity.class) {
            // Only the video picker shows a duration; 01:02:05 comes from the 3725000 ms the
            // caller set.
            assertEquals("01:02:05", text(row(p, list), R.id.tv_select_photo_item_time));
        }
        row(p, list).performClick();
        // Passes the picker's own result code and intent back to CreateActivity for the original
        // request.
        shadowOf(a).receiveResult(r.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // The entry need not exist when receiveResult returns, so the test polls for it.
        Wait.until(() -> a.getMData().size() == 1);
        assertEquals(type, a.getMData().get(0).getType());
        return a.getMData().get(0);
    }

    void play(CreateActivity a) {
        row(a).findViewById(R.id.iv_create_item_audioPlay).performClick();
        // 20 ms of looper time lets the work posted by the click run.
        idle();
    }

    void grant(String... p) {
        for (String s : p) {
            // Short names become full permission names, e.g. CAMERA becomes
            // android.permission.CAMERA.
            shadowOf(app).grantPermissions("android.permission." + s);
        }
    }

    Intent next() {
        // Takes the next activity start recorded on the application, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    String mine(String rel) {
        // Where a copied file is expected: rel under the app's external files dir, e.g.
        // photo/p1.png.
        return new File(app.getExternalFilesDir(null), rel).getPath();
    }

    static void click(int id) {
        // Acts on the most recent dialog, so the caller must click after the dialog it means has
        // been shown.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    static View row(Activity a) {
        return row(a, R.id.rlv_create);
    }

    static View row(Activity a, int list) {
        // Idles first so the RecyclerView has laid out; otherwise position 0 may have no view
        // holder.
        idle();
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(0).itemView;
    }

    static String text(Object v, int id) {
        // Accepts either a Dialog or a View, because both provide findViewById.
        return ((TextView) (v instanceof Dialog ? ((Dialog) v).findViewById(id) : ((View) v).findViewById(id))).getText().toString();
    }

    static void idle() {
        idle(20);
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // 1 s steps until the text shows (ticks drift a little under the looper)
    static void until(Supplier<String> s, String want) {
        // At most 4000 one-second steps, so a text that never appears fails the assert instead of
        // looping forever.
        for (int i = 0; i < 4000 && !want.equals(s.get()); i++) {
            idle(1000);
        }
        assertEquals(want, s.get());
    }

    static int le(File f, int at) {
        try {
            // Reads the little-endian 32-bit int at byte offset at, the byte order WAV headers
            // use.
            return ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(at);
        } catch (IOException x) {
            // Returns -1 on a read error, which fails the size and rate asserts.
            return -1;
        }
    }

    static File png(File f) throws IOException {
        // A 4×4 bitmap is enough for a valid PNG file.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    static File write(File f, int n) throws IOException {
        // n zero bytes; callers only need the file to exist with some size.
        Files.write(f.toPath(), new byte[n]);
        return f;
    }
}
