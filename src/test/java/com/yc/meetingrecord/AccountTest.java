/*
 * Robolectric tests for account features. They cover SMS login reached from the me tab, login form
 * validation, the me tab signed in and out, when an account counts as VIP, choosing a VIP package
 * and paying, and the login prompts before paid actions. Tests drive activities on the main looper
 * through small helpers: click clears earlier toasts, taps and drains pending tasks, and next
 * consumes the next started intent and checks its target. store writes an account through
 * TestUser, then cycles MainActivity through pause and resume so the tab shows it.
 */
package com.yc.meetingrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.basis.ui.WebActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.meetingrecord.dialog.LoginDialog;
import com.yc.meetingrecord.ui.CardSaveOldActivity;
import com.yc.meetingrecord.ui.LoginActivity;
import com.yc.meetingrecord.ui.MainActivity;
import com.yc.meetingrecord.ui.VipActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Login, the me tab and the VIP purchase; login form checks, the VIP rule, login before paying. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    ActivityController<MainActivity> main;
    Activity a;

    /**
     * Destroying MainActivity and tearing down Glide keeps views and image loads of one test out
     * of the next.
     */
    @After
    public void tearDown() {
        if (main != null) {
            main.destroy();
        }
        Glide.tearDown();
    }

    @Test
    public void smsLoginFromMeTab() {
        me();
        click(R.id.tv_me_login);
        dialog().findViewById(R.id.tv_login_dialog_phone).performClick();
        a = start(LoginActivity.class);
        TextView send = a.findViewById(R.id.tv_login_send);
        TextView xy = a.findViewById(R.id.tv_login_xy);
        type(R.id.et_login_phone, "13812345678");
        click(R.id.tv_login_send);
        assertEquals("发送成功", toast());
        // The countdown may already have ticked once when this is checked, so either 60S or 59S is
        // accepted.
        assertTrue(text(R.id.tv_login_send).matches("(60|59)S"));
        assertFalse(send.isEnabled());
        // The agreement text holds two clickable spans; the first opens the web screen titled as
        // the user agreement, the second the privacy policy.
        ClickableSpan[] links = ((Spanned) xy.getText()).getSpans(0, 99, ClickableSpan.class);
        links[0].onClick(xy);
        assertEquals("用户协议", next(WebActivity.class).getStringExtra("title"));
        links[1].onClick(xy);
        assertEquals("隐私政策", next(WebActivity.class).getStringExtra("title"));
        // Sixty simulated seconds run the countdown out, after which the send button reads its
        // idle label and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取", text(R.id.tv_login_send));
        assertTrue(send.isEnabled());
        assertTrue(xy.isEnabled());
        // The box starts unchecked (login_n), so two taps return to unchecked and a third leaves
        // it checked, which login requires.
        click(R.id.tv_login_xy);
        click(R.id.tv_login_xy);
        assertEquals(R.drawable.login_n, icon());
        click(R.id.tv_login_xy);
        assertEquals(R.drawable.login_y, icon());
        type(R.id.et_login_yzm, "123456");
        click(R.id.tv_login_dl);
        assertEquals("登录成功", toast());
        assertTrue(a.isFinishing());
        assertTrue(SPUtils.isLogin());
        assertFalse(SPUtils.isVip());
        a = main.get();
        assertEquals(SPUtils.getUser().name, text(R.id.tv_me_user_name));
        assertEquals("退出登录", text(R.id.tv_me_login));
        // the user has no photo: the avatar falls back to user_default
        ImageView photo = a.findViewById(R.id.iv_me_user_photo);
        // The avatar is set asynchronously, so the test polls before reading which resource the
        // drawable came from.
        Wait.until(() -> photo.getDrawable() != null);
        assertEquals(R.drawable.user_default, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginFormChecks() {
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A ten-digit number: sending a code and logging in both reject it, and the send button
        // keeps its label because no countdown starts.
        type(R.id.et_login_phone, "1381234567");
        type(R.id.et_login_yzm, "123456");
        for (int id : new int[]{R.id.tv_login_send, R.id.tv_login_dl}) {
            click(id);
            assertEquals("请输入正确的手机号", toast());
        }
        assertEquals("获取", text(R.id.tv_login_send));
        type(R.id.et_login_phone, "13812345678");
        // A five-digit code is refused; once six digits are typed, the remaining blocker is the
        // unchecked agreement.
        type(R.id.et_login_yzm, "12345");
        click(R.id.tv_login_dl);
        assertEquals("请输入正确的验证码", toast());
        type(R.id.et_login_yzm, "123456");
        assertEquals(R.drawable.login_n, icon());
        click(R.id.tv_login_dl);
        assertEquals("请先阅读和同意协议", toast());
        assertFalse(a.isFinishing());
        assertFalse(SPUtils.isLogin());
    }

    @Test
    public void meTab() {
        me();
        assertEquals("未登录", text(R.id.tv_me_user_name));
        assertEquals("登录", text(R.id.tv_me_login));
        URLSpan[] links = ((Spanned) a.<TextView>findViewById(R.id.linkTv).getText()).getSpans(0, 99, URLSpan.class);
        assertEquals("mailto:feedback@example.com", links[0].getURL());
        // 86,400,000 ms is one day, so the expiry lies thirty days ahead and is shown as a
        // yyyy-MM-dd date.
        long time = System.currentTimeMillis() + 30 * 86400000L;
        store("1", time);
        assertEquals("退出登录", text(R.id.tv_me_login));
        assertEquals("会员中心   到期时间:" + DataUtils.timeToData(time, "yyyy-MM-dd"), text(R.id.tv_me_vip));
        // For a VIP, the ad switch flips the stored ad flag and its own selected state instead of
        // opening the VIP centre.
        click(R.id.iv_me_vip_kg);
        assertTrue(SPUtils.getAd());
        assertTrue(a.findViewById(R.id.iv_me_vip_kg).isSelected());
        click(R.id.tv_me_vip);
        next(VipActivity.class);
        // While signed in, this button logs out and the tab returns to its signed-out labels.
        click(R.id.tv_me_login);
        assertEquals("未登录", text(R.id.tv_me_user_name));
        assertEquals("登录", text(R.id.tv_me_login));
        assertEquals("会员中心", text(R.id.tv_me_vip));
    }

    @Test
    public void vipRule() {
        me();
        long now = System.currentTimeMillis();
        // no VIP id, then expired: no expiry, the ad switch opens the VIP centre
        for (long time : new long[]{0, now - 1000}) {
            store(time == 0 ? "" : "1", time);
            assertFalse(SPUtils.isVip());
            assertEquals("会员中心", text(R.id.tv_me_vip));
            click(R.id.iv_me_vip_kg);
            assertFalse(SPUtils.getAd());
            next(VipActivity.class);
        }
        // A VIP id with an expiry one day ahead counts as VIP only while a token is stored;
        // clearing the token removes it.
        store("1", now + 86400000L);
        assertTrue(SPUtils.isVip());
        SPUtils.saveToken("");
        assertFalse(SPUtils.isVip());
    }

    @Test
    public void vipPurchaseAnswersUnpaid() {
        store("", 0);
        me();
        click(R.id.tv_me_vip);
        a = start(VipActivity.class);
        GridView gv = a.findViewById(R.id.gv_vip);
        // Selects the third package; the loop then checks that only that grid item is drawn as
        // selected.
        gv.performItemClick(gv.getChildAt(2), 2, 2);
        idle();
        for (int i = 0; i < gv.getChildCount(); i++) {
            assertEquals(i == 2, gv.getChildAt(i).findViewById(R.id.ll_vip_item).isSelected());
        }
        // Without a completed payment neither pay option grants VIP, and the screen still reports
        // no membership.
        for (int id : new int[]{R.id.fl_vip_wx, R.id.fl_vip_zfb}) {
            click(id);
            assertFalse(SPUtils.isVip());
            assertEquals("未开通会员", text(R.id.tv_vip_time));
        }
    }

    @Test
    public void paidActionsNeedLogin() {
        Activity save = Robolectric.buildActivity(CardSaveOldActivity.class).setup().get();
        a = save;
        // Signed out, the save action opens the login dialog.
        click(R.id.tv_title_right);
        assertTrue(dialog() instanceof LoginDialog);
        a = Robolectric.buildActivity(VipActivity.class).setup().get();
        dialog().dismiss();
        // Paying while signed out shows a login dialog and no toast.
        click(R.id.fl_vip_wx);
        assertTrue(dialog().isShowing());
        assertTrue(dialog() instanceof LoginDialog);
        assertNull(toast());
        // Signed in without VIP, saving shows a different dialog whose confirm button opens the
        // VIP screen.
        store("", 0);
        a = save;
        click(R.id.tv_title_right);
        assertTrue(dialog().isShowing());
        assertFalse(dialog() instanceof LoginDialog);
        dialog().findViewById(R.id.tv_dialog_common_ok).performClick();
        next(VipActivity.class);
    }

    private void me() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        a = main.get();
        click(R.id.tv_main_me);
    }

    /**
     * An empty id with time 0 stores a signed-in account without VIP, as vipRule confirms.
     */
    private void store(String vipId, long time) {
        TestUser.login(vipId, time);
        if (main != null) {
            main.pause().resume();
        }
    }

    /**
     * Resetting first makes toast() return null when this click shows no toast.
     */
    private void click(int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The left compound drawable of the agreement text is its checkbox icon.
     */
    private int icon() {
        return shadowOf(((TextView) a.findViewById(R.id.tv_login_xy)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * Consumes the next recorded started intent and fails unless it targets c.
     */
    private static Intent next(Class<?> c) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c, next(c)).setup().get();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
