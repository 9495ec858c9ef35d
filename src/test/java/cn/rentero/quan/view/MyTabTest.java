/*
 * Drives the my tab of MainActivity and the screens it opens: figures, banner and rows, cash-out,
 * the invite screen and the authorization screen. The helpers share one flow: recordWechat swaps
 * in an IWXAPI that only records requests, and wechatAnswers plays the reply to one recorded
 * authorization request through WXEntryActivity. Tests sign in with MainTest.signIn, switch tabs
 * with tab, and tap dialog buttons with positive. Expected figures and codes come from the
 * server's users 1, 4 and 6.
 */
package cn.rentero.quan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.AppTest;
import cn.rentero.quan.R;
import cn.rentero.quan.wxapi.WXEntryActivity;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The my tab and the screens it opens: cash-out, invite, authorization. */
public class MyTabTest extends AppTest {

    /** Taps the dialog's positive button; the dialog hands the click on through the main looper. */
    private static void positive(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The always-true waitFor runs the click that the dialog posted before the caller checks
        // its effect.
        waitFor(() -> true);
    }

    /** Switches MainActivity to the my tab (or back to the spread tab). */
    private static MyFragment tab(MainActivity a, int item) {
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(item);
        waitFor(() -> true);
        return (MyFragment) a.myFragment;
    }

