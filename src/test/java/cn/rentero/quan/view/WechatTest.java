/*
 * Checks WeChat sign-in from both ends. LoginActivity's WeChat button must send one SendAuth
 * request, and only when the agreement is ticked; its wxApi is replaced by a proxy that records
 * requests in `sent`. WXEntryActivity gets answers delivered through the SDK's own MMessageActV2
 * sender, so the intent looks as if WeChat sent it. An ERR_OK answer with state "wx_login" signs
 * in as user 7 and opens MainActivity. Cancelled or denied answers only finish the activity and
 * leave the stored user and server records unchanged.
 */
package cn.rentero.quan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import cn.rentero.quan.AppApplication;
import cn.rentero.quan.AppTest;
import cn.rentero.quan.wxapi.WXEntryActivity;

import com.blankj.utilcode.util.SPStaticUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WechatTest extends AppTest {
    /**
     * JUnit builds a new test instance per test, so the list starts empty in each one.
     */
    private final List<SendAuth.Req> sent = new ArrayList<>();

    /** Clicks the WeChat button with the agreement ticked or not; the requests land in sent. */
    private void tapWechat(boolean agreed) {
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            a.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (p, m, args) -> {
                        if (m.getName().equals("sendReq")) sent.add((SendAuth.Req) args[0]);
                        // Methods returning boolean get true and all others get null. A method
                        // with another primitive return type would throw on unboxing. A
                        // non-SendAuth request through sendReq fails the cast.
                        return m.getReturnType() == boolean.class ? true : null;
                    });
            // The box is set and the button clicked while the activity is alive; the controller
            // closes it afterwards.
            a.agreementCheckBox.setChecked(agreed);
            a.wechatView.performClick();
        }
    }

    /** Sends the receiver a SendAuth answer the way WeChat does, through the SDK's own message sender. */
    private ActivityController<WXEntryActivity> answer(int errCode, String state, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = state;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The SDK's intent handling expects this token in a message and ignores intents without
        // it.
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        // send addresses this package's WXEntryActivity, which the assertion below confirms.
        args.targetPkgName = "cn.rentero.quan";
        args.bundle = bundle;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        Application app = RuntimeEnvironment.getApplication();
        // The sending package name goes into the message, so the wrapper reports WeChat's package
        // to make the answer look as if WeChat sent it. send returns true once it has started the
        // activity.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }
        }, args));
        // Robolectric records the start instead of launching anything, so the activity is built by
        // hand from the recorded intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void wechatLoginAsksWechatAndItsAnswerLogsIn() {
        tapWechat(true);
        assertEquals(1, sent.size());
        assertEquals("wx_login", sent.get(0).state);
        try (ActivityController<WXEntryActivity> c = answer(BaseResp.ErrCode.ERR_OK, "wx_login", "code-a")) {
            // The sign-in finishes in the background, so the test waits for the activity to finish
            // before reading what it stored.
            waitFor(() -> c.get().isFinishing());
            assertEquals(7, SPStaticUtils.getInt("userId"));
            // The code "code-a" must leave user 7 stored as signed in, and the server's record for
            // user 7 has an empty account.
            assertEquals("", server.user(7).getString("account"));
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void untickedAgreementSendsNoRequest() {
        tapWechat(false);
        assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void cancelledOrDeniedAnswerChangesNothing() {
        SPStaticUtils.put("userId", 1);
        // One answer uses the app's own auth state and the other uses "wx_login". Neither is
        // ERR_OK, so both must finish without signing in or starting anything.
        try (ActivityController<WXEntryActivity> c = answer(BaseResp.ErrCode.ERR_USER_CANCEL, AppApplication.WX_AUTH_STATE, "c1");
             ActivityController<WXEntryActivity> d = answer(BaseResp.ErrCode.ERR_AUTH_DENIED, "wx_login", "code-b")) {
            assertTrue(c.get().isFinishing() && d.get().isFinishing());
            assertNull(shadowOf(d.get()).getNextStartedActivity());
            assertEquals(1, SPStaticUtils.getInt("userId"));
            // User 1 stays signed in, user 1's androidOpenId stays empty, and no user 7 is created
            // on the server.
            assertEquals("", server.user(1).getString("androidOpenId"));
            assertNull(server.user(7));
        }
    }
}
