/*
 * Shows the login prompt. Its phone-login entry opens LoginActivity and closes the dialog, and
 * login is a shortcut that builds and shows a new instance.
 */
package com.yc.meetingrecord.dialog;

import android.content.Context;
import android.content.Intent;

import com.yc.basis.dialog.BaseDialog;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.ui.LoginActivity;

/**
 * 登录提示：手机号登录打开 LoginActivity
 */
public class LoginDialog extends BaseDialog {

    public LoginDialog(Context context) {
        super(context);
    }

    public static void login(Context context) {
        new LoginDialog(context).myShow();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_login);
        findViewById(R.id.tv_login_dialog_phone).setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
            // The dialog is dismissed after startActivity, so the prompt is gone when the user
            // returns.
            myDismiss();
        });
    }
}
