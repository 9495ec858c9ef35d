/*
 * Base for the Robolectric tests: before each test it starts an AppServer and empties the stored
 * preferences, and after each test it stops the server. settle and waitFor run the main looper
 * while the test thread waits, so Retrofit callbacks posted there get delivered.
 */
package cn.rentero.quan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.blankj.utilcode.util.SPStaticUtils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.AppServer;

/** Runs each test against a fresh server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppServer server;

    @Before
    public void startServer() throws ClassNotFoundException {
        // Retrofit answers on the main thread only on Dalvik: let the host pass for it while
        // Retrofit picks its platform, as the app runs on a device.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Initialising the class here, while the property reads Dalvik, fixes Retrofit's
            // platform once; the finally block restores the real name whatever happens.
            Class.forName("retrofit2.Platform", true, AppTest.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        server = AppServer.start();
        // SPStaticUtils keeps the first test's preferences for the whole run: empty them.
        SPStaticUtils.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets answers that might come arrive for a second. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // Uses waitFor with a one-second clock condition, well below its ten-second limit, so it
        // never fails.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds: the server's answers arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Polling every 10ms for ten seconds gives about a thousand checks before the test fails.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs the tasks already queued on the main looper, such as delivered responses.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
