/*
 * Edits a text entry in one of two modes, chosen by the "value" extra. With no value it creates a
 * new text item under the record whose id is pid; otherwise it overwrites the text of the existing
 * row pid. Saving is refused with a toast when the box is empty, and after a save the screen
 * finishes.
 */
package com.yc.meetingrecord.ui;

import android.view.View;
import android.widget.EditText;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.db.DBHelper;
import com.yc.meetingrecord.entity.DataEntity;

/**
 * 文字编辑：value 为空时 pid 是记录(文件夹)id，保存为新的文字条目；
 * 否则 pid 是 history 行 id，只更新它的文本。
 */
public class TextActivity extends BasisBaseActivity {
    private EditText text;
    private int pid;
    private String value;
    private DBHelper helper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_text);
        text = findViewById(R.id.et_text);
        pid = getIntent().getIntExtra("pid", -1);
        value = getIntent().getStringExtra("value");
        text.setText(value);
        helper = new DBHelper(this);
    }

    @Override
    protected void initData() {
        titleLayout.setRightTvClick(v -> {
            if (DataUtils.isEmpty(text)) {
                Toaster.toast("请输入文字");
                return;
            }
            String content = text.getText().toString();
            if (DataUtils.isEmpty(value)) {//新建文字
                DataEntity entity = new DataEntity();
                // Type 1 marks the entry as text, and initTime stamps it before saveHistory stores
                // it under pid.
                entity.setType(1);
                entity.text = content;
                entity.initTime();
                helper.saveHistory(entity, pid);
            } else {//修改文字
                helper.updateHistoryText(content, pid);
            }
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
        // Closes the database helper opened in initView.
        helper.close();
    }
}
