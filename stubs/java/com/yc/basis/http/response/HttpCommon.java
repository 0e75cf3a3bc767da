// Stand-in for the maker's sign-in server (SMS code, phone login, user info). It sends nothing over
// the network: an 11-digit phone with a 6-digit code logs in as a user who is NOT a VIP.
package com.yc.basis.http.response;

import android.os.Handler;
import android.os.Looper;

import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.entity.User;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

/**
 * 登录相关接口（替身）：回调都在主线程
 */
public class HttpCommon {

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * 发送验证码（替身不发短信，直接成功）
     */
    public static void sms(String phone, BaseHttpListener l) {
        // No SMS is sent; any phone, even null, gets success.
        main(() -> l.success(""));
    }

    /**
     * 手机号 + 验证码登录：保存 token 和一个非会员用户
     */
    public static void mobileLogin(String phone, String code, BaseHttpListener l) {
        main(() -> {
            if (phone == null || !phone.matches("\\d{11}") || code == null || !code.matches("\\d{6}")) {
                l.error("验证码错误");
                return;
            }
            User user = new User();
            user.name = phone.substring(0, 3) + "****" + phone.substring(7);
            user.photo = "";
            user.vipId = "";
            user.time = 0;
            SPUtils.saveToken(UUID.randomUUID().toString());
            SPUtils.saveUser(user);
            EventBus.getDefault().post(new LoginEventEntity("1"));
            l.success(user);
        });
    }

    /**
     * 刷新用户信息：把保存的用户原样再保存一次
     */
    public static void getUserInfo(BaseHttpListener l) {
        main(() -> {
            User user = SPUtils.getUser();
            if (user == null) {
                l.error("未登录");
                return;
            }
            SPUtils.saveUser(user);
            l.success(user);
        });
    }
}
