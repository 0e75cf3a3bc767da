/*
 * Checks FileActivity's saved audio list, opened from MainActivity's tv_one_file button, against
 * what SpFile holds. The first test seeds SpFile with two empty wav files, then plays, pauses and
 * deletes through the rows. It watches the adapter's player, the play icon's selected state, the
 * disk and SpFile. The second test stores unreadable JSON under SpFile's data key and checks that
 * the screen lists nothing and that a later save still works.
 */
package com.yc.meetingrecord;

import static com.yc.meetingrecord.RecordsTest.idle;
import static com.yc.meetingrecord.RecordsTest.row;
import static com.yc.meetingrecord.RecordsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.utils.File10Util;
import com.yc.meetingrecord.adapter.FileAdapter;
import com.yc.meetingrecord.entity.OneEntity;
import com.yc.meetingrecord.ui.FileActivity;
import com.yc.meetingrecord.ui.MainActivity;
import com.yc.meetingrecord.util.SpFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Saved text-to-speech files (FileActivity from 我的文件) and SpFile with unreadable JSON. */
@RunWith(RobolectricTestRunner.class)
public class SavedFilesTest {

    @Test
    public void listPlayPauseDelete() throws Exception {
        ArrayList<OneEntity> list = new ArrayList<>();
        // Seeded as b then a and listed in that order, so the list keeps SpFile's order rather
        // than sorting by name.
        for (String n : new String[]{"b", "a"}) {
            OneEntity e = new OneEntity();
            e.path = File10Util.getBasePath("fileAudio") + "/" + n + ".wav";
            e.name = n;
            new FileOutputStream(e.path).close();
            // ShadowMediaPlayer prepares only data sources it has info for: here 3000 ms long and
            // ready with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e.path), new ShadowMediaPlayer.MediaInfo(3000, 0));
            list.add(e);
        }
        // Saved before the activity starts, so FileActivity finds both entries when it is created.
        SpFile.saveAllFile(list);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_one_file).performClick();
        FileActivity fa = Robolectric.buildActivity(FileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("b", text(row(fa, R.id.rlv_file, 0), R.id.tv_one_item_name));
        assertEquals("a", text(row(fa, R.id.rlv_file, 1), R.id.tv_one_item_name));
        FileAdapter ad = (FileAdapter) ((RecyclerView) fa.findViewById(R.id.rlv_file)).getAdapter();

        row(fa, R.id.rlv_file, 0).findViewById(R.id.iv_one_item_bf).performClick();
        idle();
        assertTrue(ad.utils.isPlaying());
        // Fetched again after the click, so the state read comes from the holder bound now.
        View bf = row(fa, R.id.rlv_file, 0).findViewById(R.id.iv_one_item_bf);
        assertTrue(bf.isSelected());
        bf.performClick();
        idle();
        assertFalse(ad.utils.isPlaying());
        assertFalse(row(fa, R.id.rlv_file, 0).findViewById(R.id.iv_one_item_bf).isSelected());

        row(fa, R.id.rlv_file, 0).findViewById(R.id.iv_one_item_delete).performClick();
        idle();
        // Confirming removes the file, the SpFile entry and the row, which leaves a at position 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_common_ok).performClick();
        idle();
        assertFalse(new File(list.get(0).path).exists());
        assertEquals(1, SpFile.get().size());
        assertEquals(1, ad.getItemCount());
        assertEquals("a", text(row(fa, R.id.rlv_file, 0), R.id.tv_one_item_name));
    }

    @Test
    public void unreadableJsonListsNothingAndNextSaveReplacesIt() {
        // commit writes at once, so the broken value is in place before FileActivity reads it.
        SpFile.sp.edit().putString("data", "{not json").commit();
        FileActivity fa = Robolectric.buildActivity(FileActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) fa.findViewById(R.id.rlv_file)).getAdapter().getItemCount());
        OneEntity e = new OneEntity();
        e.name = "新";
        // The save goes through despite the unreadable value, and reading back gives the new entry
        // first.
        SpFile.save(e);
        assertEquals("新", SpFile.get().get(0).name);
    }
}
