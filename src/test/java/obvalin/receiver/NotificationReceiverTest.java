package obvalin.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import obvalin.activities.HomeActivity;
import obvalin.example.ExampleHostActivity;
import obvalin.model.AppNotification;
import obvalin.testing.BackendTestCase;

public class NotificationReceiverTest extends BackendTestCase {

    /**
     * What a notification's action button would send: the action and the push it was built from, to the receiver
     * the manifest declares (explicit, so it has no intent filter, which Robolectric's broadcasts go by).
     */
    private void tap(String action, int jobId) throws Exception {
        app.getPackageManager().getReceiverInfo(new ComponentName(app, NotificationReceiver.class), 0); // throws if undeclared
        AppNotification push = new Gson().fromJson("{\"flag\":\"1\",\"from_obvalin\":1,\"job_id\":" + jobId + "}", AppNotification.class);
        Intent intent = new Intent(app, NotificationReceiver.class).setAction(action).putExtra(NotificationReceiver.class.getName(), push);
        new NotificationReceiver().onReceive(app, intent);
    }

    /** The task's status and last history entry, as the stand-in holds them. */
    private String onBackend(int jobId) {
        JsonObject task = JsonParser.parseString(backend.task(String.valueOf(jobId))).getAsJsonObject();
        JsonArray history = task.getAsJsonArray("task_history");
        return task.get("job_status").getAsString() + " "
                + (history.isEmpty() ? "" : history.get(history.size() - 1).getAsJsonObject().get("description").getAsString());
    }

    @Test
    public void notificationActionsChangeTheTaskOnTheBackend() throws Exception {
        nextStartedActivity(Robolectric.buildActivity(ExampleHostActivity.class).setup().get()); // logged in

        tap("accept", 5003);
        waitFor(() -> onBackend(5003).equals("7 Status changed to Accepted"));
        tap("decline", 5002);
        waitFor(() -> onBackend(5002).equals("8 Status changed to Declined"));
        tap("acknowledge", 5001);
        waitFor(() -> onBackend(5001).equals("7 Status changed to Accepted"));
        tap("ok", 5004);
        waitFor(() -> onBackend(5004).equals("12 Status changed to Ok"));

        tap("accept", 5002); // already declined: the backend's refusal is shown
        waitFor(() -> "This task is already completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8 Status changed to Declined", onBackend(5002));

        tap("open", 5001);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
