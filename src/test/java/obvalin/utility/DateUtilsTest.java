package obvalin.utility;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Locale;

import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.model.Task;
import obvalin.testing.BackendTestCase;

/** The dates of the task list, in the agent's formats (the seeded agent's are "dd MMM yyyy" and "hh:mm a"). */
public class DateUtilsTest extends BackendTestCase {

    private static Task task(int type, String pickup, String delivery) {
        return new Gson().fromJson("{\"job_type\": " + type + ", \"job_pickup_datetime\": " + pickup
                + ", \"job_delivery_datetime\": " + delivery + "}", Task.class);
    }

    @Test
    public void serverDatesShowInTheAgentsFormatsAndSortBack() throws Exception {
        nextStartedActivity(Robolectric.buildActivity(ExampleHostActivity.class,
                new Intent(app, ExampleHostActivity.class)).setup().get());
        Task pickup = task(0, "\"2026-03-05 09:00:00\"", null);
        Task delivery = task(1, null, "\"2026-03-05 13:30:00\"");

        assertEquals("09:00 AM", pickup.getTimeOfTask(app));
        assertEquals("01:30 PM", delivery.getTimeOfTask(app));
        assertEquals("09:00 AM to 01:30 PM", task(3, "\"2026-03-05 09:00:00\"", "\"2026-03-05 13:30:00\"").getTimeOfTask(app));
        assertEquals("N/A", task(1, null, null).getTimeOfTask(app));
        assertEquals("05 Mar 2026 01:30 PM", delivery.getTimeOfTaskForSorting(app));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-05"), delivery.getOnlyDateOfTask(app));

        Locale before = Locale.getDefault();
        try {
            AppManager.getInstance().setLanguage(app, "ar");
            // the list sorts on this text with an English parser; the day asked of the server is in Latin digits
            SimpleDateFormat sorting = new SimpleDateFormat(Dependencies.getDateAndTimeFormat(app), Locale.ENGLISH);
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-05 09:00"),
                    sorting.parse(pickup.getTimeOfTaskForSorting(app)));
            assertEquals("2026-03-05", DateUtils.getInstance().getFormattedDate(pickup.getOnlyDateOfTask(app),
                    Constants.DateFormat.HISTORY_DATE_FORMAT));
        } finally {
            Locale.setDefault(before);
        }
    }
}
