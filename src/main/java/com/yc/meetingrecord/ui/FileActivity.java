/*
 * Lists the entries returned by SpFile.get() in a vertical RecyclerView and shows the base
 * empty-state view when there are none.
 */
package com.yc.meetingrecord.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.adapter.FileAdapter;
import com.yc.meetingrecord.entity.OneEntity;
import com.yc.meetingrecord.util.SpFile;

import java.util.ArrayList;

public class FileActivity extends BasisBaseActivity {

    private FileAdapter adapter;
    private RecyclerView rlv;
    /**
     * Shared by reference with FileAdapter, so it is refilled in place rather than replaced.
     */
    private ArrayList<OneEntity> mData = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_file);

        rlv = findViewById(R.id.rlv_file);
        rlv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FileAdapter(this, mData);
        rlv.setAdapter(adapter);


    }

    @Override
    protected void initData() {
        // Clearing first keeps a previous load from being duplicated; notifyDataSetChanged then
        // redraws the whole list.
        mData.clear();
        mData.addAll(SpFile.get());
        adapter.notifyDataSetChanged();

        if (mData.size() == 0) {
            showNoMessage();
        }else{
            removeNoMessage();
        }
    }

    @Override
    public void baseClick(View v) {

    }
}
