package obvalin.metering;

import static obvalin.testing.BackendTestCase.nextStartedActivity;
import static obvalin.testing.BackendTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationResult;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import obvalin.activities.HomeActivity;
import obvalin.agent.sdk.R;
import obvalin.example.ExampleHostActivity;

/**
 * The device's part around the tracker: the agent's permissions and duty switch, the system starting services and
 * delivering broadcasts and alarms to the receivers the manifest declares, and the GPS (Play services' fused provider,
 * absent here) delivering its fixes.
 */
public final class TrackingDevice {

    private final Application app;
    private ServiceController<MeteringService> service;
    private int startId;

    public TrackingDevice(Application app) {
        this.app = app;
        Robolectric.setupContentProvider(PicassoProvider.class, "obvalin.agent.sdk.com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The host logs the agent in and the SDK opens Home. */
    public HomeActivity home() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, new Intent(app, ExampleHostActivity.class)).setup().get();
        return Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup().get();
    }

    /** The agent turns the duty switch on Home; the system runs the service the SDK starts. */
    public ServiceController<MeteringService> goOnDuty(HomeActivity home) {
        home.findViewById(R.id.swDuty).performClick();
        return runStartedService();
    }

    /** Runs the MeteringService the SDK asked for, as the system does: created once, then each start reaches it. */
    public ServiceController<MeteringService> runStartedService() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(MeteringService.class.getName(), started[0].getComponent().getClassName());
        if (service == null) service = Robolectric.buildService(MeteringService.class, started[0]).create();
        return service.withIntent(started[0]).startCommand(0, ++startId);
    }

    /** The system ends the service (after stopService, or killing it). */
    public void destroyService() {
        service.destroy();
        service = null;
    }

    /** A fix as the fused provider delivers it: a LocationResult broadcast to the receiver the fetcher registered. */
    public void fix(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setSpeed(2.5f);
        location.setTime(System.currentTimeMillis());
        Intent intent = new Intent("obvalin.location_fused").setClass(app, FusedLocationReceiverBackgroundHigh.class)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(List.of(location)));
        deliver(intent);
    }

    /** The repeating alarm's time comes: its broadcast reaches PathUploadReceiver. */
    public void fireUploadAlarm() {
        deliver(shadowOf(uploadAlarm().operation).getSavedIntent());
    }

    /** @return the scheduled upload alarm, or null */
    public ShadowAlarmManager.ScheduledAlarm uploadAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (MeteringService.UPLOAD_PATH.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    /** Hands a broadcast to each manifest receiver it resolves to, as the system does (Robolectric only delivers to registered ones). */
    public void deliver(Intent intent) {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.isEmpty()) throw new AssertionError("no receiver in the manifest for " + intent);
        for (ResolveInfo info : receivers) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
