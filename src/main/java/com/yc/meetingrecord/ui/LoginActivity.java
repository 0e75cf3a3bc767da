/*
 * Runs phone-number login with an SMS code and an agreement checkbox drawn as a left drawable on
 * the xy text. That text carries two clickable, coloured spans that open the agreement and privacy
 * pages, while a click on xy toggles the stored agree flag and its icon. Sending a code needs an
 * 11-character phone entry and starts a 60-second countdown on success. Logging in also needs a
 * 6-character code and the flag set, and finishes the screen on success.
 */
package com.yc.meetingrecord.ui;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.BasisInfo;
import com.yc.basis.http.response.HttpCommon;
import com.yc.basis.utils.DrawableUtil;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;

public class LoginActivity extends BasisBaseActivity {

    private EditText phone, yzm;
    private TextView send, xy;

    private CountDownTimer timer;

    private String agreement = "用户协议", privacy = "隐私政策";

    private String value;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);


        phone = findViewById(R.id.et_login_phone);
        yzm = findViewById(R.id.et_login_yzm);

        send = findViewById(R.id.tv_login_send);

        xy = findViewById(R.id.tv_login_xy);

        // Span ranges are found by searching this string for agreement and privacy, so the text
        // must contain both words exactly as spelled.
        value = "我已阅读并同意" + getString(R.string.app_name) + agreement + "与" + privacy;

        send.setOnClickListener(this);
        xy.setOnClickListener(this);


    }

    @Override
    protected void initData() {

        int agreementStart, privacyStart;

        // indexOf finds the first match. With an app name of n characters after the 7-character
        // prefix, agreementStart is 7 + n and privacyStart is 12 + n, after the 4-character
        // agreement word and the joining character.
        agreementStart = value.indexOf(agreement);
        privacyStart = value.indexOf(privacy);

        SpannableString string = new SpannableString(value);

        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // xy is disabled while the page opens and re-enabled 200 ms later.
                xy.setEnabled(false);
                BasisInfo.startXY();
                xy.postDelayed(() -> {
                    xy.setEnabled(true);
                },200);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super leaves out the default link colour and underline; the colour
                // comes from the ForegroundColorSpan set below.
                ds.setUnderlineText(false);
            }
        }, agreementStart, agreementStart + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                xy.setEnabled(false);
                BasisInfo.startZC();
                xy.postDelayed(() -> {
                    xy.setEnabled(true);
                },200);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyStart + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), agreementStart, agreementStart + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), privacyStart, privacyStart + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        xy.setText(string);

        // Replaces the highlight drawn behind a tapped span with the color_00000000 resource.
        xy.setHighlightColor(getResources().getColor(R.color.color_00000000));

        // LinkMovementMethod is what routes taps inside the text to the ClickableSpans.
        xy.setMovementMethod(LinkMovementMethod.getInstance());

        // The flag is reset on every start, so the check below always draws login_n and the user
        // must tick it again.
        SPUtils.setAgree(false);

        if (SPUtils.getAgree()) {
            DrawableUtil.drawableLeft(xy, R.drawable.login_y);
        } else {
            DrawableUtil.drawableLeft(xy, R.drawable.login_n);
        }

    }

    private void time() {
        // Ticks every 1000 ms for 60000 ms, and integer division shows 45300 ms left as "45S". The
        // button stays disabled until onFinish restores it.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                send.setEnabled(false);
                send.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                send.setEnabled(true);
                send.setText("获取");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // timer is null until a code has been sent, and cancelling stops a running countdown from
        // touching the button after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void baseClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.tv_login_send:
                // Only the length is checked. On a failed request the loader is removed and no
                // toast is shown here.
                if (phone.getText().toString().length() != 11) {

                    Toaster.toast("请输入正确的手机号");
                    return;
                }

                showLoadLayout();

                HttpCommon.sms(phone.getText().toString(), new BaseHttpListener() {
                    @Override
                    public void success(Object value) {
                        // The countdown starts only after the request succeeds, so a failed send
                        // leaves the button usable.
                        time();
                        Toaster.toast("发送成功");

                        removeLoadLayout();
                    }

                    @Override
                    public void error(String value) {
                        removeLoadLayout();
                    }
                });


                break;
            case R.id.tv_login_dl:

                if (phone.getText().toString().length() != 11) {
                    Toaster.toast("请输入正确的手机号");
                    return;
                }
                if (yzm.getText().toString().length() != 6) {
                    Toaster.toast("请输入正确的验证码");
                    return;
                }
                if (!SPUtils.getAgree()) {
                    Toaster.toast("请先阅读和同意协议");
                    return;
                }

                showLoadLayout();

                HttpCommon.mobileLogin(phone.getText().toString(), yzm.getText().toString(), new BaseHttpListener() {
                    @Override
                    public void success(Object value) {
                        Toaster.toast("登录成功");
                        finish();

                        removeLoadLayout();
                    }

                    @Override
                    public void error(String value) {
                        removeLoadLayout();
                    }
                });


                break;
            case R.id.tv_login_xy:
                // Toggles the persisted flag and its icon together so the drawn state matches what
                // the login check reads.
                if (SPUtils.getAgree()) {
                    DrawableUtil.drawableLeft(xy, R.drawable.login_n);
                    SPUtils.setAgree(false);
                } else {
                    DrawableUtil.drawableLeft(xy, R.drawable.login_y);
                    SPUtils.setAgree(true);
                }
                break;
        }
    }
}
