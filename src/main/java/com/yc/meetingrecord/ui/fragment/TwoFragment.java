/*
 * Tools tab that sends taps to feature screens. Two entries, tv_one_wzsb and tv_one_pzfy, need an
 * image first. Such a tap records a request code and picture limits, then shows CameraDialog:
 * choosing the camera sets type 2 and keeps the capture path, while the gallery sets type 1 and,
 * after a storage permission check, opens SelectPhotoActivity for a result. onActivityResult sends
 * the chosen path to IdentifyTwoActivity with type 1 for wzsbCode or 2 for pzfyCode.
 * onRequestPermissionsResult uses the same codes to resume whatever was waiting on a permission.
 */
package com.yc.meetingrecord.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.yc.basis.base.BaseFragment;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.PermissionUtils;
import com.yc.basis.utils.SystemPhoto;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.dialog.CameraDialog;
import com.yc.meetingrecord.ui.Card1Activity;
import com.yc.meetingrecord.ui.IdentifyTwoActivity;
import com.yc.meetingrecord.ui.LocationAudioActivity;
import com.yc.meetingrecord.ui.ReadAloudsActivity;
import com.yc.meetingrecord.ui.SpeechText1Activity;

import java.util.ArrayList;

public class TwoFragment extends BaseFragment {

    @Override
    protected int setLayout() {
        return R.layout.fragment_two;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setStatusBarHeight(findViewById(R.id.tv_two_title));
        findViewById(R.id.tv_one_wzzyy).setOnClickListener(this);
        findViewById(R.id.tv_one_yyzwz).setOnClickListener(this);
        findViewById(R.id.tv_one_wzsb).setOnClickListener(this);
        findViewById(R.id.tv_one_pzfy).setOnClickListener(this);
        findViewById(R.id.tv_one_sfz).setOnClickListener(this);
        findViewById(R.id.tv_one_bzzwz).setOnClickListener(this);
        photoDialog = new CameraDialog(getActivity());
        photoDialog.setBaseDialogListener(new BaseDialogListener() {

            @Override
            public void ok(Object o) {
                // The dialog returns a String; only "相机" takes the camera branch, and any other
                // value opens the gallery.
                String value = (String) o;
                if ("相机".equals(value)) {
                    // The path returned when capture starts is stored, because onActivityResult
                    // reads the field and not the result intent for type 2.
                    type = 2;
                    //调用系统相机
                    path = SystemPhoto.goPhotoAlbum(getActivity(), code);//跳转相机
                } else {
                    type = 1;
                    // If storage permission is not yet granted the picker is not opened here;
                    // onRequestPermissionsResult opens it with the same code once the permission
                    // is granted.
                    if (isPermission(code)) {
                        startSelectPhoto(code, max, min);
                    }
                }
            }

        });
    }

    /**
     * code, min and max are set in baseClick before the dialog opens and read by the dialog
     * callback, so they describe the most recent tap.
     */
    private int code;
    private int min;
    private int max;
    private String path;//调用系统相机使用
    /**
     * 1 means gallery and 2 means camera; it stays 0 until the first dialog choice.
     */
    private int type;
    private CameraDialog photoDialog;
    /**
     * Each code serves both as the activity request code and as the permission request code, so
     * the two callbacks can tell the flows apart.
     */
    private final int wzsbCode = 11002;
    private final int pzfyCode = 11003;
    private final int sfzCode = 11005;
    private final int bdCode = 11006;

    private boolean isPermission(int code) {
        return PermissionUtils.isPermission(getActivity(), "该操作需要存储权限，用于获取本地图片", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, code);
    }

    /**
     * Argument order is (code, max, min); callers in this class pass 1 for both limits.
     */
    private void startSelectPhoto(int requestCode, int max, int min) {
        Intent intent = new Intent(getContext(), SelectPhotoActivity.class);
        intent.putExtra("max", max);
        intent.putExtra("min", min);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            case R.id.tv_one_wzzyy:
                startActivity(new Intent(getContext(), ReadAloudsActivity.class));
                break;
            case R.id.tv_one_yyzwz:
                startActivity(new Intent(getContext(), SpeechText1Activity.class));
                break;
            case R.id.tv_one_wzsb:
                code = wzsbCode;
                max = 1;
                min = 1;
                photoDialog.myShow();
                break;
            case R.id.tv_one_pzfy:
                code = pzfyCode;
                max = 1;
                min = 1;
                photoDialog.myShow();
                break;
            case R.id.tv_one_sfz:
                startActivity(new Intent(getContext(), Card1Activity.class));
                break;
            case R.id.tv_one_bzzwz:
                // When permission is already granted the audio list opens at once; otherwise it
                // opens from onRequestPermissionsResult under bdCode.
                if (PermissionUtils.isPermission(getActivity(), "该操作需要存储权限，用于获取本地音频", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, bdCode)) {
                    startActivity(new Intent(getContext(), LocationAudioActivity.class));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing resumes unless PermissionUtils.verificationPermission accepts the returned
        // permissions.
        if (PermissionUtils.verificationPermission(getActivity(), permissions)) {
            if (requestCode == wzsbCode) {
                if (type == 1) {
                    // Limits are passed as fixed 1 and 1 here, the same values baseClick sets for
                    // this code.
                    startSelectPhoto(wzsbCode, 1, 1);
                } else {
                    path = SystemPhoto.goPhotoAlbum(getActivity(), wzsbCode);
                }
            }
            if (requestCode == pzfyCode) {
                if (type == 1) {
                    startSelectPhoto(pzfyCode, 1, 1);
                } else {
                    path = SystemPhoto.goPhotoAlbum(getActivity(), pzfyCode);
                }
            }
            if (requestCode == sfzCode) {
                startActivity(new Intent(getContext(), Card1Activity.class));
            }
            if (requestCode == bdCode) {
                startActivity(new Intent(getContext(), LocationAudioActivity.class));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results for the two image codes are handled; a cancelled picker or camera
        // does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        //选择照片
        if (requestCode == wzsbCode && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getContext(), IdentifyTwoActivity.class);
            // The type extra tells IdentifyTwoActivity which flow the image came from: 1 here, 2
            // for pzfyCode.
            intent.putExtra("type", 1);
            if (type == 1) {
                // The gallery returns a list under "data", and only its first path is used,
                // matching max 1.
                ArrayList<String> datas = data.getStringArrayListExtra("data");
                intent.putExtra("path", datas.get(0));
            } else {
                // For the camera, the result uses the path stored when the capture was launched.
                intent.putExtra("path", path);
            }
            startActivity(intent);
        }
        if (requestCode == pzfyCode && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getContext(), IdentifyTwoActivity.class);
            intent.putExtra("type", 2);
            if (type == 1) {
                ArrayList<String> datas = data.getStringArrayListExtra("data");
                intent.putExtra("path", datas.get(0));
            } else {
                intent.putExtra("path", path);
            }
            startActivity(intent);
        }

    }
}
