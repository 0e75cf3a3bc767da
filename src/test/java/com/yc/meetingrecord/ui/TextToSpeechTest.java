/*
 * Drives ReadAloudsActivity from the tools tab through choosing a voice and speed, synthesis,
 * playback, saving and sharing, plus the login and VIP checks around them. open clears
 * FileProviderCache, gives every MediaPlayer data source a 1000 ms length and keeps the newest
 * ShadowMediaPlayer in player. It then waits until the activity's synthesizer is set. loading
 * treats any child of the content frame beyond the screen's own layout as a loading view. click
 * idles the main looper after clicking, while the play clicks under test skip that so the loading
 * view can still be seen.
 */
package com.yc.meetingrecord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.meetingrecord.FileProviderCache;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.TestUser;
import com.yc.meetingrecord.Wait;
import com.yc.meetingrecord.dialog.LoginDialog;
import com.yc.meetingrecord.entity.OneEntity;
import com.yc.meetingrecord.util.SpFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Text to speech (ReadAloudsActivity), synthesis through the espeak-ng stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechTest {
    /**
     * Replaced by each MediaPlayer created, so it is always the newest one.
     */
    private ShadowMediaPlayer player;
    /**
     * Kept so the second test can take the screen through pause, stop and destroy.
     */
    private ActivityController<ReadAloudsActivity> screen;

    /** Tools tab → 文字转语音, as a user opens it; waits for the synthesizer built in the background. */
    private ReadAloudsActivity open() throws Exception {
        FileProviderCache.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // as on a device: calls in a wrong state report onError instead of acting
        ShadowMediaPlayer.setCreateListener((p, sp) -> {
            sp.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            player = sp;
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_main_two).performClick();
        main.findViewById(R.id.tv_one_wzzyy).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadAloudsActivity.class.getName(), i.getComponent().getClassName());
        screen = Robolectric.buildActivity(ReadAloudsActivity.class, i).setup();
        ReadAloudsActivity a = screen.get();
        // The synthesizer is built off the main thread, so this polls until the field is set.
        Wait.until(() -> a.synthesizer != null);
        return a;
    }

    private static boolean loading(Activity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 1;
    }

    private static void type(Activity a, String s) {
        ((EditText) a.findViewById(R.id.et_read_aloud)).setText(s);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void voiceSpeedPlayThenSaveSharesWav() throws Exception {
        TestUser.login(false);
        ReadAloudsActivity a = open();

        click(a, R.id.ll_read_aloud_zb);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Anchor2Activity anchor = Robolectric.buildActivity(Anchor2Activity.class, pick).setup().get();
        RecyclerView rlv = anchor.findViewById(R.id.rlv_anchor);
        // measure(0, 0) passes UNSPECIFIED specs, and the 480 by 800 layout creates the rows so a
        // child can be clicked. The second child is the 普通男生 voice.
        rlv.measure(0, 0);
        rlv.layout(0, 0, 480, 800);
        rlv.getChildAt(1).performClick();
        assertTrue(anchor.isFinishing());
        // Hands the picker's result back as the framework would, which sets the voice label.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(anchor).getResultIntent());
        assertEquals("普通男生", ((TextView) a.findViewById(R.id.tv_read_aloud_zb)).getText().toString());
        // a new voice or speed before any audio leaves the player usable
        assertNotEquals(ShadowMediaPlayer.State.ERROR, player.getState());

        click(a, R.id.ll_read_aloud_ys);
        Dialog rate = ShadowDialog.getLatestDialog();
        ((SeekBar) rate.findViewById(R.id.sb_rate)).setProgress(8);
        // The progress set on the dialog's SeekBar goes straight into speakingRate: 8 gives 8.
        rate.findViewById(R.id.tv_rate_ok).performClick();
        assertFalse(rate.isShowing());
        assertEquals(8, a.speakingRate);
        assertNotEquals(ShadowMediaPlayer.State.ERROR, player.getState());

        type(a, "你好");
        // Without idling, the loading view is visible right after the click. Playback starting
        // selects the play icon and removes the loading view.
        a.findViewById(R.id.iv_read_aloud_bf).performClick();
        assertTrue(loading(a));
        Wait.until(() -> a.findViewById(R.id.iv_read_aloud_bf).isSelected());
        assertFalse(loading(a));
        // Synthesis writes a .pcm path, and its .wav twin must hold more than 3200 bytes past the
        // 44-byte header.
        File wav = new File(a.saveListener.getSavePath().replace(".pcm", ".wav"));
        assertTrue(wav.length() > 44 + 3200);

        click(a, R.id.tv_title_right);
        Wait.until(() -> !loading(a));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved entry is read back first. It is named after the text, and its time field
        // begins with the voice name.
        OneEntity e = SpFile.get().get(0);
        assertEquals("你好", e.name);
        assertTrue(e.time.startsWith("普通男生"));
        File saved = new File(e.path);
        assertEquals("fileAudio", saved.getParentFile().getName());
        // The copy in fileAudio has the same length as the synthesized wav.
        assertEquals(wav.length(), saved.length());
        // The share chooser is started from the application, so it is read from the application's
        // shadow.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith(saved.getName()));
    }

    @Test
    public void loginFirstThenOverFifteenCharsOnlyForVip() throws Exception {
        ReadAloudsActivity a = open();
        type(a, "你好");
        click(a, R.id.tv_title_right);
        // Saving before any login shows LoginDialog and starts no work.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertFalse(loading(a));

        TestUser.login(false);
        String sixteen = "今天的会议讨论了明年的工作计划。";
        // Sixteen characters counting the final full stop, one over the limit of 15.
        assertEquals(16, sixteen.length());
        type(a, sixteen);
        click(a, R.id.iv_read_aloud_bf);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("非VIP用户转换的文字不能超过15个字，开通VIP无限转换哦。",
                ((TextView) vip.findViewById(R.id.tv_dialog_common_desc)).getText().toString());
        assertFalse(loading(a));
        // The prompt's OK opens VipActivity.
        vip.findViewById(R.id.tv_dialog_common_ok).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestUser.login(true);
        click(a, R.id.iv_read_aloud_bf);
        // With VIP, the same click shows no new dialog and plays.
        assertSame(vip, ShadowDialog.getLatestDialog());
        Wait.until(() -> a.findViewById(R.id.iv_read_aloud_bf).isSelected());
        // leaving the screen lets the player go
        screen.pause().stop().destroy();
        // END is the state a MediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
