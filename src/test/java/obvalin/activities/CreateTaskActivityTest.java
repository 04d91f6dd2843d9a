package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import obvalin.testing.BackendTestCase;
import obvalin.testing.DeviceGeocoder;

@Config(shadows = DeviceGeocoder.class)
public class CreateTaskActivityTest extends BackendTestCase {

    private HomeActivity home;
    private Intent homeIntent; // the intent Home started the create-task screen with

    /** Runs the main looper past animations, delayed posts and the double-click guard. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void click(Activity activity, int id) {
        settle();
        activity.findViewById(id).performClick();
        settle();
    }

    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Home (reached from the host) → create-task button → "Add new task": the create-task screen, its templates loaded. */
    CreateTaskActivity openFromHome(int layoutType) {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup().get();
        click(home, R.id.createTaskFAB);
        click(home, R.id.tvAddNewTask);
        Intent intent = homeIntent = nextStartedActivity(home);
        if (layoutType != 0) {
            FleetInfo fleetInfo = intent.getParcelableExtra(FleetInfo.class.getName());
            fleetInfo.setLayoutType(String.valueOf(layoutType));
            intent.putExtra(FleetInfo.class.getName(), fleetInfo);
        }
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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsPickupAndDeliveryPointsAndHomeListsTheNewTasks() {
        CreateTaskActivity create = openFromHome(0);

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

        click(create, R.id.btnCreateOrder);
        waitFor(() -> shadowOf(create).getResultIntent() != null);
        assertTrue(shadowOf(create).getResultIntent().getBooleanExtra("reload_tasks_list", false));

        int before = home.getTimeSortedTaskList().size();
        shadowOf(home).receiveResult(homeIntent,
                shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitFor(() -> home.getTimeSortedTaskList().size() == before + 2);
        List<String> created = new ArrayList<>();
        for (Task task : home.getTimeSortedTaskList()) created.add(task.getJobAddress());
        assertTrue(created.toString(), created.contains(here));
        assertTrue(created.toString(), created.contains("9 Lake View, Bengaluru"));
    }
}
