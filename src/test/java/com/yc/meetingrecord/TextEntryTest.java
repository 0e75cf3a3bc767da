/*
 * Covers adding and editing a text entry of a record, and the free-use limit on it. openRecord
 * signs in a non-VIP user, adds a record through the records tab and builds CreateActivity from
 * the intent its row starts. tap clicks a view, or with 0 the first entry row, and returns the
 * next started intent, or null if none. write types into TextActivity and saves.
 */
package com.yc.meetingrecord;

import static com.yc.meetingrecord.RecordsTest.idle;
import static com.yc.meetingrecord.RecordsTest.row;
import static com.yc.meetingrecord.RecordsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.utils.SPUtils;
import com.yc.meetingrecord.entity.DataEntity;
import com.yc.meetingrecord.ui.CreateActivity;
import com.yc.meetingrecord.ui.MainActivity;
import com.yc.meetingrecord.ui.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A text entry of a record (文字 → TextActivity) and the 文字 free-use count. */
@RunWith(RobolectricTestRunner.class)
public class TextEntryTest {

    private static ActivityController<CreateActivity> openRecord() {
        TestUser.login(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordsTest.add(main, "周会");
        row(main, R.id.rlv_one, 0).performClick();
        return Robolectric.buildActivity(CreateActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * 0 stands for the first row of rlv_create, which works because generated resource ids are
     * never 0.
     */
    private static Intent tap(CreateActivity a, int id) {
        (id == 0 ? row(a, R.id.rlv_create, 0) : a.findViewById(id)).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void write(Intent i, String s) {
        TextActivity t = Robolectric.buildActivity(TextActivity.class, i).setup().get();
        ((EditText) t.findViewById(R.id.et_text)).setText(s);
        t.findViewById(R.id.tv_title_right).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(t.isFinishing());
    }

    @Test
    public void newTextThenEditIt() {
        ActivityController<CreateActivity> cc = openRecord();
        CreateActivity a = cc.get();
        assertEquals("周会", text(a.getWindow().getDecorView(), R.id.tv_title_text));
        Intent i = tap(a, R.id.iv_create_wz);
        assertEquals(TextActivity.class.getName(), i.getComponent().getClassName());
        // A new entry opens with an empty value.
        assertEquals("", i.getStringExtra("value"));
        write(i, "第一条");
        // The new row appears only after this pause and resume, so the list is refreshed when the
        // screen comes back.
        cc.pause().resume();
        assertEquals("第一条", text(row(a, R.id.rlv_create, 0), R.id.tv_create_item_text));
        DataEntity e = a.getHelper().queryHistory(a.getPid()).get(0);
        // Text entries are stored with type 1.
        assertEquals(1, e.getType());

        i = tap(a, 0);
        // A row tap passes the entry's own id under pid, not the record's id, along with its
        // current text.
        assertEquals(e.getId(), i.getIntExtra("pid", -1));
        assertEquals("第一条", i.getStringExtra("value"));
        write(i, "改过了");
        cc.pause().resume();
        assertEquals("改过了", text(row(a, R.id.rlv_create, 0), R.id.tv_create_item_text));
        // Still one row: saving an opened entry replaces its text rather than adding another.
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rlv_create)).getAdapter().getItemCount());
    }

    @Test
    public void textCountAboveOneNeedsVip() {
        ActivityController<CreateActivity> cc = openRecord();
        CreateActivity a = cc.get();
        write(tap(a, R.id.iv_create_wz), "一");
        cc.pause().resume();
        // After SPUtils.saveNumber for 文字, on top of the text saved above, tapping for a new text
        // and tapping the saved one both start nothing.
        SPUtils.saveNumber("文字");
        assertNull(tap(a, R.id.iv_create_wz));
        assertNull(tap(a, 0));
        // Dialog 0 is the add dialog from openRecord, so 1 and 2 are the two VIP prompts from the
        // refused taps.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(1, 3)) {
            assertEquals("开通VIP可以无限使用改功能哟~", text(d.getWindow().getDecorView(), R.id.tv_dialog_common_desc));
        }

        // A VIP login lifts the limit for both taps, and the earlier text still opens with its
        // value.
        TestUser.login(true);
        assertNotNull(tap(a, R.id.iv_create_wz));
        assertEquals("一", tap(a, 0).getStringExtra("value"));
    }
}