    /** Puts a recording WeChat API in place of the real one (the WeChat app is absent). */
    private static List<BaseReq> recordWechat() {
        List<BaseReq> sent = new ArrayList<>();
        // Every call goes through the handler, which adds sendReq's request to the list and
        // returns true for it, and returns false for any other call; the list returned shows what
        // the app sent.
        AppApplication.getInstance().wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (p, m, args) -> m.getName().equals("sendReq") && sent.add((BaseReq) args[0]));
        return sent;
    }

    /** Plays WeChat: the app's receiver gets the answer to the authorization request sent. */
    private static void wechatAnswers(BaseReq req) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        // The answer carries the state of the request it replies to, with code c1.
        resp.state = ((SendAuth.Req) req).state;
        try (ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class).setup()) {
            // onResp is called directly on a built WXEntryActivity, which then waits for the
            // success toast.
            c.get().onResp(resp);
            waitFor(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void myTabShowsUserBannerAndFigures() {
        try (ActivityController<MainActivity> c = MainTest.signIn(1)) {
            MyFragment f = tab(c.get(), R.id.action_my);
            // The wait covers both the figures and the banner, which are filled by separate
            // answers.
            waitFor(() -> text(f.estimateFee).equals("8.56") && f.banner.isShown());
            assertEquals("12.34", text(f.totalFee));
            assertEquals("小券 QUAN01", text(f.nickname) + " " + text(f.profileInviteValue));
            f.profileInviteCopy.performClick();
            assertEquals("QUAN01", ClipboardUtils.getText().toString());
            assertEquals("已复制", ShadowToast.getTextOfLatestToast());

            assertEquals(2, f.banner.getAdapter().getRealCount());
            // Child 0 of a ViewPager2 is its inner RecyclerView, whose child 0 is the first banner
            // page.
            RecyclerView pages = (RecyclerView) f.banner.getViewPager2().getChildAt(0);
            pages.getChildAt(0).performClick();
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(OutActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("https://www.app-host.example/invite.html", next.getStringExtra("url"));
            // After getBanner(3) the banner ends GONE.
            f.getBanner(3);
            waitFor(() -> f.banner.getVisibility() == View.GONE);
        }
    }

    @Test
    public void myTabRowsOpenTheirScreens() {
        try (ActivityController<MainActivity> c = MainTest.signIn(1)) {
            View root = tab(c.get(), R.id.action_my).getView();
            StringBuilder opened = new StringBuilder();
            for (int row : new int[]{R.id.order, R.id.estimate_area, R.id.total_area, R.id.invite_area, R.id.auth,
                    R.id.contact, R.id.system_setting, R.id.cl_profile, R.id.help_cashout, R.id.help_invite}) {
                root.findViewById(row).performClick();
                // getNextStartedActivity takes the intent from the queue, so each pass reads only
                // what its own click started.
                Intent next = shadowOf(c.get()).getNextStartedActivity();
                String url = next.getStringExtra("url");
                opened.append(next.getComponent().getShortClassName()).append(url == null ? "" : " " + url).append('\n');
            }
            String site = " https://www.app-host.example/";
            // The order and estimate rows both open OrderActivity; the contact row and the two
            // help rows open OutActivity with a page of the app host.
            assertEquals(".view.OrderActivity\n.view.OrderActivity\n.view.BalanceActivity\n.view.InviteActivity\n"
                    + ".view.AuthActivity\n.view.OutActivity" + site + "contact.html\n.view.SettingActivity\n"
                    + ".view.ProfileActivity\n.view.OutActivity" + site + "cashout.html\n.view.OutActivity" + site
                    + "invite.html\n", opened.toString());
        }
    }

    @Test
    public void cashOutAsksForWechatThenPaysOncePerDay() {
        try (ActivityController<MainActivity> c = MainTest.signIn(1)) {
            // The recorder must be in place before the click that sends the authorization request.
            List<BaseReq> sent = recordWechat();
            MyFragment f = tab(c.get(), R.id.action_my);
            waitFor(() -> text(f.totalFee).equals("12.34"));
            f.cashout.performClick();
            // With no payee yet, the first cash-out tap shows a dialog whose positive button asks
            // WeChat for authorization.
            positive((AlertDialog) ShadowDialog.getLatestDialog());
            assertEquals("wx_auth", ((SendAuth.Req) sent.get(0)).state);
            wechatAnswers(sent.get(0));
            assertEquals(1, ShadowToast.shownToastCount()); // no cash-out answer came before the payee

            f.cashout.performClick();
            waitFor(() -> text(f.totalFee).equals("0.00"));
            assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
            assertEquals("今日已提现", text(f.cashout));
            // The paid day is stored as the user id and the date joined by an underscore, here
            // user 1.
            assertEquals("1_" + LocalDate.now(), SPStaticUtils.getString("cashOutDate"));
            f.cashout.performClick();
            waitFor(() -> "今日已提现，请明天再来".equals(ShadowToast.getTextOfLatestToast()));
        }
        // A new MainActivity, built without signIn, finds cashOutDate in the store and shows the
        // paid label again.
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            tab(c.get(), R.id.action_my);
            tab(c.get(), R.id.action_spread);
            assertEquals("今日已提现", text(tab(c.get(), R.id.action_my).cashout));
        }
    }

    @Test
    public void myTabClosedBeforeItsAnswersCome() {
        ActivityController<MainActivity> c = MainTest.signIn(1);
        // While this block holds the server's lock, the tab's requests are sent but their answers
        // wait until the screen is destroyed.
        synchronized (server) { // the server answers once the screen is gone
            tab(c.get(), R.id.action_my);
            c.pause().stop().destroy();
        }
        // settle lets the late answers arrive; with no assert, the test fails only if handling
        // them after destruction throws.
        settle();
    }

    @Test
    public void cashOutRefusedShowsTheFailure() {
        try (ActivityController<MainActivity> c = MainTest.signIn(4)) {
            // x is put in first so the wait can tell when reading the record has cleared the
            // stored value.
            SPStaticUtils.put("androidOpenId", "x");
            MyFragment f = tab(c.get(), R.id.action_my);
            waitFor(() -> SPStaticUtils.getString("androidOpenId").isEmpty()); // the tab read the record again
            SPStaticUtils.put("androidOpenId", "openid-gone"); // a payee the server does not know
            f.cashout.performClick();
            waitFor(() -> "申请提现失败，请您稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            // On failure the button keeps its first label and no cash-out date is stored, so
            // another try is allowed the same day.
            assertEquals("点击提现", text(f.cashout));
            assertEquals("", SPStaticUtils.getString("cashOutDate"));
        }
    }

    @Test
    public void inviteBindsAnInviterWithinSevenDays() {
        // Signing in as user 6 fills the store, and the main screen is then closed before
        // InviteActivity is built.
        MainTest.signIn(6).close();
        try (ActivityController<InviteActivity> c = Robolectric.buildActivity(InviteActivity.class).setup()) {
            InviteActivity a = c.get();
            assertEquals("QUAN06", text(a.codeText));
            a.copyCodeButton.performClick();
            assertEquals("QUAN06", ClipboardUtils.getText().toString());
            // User 6 has no inviter yet, so the bind button and the info show and the inviter
            // value is hidden.
            assertTrue(a.inviterButton.isShown() && a.inviterInfo.isShown());
            assertFalse(a.inviterValue.isShown());
            enterInviter(a, "");
            // An empty code is refused before any request; an unknown code is refused by the
            // server and leaves the button.
            assertEquals("请填写邀请码", ShadowToast.getTextOfLatestToast());
            enterInviter(a, "ZZZZZZ");
            waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(a.inviterButton.isShown());
            enterInviter(a, "QUAN01");
            waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(a.inviterValue.isShown());
            assertFalse(a.inviterButton.isShown() || a.inviterInfo.isShown());
            // Binding stores the inviter's id, 1 for code QUAN01, under parentId.
            assertEquals(1, SPStaticUtils.getInt("parentId"));
            a.fanCard.performClick();
            assertEquals(FanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        MainTest.signIn(1).close();
        try (ActivityController<InviteActivity> c = Robolectric.buildActivity(InviteActivity.class).setup()) {
            // User 1's inviter card is not shown.
            assertFalse(c.get().inviterCard.isShown());
        }
    }

    private static void enterInviter(InviteActivity a, String code) {
        a.inviterButton.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.inviter_code)).setText(code);
        positive(d);
    }

    @Test
    public void authRowsStartAuthorizationAndShowTheNewState() throws Exception {
        MainTest.signIn(1).close();
        List<BaseReq> sent = recordWechat();
        try (ActivityController<AuthActivity> c = Robolectric.buildActivity(AuthActivity.class).setup()) {
            AuthActivity a = c.get();
            // Both rows start as unauthorized for user 1.
            assertEquals("点击授权 点击授权", text(a.taobaoAuthView) + " " + text(a.wechatAuthView));
            a.taobaoAuthView.performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(OutActivity.class.getName(), next.getComponent().getClassName());
            // The Taobao row opens OutActivity on the server's authorization URL for user 1.
            assertEquals(server.url("/quan/tb/auth?userId=1"), next.getStringExtra("url"));
            try (ActivityController<OutActivity> page = Robolectric.buildActivity(OutActivity.class, next).setup()) {
                // the browser opens the page, which binds a relation id
                assertEquals(200, ((HttpURLConnection) new URL(next.getStringExtra("url")).openConnection()).getResponseCode());
                page.get().onBackPressed();
            }
            waitFor(() -> text(a.taobaoAuthView).equals("已授权"));
            a.wechatAuthView.performClick();
            assertEquals("wx_auth", ((SendAuth.Req) sent.get(0)).state);
            // The label does not change until WeChat's answer has been handled.
            assertEquals("点击授权", text(a.wechatAuthView));
            wechatAnswers(sent.get(0));
            waitFor(() -> text(a.wechatAuthView).equals("已授权"));
            // Code c1 comes back as openid-c1, stored both in the local store and in user 1's
            // record on the server.
            assertEquals("openid-c1", SPStaticUtils.getString("androidOpenId"));
            assertEquals("openid-c1", server.user(1).getString("androidOpenId"));
            a.taobaoAuthView.performClick();
            a.wechatAuthView.performClick();
            // Taps on rows that are already authorized start no screen and send no second request.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(1, sent.size());
        }
    }
}
