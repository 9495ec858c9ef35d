/*
 * Checks MainActivity's two bottom tabs, the use link, recreation on rotation and an appId kept
 * across starts. startMain and signIn are shared with other tests: startMain puts today's date
 * under updateDate before setup, and signIn empties the store, sets userId and waits until the
 * activity has written sessionId.
 */
package cn.rentero.quan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.rentero.quan.AppTest;
import cn.rentero.quan.R;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTest {

    /** Starts the main screen with today's update check already done. */
    static ActivityController<MainActivity> startMain() {
        // The date is stored in yyyy-MM-dd form, the same pattern LocalDateTimeUtil is asked for
        // here.
        SPStaticUtils.put("updateDate", LocalDateTimeUtil.format(LocalDate.now(), "yyyy-MM-dd"));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Signs the user in from an empty store, so nothing of a user signed in before stays, and
     * starts MainActivity, which reads the user record into the store.
     */
    static ActivityController<MainActivity> signIn(int userId) {
        SPStaticUtils.clear();
        SPStaticUtils.put("userId", userId);
        ActivityController<MainActivity> c = startMain();
        // sessionId appears only once the user record has been read, so callers find the store
        // filled.
        waitFor(() -> SPStaticUtils.contains("sessionId"));
        return c;
    }

    @Test
    public void tabsSwitchTitleAndUseLink() {
        try (ActivityController<MainActivity> c = startMain()) {
            MainActivity a = c.get();
            TextView title = a.findViewById(R.id.title);
            View use = a.findViewById(R.id.use);
            BottomNavigationView nav = a.findViewById(R.id.navigation);
            assertEquals("推广", title.getText().toString());
            assertTrue(use.isShown());
            // The my tab shows an empty title and hides the use link; the spread tab brings both
            // back.
            nav.setSelectedItemId(R.id.action_my);
            assertEquals("", title.getText().toString());
            assertFalse(use.isShown());
            nav.setSelectedItemId(R.id.action_spread);
            assertEquals("推广", title.getText().toString());
            assertTrue(use.isShown());
            // Selecting the current tab again keeps index 0, with the spread fragment shown and
            // the my fragment hidden.
            nav.setSelectedItemId(R.id.action_spread);
            // The always-true waitFor is there for the call, so that work posted by the selection
            // is done before the checks.
            waitFor(() -> true);
            assertEquals(0, a.currentIndex);
            assertTrue(a.spreadFragment.isVisible());
            assertTrue(a.myFragment.isHidden());
            use.performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(OutActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("https://www.site.example/use.html", next.getStringExtra("url"));
            nav.setSelectedItemId(R.id.action_my);
            c.recreate(); // as on rotation: the screen starts again on the spread tab alone
            waitFor(() -> true);
            MainActivity again = c.get();
            // Only one fragment sits in the content container after recreation, so no restored
            // fragment is added twice.
            assertEquals(1, again.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.layout_fragment_content).count());
            // After recreation the spread tab is selected again, though the my tab was chosen
            // before.
            assertEquals(R.id.action_spread, ((BottomNavigationView) again.findViewById(R.id.navigation)).getSelectedItemId());
        }
    }

    @Test
    public void appIdIsMadeOnceAndKept() {
        String first;
        try (ActivityController<MainActivity> c = startMain()) {
            first = SPStaticUtils.getString("appId");
            // The first start writes a non-empty appId, and the second start keeps that same
            // value.
            assertFalse(first.isEmpty());
        }
        try (ActivityController<MainActivity> c = startMain()) {
            assertEquals(first, SPStaticUtils.getString("appId"));
        }
    }
}
