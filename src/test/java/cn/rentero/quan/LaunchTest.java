/*
 * Checks where the launcher intent leads. Without a stored user it opens LoginActivity, which
 * shows its inputs and stays open with the login button disabled. With userId stored,
 * LoginActivity starts MainActivity and finishes. Both tests take the intent from the package
 * manager, so they also cover the manifest's launcher entry.
 */
package cn.rentero.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.rentero.quan.view.LoginActivity;
import cn.rentero.quan.view.MainActivity;

import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

    /**
     * Shared with StartApp, which launches the app the same way.
     */
    static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.rentero.quan");
    }

    @Test
    public void launcherOpensLoginScreen() {
        Intent launch = launcherIntent();
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, launch).setup()) {
            LoginActivity a = c.get();
            assertTrue(a.phoneInput.isShown());
            assertTrue(a.codeInput.isShown());
            assertTrue(a.agreementCheckBox.isShown());
            assertTrue(a.loginView.isShown());
            // Right after setup the login button is shown but disabled.
            assertFalse(a.loginView.isEnabled());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void storedUserOpensMainScreen() {
        // Storing a userId before setup is the only difference from the first test.
        SPStaticUtils.put("userId", 1);
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, launcherIntent()).setup()) {
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(c.get().isFinishing());
            // The started intent is used as it is to build MainActivity, as the system would.
            try (ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class, next).setup()) {
                TextView title = m.get().findViewById(R.id.title);
                assertEquals(m.get().getString(R.string.spread_title), title.getText().toString());
            }
        }
    }
}
