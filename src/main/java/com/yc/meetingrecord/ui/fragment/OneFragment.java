/*
 * Manages the list of meeting records kept in DBHelper. It loads them into the adapter, creates
 * new records, and renames or deletes existing ones, reloading the whole list after each change.
 * Tapping a row opens CreateActivity with the record's id and name. One AddDialog serves both
 * creating and renaming, so each path installs its own listener just before showing it.
 */
package com.yc.meetingrecord.ui.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BaseFragment;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.adapter.OneAdapter;
import com.yc.meetingrecord.db.DBHelper;
import com.yc.meetingrecord.dialog.AddDialog;
import com.yc.meetingrecord.entity.RecordEntity;
import com.yc.meetingrecord.ui.CreateActivity;
import com.yc.meetingrecord.ui.FileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议记录：新建、列表(最新在前)、重命名、删除；点击进入 CreateActivity
 */
public class OneFragment extends BaseFragment {
    private DBHelper helper;
    private OneAdapter adapter;
    /**
     * Shared by reference with OneAdapter. loadData refills this same list rather than replacing
     * it, so the adapter keeps seeing the current data.
     */
    private List<RecordEntity> mData = new ArrayList<>();
    private AddDialog addDialog;

    @Override
    protected int setLayout() {
        return R.layout.fragment_one;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_one_add).setOnClickListener(this);
        findViewById(R.id.tv_one_file).setOnClickListener(this);
        RecyclerView rlv = findViewById(R.id.rlv_one);
        rlv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OneAdapter(getActivity(), mData);
        // Hands the adapter a reference to this fragment; editFile and deleteFile are public so
        // that a holder of that reference can call them.
        adapter.fragment = this;
        rlv.setAdapter(adapter);
        adapter.setRecyclerOnIntemClickListener((v, position) -> {
            RecordEntity item = mData.get(position);
            Intent intent = new Intent(getActivity(), CreateActivity.class);
            intent.putExtra("pid", item.getId());
            intent.putExtra("name", item.getName());
            startActivity(intent);
        });
        addDialog = new AddDialog(getActivity());
        helper = new DBHelper(getActivity());
    }

    @Override
    protected void initData() {
        loadData();
    }

    private void loadData() {
        // Clears the list first so a reload never duplicates rows; the order is whatever queryFile
        // returns.
        mData.clear();
        mData.addAll(helper.queryFile());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_one_add://新建记录
                // Replaces any listener left by a rename, so the dialog's text creates a new
                // record instead of renaming the last edited one.
                addDialog.setBaseDialogListener(new BaseDialogListener() {
                    @Override
                    public void ok(Object o) {
                        RecordEntity item = new RecordEntity();
                        // The dialog result is cast to String, so AddDialog must pass the entered
                        // name as a String.
                        item.setName((String) o);
                        helper.createFile(item);
                        loadData();
                    }
                });
                addDialog.myShow();
                break;
            case R.id.tv_one_file://我的文件
                startActivity(new Intent(getActivity(), FileActivity.class));
                break;
        }
    }

    // 重命名
    public void editFile(RecordEntity item) {
        // This is the same dialog used for creating, so the listener is reset here to update this
        // item. The item is changed in place before updateFile writes it.
        addDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object o) {
                item.setName((String) o);
                helper.updateFile(item);
                loadData();
            }
        });
        addDialog.myShow(item.getName());
    }

    // 删除记录及其中的内容
    public void deleteFile(RecordEntity item) {
        CommonDialog dialog = new CommonDialog(getActivity());
        // The cancel button is labelled "删除" and does the delete, as in CreateActivity.
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void cancel(Object o) {
                helper.deleteFile(item);
                loadData();
            }
        });
        dialog.myShow();
        dialog.setDesc("删除记录之后，其中的文件也会一起删除哦，确定删除吗?");
        dialog.setcancel("删除");
        dialog.setOk("取消");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in initView; the fragment must not touch the database after
        // this.
        helper.close();
    }
}
