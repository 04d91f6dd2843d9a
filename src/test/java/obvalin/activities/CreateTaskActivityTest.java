package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import obvalin.agent.sdk.R;
import obvalin.example.ExampleHostActivity;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.plugin.MaterialEditText;
import obvalin.testing.BackendTestCase;
import obvalin.testing.DeviceGeocoder;

@Config(shadows = DeviceGeocoder.class)
public class CreateTaskActivityTest extends BackendTestCase {

    /** Runs the main looper past animations, delayed posts and the double-click guard. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    public static void click(Activity activity, int id) {
        settle();
        activity.findViewById(id).performClick();
        settle();
    }

    public static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Home, as the host's start reaches it. */
    public static HomeActivity openHome() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        return Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup().get();
    }

    /** Home's create-task button, then "Add new task": the intent of the create-task screen. */
    public static Intent addNewTask(HomeActivity home) {
        click(home, R.id.createTaskFAB);
        click(home, R.id.tvAddNewTask);
        return nextStartedActivity(home);
    }

    /** The create-task screen, its templates loaded. */
    public static CreateTaskActivity open(Intent intent) {
        CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class, intent).setup().get();
        settle();
        waitFor(() -> create.findViewById(R.id.relTemplateParent).isEnabled());
        settle();
        return create;
    }

    private static void pickTemplate(CreateTaskActivity create, String typed) {
        click(create, R.id.et_template);
        Intent intent = nextStartedActivity(create);
        SearchTemplateActivity search = Robolectric.buildActivity(SearchTemplateActivity.class, intent).setup().get();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(typed, false);
        RecyclerView list = laidOut(search, R.id.rvTemplate);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.rlParent).performClick();
        shadowOf(create).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** Opens the start (or end) date picker and picks the date, then the time picker that follows it. */
    private static void pickDateTime(CreateTaskActivity create, int field, LocalDate date, int hour, int minute) {
        click(create, field);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsPickupAndDeliveryPointsAndHomeListsTheNewTasks() {
        HomeActivity home = openHome();
        Intent homeIntent = addNewTask(home);
        CreateTaskActivity create = open(homeIntent);

        click(create, R.id.btnPickup);
        pickTemplate(create, "gro");
        assertEquals("Grocery", text(create, R.id.et_template));
        waitFor(() -> !text(create, R.id.metAddress).isEmpty());
        String here = DeviceGeocoder.addressOf(12.9716, 77.5946); // the host's last location
        assertEquals(here, text(create, R.id.metAddress));
        type(create, R.id.metUserName, "Fresh Mart");
        pickDateTime(create, R.id.metDate, LocalDate.now(), 18, 30);
        click(create, R.id.btnSaveDetails);

        click(create, R.id.llAddDeliveryPoint);
        type(create, R.id.metUserName, "Nita");
        type(create, R.id.metAddress, "9 Lake View, Bengaluru");
        pickDateTime(create, R.id.metDate, LocalDate.now(), 19, 15);
        click(create, R.id.btnSaveDetails);

        // a third point, removed again from the review list
        click(create, R.id.llAddDeliveryPoint);
        type(create, R.id.metAddress, "Wrong place");
        click(create, R.id.btnSaveDetails);
        RecyclerView points = laidOut(create, R.id.rvTasks);
        assertEquals(3, points.getAdapter().getItemCount());
        points.getChildAt(2).findViewById(R.id.rlTask).performClick();
        click(create, R.id.llDelete);
        assertEquals(2, laidOut(create, R.id.rvTasks).getAdapter().getItemCount());

        // the pickup, opened and saved again as it is, keeps its time
        String pickupTime = EarningsActivityTest.text(laidOut(create, R.id.rvTasks).getChildAt(0), R.id.tvTimeAndType);
        laidOut(create, R.id.rvTasks).getChildAt(0).findViewById(R.id.rlTask).performClick();
        click(create, R.id.btnSaveDetails);
        assertEquals(pickupTime, EarningsActivityTest.text(laidOut(create, R.id.rvTasks).getChildAt(0), R.id.tvTimeAndType));

        click(create, R.id.btnCreateOrder);
        waitFor(() -> shadowOf(create).getResultIntent() != null);
        assertTrue(shadowOf(create).getResultIntent().getBooleanExtra("reload_tasks_list", false));

        int before = home.getTimeSortedTaskList().size();
        shadowOf(home).receiveResult(homeIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitFor(() -> home.getTimeSortedTaskList().size() == before + 2);
        List<String> created = new ArrayList<>();
        for (Task task : home.getTimeSortedTaskList()) created.add(task.getJobAddress());
        assertTrue(created.toString(), created.contains(here));
        assertTrue(created.toString(), created.contains("9 Lake View, Bengaluru"));
    }

    private static String error(Activity activity, int id) {
        return String.valueOf(((MaterialEditText) activity.findViewById(id)).getError());
    }

    @Test
    public void refusesABadPhoneOrEmailNoAddressAndAnAppointmentEndingBeforeItsStart() {
        Intent homeIntent = addNewTask(openHome());
        CreateTaskActivity create = open(homeIntent);
        click(create, R.id.btnPickup);
        waitFor(() -> !text(create, R.id.metAddress).isEmpty());
        type(create, R.id.metPhone, "12");
        click(create, R.id.btnSaveDetails);
        assertEquals(create.getString(R.string.invalid_phone_number), error(create, R.id.metPhone));
        type(create, R.id.metPhone, "+91 98765 43210");
        type(create, R.id.metEmail, "asha@");
        click(create, R.id.btnSaveDetails);
        assertEquals(create.getString(R.string.invalid_email), error(create, R.id.metEmail));
        type(create, R.id.metEmail, "asha@example.com");
        type(create, R.id.metAddress, "");
        click(create, R.id.btnSaveDetails);
        assertEquals(create.getString(R.string.required), error(create, R.id.metAddress));
        assertEquals(View.GONE, create.findViewById(R.id.layoutReviewDetails).getVisibility());

        // appointments (layout type 1): start and end, the end after the start
        Intent intent = new Intent(homeIntent);
        FleetInfo fleetInfo = intent.getParcelableExtra(FleetInfo.class.getName());
        fleetInfo.setLayoutType("1");
        CreateTaskActivity appointment = open(intent.putExtra(FleetInfo.class.getName(), fleetInfo));
        waitFor(() -> !text(appointment, R.id.metAddress).isEmpty());
        pickDateTime(appointment, R.id.metEndTime, LocalDate.now(), 0, 0); // the start is in 15 minutes
        click(appointment, R.id.btnSaveDetails);
        assertEquals(appointment.getString(R.string.invalid_end_date),
                text(appointment, com.google.android.material.R.id.snackbar_text));
        assertEquals(View.GONE, appointment.findViewById(R.id.layoutReviewDetails).getVisibility());
        pickDateTime(appointment, R.id.metEndTime, LocalDate.now().plusDays(2), 0, 0);
        click(appointment, R.id.btnSaveDetails);
        assertEquals(1, laidOut(appointment, R.id.rvTasks).getAdapter().getItemCount());
    }
}
