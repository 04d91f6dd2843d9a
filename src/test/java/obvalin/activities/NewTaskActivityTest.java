package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.sdk.ObvalinNotificationConfig;
import obvalin.testing.BackendTestCase;

import static java.nio.charset.StandardCharsets.UTF_8;

public class NewTaskActivityTest extends BackendTestCase {

    static HomeActivity openHome() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup().get();
        waitFor(() -> tasksShown(home) > 0);
        return home;
    }

    private static int tasksShown(Activity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.rvTasks)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** A new-task push for the seeded new task 5003, as the host's FCM service hands it to the SDK. */
    public static void pushNewTask(int acceptButton) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH) {{
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }}.format(new Date());
        String message = "{\"flag\":\"1\",\"from_obvalin\":1,\"job_id\":5003,\"job_type\":\"1\",\"accept_button\":\"" + acceptButton
                + "\",\"timer\":\"600\",\"d\":\"" + now + "\",\"message\":\"New task assigned\",\"cust_name\":\"Meera Iyer\""
                + ",\"end_address\":\"88 Indiranagar, Bengaluru\",\"end_time\":\"" + LocalDate.now() + " 13:00:00\""
                + ",\"jobs\":[{\"job_id\":5003,\"job_type\":\"1\",\"job_status\":\"0\",\"customer_username\":\"Meera Iyer\""
                + ",\"job_address\":\"88 Indiranagar, Bengaluru\",\"job_delivery_datetime\":\"" + LocalDate.now() + " 13:00:00\"}]}";
        push(message);
    }

    /** Hands a push message to the SDK the way the host's FCM service does. */
    static void push(String message) {
        RemoteMessage remoteMessage = new RemoteMessage.Builder("sdk@fcm").addData("message", message).build();
        ObvalinNotificationConfig.getInstance().handleObvalinPushNotification(
                org.robolectric.RuntimeEnvironment.getApplication(), remoteMessage);
    }

    /** The task as the stand-in now has it (through its view_task_via_id endpoint). */
    static JsonObject taskOnBackend(backend.AgentBackend backend, android.content.Context app, int jobId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "view_task_via_id").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("access_token=" + URLEncoder.encode(Dependencies.getAccessToken(app), "UTF-8")
                + "&job_id=" + jobId).getBytes(UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject()
                    .getAsJsonArray("data").get(0).getAsJsonObject();
        }
    }

    /** The screen closes itself after a short delay: lets the main looper's clock run on. */
    static boolean later(java.util.function.BooleanSupplier condition) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return condition.getAsBoolean();
    }

    @Test
    public void aNewTaskPushOpensTheOffersAndAcceptingRefreshesHome() throws Exception {
        HomeActivity home = openHome();
        int before = tasksShown(home);

        pushNewTask(1);
        Intent started = nextStartedActivity(home);
        assertEquals(NewTaskActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_from_home", false));

        NewTaskActivity offers = Robolectric.buildActivity(NewTaskActivity.class, started).setup().get();
        RecyclerView rvNewTasks = offers.findViewById(R.id.rvNewTasks);
        waitFor(() -> rvNewTasks.findViewById(R.id.llAccept) != null);
        rvNewTasks.findViewById(R.id.llAccept).performClick();
        waitFor(() -> later(offers::isFinishing));

        assertEquals("7", taskOnBackend(backend, app, 5003).get("job_status").getAsString());
        Intent result = shadowOf(offers).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(offers).getResultCode());
        assertEquals("home_refresh_new_task_on_change_status", result.getStringExtra("home_refresh"));
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, result);
        waitFor(() -> tasksShown(home) == before + 1);
    }

    @Test
    public void decliningAnOfferNeedsNoReasonAndDropsTheTask() throws Exception {
        HomeActivity home = openHome();
        push("{\"flag\":\"1\",\"from_obvalin\":1,\"job_id\":5003,\"job_type\":\"1\",\"accept_button\":\"1\",\"timer\":\"600\",\"message\":\"New task assigned\"}");
        NewTaskActivity offers = Robolectric.buildActivity(NewTaskActivity.class, nextStartedActivity(home)).setup().get();
        RecyclerView rvNewTasks = offers.findViewById(R.id.rvNewTasks);
        waitFor(() -> rvNewTasks.findViewById(R.id.llDecline) != null); // no jobs in the push: the offer comes from the backend
        assertEquals(android.view.View.VISIBLE, rvNewTasks.findViewById(R.id.llDecline).getVisibility());
        rvNewTasks.findViewById(R.id.llDecline).performClick();
        waitFor(() -> later(offers::isFinishing));

        for (Dialog shown : ShadowDialog.getShownDialogs()) assertNull(shown.findViewById(R.id.etMessage)); // no reason asked
        JsonObject task = taskOnBackend(backend, app, 5003);
        assertEquals("8", task.get("job_status").getAsString());
        assertEquals("home_refresh_new_task_on_change_status", shadowOf(offers).getResultIntent().getStringExtra("home_refresh"));
    }

    @Test
    public void cancellingAnAssignedTaskFromItsDialogAsksForTheReason() throws Exception {
        HomeActivity home = openHome();
        int before = tasksShown(home);
        pushNewTask(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        Dialog taskDialog = ShadowDialog.getLatestDialog();
        assertTrue(taskDialog.isShowing());
        taskDialog.findViewById(R.id.btnNegative).performClick();
        Dialog reasonDialog = ShadowDialog.getLatestDialog();
        reasonDialog.findViewById(R.id.btnOk).performClick(); // no reason given: nothing is sent
        assertTrue(reasonDialog.isShowing());
        ((EditText) reasonDialog.findViewById(R.id.etMessage)).setText("Customer moved");
        reasonDialog.findViewById(R.id.btnOk).performClick();

        waitFor(() -> tasksShown(home) == before + 1);
        JsonObject task = taskOnBackend(backend, app, 5003);
        assertEquals("9", task.get("job_status").getAsString());
        assertTrue(task.getAsJsonArray("task_history").toString().contains("Customer moved"));
        assertFalse(taskDialog.isShowing());
    }
}
