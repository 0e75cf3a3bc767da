/*
 * A dialog at the bottom of the screen offering two audio sources, recording or a local file. Each
 * choice sends its label string to baseDialogListener and then closes the dialog.
 */
package com.yc.meetingrecord.dialog;

import android.content.Context;
import android.view.Gravity;

import com.yc.basis.dialog.BaseDialog;
import com.yc.meetingrecord.R;

/**
 * 选择音频来源：录制或本地
 */
public class SelectAudioDialog extends BaseDialog {

    public SelectAudioDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_select_audio);
        setWidth();
        // Gravity.BOTTOM anchors the dialog to the bottom edge of the screen.
        setGravity(Gravity.BOTTOM);
        // The listener tells the two choices apart only by these strings.
        findViewById(R.id.tv_select_audio_lz).setOnClickListener(v -> {
            if (baseDialogListener != null) {
                baseDialogListener.ok("录制");
            }
            // The dialog closes even when no listener is set, in which case the tap is simply
            // dropped.
            myDismiss();
        });
        findViewById(R.id.tv_select_audio_bd).setOnClickListener(v -> {
            if (baseDialogListener != null) {
                baseDialogListener.ok("本地");
            }
            myDismiss();
        });
    }
}
