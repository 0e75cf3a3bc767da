/*
 * Lists audio records stored through DBHelper2, imports a picked audio file as a new record and
 * confirms deletion of records. The helper is shared with LocationAudioAdapter, which also
 * receives this activity. Importing copies the chosen file into the audio folder via File10Util,
 * saves a DataEntity for the copy and reloads. loadData also asks the adapter to fetch values for
 * records whose task has no text yet.
 */
package com.yc.meetingrecord.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BaseDownloadCallBack;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.adapter.LocationAudioAdapter;
import com.yc.meetingrecord.db.DBHelper2;
import com.yc.meetingrecord.entity.DataEntity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocationAudioActivity extends BasisBaseActivity {

    private RecyclerView rlv;
    private DBHelper2 helper;
    private LocationAudioAdapter adapter;

    private final int musicCode = 4401;

    /**
     * Shared with the adapter by reference, so every refresh clears and refills it in place.
     */
    private List<DataEntity> mData = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_location_audio);

        helper = new DBHelper2(this);

        rlv = findViewById(R.id.rlv_location_audio);
        rlv.setLayoutManager(new LinearLayoutManager(this));

        adapter = new LocationAudioAdapter(this,mData);
        // The screen and the adapter both use this one helper, which onDestroy closes.
        adapter.helper = helper;

        adapter.activity = this;

        rlv.setAdapter(adapter);

    }

    @Override
    protected void initData() {

        // The picked file comes back to onActivityResult under musicCode 4401.
        titleLayout.setRightTvClick(view -> startActivityForResult(new Intent(getApplicationContext(),SelectAudioActivity.class),musicCode));

        loadData();
    }

    @Override
    public void baseClick(View v) {

    }

    public void delete(DataEntity entity){
        CommonDialog dialog = new CommonDialog(LocationAudioActivity.this);
        // The buttons are labelled in reverse: the cancel button carries the delete text and ok
        // carries the dismiss text, so deletion runs from cancel().
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void cancel(Object object) {
                adapter.helper.deleteHistory(entity);
                loadData();
            }
        });
        dialog.myShow();
        dialog.setDesc("删除记录之后，文件也会一起删除哦，确定删除吗?");

        dialog.setcancel("删除");
        dialog.setOk("取消");
    }


    public void loadData(){
        mData.clear();
        mData.addAll(adapter.helper.queryHistory());
        adapter.notifyDataSetChanged();

        if(mData.size() <= 0){
            showNoMessage();
        }else{
            removeNoMessage();


            ArrayList<String> tasks = new ArrayList<>();


            for (int i = 0; i < mData.size(); i++) {
                // A record is queued when it has a non-empty taskId and either isn't marked as
                // text or has empty text. For example, taskId "a1" with isText true and text "" is
                // queued, while the same record with text "hi" is not.
                if(mData.get(i).isTaskId() && !DataUtils.isEmpty(mData.get(i).taskId) && (!mData.get(i).isText() || DataUtils.isEmpty(mData.get(i).text))){
                    tasks.add(mData.get(i).taskId);
                }
            }

            if(tasks.size() > 0) {
                adapter.getValue(tasks);
            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the list refresh of loadData but does not queue pending tasks.
        mData.clear();
        mData.addAll(adapter.helper.queryHistory());
        adapter.notifyDataSetChanged();

        if(mData.size() <= 0){
            showNoMessage();
        }else{
            removeNoMessage();
        }

    }

    public void showVip(){
        CommonDialog dialog = new CommonDialog(LocationAudioActivity.this);


        dialog.setDesc("开通VIP可以无限使用改功能哟~");

        dialog.baseDialogListener = new BaseDialogListener() {
            @Override
            public void ok(Object object) {
                startActivity(new Intent(getApplicationContext(),VipActivity.class));
            }
        };

        dialog.setOk("前往开通");

        dialog.myShow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == musicCode && resultCode == RESULT_OK){

            try {
                String path = data.getStringExtra("audioPath");

                String name = File10Util.getName(path);

                InputStream inputStream = new FileInputStream(path);

                // The callback's path is the saved copy's location and shadows the picked file's
                // path. The new record points at the copy, with endTime starting at 00:00:00.
                File10Util.saveFile("audio", name, inputStream, new BaseDownloadCallBack() {
                    @Override
                    public void progress(int progress) {

                    }

                    @Override
                    public void success(String path) {
                        DataEntity entity = new DataEntity();
                        entity.initTime();
                        entity.path = path;
                        entity.endTime = "00:00:00";

                        helper.saveHistory(entity);
                        loadData();
                    }

                    @Override
                    public void failed() {
                        Toaster.toast("获取本地音频文件失败");

                    }
                });

            }catch (Exception e){
                // Reached when the result has no data or path, or the file cannot be opened; it
                // shows the same toast as a failed copy.
                Toaster.toast("获取本地音频文件失败");
            }


        }

    }

    @Override
    protected void onDestroy() {
        // The helper lives as long as this screen, so it is closed here before the base teardown.
        helper.close();
        super.onDestroy();
    }



}
