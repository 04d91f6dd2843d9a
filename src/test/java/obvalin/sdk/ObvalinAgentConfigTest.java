package obvalin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import obvalin.activities.HomeActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.testing.BackendTestCase;

public class ObvalinAgentConfigTest extends BackendTestCase {

    private ExampleHostActivity host(String apiKey) {
        Intent intent = new Intent(app, ExampleHostActivity.class).putExtra(ExampleHostActivity.EXTRA_API_KEY, apiKey);
        return Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
    }

    @Test
    public void initLogsTheAgentInAndSavesTheLoginDataAndRules() {
        ExampleHostActivity host = host("demo-api-key");
        Intent started = nextStartedActivity(host);

        assertEquals("logged in", host.getStatus().toString());
        assertEquals("101", Dependencies.getLoginData(app).getFleetInfo().get(0).getFleet_id());
        assertNotNull(Dependencies.getAccessToken(app));
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aRefusedLoginReachesOnFailure() {
        ExampleHostActivity host = host("wrong-key");
        waitFor(() -> !host.getStatus().toString().isEmpty());

        assertNull(Dependencies.getLoginData(app));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void triggerWithoutInitShowsTheSdkError() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ObvalinAgentConfig.getInstance().triggerToObvalin(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.obvalin_sdk_error), message.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
