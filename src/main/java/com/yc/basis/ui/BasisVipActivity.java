/*
 * Drives a membership purchase screen: initData fills the plan list from HttpVip and wires both
 * payment layouts to startPay, which sends the plan at index to HttpVip.createOrder with
 * typeListener. Subclasses must bind wxZfLayout, zfbZfLayout and adapter in initView, because the
 * base onCreate runs initView before initData. setIndex moves the selection and redraws the list.
 * The activity stays registered with EventBus from onCreate to onDestroy.
 */
package com.yc.basis.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.base.CommonAdapter;
import com.yc.basis.entity.User;
import com.yc.basis.entity.VipEntity;
import com.yc.basis.http.response.HttpVip;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员中心基类：套餐列表、选中的套餐、支付方式和下单。
 * 子类在 initView 里绑定 wxZfLayout / zfbZfLayout / adapter，设置 typeListener，并带一个 @Subscribe 方法（这里注册 EventBus）。
 */
public abstract class BasisVipActivity extends BasisBaseActivity {

    /**
     * 可用的支付方式
     */
    public static class PayType {
        public boolean isWxPay;
        public boolean isZfbPay;
    }

    protected HttpVip.PayTypeListener typeListener;
    protected TextView zfbZf, wxZf;
    protected View wxZfLayout, zfbZfLayout;
    protected CommonAdapter<VipEntity> adapter;
    protected List<VipEntity> mData = new ArrayList<>();
    /**
     * 选中的套餐
     */
    protected int index = 0;
    protected PayType payType = new PayType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so initView and initData have already run; EventBus
        // rejects a subscriber class with no @Subscribe method, which is why subclasses need one.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        payType.isWxPay = true;
        payType.isZfbPay = true;
        wxZfLayout.setVisibility(payType.isWxPay ? View.VISIBLE : View.GONE);
        zfbZfLayout.setVisibility(payType.isZfbPay ? View.VISIBLE : View.GONE);
        wxZfLayout.setOnClickListener(v -> startPay(true));
        zfbZfLayout.setOnClickListener(v -> startPay(false));
        mData.clear();
        // The plans come from a direct call on the main thread, replacing any earlier list
        // contents.
        mData.addAll(HttpVip.getVipList());
        adapter.notifyDataSetChanged();
    }

    // 未登录先登录；已登录为选中的套餐下单，结果交给 typeListener
    private void startPay(boolean weChat) {
        // Logged-out users are sent to the subclass's login and nothing is ordered; an empty plan
        // list also returns, and otherwise index must still lie within mData.
        if (!SPUtils.isLogin()) {
            login();
            return;
        }
        if (mData.isEmpty()) {
            return;
        }
        // The loading layer stays up until something calls removeLoadLayout; nothing in this class
        // removes it.
        showLoadLayout();
        // Example: with three plans and index 2, the third plan is ordered; weChat is true for the
        // wx layout and false for the zfb layout.
        HttpVip.createOrder(mData.get(index), weChat, typeListener);
    }

    protected void setIndex(int index) {
        this.index = index;
        adapter.notifyDataSetChanged();
    }

    /**
     * 会员显示到期时间，否则显示未开通
     */
    protected void setTimeText(User user, TextView time) {
        if (user != null && SPUtils.isVip()) {
            // Example: a member with time 0 gets the permanent text, and a real timestamp is shown
            // as yyyy-MM-dd; a null user or a non-member gets the not-opened text.
            if (user.time > 1000) {
                time.setText("到期时间:" + DataUtils.timeToData(user.time, "yyyy-MM-dd"));
            } else {
                time.setText("永久会员");
            }
        } else {
            time.setText("未开通会员");
        }
    }

    protected abstract void login();
}
