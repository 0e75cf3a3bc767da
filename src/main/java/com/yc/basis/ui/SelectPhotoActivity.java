/*
 * Lets the user pick photos and return their paths. initView builds a four-column grid whose
 * adapter holds the selection, and reads max and min from the intent; initData loads every photo
 * on a background thread and sets up confirmation on the title bar's right button. setDesc
 * rebuilds the count line after each change, called here or through the adapter's update listener.
 * A result is set only when the selection meets min, or at once on the first tap when max is 1.
 */
package com.yc.basis.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.R;
import com.yc.basis.adapter.SelectPhotoAdapter;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.entity.FileEntity;
import com.yc.basis.utils.SystemFindFile;
import com.yc.basis.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择：extras "max"/"min"，确定后 RESULT_OK 带 "data"（路径 ArrayList<String>）
 */
public class SelectPhotoActivity extends BasisBaseActivity {
    private RecyclerView rlv;
    /**
     * The same list object is given to the adapter, so the loader fills it in place; a new list
     * would not reach the adapter.
     */
    private List<FileEntity> mData = new ArrayList<>();
    private SelectPhotoAdapter adapter;
    // 最少选择数量
    private int min = 1;
    private TextView desc;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_photo);
        // Read before setDesc first runs, since the count line shows it.
        min = getIntent().getIntExtra("min", 1);

        desc = findViewById(R.id.tv_select_photo_desc);
        rlv = findViewById(R.id.rlv_select_photo);
        rlv.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new SelectPhotoAdapter(this, mData, R.layout.activity_select_photo_item);
        // Defaults to 9; set before the first bind, because convert hides the checkbox when it is
        // 1.
        adapter.max = getIntent().getIntExtra("max", 9);
        rlv.setAdapter(adapter);
        // Needs desc and adapter assigned above, since setDesc reads both.
        setDesc();

        adapter.setListener(SelectPhotoActivity.this::setDesc);

        adapter.setRecyclerOnIntemClickListener((view, position) -> {
            // Row taps only add paths; the adapter's checkbox and overlay are what remove them.
            if (adapter.selectPhoto.size() >= adapter.max) {
                Toaster.toast("最多选择" + adapter.max + "张图片");
            } else {
                adapter.selectPhoto.add(mData.get(position).url);
                // 只选一张时点了就返回
                if (adapter.max == 1 && adapter.selectPhoto.size() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("data", adapter.selectPhoto);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // Redraws every row so the overlay appears on the new pick, then refreshes the
                    // count.
                    adapter.notifyDataSetChanged();
                    setDesc();
                }
            }
        });
    }

    private void setDesc() {
        // The count and min are passed as text into the string resource's placeholders.
        String msg = getString(R.string.basis_select_photo, "" + adapter.selectPhoto.size(), "" + min);
        SpannableString string = new SpannableString(msg);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
        // Colours the first place the count's digits occur; e.g. with 3 selected and the count the
        // first 3 in the text, that digit turns main_color. If indexOf finds nothing the text
        // stays plain.
        int index = msg.indexOf("" + adapter.selectPhoto.size());
        if (index != -1) {
            string.setSpan(span, index, index + ("" + adapter.selectPhoto.size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        desc.setText(string);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText("选择图片");
        titleLayout.setRightTvClick(view -> {
            // Checked in order: below min shows the minimum toast, e.g. min 2 with one chosen;
            // with min 0 and nothing chosen the second branch asks for a picture; otherwise the
            // paths are returned.
            if (adapter.selectPhoto.size() < min) {
                Toaster.toast("请选择最少" + min + "张图片");
            } else if (adapter.selectPhoto.size() == 0) {
                Toaster.toast("请选择图片");
            } else {
                Intent intent = new Intent();
                intent.putExtra("data", adapter.selectPhoto);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // The loading layer goes up before the scan and comes down in the UI-thread block once the
        // list is filled.
        showLoadLayout();
        new Thread() {
            @Override
            public void run() {
                List<FileEntity> list = SystemFindFile.getAllPhoto();
                // The list and adapter are changed only on the UI thread, so the grid's data is
                // never modified from the scanning thread.
                SelectPhotoActivity.this.runOnUiThread(() -> {
                    mData.clear();
                    mData.addAll(list);
                    adapter.notifyDataSetChanged();
                    SelectPhotoActivity.this.removeLoadLayout();
                });
            }
        }.start();
    }

    @Override
    public void baseClick(View view) {

    }
}
