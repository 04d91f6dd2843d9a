package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static obvalin.activities.NewTaskActivityTest.openHome;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.RestClient;
import obvalin.testing.BackendTestCase;

public class EarningsActivityTest extends BackendTestCase {

    private static final int[] BAR_VALUES = {R.id.tvBarValue0, R.id.tvBarValue1, R.id.tvBarValue2, R.id.tvBarValue3,
            R.id.tvBarValue4, R.id.tvBarValue5, R.id.tvBarValue6};
    private static final int[] BARS = {R.id.llBar0, R.id.llBar1, R.id.llBar2, R.id.llBar3, R.id.llBar4, R.id.llBar5, R.id.llBar6};

    /** The agent finishes one of its tasks (status Successful), through the app's own client. */
    static void complete(Activity activity, String jobId) throws Exception {
        CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", jobId).add("job_status", 2).build();
        assertEquals(200, RestClient.getApiInterface(activity).changeJobStatus(params.getMap()).execute().body().getStatus());
    }

    static EarningsActivity openEarnings(HomeActivity home) {
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvMenuEarnings).getVisibility()); // the agent's flag is on
        home.findViewById(R.id.tvMenuEarnings).performClick();
        return Robolectric.buildActivity(EarningsActivity.class, nextStartedActivity(home)).setup().get();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int tasksShown(EarningsActivity earnings) {
        return ((RecyclerView) earnings.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    private static String weekLabel(LocalDate monday) {
        return monday.getDayOfMonth() + "-" + monday.plusDays(6).getDayOfMonth() + " ";
    }

    @Test
    public void theWeeksEarningsComeFromTheFinishedTasksAndTheArrowsMoveBetweenWeeks() throws Exception {
        HomeActivity home = openHome();
        complete(home, "5002");
        EarningsActivity earnings = openEarnings(home);
        View screen = earnings.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.tvTotalEarnings).equals("150.00"));
        assertEquals(1, tasksShown(earnings));
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY));
        assertEquals("150.0", text(screen, BAR_VALUES[LocalDate.now().getDayOfWeek().getValue() - 1]));
        assertEquals(View.VISIBLE, earnings.findViewById(R.id.coordinator_layout_earnings).getVisibility());

        earnings.findViewById(R.id.tvPreWeek).performClick();
        waitFor(() -> text(screen, R.id.tvTotalEarnings).equals("200.00"));
        assertEquals(2, tasksShown(earnings));
        assertTrue(text(screen, R.id.tvCurrentWeek).startsWith(weekLabel(monday.minusDays(7))));

        earnings.findViewById(R.id.tvNextWeek).performClick();
        waitFor(() -> text(screen, R.id.tvTotalEarnings).equals("150.00"));
        earnings.findViewById(R.id.tvNextWeek).performClick(); // next week: nothing finished yet
        waitFor(() -> text(screen, R.id.tvTotalEarnings).equals("0.00"));
        assertEquals(0, tasksShown(earnings));
        assertEquals(View.VISIBLE, earnings.findViewById(R.id.frameNoTask).getVisibility());
        assertTrue(text(screen, R.id.tvCurrentWeek).startsWith(weekLabel(monday.plusDays(7))));

        // on to the next week whose Sunday ends a month (Mon 25 May - Sun 31 May 2026 was one): it reads its Sunday's month
        LocalDate week = monday.plusDays(7);
        while (week.plusDays(6).getMonth() == week.plusDays(7).getMonth()) {
            LocalDate next = week = week.plusDays(7);
            earnings.findViewById(R.id.tvNextWeek).performClick();
            waitFor(() -> text(screen, R.id.tvCurrentWeek).startsWith(weekLabel(next)));
        }
        String month = week.format(DateTimeFormatter.ofPattern("MMM", Locale.getDefault()));
        assertEquals(weekLabel(week) + month + " " + week.getYear(), text(screen, R.id.tvCurrentWeek));
        assertEquals(month, text(screen, R.id.tvCurrentMonth));
    }

    /** The agent creates a delivery on the given day and finishes it, through the app's own client. */
    private static void finishADeliveryOn(Activity activity, LocalDate day) throws Exception {
        String delivery = "[{\"name\":\"Asha\",\"address\":\"1 MG Road\",\"latitude\":\"12.97\",\"longitude\":\"77.59\",\"time\":\"" + day + " 12:00:00\"}]";
        CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity)).add("deliveries", delivery).build();
        String created = RestClient.getApiInterface(activity).createTask(params.getMap()).execute().body().getData();
        complete(activity, JsonParser.parseString(created).getAsJsonObject().getAsJsonArray("job_ids").get(0).getAsString());
    }

    @Test
    public void tappingADaysBarShowsThatDayOnlyAndTappingItAgainTheWholeWeek() throws Exception {
        HomeActivity home = openHome();
        complete(home, "5002");
        LocalDate today = LocalDate.now(), monday = today.with(TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY));
        LocalDate otherDay = today.equals(monday) ? today.plusDays(1) : monday;
        finishADeliveryOn(home, otherDay);
        EarningsActivity earnings = openEarnings(home);
        View screen = earnings.getWindow().getDecorView();
        waitFor(() -> tasksShown(earnings) == 2);
        View todaysBar = earnings.findViewById(BARS[today.getDayOfWeek().getValue() - 1]);
        View otherBar = earnings.findViewById(BARS[otherDay.getDayOfWeek().getValue() - 1]);

        todaysBar.performClick();
        waitFor(() -> tasksShown(earnings) == 1 && text(screen, R.id.tvTotalEarnings).equals("150.00"));
        otherBar.performClick();
        waitFor(() -> tasksShown(earnings) == 1 && text(screen, R.id.tvTotalEarnings).equals("0.00"));
        todaysBar.performClick(); // chosen again after another day: that day, not the week
        waitFor(() -> tasksShown(earnings) == 1 && text(screen, R.id.tvTotalEarnings).equals("150.00"));
        todaysBar.performClick();
        waitFor(() -> tasksShown(earnings) == 2 && text(screen, R.id.tvTotalEarnings).equals("150.00"));
    }
}
