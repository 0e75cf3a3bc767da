package com.yc.meetingrecord;

import com.yc.basis.entity.User;
import com.yc.basis.utils.SPUtils;

/**
 * Signs a user in as a finished login leaves it: a token and the stored user.
 */
public class TestUser {

    /** A VIP's membership runs one more day. */
    public static void login(boolean vip) {
        // A non-VIP has an empty vipId and time 0. 86400000 ms is 24 hours from now.
        login(vip ? "1" : "", vip ? System.currentTimeMillis() + 86400000L : 0);
    }

    public static void login(String vipId, long time) {
        User user = new User();
        user.vipId = vipId;
        user.time = time;
        SPUtils.saveUser(user);
        SPUtils.saveToken("t");
    }
}
