/*
 * Collects a front and a back photo of an ID card, each from the album picker or the camera, and
 * passes both paths to CardSaveOldActivity. Tapping a side stores that side's request code in code
 * and shows CameraDialog. The choice then sets type and starts the camera, or the album after a
 * storage-permission check, using that code. Results arrive in onActivityResult, where the request
 * code decides which side gets the photo. The screen registers on EventBus and closes when a
 * CloseEvent arrives.
 */
package com.yc.meetingrecord.ui;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.PermissionUtils;
import com.yc.basis.utils.SystemPhoto;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.dialog.CameraDialog;
import com.yc.meetingrecord.event.CloseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 身份证：拍摄(或从相册选择)正面和反面，下一步交给 CardSaveOldActivity
 */
public class Card1Activity extends BasisBaseActivity {
    /**
     * Each code is both the permission request code and the activity request code of its side.
     */
    private final int frontCode = 2201;
    private final int backCode = 2202;
    private ImageView front, back;
    private String zm, bm;
    private CameraDialog cameraDialog;
    /**
     * Set before the dialog opens and used by every later step of the pick, so it must not change
     * while a pick is in flight.
     */
    private int code;//正在拍摄的面
    /**
     * Read again in onRequestPermissionsResult and onActivityResult to know which source to resume
     * or read from.
     */
    private int type;//1 相册，2 相机
    private String path;//相机的输出路径

    @Override
    protected void initView() {
        setContentView(R.layout.activity_card1);
        front = findViewById(R.id.iv_card1_front);
        back = findViewById(R.id.iv_card1_back);
        cameraDialog = new CameraDialog(this);
        cameraDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object o) {
                if ("相机".equals(o)) {
                    type = 2;
                    // The returned path is kept so that onActivityResult can load the camera's
                    // output from it; the side's code is passed along with the call.
                    path = SystemPhoto.goPhotoAlbum(Card1Activity.this, code);
                } else {
                    type = 1;
                    // When isPermission returns false, the picker is started later from
                    // onRequestPermissionsResult, if the request with the same code is granted.
                    if (isPermission()) {
                        startSelectPhoto();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
    }

    private boolean isPermission() {
        return PermissionUtils.isPermission(this, "该操作需要存储权限，用于获取本地图片", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }

    private void startSelectPhoto() {
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        // max and min of 1 ask SelectPhotoActivity for a single image; onActivityResult reads only
        // element 0 of the returned list.
        intent.putExtra("max", 1);
        intent.putExtra("min", 1);
        startActivityForResult(intent, code);
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.ll_card1_front:
                code = frontCode;
                cameraDialog.myShow();
                break;
            case R.id.ll_card1_back:
                code = backCode;
                cameraDialog.myShow();
                break;
            case R.id.tv_card1_next:
                if (DataUtils.isEmpty(zm) || DataUtils.isEmpty(bm)) {
                    Toaster.toast("请先添加身份证正面和反面照片");
                    return;
                }
                Intent intent = new Intent(this, CardSaveOldActivity.class);
                intent.putExtra("zm", zm);
                intent.putExtra("bm", bm);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two side codes are handled here; the stored type decides whether to reopen the
        // album picker or the camera.
        if ((requestCode == frontCode || requestCode == backCode) && PermissionUtils.verificationPermission(this, permissions)) {
            if (type == 1) {
                startSelectPhoto();
            } else {
                path = SystemPhoto.goPhotoAlbum(this, code);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and unrelated request codes are ignored, so a cancelled pick keeps
        // that side's previous photo.
        if (resultCode != RESULT_OK || (requestCode != frontCode && requestCode != backCode)) {
            return;
        }
        // The album returns a "data" list; the camera wrote to the path saved when it was started.
        String photo;
        if (type == 1) {
            ArrayList<String> datas = data.getStringArrayListExtra("data");
            photo = datas.get(0);
        } else {
            photo = path;
        }
        if (requestCode == frontCode) {
            zm = photo;
            Glide.with(this).load(zm).into(front);
        } else {
            bm = photo;
            Glide.with(this).load(bm).into(back);
        }
    }

    //CardSaveOldActivity 保存后关闭本页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(CloseEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in initData, so EventBus does not keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
