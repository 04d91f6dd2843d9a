package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.metering.MeteringService;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.testing.BackendTestCase;

import static java.nio.charset.StandardCharsets.UTF_8;

public class HomeActivityTest extends BackendTestCase {

    private static final String PICKUP = "Fresh Mart, 12 MG Road, Bengaluru", DELIVERY = "Ravi Kumar, 4 Church Street, Bengaluru";

    /** The program's start: the example host logs the agent in and the SDK opens Home with the intent it built. */
    private HomeActivity home() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        Intent started = nextStartedActivity(host);
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        waitFor(() -> !shown(home).isEmpty());
        return home;
    }

    /** The address lines of the task cards the list shows, in order. */
    private static List<String> shown(HomeActivity home) {
        RecyclerView rv = home.findViewById(R.id.rvTasks);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            shown.add(text(rv.getChildAt(i), R.id.tvAddress));
        }
        return shown;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Calls the stand-in backend as the agent (another device or the admin changing the agent's tasks). */
    private JsonObject call(String path, String params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("access_token=" + URLEncoder.encode(Dependencies.getAccessToken(app), "UTF-8")
                + "&" + params).getBytes(UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }

    private static void choose(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheTasksOfTheChosenDateAndAnEmptyDay() {
        HomeActivity home = home();
        assertEquals(Arrays.asList(PICKUP, DELIVERY), shown(home)); // 5003 is still a new (unaccepted) task

        home.findViewById(R.id.ivNextDate).performClick();
        waitFor(() -> shown(home).equals(List.of("John Mathew, 7 Koramangala, Bengaluru")));
        home.findViewById(R.id.ivNextDate).performClick();
        TextView empty = home.findViewById(R.id.tvNoTasks);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No Task for this date", empty.getText().toString());
        assertTrue(shown(home).isEmpty());
    }

    @Test
    public void searchStatusFilterAndSortShapeTheList() {
        HomeActivity home = home();
        EditText search = home.findViewById(R.id.etSearch);
        search.setText("RAVI");
        assertEquals(List.of(DELIVERY), shown(home));
        search.setText("nobody");
        assertEquals("No result found", text(home.getWindow().getDecorView(), R.id.tvNoTasks));
        search.setText("");

        home.findViewById(R.id.tvSort).performClick();
        choose(2); // distance: the delivery is nearer to the agent's last location than the pickup
        assertEquals(Arrays.asList(DELIVERY, PICKUP), shown(home));
        assertEquals(2, Dependencies.getFilters(app).getTaskSorting());

        home.findViewById(R.id.tvFilter).performClick();
        AlertDialog statusDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        statusDialog.getListView().performItemClick(null, 4, 4); // Successful only
        statusDialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home).isEmpty());
        assertEquals(List.of("2"), Dependencies.getFilters(app).getHomeTaskStatusList());

        home.findViewById(R.id.tvFilter).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(DELIVERY, PICKUP), shown(home));
    }

    @Test
    public void aTaxiRideOpensTheRideScreenOnlyOnDuty() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        backend.assignTask("6002", "asha");
        HomeActivity home = home();
        call("change_job_status", "job_id=6002&job_status=7");
        home.onRefresh();
        RecyclerView rv = home.findViewById(R.id.rvTasks);
        waitFor(() -> shown(home).size() == 3);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps closer than a second apart are ignored
        rv.getChildAt(2).findViewById(R.id.rlTask).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.switch_to_on_duty),
                text(home.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));

        home.findViewById(R.id.swDuty).performClick();
        waitFor(() -> AppManager.getInstance().getFleetStatus(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        rv.getChildAt(2).findViewById(R.id.rlTask).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(TaxiActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(552, started.requestCode);
        assertEquals("6002", ((obvalin.model.Task) started.intent.getParcelableExtra(obvalin.model.Task.class.getName())).getJob_id());

        TaxiActivity taxi = Robolectric.buildActivity(TaxiActivity.class, started.intent).setup().get(); // the accepted ride: the agent arrives
        assertEquals("Arrived", text(taxi.getWindow().getDecorView(), R.id.btnPositive));
        taxi.findViewById(R.id.btnPositive).performClick();
        waitFor(() -> text(taxi.getWindow().getDecorView(), R.id.btnPositive).equals("Start ride"));
        assertEquals("4", JsonParser.parseString(backend.task("6002")).getAsJsonObject().get("job_status").getAsString());
    }

    private List<ComponentName> services(boolean started) {
        List<ComponentName> services = new ArrayList<>();
        for (Intent intent; (intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            services.add(intent.getComponent());
        }
        return services;
    }

    @Test
    public void theDutySwitchTellsTheBackendAndStartsAndStopsTracking() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = home();
        TextView dutyStatus = home.findViewById(R.id.tvDutyStatus);
        assertEquals("Off duty", dutyStatus.getText().toString());
        services(true); // what the login started

        home.findViewById(R.id.swDuty).performClick();
        waitFor(() -> AppManager.getInstance().getFleetStatus(app));
        assertEquals("On duty", dutyStatus.getText().toString());
        assertEquals("1", isAvailableOnBackend());
        assertTrue(services(true).contains(new ComponentName(app, MeteringService.class)));

        services(false);
        home.findViewById(R.id.swDuty).performClick();
        waitFor(() -> !AppManager.getInstance().getFleetStatus(app));
        assertEquals("0", isAvailableOnBackend());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // Meter stops the service after 5 s
        assertTrue(services(false).contains(new ComponentName(app, MeteringService.class)));
    }

    private String isAvailableOnBackend() throws Exception {
        return ProfileActivityTest.agentOnBackend(backend, app).get("is_available").getAsString();
    }

    @Test
    public void withoutLocationPermissionTheSwitchAsksForItAndStaysOffDuty() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.swDuty).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(((androidx.appcompat.widget.SwitchCompat) home.findViewById(R.id.swDuty)).isChecked());
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals("0", isAvailableOnBackend());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                shadowOf(home).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        waitFor(() -> AppManager.getInstance().getFleetStatus(app));
        assertEquals("1", isAvailableOnBackend());
    }

    @Test
    public void aPushRefreshesTheListAndSetsTheBadge() throws Exception {
        HomeActivity home = home();
        TextView badge = home.findViewById(R.id.tvNotificationBadge);
        assertEquals(View.GONE, badge.getVisibility());

        call("change_job_status", "job_id=5003&job_status=7"); // the new task was accepted on another device
        NewTaskActivityTest.push("{\"flag\":\"2\",\"from_obvalin\":1,\"job_id\":5003,\"job_type\":\"1\",\"message\":\"Task updated\"}");
        waitFor(() -> shown(home).size() == 3);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void aRoutedTaskIsLinkedOnlyWithTheUnfinishedTasksOfItsOwnRoute() {
        HomeActivity home = home();
        ArrayList<Task> day = new ArrayList<>();
        for (String[] task : new String[][]{{"5001", "5001", "7"}, {"5002", "5002", "7"}, {"5002", "5009", "8"}}) {
            JsonObject json = JsonParser.parseString(backend.task(task[0])).getAsJsonObject();
            json.addProperty("job_id", task[1]);
            json.addProperty("is_routed", 1);
            json.addProperty("route_id", task[2]);
            day.add(new Gson().fromJson(json, Task.class));
        }
        home.setTimeSortedTasksList(day);
        assertEquals(List.of("5001", "5002"), home.getParentTaskList(day.get(0)).stream().map(Task::getJob_id).collect(Collectors.toList()));
    }

    @Test
    public void theLoginsRulesHideCreateTaskAndSchedule() {
        backend.setFleetAction(1, "create", 0);
        backend.setFleetAction(7, "read", 0);
        HomeActivity home = home(); // (with the seed's rules both show: CreateTaskActivityTest opens create task from here)
        assertEquals(View.GONE, home.createTaskFAB.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tvMenuSchedule).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvMenuEarnings).getVisibility());
    }

    @Test
    public void eachSideMenuEntryOpensItsScreenWithTheExtrasItReads() {
        HomeActivity home = home();
        Object[][] entries = {
                {R.id.tvMenuProfile, ProfileActivity.class}, {R.id.tvMenuSettings, SettingsActivity.class},
                {R.id.tvMenuNotifications, NotificationsActivity.class}, {R.id.tvMenuSchedule, ScheduleActivity.class},
                {R.id.tvMenuEarnings, EarningsActivity.class}, {R.id.tvMenuWallet, AgentWalletActivity.class},
                {R.id.tvMenuStripe, StripeActivity.class}, {R.id.tvMenuPaytm, PayoutActivity.class},
                {R.id.tvMenuCapacity, CapacityActivity.class}, {R.id.tvMenuIncentives, AgentIncentivesActivity.class},
                {R.id.tvMenuFreelancer, FreeLancerTaskActivity.class}};
        List<Intent> started = new ArrayList<>();
        for (Object[] entry : entries) {
            home.findViewById(R.id.ivMenu).performClick();
            View item = home.findViewById((Integer) entry[0]);
            assertEquals(View.VISIBLE, item.getVisibility());
            item.performClick();
            assertEquals(View.GONE, home.findViewById(R.id.svSideMenu).getVisibility());
            Intent intent = nextStartedActivity(home);
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            started.add(intent);
        }
        for (int i : new int[]{0, 1, 2, 3, 6}) { // the screens that read the agent's FleetInfo
            assertEquals("101", ((FleetInfo) started.get(i).getParcelableExtra(FleetInfo.class.getName())).getFleet_id());
        }
        assertTrue(started.get(2).getBooleanExtra("opened_from_home_side_menu", false));
        assertTrue(started.get(6).getBooleanExtra("is_from_side_menu", false));
        assertEquals(1, started.get(6).getIntExtra("button_type", -1));
        assertEquals(2, started.get(7).getIntExtra("transferMode", -1));
    }

    @Test
    public void logoutEndsTheSessionOnTheBackendAndClosesHome() throws Exception {
        HomeActivity home = home();
        String token = Dependencies.getAccessToken(app);
        home.findViewById(R.id.tvMenuLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        waitFor(home::isFinishing);
        assertFalse(AppManager.getInstance().isLoggedIn(app));
        assertNull(Dependencies.getLoginData(app));
        assertEquals(101, ProfileActivityTest.loginWith(backend, token).get("status").getAsInt()); // the session is gone on the stand-in too
    }
}
