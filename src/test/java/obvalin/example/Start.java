package obvalin.example;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.robolectric.Robolectric;

import obvalin.testing.BackendTestCase;

/**
 * The program's start: runs the backend stand-in and, under Robolectric, the example host app, which initialises the
 * SDK and opens it; then shows the SDK screen the agent's data leads to and prints which one it is.
 */
public class Start extends BackendTestCase {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Start.class, "start"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws ClassNotFoundException {
        System.out.println("Backend stand-in at " + backend.url());
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        Intent intent = nextStartedActivity(host);
        System.out.println("Host: " + host.getStatus());
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(screen, intent).setup();
        System.out.println("SDK screen reached: " + screen.getSimpleName());
    }
}
