/*
 * Lets the user pick a speech rate with a seek bar and reports it on confirm. The bar runs from 0
 * to 15 and starts at 5 each time the view is built, and the label follows every change. On the ok
 * button the current progress goes to baseDialogListener as an Integer, then the dialog closes.
 */
package com.yc.meetingrecord.dialog;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yc.basis.dialog.BaseDialog;
import com.yc.meetingrecord.R;

/**
 * 语速设置：0~15，默认5，确定后把 Integer 交给 listener
 */
public class RateDialog extends BaseDialog {
    private SeekBar bar;
    private TextView value;

    public RateDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_rate);
        bar = findViewById(R.id.sb_rate);
        value = findViewById(R.id.tv_rate_value);
        bar.setMax(15);
        bar.setProgress(5);
        value.setText("语速：5");
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label updates for user drags and for programmatic changes alike, since
                // fromUser is not checked.
                value.setText("语速：" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.tv_rate_ok).setOnClickListener(v -> {
            if (baseDialogListener != null) {
                baseDialogListener.ok(bar.getProgress());
            }
            myDismiss();
        });
    }
}
