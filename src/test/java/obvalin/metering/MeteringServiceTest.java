package obvalin.metering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

import obvalin.activities.HomeActivity;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.metering.datastructure.CurrentPathItem;
import obvalin.model.Task;
import obvalin.testing.BackendTestCase;

public class MeteringServiceTest extends BackendTestCase {

    private TrackingDevice device;

    @Before
    public void device() {
        device = new TrackingDevice(app);
    }

    private DatabaseMM db() {
        return DatabaseMM.getInstance(app);
    }

    private boolean stopped(Class<?> service) {
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            if (service.getName().equals(stopped.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void goingOnDutyStartsTheMeteringServiceAndTracking() {
        HomeActivity home = device.home();
        MeteringService service = device.goOnDuty(home).get();

        assertEquals(DatabaseMM.ON, db().getMetringState());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertSame(GpsDistanceCalculator.getInstance(app), GpsDistanceCalculator.gpsLocationUpdate);
        assertEquals(30_000, device.uploadAlarm().interval); // the default location mode uploads every 30 s
        assertEquals(home.getString(R.string.on_duty), ((android.widget.TextView) home.findViewById(R.id.tvDutyStatus)).getText().toString());
    }

    @Test
    public void fixesAreStoredAsPathPointsWithTheDistanceBetweenThem() {
        device.goOnDuty(device.home());
        device.fix(12.9716, 77.5946);
        device.fix(12.9726, 77.5946);   // ~111 m north
        device.fix(12.97261, 77.5946);  // ~1 m: within the fix's 5 m accuracy, jitter
        device.fix(12.9726, 77.5956);   // ~108 m east of the last point kept

        List<CurrentPathItem> items = db().getCurrentPathItemsSaved();
        assertEquals(2, items.size());
        assertEquals(12.9716, items.get(0).sLatLng.latitude, 1e-9);
        assertEquals(12.9726, items.get(0).dLatLng.latitude, 1e-9);
        assertEquals(12.9726, items.get(1).sLatLng.latitude, 1e-9);
        assertEquals(77.5956, items.get(1).dLatLng.longitude, 1e-9);
        assertEquals(111, items.get(0).distance, 1);
        assertEquals(108, items.get(1).distance, 1);
        assertEquals(items.get(0).distance + items.get(1).distance, db().getTotalDistance(), 1e-6);
    }

    @Test
    public void theUploadAlarmSendsTheUnacknowledgedPointsOnceAndMarksThemAcknowledged() {
        device.goOnDuty(device.home());
        device.fix(12.9716, 77.5946);
        device.fix(12.9726, 77.5946);
        device.fix(12.9736, 77.5946);

        device.fireUploadAlarm();
        waitFor(() -> db().getCurrentPathItemsToUpload().isEmpty());
        assertEquals(2, JsonParser.parseString(backend.path()).getAsJsonArray().size());
        assertEquals("12.9726,77.5946", backend.lastLocation());

        device.fix(12.9746, 77.5946);
        device.fireUploadAlarm();
        waitFor(() -> db().getCurrentPathItemsToUpload().isEmpty());
        JsonArray path = JsonParser.parseString(backend.path()).getAsJsonArray();
        assertEquals(3, path.size()); // only the new point went up
        assertEquals(12.9736, path.get(2).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
        assertEquals(2.5, path.get(2).getAsJsonObject().get("spd").getAsDouble(), 1e-9); // the fix's speed, not cut to 2
        assertEquals(3, db().getCurrentPathItemsSaved().size());
    }

    @Test
    public void goingOffDutyStopsItAll() {
        HomeActivity home = device.home();
        device.goOnDuty(home);
        device.fix(12.9716, 77.5946);

        home.findViewById(R.id.swDuty).performClick();
        waitFor(() -> DatabaseMM.OFF.equals(db().getMetringState()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(stopped(MeteringService.class));
        device.destroyService(); // the system ends the stopped service

        assertNull(GpsDistanceCalculator.gpsLocationUpdate);
        assertNull(device.uploadAlarm());
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty()); // no restart
        device.fix(12.9726, 77.5946);
        assertTrue(db().getCurrentPathItemsSaved().isEmpty());
        assertEquals(home.getString(R.string.off_duty), ((android.widget.TextView) home.findViewById(R.id.tvDutyStatus)).getText().toString());
    }

    /** The status text of the task's card on Home. */
    private static String cardStatus(HomeActivity home, String jobId) {
        RecyclerView rvTasks = home.findViewById(R.id.rvTasks);
        rvTasks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rvTasks.layout(0, 0, 1080, 5000);
        List<Task> tasks = ((TasksAsListAdapter) rvTasks.getAdapter()).getTasksList();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getJob_id().equals(jobId)) {
                return ((TextView) rvTasks.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTimeAndType)).getText().toString();
            }
        }
        throw new AssertionError("no task " + jobId + " on Home");
    }

    /** On duty with Home in front, a fix within a started task's auto-arrival distance (the seed gives 5002 100 m) makes it Arrived. */
    @Test
    public void aFixWithinTheAutoArrivalDistanceOfAStartedTaskMakesItArrived() {
        backend.setTaskStatus("5002", "1"); // the agent has started the delivery
        HomeActivity home = device.home();
        waitFor(() -> cardStatus(home, "5002").contains(home.getString(R.string.started_text)));
        device.goOnDuty(home);

        device.fix(12.9716, 77.5946); // about 1 km away
        assertTrue(cardStatus(home, "5002").contains(home.getString(R.string.started_text)));
        assertTrue(backend.task("5002").contains("\"job_status\":\"1\""));
        device.fix(12.9755, 77.6031); // about 35 m from the door
        waitFor(() -> backend.task("5002").contains("\"job_status\":\"4\"")
                && cardStatus(home, "5002").contains(home.getString(R.string.arrived_text)));
    }

    /** Killed while on duty, the service has the system restart it, and the path goes on from the last point it had. */
    @Test
    public void aKilledServiceIsRestartedAndContinuesThePath() throws Exception {
        ServiceController<MeteringService> service = device.goOnDuty(device.home());
        device.fix(12.9716, 77.5946);
        service.get().onTaskRemoved(null);
        device.destroyService();
        ShadowAlarmManager.ScheduledAlarm restart = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isServiceIntent()) restart = alarm;
        }
        assertNotNull(restart);

        newProcess();
        Intent intent = shadowOf(restart.operation).getSavedIntent();
        Robolectric.buildService(MeteringService.class, intent).create().startCommand(0, 1);
        device.fix(12.9726, 77.5946);

        List<CurrentPathItem> items = db().getCurrentPathItemsSaved();
        assertEquals(1, items.size());
        assertEquals(12.9716, items.get(0).sLatLng.latitude, 1e-9);
        assertEquals(111, db().getTotalDistance(), 1);
    }
}
