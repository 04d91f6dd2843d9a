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
import android.provider.Settings;
import android.widget.Checkable;
import android.widget.TextView;

import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import java.time.Duration;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Keys;
import obvalin.model.FleetInfo;
import obvalin.testing.BackendTestCase;
import obvalin.utility.Utils;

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

        click(settings, R.id.rlNavHelper); // the navigation helper: the overlay permission, asked for with request 527
        ShadowActivity.IntentForResult overlay = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(checked(settings, R.id.chkNavHelper));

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

    private static void pickFromList(Activity activity, int list, int position, int row) {
        waitFor(() -> ((RecyclerView) activity.findViewById(list)).getAdapter() != null);
        animate();
        ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.findViewById(row).performClick();
    }

    @Test
    public void changesTheLanguageAndTheScreensShowItsStrings() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.llChangeLanguage).performClick();
        pickFromList(settings, R.id.rvLanguage, 1, R.id.layout_language_row);
        waitFor(() -> text(settings, R.id.tvChangeLanguage).equals("Español"));
        assertEquals("es", AppManager.getInstance().getLanguage(app));

        SettingsActivity again = openSettings();
        assertEquals("Ajustes", text(again, R.id.tvTitle));
        assertEquals("Español", text(again, R.id.tvChangeLanguage));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtras(fromHome)).setup().get();
        assertEquals("Mi perfil", text(profile, R.id.tvProfileTitle));
        assertEquals("Cerrar sesión", text(profile, R.id.tvLogout));

        again.findViewById(R.id.llChangeLanguage).performClick();
        pickFromList(again, R.id.rvLanguage, 0, R.id.layout_language_row);
        waitFor(() -> text(again, R.id.tvChangeLanguage).equals("English"));
        assertEquals("Settings", text(openSettings(), R.id.tvTitle));
    }

    private static String snackbar(Activity activity) {
        TextView shown = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return shown == null ? "" : shown.getText().toString();
    }

    @Test
    public void requestsARightWithAReason() {
        SettingsActivity settings = openSettings();
        click(settings, R.id.rlRights);
        pickFromList(settings, R.id.settings_rv_rights, 1, R.id.tvRight);
        animate();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.btnOk).performClick(); // no reason given: refused, the dialog stays
        assertTrue(reason.isShowing());
        assertEquals(settings.getString(R.string.field_cannot_be_left_blank), ((EditText) reason.findViewById(R.id.etMessage)).getError().toString());

        ((EditText) reason.findViewById(R.id.etMessage)).setText("I am leaving the company");
        reason.findViewById(R.id.btnOk).performClick();
        waitFor(() -> !snackbar(settings).isEmpty());
        assertEquals("Your request for Erase my data has been sent", snackbar(settings));
    }

    @Test
    public void savesTheVehicleThroughEditProfile() throws Exception {
        SettingsActivity settings = openSettings();
        click(settings, R.id.rlEditVehicle);
        click(settings, R.id.rlCar);
        ((EditText) settings.findViewById(R.id.etModel)).setText("Swift");
        ((EditText) settings.findViewById(R.id.etLicensePlate)).setText("KA05MN4321");
        ((EditText) settings.findViewById(R.id.etColor)).setText("White");
        click(settings, R.id.btnSubmitVehicleType);
        waitFor(() -> { // "please wait" until the save's reply is in
            settings.findViewById(R.id.llBack).performClick();
            return settings.isFinishing();
        });

        JsonObject saved = ProfileActivityTest.agentOnBackend(backend, app);
        assertEquals("1", saved.get("transport_type").getAsString());
        assertEquals("Swift", saved.get("transport_desc").getAsString());
        assertEquals("KA05MN4321", saved.get("license").getAsString());
        assertEquals(settings.getString(R.string.car_text), text(settings, R.id.tvVehicleName));
        FleetInfo returned = shadowOf(settings).getResultIntent().getParcelableExtra(FleetInfo.class.getName());
        assertEquals("White", returned.getColor());
    }

    @Test
    public void sendsTheLogFilesByEmail() throws Exception {
        File logs = Utils.getDirectory(Constants.FileType.LOG_FILE);
        Files.write(new File(logs, "log.txt").toPath(), "location fix".getBytes()); // as a build that saves logs leaves it
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rlSendLogs).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("Location Logs :: Agent ID :: 101", email.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertEquals("content://obvalin.agent.sdk.provider/obvalin/logs/log.txt", files.get(0).toString());
    }
}
