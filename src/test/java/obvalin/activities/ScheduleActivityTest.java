package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import obvalin.agent.sdk.R;
import obvalin.example.ExampleHostActivity;
import obvalin.testing.BackendTestCase;

public class ScheduleActivityTest extends BackendTestCase {

    private static final int DAYS = 7;
    private static final String SETTINGS_CHANGED = "Your schedule settings have been changed by the admin";
    private static final int AVAILABLE = R.drawable.available_oval, UNAVAILABLE = R.drawable.unavailable_oval, BUSY = R.drawable.busy_oval;

    /** Home's side menu opens the schedule; the week is loaded from the stand-in. */
    private ScheduleActivity schedule() {
        return open(fromSideMenu());
    }

    private Intent fromSideMenu() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1); // else every screen asks for network time
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup().get();
        home.findViewById(R.id.ivMenu).performClick();
        home.findViewById(R.id.tvMenuSchedule).performClick();
        return nextStartedActivity(home);
    }

    private static ScheduleActivity open(Intent intent) {
        ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class, intent).setup().get();
        waitFor(() -> schedule.findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
        return schedule;
    }

    /** The cell of one hour of one day (0 = today) as the grid binds it. */
    private static View cell(ScheduleActivity schedule, int day, int hour) {
        RecyclerView grid = schedule.findViewById(R.id.availability_recycler_view);
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, hour * DAYS + day);
        return holder.itemView;
    }

    /** The drawable of the first quarter of an hour of a day. */
    private static int quarter(ScheduleActivity schedule, int day, int hour) {
        try {
            return shadowOf(cell(schedule, day, hour).findViewById(R.id.vStatus).getBackground()).getCreatedFromResId();
        } catch (IndexOutOfBoundsException reloading) {
            return 0; // the grid is being filled again
        }
    }

    /** Taps a day's cell and opens the day editor the schedule started. */
    private static EditScheduleActivity openDay(ScheduleActivity schedule, int day) {
        cell(schedule, day, 0).findViewById(R.id.llParent).performClick();
        ShadowActivity.IntentForResult started = shadowOf(schedule).getNextStartedActivityForResult();
        assertEquals(528, started.requestCode);
        return Robolectric.buildActivity(EditScheduleActivity.class, started.intent).setup().get();
    }

    /** Hands the editor's result back to the schedule, as the system does when the editor closes. */
    private static void returnTo(ScheduleActivity schedule, EditScheduleActivity edit) {
        waitFor(edit::isFinishing);
        shadowOf(schedule).receiveResult(new Intent(schedule, EditScheduleActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static void tapSlot(EditScheduleActivity edit, int slot) {
        RecyclerView slots = edit.findViewById(R.id.availability_recycler_view);
        RecyclerView.ViewHolder holder = slots.getAdapter().createViewHolder(slots, 0);
        slots.getAdapter().bindViewHolder(holder, slot);
        holder.itemView.findViewById(R.id.rlChild).performClick();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void theWeekShowsWorkingHoursBusyHoursAndADayOff() {
        ScheduleActivity schedule = schedule();
        RecyclerView dates = schedule.findViewById(R.id.date_recycler_view);
        assertEquals(DAYS, dates.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = dates.getAdapter().createViewHolder(dates, 0);
        dates.getAdapter().bindViewHolder(first, 0);
        assertEquals(DateFormat.format("dd\nEEE", Calendar.getInstance()).toString(),
                ((TextView) first.itemView.findViewById(R.id.tvDate)).getText().toString());

        assertEquals(UNAVAILABLE, quarter(schedule, 0, 7));
        assertEquals(AVAILABLE, quarter(schedule, 0, 8));
        assertEquals(BUSY, quarter(schedule, 0, 9)); // today's accepted pickup (09:00) and delivery (10:00)
        assertEquals(BUSY, quarter(schedule, 0, 10));
        assertEquals(BUSY, quarter(schedule, 1, 11)); // tomorrow's delivery at 11:30
        assertEquals(UNAVAILABLE, quarter(schedule, 2, 12)); // the seed's day off
    }

    @Test
    public void aDayIsEditedRepeatedAndMadeAvailableAndTheWeekShowsIt() {
        ScheduleActivity schedule = schedule();

        // the day off, made available as a whole
        EditScheduleActivity dayOff = openDay(schedule, 2);
        SwitchCompat wholeDay = dayOff.findViewById(R.id.switchAvailablity);
        assertFalse(wholeDay.isChecked());
        assertEquals(View.VISIBLE, dayOff.findViewById(R.id.rlOverlay).getVisibility());
        wholeDay.setChecked(true);
        assertEquals(View.GONE, dayOff.findViewById(R.id.rlOverlay).getVisibility());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loader, until the stand-in has answered
        dayOff.findViewById(R.id.llBack).performClick();
        returnTo(schedule, dayOff);
        waitFor(() -> quarter(schedule, 2, 3) == AVAILABLE);

        // tomorrow: 07:00 made available, 08:00 unavailable, and the same repeated on the day after
        EditScheduleActivity tomorrow = openDay(schedule, 1);
        View saveReset = tomorrow.findViewById(R.id.llSaveReset);
        tapSlot(tomorrow, 40); // 10:00, undone by Reset
        tomorrow.findViewById(R.id.btnReset).performClick();
        assertEquals(View.GONE, saveReset.getVisibility());
        tapSlot(tomorrow, 28);
        tapSlot(tomorrow, 32);
        assertEquals(View.VISIBLE, saveReset.getVisibility());
        tomorrow.findViewById(R.id.rlRepeat).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        repeat.findViewById(R.id.vDay1).performClick();
        repeat.findViewById(R.id.btnDone).performClick();
        assertTrue(((TextView) tomorrow.findViewById(R.id.tvRepeat)).getText().toString().startsWith("Repeat this day on "));
        tomorrow.findViewById(R.id.btnSave).performClick();
        returnTo(schedule, tomorrow); // the repeat makes the schedule load the week again
        waitFor(() -> quarter(schedule, 2, 8) == UNAVAILABLE);
        for (int day : new int[]{1, 2}) {
            assertEquals(AVAILABLE, quarter(schedule, day, 7));
            assertEquals(UNAVAILABLE, quarter(schedule, day, 8));
            assertEquals(AVAILABLE, quarter(schedule, day, 9));
            assertEquals(AVAILABLE, quarter(schedule, day, 10));
        }
        assertEquals(BUSY, quarter(schedule, 1, 11));
    }

    @Test
    public void aBusyDayAsksBeforeItIsMadeUnavailableAndKeepsItsTasksHours() {
        ScheduleActivity schedule = schedule();
        EditScheduleActivity today = openDay(schedule, 0);
        ((SwitchCompat) today.findViewById(R.id.switchAvailablity)).setChecked(false);
        assertEquals("You are unavailable but you do have a few accepted Task(s) pending tasks!", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        returnTo(schedule, today);

        waitFor(() -> quarter(schedule, 0, 8) == UNAVAILABLE);
        assertEquals(BUSY, quarter(schedule, 0, 9));
        assertEquals(UNAVAILABLE, quarter(schedule, 0, 12));
    }

    @Test
    public void withoutTheRightToEditADayDoesNotOpenAndWithoutTheRightToSeeTheScheduleCloses() {
        backend.setFleetAction(7, "update", 0);
        Intent fromMenu = fromSideMenu();
        ScheduleActivity schedule = open(fromMenu);
        while (shadowOf(schedule).getNextStartedActivity() != null) ;
        cell(schedule, 1, 0).findViewById(R.id.llParent).performClick();
        assertNull(shadowOf(schedule).getNextStartedActivity());

        backend.setFleetAction(7, "read", 0); // the admin hides the schedule: opened again, it closes with the message
        ScheduleActivity again = Robolectric.buildActivity(ScheduleActivity.class, fromMenu).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        assertEquals(SETTINGS_CHANGED, dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(again.isFinishing());
        assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("is_view_scheduled", true));
    }

    @Test
    public void aSaveAfterTheAdminTookTheRightAwayShowsTheMessageAndLeavesTheWeekReadOnly() {
        ScheduleActivity schedule = schedule();
        EditScheduleActivity tomorrow = openDay(schedule, 1);
        tapSlot(tomorrow, 32);
        backend.setFleetAction(7, "update", 0);
        tomorrow.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        assertEquals(SETTINGS_CHANGED, dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        returnTo(schedule, tomorrow);
        assertFalse(schedule.getAvailabilityData().isEdit());
    }
}
