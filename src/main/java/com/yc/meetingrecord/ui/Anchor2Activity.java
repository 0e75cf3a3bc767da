/*
 * Lists four fixed voices and returns the one the user taps. Each IconType pairs a display name
 * and an avatar with a speaker id. A tap puts that Serializable item into the result intent under
 * "IconType", sets RESULT_OK and finishes.
 */
package com.yc.meetingrecord.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.adapter.AnchorAdapter;
import com.yc.meetingrecord.entity.IconType;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择主播：点击一项后以 "IconType" 返回
 */
public class Anchor2Activity extends BasisBaseActivity {
    /**
     * The same list object is handed to the adapter, so the items added in initData appear once
     * notifyDataSetChanged is called.
     */
    private List<IconType> mData = new ArrayList<>();
    private AnchorAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_anchor2);
        RecyclerView rlv = findViewById(R.id.rlv_anchor);
        rlv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AnchorAdapter(this, mData);
        rlv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // id 为百度在线合成的发音人 PARAM_SPEAKER
        mData.add(new IconType("普通女生", R.drawable.ptnvs, "0"));
        mData.add(new IconType("普通男生", R.drawable.anchor_ptnan, "1"));
        mData.add(new IconType("情感男声", R.drawable.anchor_qgnan, "3"));
        mData.add(new IconType("情感女声", R.drawable.anchor_qgnv, "4"));
        // This uses the adapter built in initView, so initView must run before initData.
        adapter.notifyDataSetChanged();
        adapter.setRecyclerOnIntemClickListener((v, position) -> {
            Intent intent = new Intent();
            intent.putExtra("IconType", mData.get(position));
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void baseClick(View v) {

    }
}
