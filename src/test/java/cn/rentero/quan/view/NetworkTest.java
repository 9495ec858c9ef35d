/*
 * Starts MainActivity under Robolectric against the AppTest server and checks three things. A
 * crash on any thread leaves a log under the "crash" preference, which the next start removes only
 * when the server can be reached. The update dialog appears at most once per day, as recorded
 * under "updateDate", and a forced update offers no way to cancel. Headers from
 * ApiUtils.buildSignedParams are refused when they were signed over another userId. The tests
 * share the app's SPStaticUtils preferences and the `server` from AppTest.
 */
package cn.rentero.quan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.rentero.quan.AppTest;
import cn.rentero.quan.retrofit.ConverterFactory;
import cn.rentero.quan.retrofit.Request;
import cn.rentero.quan.util.ApiUtils;

import com.blankj.utilcode.util.SPStaticUtils;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;

/** The crash log, the update check and the signed calls of the network layer. */
public class NetworkTest extends AppTest {
    /**
     * The run's date as LocalDate prints it (year-month-day); the app is expected to store the
     * same string under updateDate.
     */
    private static final String TODAY = LocalDate.now().toString();

    /**
     * setup() takes MainActivity through create, start and resume; callers close the controller
     * when done.
     */
    private static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void crashHandlerStoresLogThatNextStartUploadsAndClears() throws Exception {
        // Storing today as the day already checked keeps the update dialog away, as the second
        // start in newerVersionShowsDialogOnceADay shows, so only the crash handling runs.
        SPStaticUtils.put("updateDate", TODAY);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is swapped for a no-op before the start and put back in finally, so
        // any default handler installed during this test is gone again for later tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        try {
            // One full start and close is enough to have the app's crash handling in place; the
            // crash below happens after the activity is closed.
            startMain().close();
            // The exception is thrown on its own thread so it reaches the default
            // uncaught-exception handler instead of failing the test thread.
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crash.start();
            // join waits until the thread, and so its uncaught-exception handler, has finished, so
            // the assertion below sees the stored log.
            crash.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(SPStaticUtils.getString("crash").contains("IllegalStateException: boom"));
        try (ActivityController<MainActivity> c = startMain()) {
            // The next start sends the log off in the background, so the test polls until the
            // preference is empty.
            waitFor(() -> SPStaticUtils.getString("crash").isEmpty());
        }
    }

    @Test
    public void crashLogStaysWhenServerUnreachable() {
        SPStaticUtils.put("updateDate", TODAY);
        SPStaticUtils.put("crash", "log");
        // The address is read before stop() and then set as quan.server, naming a server location
        // where nothing listens.
        String url = server.url("");
        server.stop();
        System.setProperty("quan.server", url);
        try (ActivityController<MainActivity> c = startMain()) {
            // settle() rather than waitFor, because no change is expected: the stored log must
            // still be there after the failed attempt.
            settle();
            assertEquals("log", SPStaticUtils.getString("crash"));
        }
    }

    @Test
    public void newerVersionShowsDialogOnceADay() {
        try (ActivityController<MainActivity> c = startMain()) {
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            assertTrue(title.getText().toString().contains("1.1.0"));
            // The negative button is the stub's "取消". Pressing it must record today under
            // updateDate, which is what holds back the dialog on the second start.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(() -> TODAY.equals(SPStaticUtils.getString("updateDate")));
        }
        // Without the reset, getLatestDialog would still return the first start's dialog and the
        // assertNull below would fail.
        ShadowDialog.reset();
        try (ActivityController<MainActivity> c = startMain()) {
            settle();
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void forcedUpdateOffersNoCancel() {
        // With a forced update, the stub's dialog leaves out the negative button when the bean's
        // isConstraint() is true.
        server.forceUpdate();
        try (ActivityController<MainActivity> c = startMain()) {
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // AlertDialog keeps a button that was never set hidden, so isShown tells a present
            // button from an absent one.
            assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
            assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        }
    }

    @Test
    public void signOverOtherValuesIsRefused() throws Exception {
        Request request = new Retrofit.Builder().baseUrl(ApiUtils.serverUrl("https://www.site.example/quan/"))
                .addConverterFactory(ConverterFactory.create()).build().create(Request.class);
        // These headers are signed over userId 2 but sent with a request for user 1, so the server
        // answers 4001. The second pair matches and gets 2000. execute() is synchronous, so no
        // waiting is needed.
        Map<String, Object> headers = ApiUtils.buildSignedParams(Map.of("userId", 2), 1);
        assertEquals(4001, request.getUserInfo(headers, 1).execute().body().getCode());
        headers = ApiUtils.buildSignedParams(Map.of("userId", 1), 1);
        assertEquals(2000, request.getUserInfo(headers, 1).execute().body().getCode());
    }
}
