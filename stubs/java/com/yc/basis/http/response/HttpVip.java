// Stand-in for the maker's billing server (membership plans and order creation). It sends nothing
// over the network and answers unpaid: it hands out an order but never changes the stored user.
package com.yc.basis.http.response;

import android.os.Handler;
import android.os.Looper;

import com.yc.basis.entity.VipEntity;
import com.yc.basis.entity.WeChatPayEntity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员接口（替身）
 */
public class HttpVip {

    /**
     * 下单结果
     */
    public interface PayTypeListener {
        void weChat(WeChatPayEntity entity);

        void aliPay(String data);

        void error();
    }

    /**
     * 会员套餐
     */
    public static List<VipEntity> getVipList() {
        List<VipEntity> list = new ArrayList<>();
        list.add(vip("1", "月度会员", "18"));
        list.add(vip("2", "季度会员", "45"));
        list.add(vip("3", "年度会员", "98"));
        list.add(vip("4", "永久会员", "168"));
        return list;
    }

    private static VipEntity vip(String id, String name, String money) {
        VipEntity entity = new VipEntity();
        entity.id = id;
        entity.name = name;
        entity.zfbMoney = money;
        entity.wxMoney = money;
        return entity;
    }

    /**
     * 为套餐下单（未登录回调 error），回调在主线程
     */
    public static void createOrder(VipEntity vip, boolean weChat, PayTypeListener l) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (DataUtils.isEmpty(SPUtils.getToken())) {
                l.error();
                return;
            }
            if (weChat) {
                // The order is an empty entity or empty string, so no real payment can start.
                l.weChat(new WeChatPayEntity());
            } else {
                l.aliPay("");
            }
        });
    }
}
