package obvalin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import obvalin.activities.HomeActivity;
import obvalin.activities.LauncherActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.metering.MeteringService;
import obvalin.model.AppNotification;
import obvalin.example.ExampleHostActivity;
import obvalin.example.ExampleHostMessagingService;
import obvalin.testing.BackendTestCase;

public class ObvalinNotificationConfigTest extends BackendTestCase {

    private ExampleHostMessagingService fcm;

    private ActivityController<HomeActivity> openHome() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup();
        waitFor(() -> tasksShown(home.get()) > 0);
        fcm = Robolectric.setupService(ExampleHostMessagingService.class);
        return home;
    }

    private static int tasksShown(HomeActivity home) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) home.findViewById(R.id.rvTasks)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void push(String message) {
        fcm.onMessageReceived(new RemoteMessage.Builder("sdk@fcm").addData("message", message).build());
    }

    private static String task(int flag, int jobId, String text) {
        return "{\"flag\":\"" + flag + "\",\"from_obvalin\":1,\"job_id\":" + jobId + ",\"job_type\":\"1\",\"message\":\"" + text + "\"}";
    }

    @Test
    public void inTheBackgroundATaskPushShowsANotificationThatOpensTheSdkAndRefreshesHome() {
        ActivityController<HomeActivity> home = openHome();
        int before = tasksShown(home.get());
        List<String> refreshes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent.getStringExtra("home_refresh"));
            }
        }, new IntentFilter("home_refresh_data"));
        home.pause().stop();

        backend.setTaskStatus("5003", "7");
        push(task(2, 5003, "Task 5003 was updated"));
        waitFor(() -> tasksShown(home.get()) == before + 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Task 5003 was updated", shadowOf(shown.get(0)).getContentText().toString());
        assertEquals(R.mipmap.ic_tkn_notif, shown.get(0).getSmallIcon().getResId()); // the host set no icon of its own

        push(task(4, 5002, "Task deleted"));
        push(task(6, 5001, "Task changed"));
        push(task(1, 5003, "New task"));
        waitFor(() -> refreshes.size() == 4);
        assertEquals(List.of("home_refresh_background_push_job_2", "home_refresh_background_push_job_4",
                "home_refresh_background_push_job_6", "home_refresh_background_push_job_1"), refreshes);

        home.start().resume(); // the last kept push is shown on return
        assertEquals("Task changed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());

        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, opens).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // splash
        assertEquals(HomeActivity.class.getName(), nextStartedActivity(launcher).getComponent().getClassName());
    }

    @Test
    public void theHostHandsTheSdkOnlyItsOwnMessages() {
        openHome();
        push(task(9, 5001, "ignored by the app"));                          // the SDK's: flag 9 is dropped
        push("{\"is_hippo\":\"hippo\",\"message\":\"Hello from support\"}"); // the SDK's chat: shown, as the host left it on
        push("{\"flag\":\"2\",\"message\":\"the host's own\"}");
        push("{not json");
        fcm.onMessageReceived(new RemoteMessage.Builder("host@fcm").addData("title", "Sale").build());

        assertEquals(3, fcm.hostMessages.size());
        assertEquals("{not json", fcm.hostMessages.get(1).getData().get("message"));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Hello from support", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void inTheForegroundTheBannerShowsAndFlag8TellsTheScreen() {
        ActivityController<HomeActivity> home = openHome();
        int before = tasksShown(home.get());

        push(task(2, 5002, "Task 5002 was updated"));
        Dialog banner = ShadowDialog.getLatestDialog();
        assertEquals("Task 5002 was updated", ((TextView) banner.findViewById(R.id.tvMessage)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(banner.isShowing());
        push(task(16, 0, "Message from the office"));
        banner = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(banner.isShowing()); // stays until closed
        banner.findViewById(R.id.llCloseNotification).performClick();
        assertFalse(banner.isShowing());

        backend.setTaskStatus("5003", "7");
        push("{\"flag\":\"8\",\"from_obvalin\":1,\"job_id\":5003}");
        waitFor(() -> tasksShown(home.get()) == before + 1);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /** @return whether the location tracking (MeteringService) was started, or stopped, since the last call */
    private boolean tracking(boolean started) {
        boolean found = false;
        for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            found |= i.getComponent().getClassName().equals(MeteringService.class.getName());
        }
        return found;
    }

    @Test
    public void inTheBackgroundDutyTrackingAndResetPushesTakeEffect() {
        ActivityController<HomeActivity> home = openHome();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        home.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the login's own duty-off has run its course
        tracking(true);
        tracking(false);

        push("{\"flag\":\"7\",\"from_obvalin\":1,\"is_available\":\"1\",\"message\":\"You are on duty\"}");
        assertTrue(AppManager.getInstance().getFleetStatus(app));
        assertTrue(tracking(true));

        push("{\"flag\":\"14\",\"from_obvalin\":1,\"battery_usage\":\"2\"}");
        assertEquals(Constants.LocationMode.HIGH_ACCURACY, AppManager.getInstance().getLocationMode(app));
        assertTrue(tracking(true));
        push("{\"flag\":\"10\",\"from_obvalin\":1}");
        assertTrue(tracking(true));

        assertTrue(AppNotification.isAvailableInPrefs(app)); // the duty push, kept for the next resume
        push(task(16, 0, "Message from the office"));
        assertFalse(AppNotification.isAvailableInPrefs(app));

        push("{\"flag\":\"7\",\"from_obvalin\":1,\"is_available\":\"0\",\"message\":\"You are off duty\"}");
        assertFalse(AppManager.getInstance().getFleetStatus(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(tracking(false));
    }
}
