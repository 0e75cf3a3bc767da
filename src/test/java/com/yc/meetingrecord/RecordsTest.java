/*
 * Exercises MainActivity's records tab and the DBHelper database under Robolectric. The static
 * helpers, which the other tests also import, drain the main looper, force a RecyclerView to lay
 * out so a row's view can be read, read a TextView's text, and submit a name through the add
 * dialog. The first test takes one record through create, list, rename, delete and open, checking
 * the screen against what DBHelper reads back. The second writes a version-2 History.db by hand,
 * then checks that DBHelper keeps its rows when it opens it and that DBHelper2 can then save.
 */
package com.yc.meetingrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.meetingrecord.db.DBHelper;
import com.yc.meetingrecord.db.DBHelper2;
import com.yc.meetingrecord.entity.DataEntity;
import com.yc.meetingrecord.entity.RecordEntity;
import com.yc.meetingrecord.ui.CreateActivity;
import com.yc.meetingrecord.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/** The records tab (new, list, rename, delete, open), AddDialog's rules and DBHelper's upgrade. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * Clicks post dialogs and list refreshes to the paused main looper, so this runs everything
     * queued before effects are asserted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * RecyclerView binds view holders only during layout, so this measures and lays it out at an
     * exact 1500 by 1500 first. findViewHolderForAdapterPosition returns null for a position
     * outside that window, and the call then fails.
     */
    static View row(Activity a, int listId, int pos) {
        RecyclerView rv = a.findViewById(listId);
        int spec = View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY);
        rv.measure(spec, spec);
        rv.layout(0, 0, 1500, 1500);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** 新建记录 → AddDialog → name → 确定 */
    static Dialog add(MainActivity main, String name) {
        main.findViewById(R.id.tv_one_add).performClick();
        idle();
        // The add click shows the dialog, so the latest dialog is the one to fill. It is returned
        // so callers can check whether a rejected name kept it open.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_add_name)).getText().append(name);
        d.findViewById(R.id.tv_dialog_ok).performClick();
        idle();
        return d;
    }

    @Test
    public void createListRenameDeleteAndOpen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The '!' gets the whole append rejected. The input-rule toast shows and the field stays
        // empty, so OK answers with the empty-name toast and leaves the dialog open.
        Dialog d = add(main, "周会!");
        assertTrue(ShadowToast.showedToast("只能输入汉字,英文，数字"));
        assertEquals("名称不能为空哦", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        EditText name = d.findViewById(R.id.et_add_name);
        // Spaces, letters, digits, '_', '-' and '/' all pass. Row 1 below shows exactly this text,
        // so nothing from the first attempt was kept.
        name.getText().append("会 a_1-/");
        d.findViewById(R.id.tv_dialog_ok).performClick();
        idle();
        assertFalse(d.isShowing());
        add(main, "第二次");
        // The newest record lists first, so the second one added sits at position 0.
        assertEquals("第二次", text(row(main, R.id.rlv_one, 0), R.id.tv_one_item_name));
        assertEquals("会 a_1-/", text(row(main, R.id.rlv_one, 1), R.id.tv_one_item_name));

        // Editing reopens the same dialog instance, prefilled with the current name, and the
        // renamed row keeps its position.
        row(main, R.id.rlv_one, 1).findViewById(R.id.iv_one_item_edit).performClick();
        idle();
        assertEquals("会 a_1-/", name.getText().toString());
        name.setText("改名");
        d.findViewById(R.id.tv_dialog_ok).performClick();
        idle();
        assertEquals("改名", text(row(main, R.id.rlv_one, 1), R.id.tv_one_item_name));

        // A second helper on the same database sees what the screen wrote, in the same order as
        // the list.
        DBHelper db = new DBHelper(main);
        List<RecordEntity> files = db.queryFile();
        int pid = files.get(1).getId();
        File photo = new File(main.getCacheDir(), "p");
        new FileOutputStream(photo).close();
        // A type 2 entry pointing at a real file under this record, so the delete can be shown to
        // remove the file on disk as well as the rows.
        DataEntity e = new DataEntity();
        e.setType(2);
        e.path = photo.getPath();
        db.saveHistory(e, pid);
        row(main, R.id.rlv_one, 1).findViewById(R.id.iv_one_item_delete).performClick();
        idle();
        // Answers the confirmation dialog. The checks below show the file, the record's history
        // and its row all gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_common_cancel).performClick();
        idle();
        assertFalse(photo.exists());
        assertTrue(db.queryHistory(pid).isEmpty());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rlv_one)).getAdapter().getItemCount());

        row(main, R.id.rlv_one, 0).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(files.get(0).getId(), i.getIntExtra("pid", -1));
        assertEquals("第二次", i.getStringExtra("name"));
        db.close();
    }

    /** Version 2 already has task_id: the failing step is skipped and the audio table still comes. */
    @Test
    public void upgradeFromVersion2KeepsData() {
        Context c = RuntimeEnvironment.getApplication();
        File f = c.getDatabasePath("History.db");
        f.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(f, null);
        old.execSQL("create table history (id integer primary key autoincrement,pid integer,value varchar(4000),"
                + "time varchar(20),endTime varchar(20),path varchar(100),type integer,task_id varchar(20))");
        old.execSQL("create table file (id integer primary key autoincrement,name varchar(100),time varchar(20))");
        old.execSQL("insert into file(name,time) values(?,?)", new Object[]{"旧记录", "2020-01-01 08:00"});
        old.execSQL("insert into history(pid,value,type,task_id) values(?,?,?,?)", new Object[]{1, "旧文字", 1, "T2"});
        // An older version number makes DBHelper run its upgrade from 2 instead of creating the
        // tables.
        old.setVersion(2);
        old.close();

        DBHelper h = new DBHelper(c);
        assertEquals("旧记录", h.queryFile().get(0).getName());
        DataEntity e = h.queryHistory(1).get(0);
        assertEquals("旧文字", e.text);
        assertEquals("T2", e.taskId);
        // The value given to updateAudio is the key that updateAudioTaskId then matches, and the
        // mapped value replaces the entry's text: N becomes 转好.
        h.updateAudio(e.getId(), "N");
        h.updateAudioTaskId(Collections.singletonMap("N", "转好"));
        assertEquals("转好", h.queryHistory(1).get(0).text);
        // DBHelper2, opened on the same context, saves an entry that has only a path and reads it
        // back first.
        DBHelper2 h2 = new DBHelper2(c);
        DataEntity a = new DataEntity();
        a.path = "a.wav";
        assertTrue(h2.saveHistory(a));
        assertEquals("a.wav", h2.queryHistory().get(0).path);
        h2.close();
        h.close();
    }
}
