/*
 * Shows the text from the value extra under the title from the title extra. The right title button
 * passes the text to ReadAloudsActivity, and a click routed to baseClick hands it to
 * DataUtils.copy once the login and VIP checks pass.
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

public class IdentifyOkOldActivity extends BasisBaseActivity {

    private EditText tv;
    private CommonDialog dialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_identify_ok);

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

        tv = findViewById(R.id.et_identify_ok_value);

        tv.setText(getIntent().getStringExtra("value"));

        // A null key listener stops keyboard input, so the shown text stays as received.
        tv.setKeyListener(null);

    }

    @Override
    protected void initData() {
        titleLayout.setTitleText(getIntent().getStringExtra("title"));

        // Passes the current text on and finishes, so going back from ReadAloudsActivity skips
        // this screen.
        titleLayout.setRightTvClick(view -> {
            Intent intent = new Intent(getApplicationContext(),ReadAloudsActivity.class);
            intent.putExtra("value",tv.getText().toString());
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void baseClick(View v) {
        // Every click routed here passes the same gate: LoginDialog without login, the VIP dialog
        // without VIP, and only then the copy with a confirmation toast.
        if(!SPUtils.isLogin()){
            new LoginDialog(IdentifyOkOldActivity.this).myShow();
            return;
        }
        if(!SPUtils.isVip()){
            dialog.myShow();
            return;
        }
        DataUtils.copy(tv.getText().toString());
        Toaster.toast("复制成功");
    }
}
