// Stand-in for Alipay (PayTask.payV2). It opens nothing and answers unpaid: the user only sees a
// toast and nobody becomes a VIP.
package com.yc.meetingrecord.pay;

import android.app.Activity;

import com.yc.basis.utils.Toaster;

/**
 * 支付宝支付（替身）
 */
public class ZFBPay {

    public static void startAlipay(Activity activity, String orderInfo) {
        // orderInfo is ignored.
        Toaster.toast("支付未完成");
    }
}
