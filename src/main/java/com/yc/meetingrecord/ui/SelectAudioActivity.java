/*
 * Lists the device's audio files so the user can pick one. The scan runs on a background thread,
 * the results go into mData, and the adapter shows each file's name, time and a readable size.
 * Tapping a row returns that file's url as "audioPath" together with its name as RESULT_OK, and
 * then closes the screen.
 */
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
     * Bytes per KB, per MB and per GB.
     */
    private double kb_size=1024;
    private double mb_size=kb_size*kb_size;
    private double gb_size=mb_size*kb_size;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_audio);
        rlv=findViewById(R.id.rlv_select_audio);
        rlv.setLayoutManager(new LinearLayoutManager(this));
        adapter=new CommonRecyclerAdapter<FileEntity>(this,mData,R.layout.activity_select_audio_item) {
            @Override
            public void convert(RecyclerViewHolder holder, FileEntity file, int position) {
                TextView title=holder.getView(R.id.tv_file_item_name);
                TextView desc=holder.getView(R.id.tv_file_item_time);
                title.setText(file.name);
                String size="0B";
                // A size is shown in the largest unit whose threshold it does not exceed. For
                // example, 2048 bytes is above 1024 but no more than mb_size, so it is divided by
                // 1024 and labelled KB, while exactly 1024 stays "1024B".
                if(file.size<=0){
                    size="0B";
                }else if(file.size<=kb_size) {
                    size=file.size+"B";
                }else if(file.size<=mb_size) {
                    size=DataUtils.roundDouble(file.size/kb_size)+"KB";
                }else if(file.size<=gb_size) {
                    size=DataUtils.roundDouble(file.size/mb_size)+"M";
                }else {
                    size=DataUtils.roundDouble(file.size/gb_size)+"GB";
                }
                // The second line shows the file's time, two spaces, then the size text.
                desc.setText(file.time+ "  "+size);
            }
        };
        rlv.setAdapter(adapter);
        // The position indexes mData, which is the same list the adapter displays.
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
                SelectAudioActivity.this.removeLoadLayout();
            }
        }.start();

    }

    @Override
    public void baseClick(View view) {

    }
}
