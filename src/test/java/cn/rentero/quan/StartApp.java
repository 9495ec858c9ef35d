/*
 * Launches the app from its launcher intent inside a test and prints what the first screen shows.
 * When the launched screen finishes at once after starting another, that next screen is built
 * instead. Then the main looper is run once, and every shown text view is printed in layout order.
 */
package cn.rentero.quan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (see README): launches the app from its launcher intent against the server
 * stand-in and prints what the first screen shows. -Dquan.userId=N stores a signed-in user first.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        System.out.println("Server stand-in at " + server.url("/quan/"));
        String userId = System.getProperty("quan.userId");
        if (userId != null) SPStaticUtils.put("userId", Integer.parseInt(userId));
        Intent launch = LaunchTest.launcherIntent();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(launch), launch).setup();
        Intent next = Shadows.shadowOf(c.get()).getNextStartedActivity();
        // Only one hop is followed; a screen that redirects again is printed as it is.
        if (c.get().isFinishing() && next != null) {
            c = Robolectric.buildActivity(activityClass(next), next).setup();
        }
        // A condition that already holds runs the main looper once and returns, so queued work
        // lands before printing.
        waitFor(() -> true);
        System.out.println("First screen: " + c.get().getClass().getSimpleName());
        print(c.get().getWindow().getDecorView(), "  ");
        c.close();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // A hidden view and everything below it are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // Empty text prints the hint in brackets; a null hint prints as (null).
            String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            // Children keep the parent's indent, so the output is a flat list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
