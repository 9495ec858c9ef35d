/*
 * Drives LoginActivity against the AppTest server: the checks before a code is sent, the
 * countdown, the rule that enables the login button, and a login that stores the user and opens
 * MainActivity. sendCode is the common setup; it waits for the sent toast so that the server holds
 * the code the login tests then read back with smsCode.
 */
package cn.rentero.quan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.rentero.quan.AppTest;

import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The SMS code and the phone login against the server stand-in. */
public class LoginTest extends AppTest {
    private static final String PHONE = "13900001111";

    private static ActivityController<LoginActivity> start() {
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Types the phone, ticks the box and asks for a code until the server made one. */
    private void sendCode(LoginActivity a) {
        a.phoneInput.setText(PHONE);
        a.agreementCheckBox.setChecked(true);
        a.counterView.performClick();
        // The code exists on the server only after this toast, so reading smsCode before it could
        // give null.
        waitFor(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void smsCodeChecksAgreementAndPhoneThenCountsDown() {
        try (ActivityController<LoginActivity> c = start()) {
            LoginActivity a = c.get();
            a.phoneInput.setText(PHONE);
            // The agreement box is checked before the phone number, so an unticked box gives its
            // toast even with a good number.
            a.counterView.performClick();
            assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast());
            a.agreementCheckBox.setChecked(true);
            a.phoneInput.setText("12345678901");
            a.counterView.performClick();
            assertEquals("手机号错误，请检查后重新填写", ShadowToast.getTextOfLatestToast());
            // Neither refusal reached the server, which holds no code for the phone yet.
            assertNull(server.smsCode(PHONE));
            sendCode(a);
            assertTrue(server.smsCode(PHONE).matches("\\d{6}"));
            // The countdown may already have ticked once, so both 60 and 59 are accepted.
            assertTrue(a.counterView.getText().toString().matches("重新获取\\((60|59)\\)"));
            assertFalse(a.counterView.isClickable());
        }
    }

    @Test
    public void loginButtonNeedsElevenAndSixCharactersAndTickedBox() {
        try (ActivityController<LoginActivity> c = start()) {
            LoginActivity a = c.get();
            a.phoneInput.setText(PHONE);
            a.codeInput.setText("123456");
            // A valid phone and a six-digit code still leave the button off until the box is
            // ticked.
            assertFalse(a.loginView.isEnabled());
            a.agreementCheckBox.setChecked(true);
            assertTrue(a.loginView.isEnabled());
            a.codeInput.setText("12345");
            assertFalse(a.loginView.isEnabled());
            a.codeInput.setText("123456");
            // A ten-character phone disables the button again.
            a.phoneInput.setText("1390000111");
            assertFalse(a.loginView.isEnabled());
        }
    }

    @Test
    public void loginWithServerCodeStoresUserAndOpensMainScreen() {
        try (ActivityController<LoginActivity> c = start()) {
            LoginActivity a = c.get();
            sendCode(a);
            String code = server.smsCode(PHONE);
            // Picks a six-digit code that surely differs from the real one.
            a.codeInput.setText(code.equals("000000") ? "111111" : "000000");
            a.loginView.performClick();
            waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            // SPStaticUtils.getInt returns -1 for a missing key, so no user was stored after the
            // wrong code.
            assertEquals(-1, SPStaticUtils.getInt("userId"));
            assertNull(shadowOf(a).getNextStartedActivity());
            a.codeInput.setText(code);
            a.loginView.performClick();
            waitFor(() -> SPStaticUtils.getInt("userId") > 0);
            // The stored id must be the one the server gave this phone.
            assertEquals(server.userId(PHONE), SPStaticUtils.getInt("userId"));
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
