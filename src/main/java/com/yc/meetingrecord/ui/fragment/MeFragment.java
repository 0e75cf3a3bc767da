/*
 * Fills the profile tab of MeBasisFragment from the stored session. With no token it shows the
 * default avatar, "未登录" and a login label; otherwise it shows the user's photo, name and a logout
 * label. VIP users see the ad switch state and an expiry date, login opens LoginDialog only when
 * logged out, and the VIP entry opens VipActivity.
 */
package com.yc.meetingrecord.ui.fragment;

import android.content.Intent;
import android.text.util.Linkify;
import android.widget.TextView;

import com.yc.basis.entity.User;
import com.yc.basis.ui.fragment.MeBasisFragment;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.SPUtils;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.dialog.LoginDialog;
import com.yc.meetingrecord.ui.VipActivity;

public class MeFragment extends MeBasisFragment {


    @Override
    protected void setUser() {
        vivo();
        // Here the logged-in state is judged by an empty token, while login() uses
        // SPUtils.isLogin.
        if (DataUtils.isEmpty(SPUtils.getToken())) {
            userPhoto.setImageResource(R.drawable.user_default);
            userName.setText("未登录");
            login.setText("登录");
        } else {
            User user = SPUtils.getUser();
            GlideUtil.userPhoto(user.photo, userPhoto);
            userName.setText(user.name);
            login.setText("退出登录");
        }
    }

    @Override
    protected void setVipText() {
        if (SPUtils.isVip()) {
            // For VIP users the switch shows the stored ad setting; for everyone else it is forced
            // off.
            vipKg.setSelected(SPUtils.getAd());
            long time = SPUtils.getUser().time;
            // Only times above 1000 are formatted as a date. A stored time of 0, for example,
            // shows just "会员中心" with no expiry.
            if (time > 1000) {
                vip.setText("会员中心   到期时间:" + DataUtils.timeToData(time, "yyyy-MM-dd"));
            } else {
                vip.setText("会员中心");
            }
        } else {
            vipKg.setSelected(false);
            vip.setText("会员中心");
        }
        // Every call to setVipText runs Linkify on linkTv again.
        Linkify.addLinks((TextView) findViewById(R.id.linkTv), Linkify.ALL);
    }

    @Override
    protected void login() {
        if (!SPUtils.isLogin()) {
            new LoginDialog(getActivity()).myShow();
        }
    }

    @Override
    protected void startVipActivity() {
        startActivity(new Intent(getContext(), VipActivity.class));
    }
}
