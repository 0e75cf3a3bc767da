/*
 * Runs the shared profile page: initView binds the views, moves the title below the status bar and
 * registers with EventBus, and each resume or login event redraws the user and VIP text through
 * the subclass. Clicks go through baseClick: the login text logs out when signed in and calls
 * login otherwise, the VIP text opens the VIP page, and the switch toggles the ad setting only for
 * members. Registering in initView pairs with unregistering in onDestroyView, so each created view
 * registers once.
 */
package com.yc.basis.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.R;
import com.yc.basis.base.BaseFragment;
import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.satusbar.StatusBarUtil;
import com.yc.basis.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * “我的”页基类：头像、昵称、登录/退出、会员中心、去广告开关、联系方式。
 * 子类负责显示用户和会员文字，以及登录和打开会员页。
 */
public abstract class MeBasisFragment extends BaseFragment {
    protected ImageView userPhoto;
    protected TextView userName;
    protected TextView login;
    protected View vipKg;
    protected TextView vip;

    @Override
    protected int setLayout() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView() {
        // Runs once per created view; each run adds the status bar height again.
        StatusBarUtil.setStatusBarHeight(findViewById(R.id.tv_me_title));
        userPhoto = findViewById(R.id.iv_me_user_photo);
        userName = findViewById(R.id.tv_me_user_name);
        login = findViewById(R.id.tv_me_login);
        vip = findViewById(R.id.tv_me_vip);
        vipKg = findViewById(R.id.iv_me_vip_kg);
        login.setOnClickListener(this);
        vip.setOnClickListener(this);
        vipKg.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        setUser();
        setVipText();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers on the UI thread, so the views can be updated directly; the event's flag
     * is not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEventEntity event) {
        setUser();
        setVipText();
    }

    @Override
    public void baseClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_me_login) {
            if (SPUtils.isLogin()) {
                // 退出登录
                SPUtils.logout();
                // The same redraw as onResume runs at once, so the page shows the signed-out state
                // without waiting for a resume.
                setUser();
                setVipText();
            } else {
                login();
            }
        } else if (id == R.id.tv_me_vip) {
            startVipActivity();
        } else if (id == R.id.iv_me_vip_kg) {
            if (SPUtils.isVip()) {
                // The stored value is flipped and the switch's selected state follows it;
                // non-members go to the VIP page and the setting is left as it was.
                boolean ad = !SPUtils.getAd();
                SPUtils.setAd(ad);
                vipKg.setSelected(ad);
            } else {
                startVipActivity();
            }
        }
    }

    protected void vivo() {
        // vivo 渠道的调整留空，这个渠道这里不需要改动
    }

    protected abstract void setUser();

    protected abstract void setVipText();

    protected abstract void login();

    protected abstract void startVipActivity();
}
