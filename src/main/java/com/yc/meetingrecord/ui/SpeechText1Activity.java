/*
 * Push-to-talk speech recognition that appends the recognized text to an editable field. Pressing
 * the button records through the shared AudioRecorder2 instance and starts a one-minute counter.
 * Releasing, sliding off or the timer running out all end the take through setLayoutGone. A take
 * of at least 1.5 seconds opens a dialog that sends the recorded stream to BaiDuUtils2.AudioToTxt.
 * Login, the record-audio permission and a free-use count kept under the "语音转文字" key gate each
 * touch, and non-VIP users are refused once that count is above zero.
 */
package com.yc.meetingrecord.ui;

import android.Manifest;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.PermissionUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.HttpBaiDu.BaiDuUtils2;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.dialog.LoginDialog;
import com.yc.meetingrecord.util.AudioRecorder2;

import java.io.ByteArrayOutputStream;

/**
 * 语音识别
 */

public class SpeechText1Activity extends BasisBaseActivity {

    private EditText msg;
    private View layout;
    private TextView time;
    private CountDownTimer timer;
    /**
     * Time the current press began. setLayoutGone uses it to reject takes shorter than 1.5
     * seconds.
     */
    private long startTime;
    /**
     * The button's screen position is read on the first touch and reused afterwards, so later
     * moves of the button are not picked up.
     */
    private int[] location;
    private AudioRecorder2 audioRecorder;
    private CommonDialog dialog;
    private CommonDialog vipDialog;
    /**
     * Request code passed with the record-audio permission request.
     */
    private int code = 1104;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_speech_text);
        dialog = new CommonDialog(this);
        dialog.setDesc("是否把录音转成文字？");
        dialog.setOk("转换");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object data) {
                // A null stream means nothing was captured, so no request is sent.
                ByteArrayOutputStream stream = audioRecorder.getStream();
                if (stream == null) {
                    Toaster.toast("没有录到语音哦");
                } else {
                    showLoadLayout();
                    BaiDuUtils2.AudioToTxt(stream, new BaseHttpListener() {
                        @Override
                        public void success(Object result) {
                            //如果不是VIP 免费使用一次
                            SPUtils.saveNumber("语音转文字");

                            // The text is updated through post so it runs on the main thread, and
                            // the result is added after the existing text.
                            msg.post(() -> {
                                String text = msg.getText().toString();
                                msg.setText(text + result);
                                msg.setSelection(msg.getText().toString().length());
                            });
                            SpeechText1Activity.this.removeLoadLayout();
                        }

                        @Override
                        public void error(String error) {
                            Toaster.toast(DataUtils.isEmpty(error) ? "识别失败" : error);
                            SpeechText1Activity.this.removeLoadLayout();
                        }
                    });
                }
            }
        });

        vipDialog = new CommonDialog(this);
        vipDialog.setDesc("非VIP用户并且已经免费使用一次转换功能了，开通VIP无限转换哦。");
        vipDialog.setOk("前往开通");
        vipDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object data) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });

        time = findViewById(R.id.tv_two_time);
        msg = findViewById(R.id.et_speech_text_msg);
        layout = findViewById(R.id.fl_two_qt);

        audioRecorder = AudioRecorder2.getInstance();
    }

    @Override
    protected void initData() {
        findViewById(R.id.iv_speech_text_fz).setOnClickListener(this);
        findViewById(R.id.iv_speech_text_sb).setOnTouchListener((v, event) -> {
            // A missing permission or login returns false, so the press is not consumed and the
            // rest of the gesture does not come back to this listener.
            if(!PermissionUtils.isPermission(SpeechText1Activity.this, "该操作需要录音权限，用于语音转文字功能", new String[]{Manifest.permission.RECORD_AUDIO},code)){
                return false;
            }
            if (!SPUtils.isLogin()) {
                new LoginDialog(SpeechText1Activity.this).myShow();
                return false;
            }
            // Non-VIP users who already have a recorded use get the VIP dialog instead of a
            // recording.
            if (SPUtils.getNumber("语音转文字") > 0 && !SPUtils.isVip()) {
                vipDialog.myShow();
                return true;
            }
            if (location == null) {
                location = new int[2];
                v.getLocationOnScreen(location);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The press counts when both the x and the y coordinate are within the
                    // button's range.
                    if ((event.getRawX() >= location[0] && event.getRawX() <= (location[0] + v.getWidth()))
                            && (event.getRawY() >= location[1] && event.getRawY() <= (location[1] + v.getHeight()))) {
                        startTime = System.currentTimeMillis();
                        layout.setVisibility(View.VISIBLE);
                        audioRecorder.startRecord();
                        setTimer();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Sliding outside the button ends the take early.
                    if ((event.getRawX() >= location[0] && event.getRawX() <= (location[0] + v.getWidth()))
                            && (event.getRawY() >= location[1] && event.getRawY() <= (location[1] + v.getHeight()))) {

                    } else {
                        setLayoutGone();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setLayoutGone();
                    break;
            }
            return true;
        });
    }

    //开始计时
    private void setTimer() {
        if (timer != null) timer.cancel();
        time.setText("1s");
        // Ticks each second for 59 s. The first tick sees about 58 999 ms left, which gives 60 -
        // 58 - 1 = 1, so the label counts up "1s", "2s" and so on, and onFinish ends the take.
        timer = new CountDownTimer(59000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time.setText((60 - millisUntilFinished / 1000 - 1) + "s" );

            }

            @Override
            public void onFinish() {
                setLayoutGone();
            }
        }.start();
    }


    private void setLayoutGone() {
        // A take that has already ended (finger slid off, or the timer ran out) is not ended
        // again by later moves or the lift.
        if (layout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (timer != null) {
            timer.cancel();
            // Nulled so the next take starts a fresh timer.
            timer = null;
        }
        audioRecorder.stopRecord();
        layout.setVisibility(View.GONE);
        long duration = System.currentTimeMillis() - startTime;
        // Presses shorter than 1.5 s are treated as taps: the user is prompted to hold, and no
        // conversion is offered.
        if (duration < 1500) {
            Toaster.toast("请长按说话");
        } else {
            dialog.myShow();
        }
    }

    @Override
    protected void onDestroy() {
        audioRecorder.release();
        super.onDestroy();
    }

    @Override
    public void baseClick(View view) {
        switch (view.getId()) {
            case R.id.iv_speech_text_fz:
                DataUtils.copy(msg.getText().toString());
                Toaster.toast("复制成功");
                break;
        }
    }
}
