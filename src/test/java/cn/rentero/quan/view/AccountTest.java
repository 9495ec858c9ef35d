/*
 * Drives the account screens against the server that AppTest starts: the web page screen, the
 * login links, the profile, renaming, changing the phone, cancelling the account and the settings.
 * Steps that reach the server are awaited with waitFor or waitForToast. Their results are then
 * checked both in the stored preferences and in the server's user records. Users 1 and 2 already
 * exist on the server, and user 1's starting name and phone are the values the refusal tests
 * expect to stay.
 */
package cn.rentero.quan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.rentero.quan.AppTest;
import cn.rentero.quan.R;

import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    /**
     * Every preference key a signed-in session may hold; assertSignedOut expects all of them to be
     * gone.
     */
    private static final String[] SESSION = {"userId", "nickname", "inviteCode", "account", "relationId",
            "androidOpenId", "parentId", "createdDate", "sessionId"};

    /** Clicks the view and checks the class and "url" extra of the activity it started. */
    private static void opens(Activity a, View v, Class<?> screen, String url) {
        v.performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own start.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }

    private static void waitForToast(String text) {
        // Only the latest toast counts, so a toast shown earlier with other text does not end the
        // wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertSignedOut() {
        for (String key : SESSION) assertFalse(key, SPStaticUtils.contains(key));
    }

    @Test
    public void webPageShowsItsUrlAndBackOrUpCloses() {
        String url = "https://www.site.example/help.html";
        Intent page = new Intent(RuntimeEnvironment.getApplication(), OutActivity.class).putExtra("url", url);
        try (ActivityController<OutActivity> c = Robolectric.buildActivity(OutActivity.class, page).setup();
             ActivityController<OutActivity> d = Robolectric.buildActivity(OutActivity.class, page).setup()) {
            assertEquals(url, shadowOf(c.get().webView).getLastLoadedUrl());
            // With only one page loaded there is no history to go back to, so Back closes the
            // screen.
            c.get().onBackPressed();
            assertTrue(c.get().isFinishing());
            assertTrue(shadowOf(d.get()).clickMenuItem(android.R.id.home));
            assertTrue(d.get().isFinishing());
        }
    }

    @Test
    public void loginLinksOpenTheirPages() {
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            opens(a, a.userAgreementView, OutActivity.class, "https://www.site.example/agreement.html");
            opens(a, a.privacyPolicyView, OutActivity.class, "https://www.site.example/privacy.html");
            opens(a, a.contactView, OutActivity.class, "https://www.site.example/contact.html");
        }
    }

    @Test
    public void profileShowsStoredValuesAndRowsOpenTheirScreens() {
        SPStaticUtils.put("userId", 1);
        SPStaticUtils.put("nickname", "小券");
        try (ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup()) {
            ProfileActivity a = c.get();
            assertEquals("小券", a.nicknameText.getText().toString());
            // With no stored account the phone row is hidden.
            assertEquals(View.GONE, a.phoneArea.getVisibility());
            SPStaticUtils.put("nickname", "Tom_01");
            SPStaticUtils.put("account", "13800138000");
            // Pausing and resuming makes the screen read the preferences again, so values changed
            // while it was open appear.
            c.pause().resume();
            assertEquals("Tom_01", a.nicknameText.getText().toString());
            assertEquals("13800138000", a.phoneText.getText().toString());
            assertEquals(View.VISIBLE, a.phoneArea.getVisibility());
            // Screens opened without a url extra are checked against null.
            opens(a, a.findViewById(R.id.cl_nickname), NameActivity.class, null);
            opens(a, a.phoneArea, PhoneActivity.class, null);
            // The profile's agreement and privacy rows open different pages than the login links
            // do.
            opens(a, a.agreementArea, OutActivity.class, "https://www.shop.example/agreement.html");
            opens(a, a.privacyArea, OutActivity.class, "https://www.shop.example/privacy.html");
            opens(a, a.cancelArea, CancelActivity.class, null);
        }
    }

    @Test
    public void logoutClearsSessionAndOpensMainScreen() {
        // Only the stored session from signIn is needed, so its controller is closed right away.
        MainTest.signIn(1).close();
        try (ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup()) {
            // Logging out opens MainActivity with no url extra, and the whole session must be
            // removed.
            opens(c.get(), c.get().logoutArea, MainActivity.class, null);
            assertSignedOut();
        }
    }

    @Test
    public void renameStoresNicknameAndCloses() {
        SPStaticUtils.put("userId", 1);
        try (ActivityController<NameActivity> c = Robolectric.buildActivity(NameActivity.class).setup()) {
            c.get().nameInput.setText("Tom_01");
            c.get().submitButton.performClick();
            // The rename goes through the server, so the test waits for the screen to finish.
            waitFor(() -> c.get().isFinishing());
            assertEquals("用户名修改成功", ShadowToast.getTextOfLatestToast());
            // The new name is stored both locally and on the server.
            assertEquals("Tom_01", SPStaticUtils.getString("nickname"));
            assertEquals("Tom_01", server.user(1).getString("name"));
        }
    }

    @Test
    public void renameRefusesBadOrTakenNames() {
        SPStaticUtils.put("userId", 1);
        try (ActivityController<NameActivity> c = Robolectric.buildActivity(NameActivity.class).setup()) {
            c.get().nameInput.setText("张a");
            c.get().submitButton.performClick();
            // This name is refused before any request is sent: the toast is there right after the
            // click, with no wait.
            assertEquals("用户名应由汉字、字母、数字组成，2-12个字符", ShadowToast.getTextOfLatestToast());
            // User 2's name is taken, so this refusal comes from the server.
            c.get().nameInput.setText(server.user(2).getString("name"));
            c.get().submitButton.performClick();
            waitForToast("用户名已存在");
            assertFalse(c.get().isFinishing());
            assertFalse(SPStaticUtils.contains("nickname"));
            // User 1 keeps its starting name on the server.
            assertEquals("小券", server.user(1).getString("name"));
        }
    }

    /** Opens PhoneActivity for user 1, asks a code for the phone and enters the given code. */
    private ActivityController<PhoneActivity> changePhone(String phone, boolean rightCode) {
        SPStaticUtils.put("userId", 1);
        ActivityController<PhoneActivity> c = Robolectric.buildActivity(PhoneActivity.class).setup();
        PhoneActivity a = c.get();
        a.phoneInput.setText(phone);
        a.counterView.performClick();
        waitForToast("已发送");
        // After a send, the counter shows a countdown and ignores taps.
        assertTrue(a.counterView.getText().toString().startsWith("重新获取("));
        assertFalse(a.counterView.isClickable());
        String code = server.smsCode(phone);
        // A wrong code changes only the first digit: 9 becomes 0 and any other digit becomes 9, so
        // 123456 turns into 923456.
        a.codeInput.setText(rightCode ? code : (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        // Both fields are filled here, and the login button is enabled.
        assertTrue(a.loginView.isEnabled());
        a.loginView.performClick();
        return c;
    }

    @Test
    public void changePhoneStoresAccountAndCloses() {
        try (ActivityController<PhoneActivity> c = changePhone("13900139000", true)) {
            waitFor(() -> c.get().isFinishing());
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            // The new phone becomes the stored account and user 1's account on the server.
            assertEquals("13900139000", SPStaticUtils.getString("account"));
            assertEquals("13900139000", server.user(1).getString("account"));
        }
    }

    @Test
    public void wrongCodeKeepsPhoneScreen() {
        try (ActivityController<PhoneActivity> c = changePhone("13900139000", false)) {
            waitForToast("验证码错误");
            assertFalse(c.get().isFinishing());
            assertFalse(SPStaticUtils.contains("account"));
            // User 1's phone on the server is still the starting one.
            assertEquals("13800138000", server.user(1).getString("account"));
        }
    }

    @Test
    public void cancellationClearsSessionAndOpensMainScreen() {
        MainTest.signIn(1).close();
        try (ActivityController<CancelActivity> c = Robolectric.buildActivity(CancelActivity.class).setup()) {
            TextView cancel = c.get().findViewById(R.id.cancel);
            // The cancel button starts disabled and is enabled by checking the agreement box.
            assertFalse(cancel.isEnabled());
            ((CheckBox) c.get().findViewById(R.id.checkbox)).setChecked(true);
            assertTrue(cancel.isEnabled());
            cancel.performClick();
            waitForToast("注销完成");
            assertSignedOut();
            assertEquals(MainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
            // A cancelled user no longer exists on the server.
            assertNull(server.user(1));
        }
    }

    @Test
    public void cancellationNeedsAgreementAndAValidSession() {
        SPStaticUtils.put("userId", 1);
        // This session id makes the server refuse the cancellation, so user 1 stays signed in.
        SPStaticUtils.put("sessionId", "expired");
        try (ActivityController<CancelActivity> c = Robolectric.buildActivity(CancelActivity.class).setup()) {
            CheckBox box = c.get().findViewById(R.id.checkbox);
            TextView cancel = c.get().findViewById(R.id.cancel);
            // Calling the handler directly with the box unchecked reaches the agreement message,
            // which the disabled button would not.
            c.get().onCancelClick(box, cancel);
            assertEquals("请先阅读并同意协议", ShadowToast.getTextOfLatestToast());
            box.setChecked(true);
            cancel.performClick();
            waitForToast("注销失败，请联系客服处理");
            // The stored user id is untouched after the refusal, and no screen was started.
            assertEquals(1, SPStaticUtils.getInt("userId"));
            assertNull(shadowOf(c.get()).getNextStartedActivity());
            box.setChecked(false);
            // Unchecking the box disables the button again.
            assertFalse(cancel.isEnabled());
        }
    }

    @Test
    public void settingsShowVersionAndOfferTheNewerOne() {
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            // The test package reports version 1.0.0, below the 1.1.0 that the server offers.
            assertEquals("1.0.0", c.get().versionView.getText().toString());
            c.get().findViewById(R.id.cl_check_update).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // The dialog title names the offered version.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            assertTrue(title.getText().toString().contains("1.1.0"));
        }
    }

    @Test
    public void settingsOnTheLatestVersionSaySo() {
        // The installed app is the server's newest version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("cn.rentero.quan").versionName = "1.1.0";
        try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
            assertEquals("1.1.0", c.get().versionView.getText().toString());
            c.get().findViewById(R.id.cl_check_update).performClick();
            waitForToast("当前已是最新版本");
            // The latest-version path shows no dialog at all.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
