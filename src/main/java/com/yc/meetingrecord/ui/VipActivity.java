/*
 * Membership purchase screen on top of BasisVipActivity. It supplies the layout, the
 * payment-method views, a grid adapter for the plans in mData and a payment callback that hands a
 * WeChat order to WeChatPay or an Alipay string to ZFBPay. The grid marks the plan at index as
 * selected and shows each price only for the payment methods payType enables; tapping a plan calls
 * setIndex. initData shows the cached user's expiry at once and again after getUserInfo succeeds,
 * shows LoginDialog when logged out, and a later login event reloads the user.
 */
package com.yc.meetingrecord.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.base.CommonAdapter;
import com.yc.basis.base.ViewHolder;
import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.entity.User;
import com.yc.basis.entity.VipEntity;
import com.yc.basis.entity.WeChatPayEntity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.response.HttpCommon;
import com.yc.basis.http.response.HttpVip;
import com.yc.basis.ui.BasisVipActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.dialog.LoginDialog;
import com.yc.meetingrecord.pay.WeChatPay;
import com.yc.meetingrecord.pay.ZFBPay;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipActivity extends BasisVipActivity {
    private TextView time, vipName;
    private GridView gv;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vip);
        // Each branch, including error, removes the loading layout, so it is dismissed whichever
        // way payment setup ends.
        typeListener = new HttpVip.PayTypeListener() {
            @Override
            public void weChat(WeChatPayEntity weChatPayEntity) {
                WeChatPay.pay(VipActivity.this, weChatPayEntity);
                removeLoadLayout();
            }

            @Override
            public void aliPay(String data) {
                ZFBPay.startAlipay(VipActivity.this, data);
                removeLoadLayout();

            }

            @Override
            public void error() {
                removeLoadLayout();
            }
        };
        vipName = findViewById(R.id.tv_vip_name);
        time = findViewById(R.id.tv_vip_time);
        zfbZf = findViewById(R.id.tv_vip_zfb);
        wxZf = findViewById(R.id.tv_vip_wx);
        wxZfLayout = findViewById(R.id.fl_vip_wx);
        zfbZfLayout = findViewById(R.id.fl_vip_zfb);
        gv = findViewById(R.id.gv_vip);
        adapter = new CommonAdapter<VipEntity>(this, mData, R.layout.activity_vip_item) {

            @Override
            public void convert(ViewHolder helper, VipEntity  vipEntity, int position) {
                View ll = helper.getView(R.id.ll_vip_item);
                // A plan is highlighted only when its position equals the base class's index,
                // which the grid click sets through setIndex.
                ll.setSelected(position == index);
                TextView name = helper.getView(R.id.tv_vip_item_name);
                name.setText(vipEntity.name);
                TextView zfb = helper.getView(R.id.tv_vip_item_zfb);
                TextView wx = helper.getView(R.id.tv_vip_item_wx);
                ImageView tj = helper.getView(R.id.iv_vip_tj);
                zfb.setText(DataUtils.getYuan() + vipEntity.zfbMoney);
                wx.setText(DataUtils.getYuan() + vipEntity.wxMoney);
                // The WeChat and Alipay prices are shown or hidden per item from payType, so an
                // unsupported method shows no price on any plan.
                wx.setVisibility(payType.isWxPay ? View.VISIBLE : View.GONE);
                zfb.setVisibility(payType.isZfbPay ? View.VISIBLE : View.GONE);
                // The name at the top is set while items are bound: it takes the name of the plan
                // whose id matches the user's vipId, and stays unchanged when no user, no vipId or
                // no matching plan exists.
                if (user != null && !DataUtils.isEmpty(user.vipId)) {
                    if (user.vipId.equals(vipEntity.id)) {
                        vipName.setText(vipEntity.name);
                    }
                }
                tj.setVisibility(View.GONE);

            }
        };
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((adapterView, view, index, id) -> {
            setIndex(index);
        });
    }
    /**
     * Stays null until initData finds a login or a successful login event arrives; convert checks
     * it before reading vipId.
     */
    private User user;
    @Override
    protected void initData() {
        // The base initData runs before the login check.
        super.initData();
        if (SPUtils.isLogin()) {
            user = SPUtils.getUser();
            setTimeText(user, time);
            HttpCommon.getUserInfo(new BaseHttpListener() {
                @Override
                public void success(Object o) {
                    // The response object is ignored; the user is read again from SPUtils before
                    // the expiry text is refreshed.
                    VipActivity.this.user = SPUtils.getUser();
                    setTimeText(user, time);
                }
                @Override
                public void error(String errorMsg) {

                }
            });
        } else {
            new LoginDialog(this).myShow();
        }
    }
    /**
     * Runs on the main thread so the toast and text update touch views safely. On a failed login,
     * setTimeText still runs with the previous user, which may be null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEventEntity event) {
        if ("1".equals(event.flag)) {
            Toaster.toast("登录成功");
            user = SPUtils.getUser();
        } else {
            Toaster.toast("登录失败");
        }
        setTimeText(user, time);
    }

    @Override
    protected void login() {
        new LoginDialog(this).myShow();
    }

    @Override
    public void baseClick(View view) {

    }

}
