/*
 * Builds a two-button confirm dialog from dialog_common; the text setters work right after
 * construction, since BaseDialog runs initView inside the constructor.
 */
package com.yc.basis.dialog;

import android.content.Context;
import android.widget.TextView;

import com.yc.basis.R;

/**
 * 通用确认弹窗：描述文字、确定、取消。点按钮先关闭弹窗，再回调 ok / cancel。
 */
public class CommonDialog extends BaseDialog {
    private TextView descTv;
    private TextView okTv;
    private TextView cancelTv;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_common);
        descTv = findViewById(R.id.tv_dialog_common_desc);
        okTv = findViewById(R.id.tv_dialog_common_ok);
        cancelTv = findViewById(R.id.tv_dialog_common_cancel);
        okTv.setOnClickListener(v -> {
            // The dialog is dismissed before the callback, so the callback never finds it still
            // showing; both callbacks always receive null.
            myDismiss();
            if (baseDialogListener != null) {
                baseDialogListener.ok(null);
            }
        });
        cancelTv.setOnClickListener(v -> {
            myDismiss();
            if (baseDialogListener != null) {
                baseDialogListener.cancel(null);
            }
        });
    }

    public void setDesc(String desc) {
        // descTv is assigned in initView, which has already run by the time any setter can be
        // called.
        descTv.setText(desc);
    }

    public void setOk(String ok) {
        okTv.setText(ok);
    }

    public void setcancel(String cancel) {
        cancelTv.setText(cancel);
    }
}
