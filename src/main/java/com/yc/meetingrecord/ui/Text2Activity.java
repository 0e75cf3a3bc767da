/*
 * Edits the text converted from a local audio file. It shows the "value" extra and, when the
 * title's right button is pressed, writes the edited text through DBHelper2 to the row whose id
 * came as "pid", then finishes. Empty input is refused with a toast.
 */
package com.yc.meetingrecord.ui;

import android.view.View;
import android.widget.EditText;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.db.DBHelper2;

/**
 * 本地音频转出的文字：pid 是 audio 行 id，保存时更新它的文本。
 */
public class Text2Activity extends BasisBaseActivity {
    private EditText text;
    private int pid;
    private DBHelper2 helper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_text);
        text = findViewById(R.id.et_text);
        // -1 is used when the pid extra is missing, and it is passed to updateHistoryText
        // unchanged.
        pid = getIntent().getIntExtra("pid", -1);
        text.setText(getIntent().getStringExtra("value"));
        helper = new DBHelper2(this);
    }

    @Override
    protected void initData() {
        titleLayout.setRightTvClick(v -> {
            if (DataUtils.isEmpty(text)) {
                Toaster.toast("请输入文字");
                return;
            }
            helper.updateHistoryText(text.getText().toString(), pid);
            Toaster.toast("保存成功");
            finish();
        });
    }

    @Override
    public void baseClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        helper.close();
    }
}
