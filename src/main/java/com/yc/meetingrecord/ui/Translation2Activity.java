/*
 * Shows two texts passed in as the "yw" and "fy" intent extras in read-only fields, and lets the
 * user copy either one or open the read-aloud screen with the yw text. Copying is gated in two
 * steps: a logged-out user gets a login dialog, and a logged-in non-VIP user gets the upsell
 * dialog built in initView, whose confirm button opens VipActivity.
 */
package com.yc.meetingrecord.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.dialog.LoginDialog;

public class Translation2Activity extends BasisBaseActivity {

    private EditText yw, fy;

    /**
     * 设置布局
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_translation);
        yw = findViewById(R.id.et_translation_yw);
        fy = findViewById(R.id.et_translation_fy);
        yw.setText(getIntent().getStringExtra("yw"));
        fy.setText(getIntent().getStringExtra("fy"));
        // The dialog is built once here and reused by every gated click in baseClick, so it is
        // created before any click can reach it.
        dialog = new CommonDialog(this);
        dialog.setOk("立即开通");
        dialog.setcancel("残忍拒绝");
        dialog.setDesc("开通VIP解锁所有功能，快去开通会员获取更多权限吧!");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object o) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });
        // With no key listener, neither field accepts typing, so the copied values are always the
        // texts that arrived in the intent.
        yw.setKeyListener(null);
        fy.setKeyListener(null);
    }

    private CommonDialog dialog;

    @Override
    protected void initData() {
        // The yw text is read when the title's right button is tapped, not when the screen opens,
        // and is sent to ReadAloudsActivity as "value".
        titleLayout.setRightTvClick(view -> {
            Intent intent = new Intent(getApplicationContext(), ReadAloudsActivity.class);
            intent.putExtra("value", yw.getText().toString());
            startActivity(intent);
        });
    }

    @Override
    public void baseClick(View view) {
        // The login check runs before the VIP check, so a logged-out user never sees the VIP
        // dialog; clicks on other ids do nothing even for a VIP.
        if (SPUtils.isLogin()) {
            if (SPUtils.isVip()) {
                switch (view.getId()) {
                    case R.id.iv_translation_fy_fz:
                        DataUtils.copy(fy.getText().toString());
                        Toaster.toast("复制成功");
                        break;
                    case R.id.iv_translation_yw_fz:
                        DataUtils.copy(yw.getText().toString());
                        Toaster.toast("复制成功");
                        break;
                }
            } else {
                dialog.myShow();
            }

        } else {
            new LoginDialog(this).myShow();
        }
    }
}
