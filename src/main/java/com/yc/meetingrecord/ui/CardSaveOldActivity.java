/*
 * Shows two images from the zm and bm intent extras with rounded corners, and lets a logged-in VIP
 * user save the whole ll_card_ok layout as one picture. The right title button gates the save:
 * without login it opens LoginDialog, and without VIP it opens the upgrade dialog built in
 * initView. Otherwise the layout is captured to a Bitmap, written by SaveUtils and handed to
 * Share1Activity. onActivityResult can swap either image by request code and reloads it through
 * filletPhoto.
 */
package com.yc.meetingrecord.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.utils.BitmapUtils;
import com.yc.basis.utils.CenterCropRoundCornerTransform;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.dialog.LoginDialog;
import com.yc.meetingrecord.event.CloseEvent;
import com.yc.meetingrecord.util.SaveUtils;

import org.greenrobot.eventbus.EventBus;

public class CardSaveOldActivity extends BasisBaseActivity {
    private final int frontCode = 2203;
    private final int backCode = 2204;
    /**
     * zm and bm hold the current front and back image paths; onActivityResult replaces them.
     */
    private String zm, bm;
    private ImageView front, back;
    private View layout;
    private CommonDialog dialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_card_ok);

        zm = getIntent().getStringExtra("zm");
        bm = getIntent().getStringExtra("bm");

        layout = findViewById(R.id.ll_card_ok);

        front = findViewById(R.id.iv_card_ok_front);
        back = findViewById(R.id.iv_card_ok_back);

        filletPhoto(zm, front, 5);
        filletPhoto(bm, back, 5);

        // Built once here and reused by the save handler; its ok action opens VipActivity.
        dialog = new CommonDialog(this);
        dialog.setOk("立即开通");
        dialog.setcancel("残忍拒绝");
        dialog.setDesc("开通VIP解锁所有功能，快去开通会员获取更多权限吧!");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object object) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });
    }

    /**
     * Loads path into photo, using dp converted by DeviceUtils.dip2px as the corner radius.
     * thumbnail(0.5f) shows a half-size load first, zwt is the placeholder and error_img is shown
     * on failure.
     */
    public void filletPhoto(Object path, ImageView photo, int dp) {
        int corner = DeviceUtils.dip2px(dp);
        // fitCenter comes first: a later one would replace the rounded-corner transform.
        RequestOptions options = RequestOptions.fitCenterTransform()
                .transform(new CenterCropRoundCornerTransform(corner))
                .placeholder(R.drawable.zwt)
                .error(R.drawable.error_img)
                .dontAnimate();
        Glide.with(photo.getContext()).load(path).thumbnail(0.5f)
                .apply(options)
                .into(photo);
    }

    @Override
    protected void initData() {
        titleLayout.setRightTvClick(view -> {
            if (!SPUtils.isLogin()) {
                new LoginDialog(CardSaveOldActivity.this).myShow();
                return;
            }
            if (!SPUtils.isVip()) {
                dialog.myShow();
                return;
            }


            showLoadLayout();

            // Captures what the layout draws at this moment, so an image still loading is saved as
            // whatever it currently shows.
            Bitmap bitmap = BitmapUtils.getViewBp(layout);

            String path = SaveUtils.saveBitmap(bitmap);

            // An empty path means SaveUtils could not save; the loader is removed on both
            // branches.
            if (!DataUtils.isEmpty(path)) {
                Toaster.toast("保存成功");
                removeLoadLayout();
                Intent intent = new Intent(getApplicationContext(), Share1Activity.class);
                intent.putExtra("photo", path);
                startActivity(intent);
                // Posted before finish so screens subscribed to CloseEvent can close along with
                // this one.
                EventBus.getDefault().post(new CloseEvent("关闭图片选择界面"));
                finish();

            } else {
                Toaster.toast("保存失败");
                removeLoadLayout();
            }
        });
    }

    @Override
    public void baseClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results for frontCode 2203 or backCode 2204 are handled. The returned
        // path extra replaces the stored path and the matching view reloads.
        if (requestCode == frontCode && resultCode == RESULT_OK) {
            zm = data.getStringExtra("path");
            filletPhoto(zm, front, 5);
        } else if (requestCode == backCode && resultCode == RESULT_OK) {
            bm = data.getStringExtra("path");
            filletPhoto(bm, back, 5);
        }
    }
}
