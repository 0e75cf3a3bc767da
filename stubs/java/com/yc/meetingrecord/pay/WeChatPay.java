// Stand-in for WeChat Pay (WeChat OpenSDK PayReq). It opens nothing and answers unpaid: the user
// only sees a toast and nobody becomes a VIP.
package com.yc.meetingrecord.pay;

import android.app.Activity;

import com.yc.basis.entity.WeChatPayEntity;
import com.yc.basis.utils.Toaster;

/**
 * 微信支付（替身）
 */
public class WeChatPay {

    public static void pay(Activity activity, WeChatPayEntity entity) {
        // The entity is ignored.
        Toaster.toast("支付未完成");
    }
}
