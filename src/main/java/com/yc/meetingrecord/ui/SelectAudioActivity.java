package com.yc.meetingrecord.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonRecyclerAdapter;
import com.yc.basis.base.RecyclerViewHolder;
import com.yc.basis.entity.FileEntity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SystemFindFile;
import com.yc.meetingrecord.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频选择
 */

public class SelectAudioActivity extends BasisBaseActivity{
    private RecyclerView rlv;
    private List<FileEntity> mData=new ArrayList<>();
    private CommonRecyclerAdapter<FileEntity> adapter;
    /**
     * Bytes per KB; the next two fields hold bytes per MB and per GB despite their names.
     */
    private double b_size=1024;
    private double kb_size=b_size*b_size;
    private double m_size=kb_size*b_size;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_audio);
        rlv=findViewById(R.id.rlv_select_audio);
        rlv.setLayoutManager(new LinearLayoutManager(this));
        adapter=new CommonRecyclerAdapter<FileEntity>(this,mData,R.layout.activity_select_audio_item) {
            @Override
            public void convert(RecyclerViewHolder holder, FileEntity date, int position) {
                TextView title=holder.getView(R.id.tv_file_item_name);
                TextView desc=holder.getView(R.id.tv_file_item_time);
                title.setText(date.name);
                String size="0B";
                // Each bound is inclusive, e.g. 1536 bytes gives 1536/1024 = 1.5KB and exactly
                // 1024 bytes stays "1024B".
                if(date.size<=0){
                    size="0B";
                }else if(date.size<=b_size) {
                    size=date.size+"B";
                }else if(date.size<=kb_size) {
                    size=DataUtils.roundDouble(date.size/b_size)+"KB";
                }else if(date.size<=m_size) {
                    size=DataUtils.roundDouble(date.size/kb_size)+"M";
                }else {
                    size=DataUtils.roundDouble(date.size/m_size)+"GB";
                }
                desc.setText(date.time+ "  "+size);
            }
        };
        rlv.setAdapter(adapter);
        adapter.setRecyclerOnIntemClickListener((view, position) -> {
            Intent intent=new Intent();
            intent.putExtra("audioPath",mData.get(position).url);
            intent.putExtra("name",mData.get(position).name);
            setResult(Activity.RESULT_OK,intent);
            finish();
        });
    }

    @Override
    protected void initData() {
        showLoadLayout();
        new Thread(){
            @Override
            public void run() {
                // The scan runs off the main thread; mData is filled on the main thread together
                // with notifyDataSetChanged, so the adapter sees the full list at once.
                List<FileEntity> list = SystemFindFile.getAllMusic();
                SelectAudioActivity.this.runOnUiThread(() -> {
                    mData.addAll(list);
                    adapter.notifyDataSetChanged();
                });
                // Called on the worker thread, not inside the runOnUiThread block.
                SelectAudioActivity.this.removeLoadLayout();
            }
        }.start();

    }

    @Override
    public void baseClick(View view) {

    }
}
