package obvalin.customview;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;

public class CustomFieldCalendarViewTest extends CustomFieldsTestCase {

    private static void pickDate(View field, Calendar date) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the field takes no click for a second after one
        field.findViewById(R.id.rootCustomFieldCalendar).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pickTime(int hour, int minute) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsAndChangesADate() {
        TaskDetailsActivity details = openTask();
        View visit = fieldView(details, "Visit_date");
        assertEquals("05 Mar 2024", ((TextView) visit.findViewById(R.id.tvCustomFieldValue)).getText().toString());

        Calendar date = Calendar.getInstance();
        date.set(2024, Calendar.APRIL, 10);
        pickDate(visit, date);

        waitFor(() -> "2024/04/10".equals(saved("Visit_date")));
        assertEquals("10 Apr 2024", ((TextView) visit.findViewById(R.id.tvCustomFieldValue)).getText().toString());
    }

    @Test
    public void aFutureDateTimeRefusesAPastTime() {
        TaskDetailsActivity details = openTask();
        View next = fieldView(details, "Next_visit");

        pickDate(next, Calendar.getInstance()); // today, at midnight: already past
        pickTime(0, 0);
        assertEquals(details.getString(R.string.please_select_future_date_time), snackbar(details));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(next, tomorrow);
        pickTime(10, 30);
        String expected = String.format("%1$tY/%1$tm/%1$td 10:30 AM", tomorrow);
        waitFor(() -> expected.equals(saved("Next_visit")));
    }
}
