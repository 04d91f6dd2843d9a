package obvalin.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.AgentBackend;
import obvalin.appdata.Config;
import obvalin.utility.Prefs;

/**
 * Runs a test under Robolectric against the backend stand-in, which the app reaches through Config's MANUAL mode.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    protected AgentBackend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        FreshProcess.reset();
        retrofitCallsBackOnTheMainThread();
        backend = new AgentBackend().start();
        app = RuntimeEnvironment.getApplication();
        Prefs.with(app).save("obvalin_app_mode", "MANUAL");
        Prefs.with(app).save("obvalin_app_manual_mode", backend.url());
        Config.jungleMapsUrl = backend.url();
        Prefs.with(app).save("obvalin_s3_endpoint", backend.url().replaceAll("/$", "")); // AppManager.updateImage's uploads
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** On a device Retrofit posts callbacks to the main thread; it decides that by the VM's name, which is the JVM's here. */
    private static void retrofitCallsBackOnTheMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, BackendTestCase.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Runs the main looper until the condition holds (the backend answers on another thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the given one starts. */
    public static Intent nextStartedActivity(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The app's process ends and a new one starts (a reboot, or the system killing it): the SDK's static state goes, saved data stays. */
    protected static void newProcess() throws Exception {
        FreshProcess.reset();
    }
}
