package obvalin.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Keys;
import obvalin.testing.BackendTestCase;

public class SettingsActivityTest extends BackendTestCase {

    private Intent fromHome;

    private ActivityController<SettingsActivity> settingsScreen() {
        if (fromHome == null) fromHome = ProfileActivityTest.fromSideMenu(R.id.tvMenuSettings);
        assertEquals(SettingsActivity.class.getName(), fromHome.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, fromHome).setup();
    }

    private SettingsActivity openSettings() {
        return settingsScreen().get();
    }

    /** Lets the screen's slide animations run. */
    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
        animate();
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    private static boolean checked(Activity activity, int view) {
        return ((Checkable) activity.findViewById(view)).isChecked();
    }

    @Test
    public void eachSettingIsSavedAndReadBack() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.rlToggleMapTraffic);
        click(settings, R.id.rlTogglePowerSaver);
        click(settings, R.id.rlRepeatNotifications);
        click(settings, R.id.rlToggleNotificationVibrations);
        click(settings, R.id.rlSystemVibration);
        click(settings, R.id.llSelectApp);
        click(settings, R.id.rlWaze);
        click(settings, R.id.llMapStyle);
        click(settings, R.id.rlDarkMap);
        click(settings, R.id.rlToggleNotificationSound);
        RecyclerView tones = settings.findViewById(R.id.rvRingtone);
        tones.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlRingtone).performClick();
        animate();

        AppManager appManager = AppManager.getInstance();
        assertTrue(appManager.getSetting(app, Keys.Setting.TRAFFIC_ON_MAP));
        assertTrue(appManager.getSetting(app, Keys.Setting.POWER_SAVING));
        assertEquals(1, appManager.getNavigationApp(app));
        assertEquals(1, appManager.getMapStyleApp(app));
        assertEquals("android.resource://obvalin.agent.sdk/" + R.raw.tkn_notification, appManager.getNotificationTone(app));
        settings.findViewById(R.id.llBack).performClick();
        assertEquals(1, shadowOf(settings).getResultIntent().getIntExtra("map_style_changed", 0));

        ActivityController<SettingsActivity> screen = settingsScreen();
        SettingsActivity again = screen.get();
        assertTrue(checked(again, R.id.chkToggleMapTraffic));
        assertTrue(checked(again, R.id.chkTogglePowerSaver));
        assertTrue(checked(again, R.id.chkRepeatNotifications));
        assertEquals("Waze", text(again, R.id.tvNavigationApp));
        assertEquals(settings.getString(R.string.night_view), text(again, R.id.tvMapStyle));
        assertEquals(settings.getString(R.string.system_text), text(again, R.id.tvNotificationVibrations));
        assertEquals(settings.getString(R.string.default_text), text(again, R.id.tvNotificationsTone));

        // a push that comes while the app is in the background is shown with the chosen vibration, repeated until seen
        screen.pause();
        NewTaskActivityTest.push("{\"flag\":\"16\",\"from_obvalin\":1,\"message\":\"Your shift starts soon\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue((shadowOf(notifications).getNotification(0).flags & Notification.FLAG_INSISTENT) != 0);
        assertArrayEquals(new long[]{0, 500}, notifications.getNotificationChannel("notification_channel").getVibrationPattern());
    }
}
