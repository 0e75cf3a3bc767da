/*
 * Shows the device's videos in a four-column grid for multiple selection. The minimum comes from
 * the "min" extra (default 2) and the maximum from "max" (default 100), and the maximum is stored
 * on the adapter. Taps add a video's url to adapter.selectPhoto, and setDesc rewrites the count
 * line after each change. The title's right button returns the selection as "data" once at least
 * min are chosen. When max is 1, the first tap returns immediately.
 */
package com.yc.meetingrecord.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.entity.FileEntity;
import com.yc.basis.utils.SystemFindFile;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.adapter.SelectVideoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频选择
 */

public class SelectVideoActivity extends BasisBaseActivity {
    private RecyclerView rlv;
    private List<FileEntity> mData=new ArrayList<>();
    private SelectVideoAdapter adapter;
    private int min =2;
    private TextView desc;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_photo);
        // Smallest number of videos the right button accepts.
        min = getIntent().getIntExtra("min", 2);
        
        desc = findViewById(R.id.tv_select_photo_desc);
        rlv=findViewById(R.id.rlv_select_photo);
        rlv.setLayoutManager(new GridLayoutManager(this,4));
        adapter=new SelectVideoAdapter(this,mData,R.layout.activity_select_photo_item2);
        adapter.max=getIntent().getIntExtra("max",100);
        rlv.setAdapter(adapter);
        setDesc();

        // Gives setDesc to the adapter as its listener, so the adapter can refresh the count line.
        adapter.setListener(SelectVideoActivity.this::setDesc);

        adapter.setRecyclerOnIntemClickListener((view, position) -> {
            // A full selection refuses further taps with a toast instead of adding.
            if(adapter.selectPhoto.size()>=adapter.max){
                Toaster.toast("最多选择"+adapter.max+"个视频");
            }else{
                adapter.selectPhoto.add(mData.get(position).url);
                // For single-choice use there is no confirm step: the first pick is returned right
                // away.
                if(adapter.max==1&&adapter.selectPhoto.size()==1){
                    Intent intent=new Intent();
                    intent.putExtra("data",adapter.selectPhoto);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }else {
                    adapter.notifyDataSetChanged();
                    setDesc();
                }
            }
        });
    }


    private void setDesc(){
        // The string resource is filled with the current count and min.
        String msg=getString(R.string.select_video,""+adapter.selectPhoto.size(),""+min);
        SpannableString string=new SpannableString(msg);
        ForegroundColorSpan span=new ForegroundColorSpan(getResources().getColor(R.color.main_color));
        // Colours the first place where the count's digits appear in the message. If they are not
        // found, the text is shown uncoloured.
        int index=msg.indexOf(""+adapter.selectPhoto.size());
        if(index!=-1){
            string.setSpan(span,index,index+(""+adapter.selectPhoto.size()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        desc.setText(string);
    }
    @Override
    protected void initData() {
        titleLayout.setRightTvClick(view -> {
            // Below min the result is not returned, and a toast names the minimum.
            if(adapter.selectPhoto.size()<min){
                Toaster.toast("请选择最少"+min+"个的视频");
            }else if(adapter.selectPhoto.size()==0){
                Toaster.toast("请选择视频");
            }else{
                Intent intent=new Intent();
                intent.putExtra("data",adapter.selectPhoto);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        showLoadLayout();
        new Thread(){
            @Override
            public void run() {
                // Cleared before filling so the list holds no entries twice; both on the main
                // thread, where the adapter reads the list.
                List<FileEntity> list = SystemFindFile.getAllVideo();
                SelectVideoActivity.this.runOnUiThread(() -> {
                    mData.clear();
                    mData.addAll(list);
                    adapter.notifyDataSetChanged();
                    SelectVideoActivity.this.removeLoadLayout();
                });
            }
        }.start();

    }

    @Override
    public void baseClick(View view) {

    }
}
