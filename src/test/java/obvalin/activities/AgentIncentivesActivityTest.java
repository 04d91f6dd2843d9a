package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static obvalin.activities.EarningsActivityTest.complete;
import static obvalin.activities.EarningsActivityTest.text;
import static obvalin.activities.NewTaskActivityTest.openHome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import obvalin.adapter.IncentiveTabAdapter;
import obvalin.agent.sdk.R;
import obvalin.testing.BackendTestCase;

public class AgentIncentivesActivityTest extends BackendTestCase {

    private static View tab(AgentIncentivesActivity incentives, int position) {
        return ((IncentiveTabAdapter) ((ViewPager) incentives.findViewById(R.id.viewPager)).getAdapter()).getItem(position).getView();
    }

    private static View row(View history, int position) {
        RecyclerView list = history.findViewById(R.id.rvWeekReport);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getChildAt(position);
    }

    private static String day(LocalDate date) {
        return date.format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH));
    }

    @Test
    public void todaysPlanShowsTheTargetsReachedAndTheHistoryTheChosenWeek() throws Exception {
        HomeActivity home = openHome();
        complete(home, "5001");
        complete(home, "5002");
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvMenuIncentives).getVisibility()); // the agent's flag is on
        home.findViewById(R.id.tvMenuIncentives).performClick();
        ActivityController<AgentIncentivesActivity> controller = Robolectric.buildActivity(AgentIncentivesActivity.class, nextStartedActivity(home)).setup();
        AgentIncentivesActivity incentives = controller.get();
        waitFor(() -> text(incentives.getWindow().getDecorView(), R.id.tvTotalIncentives).equals("$10"));

        View plan = tab(incentives, 0);
        assertEquals(View.VISIBLE, plan.findViewById(R.id.planLL).getVisibility());
        assertEquals(View.GONE, plan.findViewById(R.id.noPlanLL).getVisibility());
        assertEquals(" 2", text(plan, R.id.totalCompletedTasks));
        assertEquals("2", text(plan, R.id.nextTasks)); // 2 more tasks for the 4-task target
        assertEquals("$25", text(plan, R.id.nextIncentive));
        assertEquals("After 4", text(plan, R.id.afterTV));
        assertEquals("$3/Task", text(plan, R.id.afterIncentiveTV));
        View steps = plan.findViewById(R.id.stepsView); // the targets' steps draw
        steps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        steps.layout(0, 0, 1080, steps.getMeasuredHeight());
        steps.draw(new Canvas(Bitmap.createBitmap(1080, Math.max(1, steps.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));

        View history = tab(incentives, 1);
        LocalDate today = LocalDate.now();
        assertEquals(day(today.minusDays(6)) + " - " + day(today), text(history, R.id.tvCurrentWeek));
        assertEquals("$10", text(history, R.id.tvTotalIncentives));
        assertEquals(String.format("%02d", today.getDayOfMonth()), text(row(history, 0), R.id.dateTV));
        assertEquals("Tasks completed: 2", text(row(history, 0), R.id.tasksCountTV));

        history.findViewById(R.id.tvPreWeek).performClick(); // the week before: the two tasks of a week ago
        assertEquals(day(today.minusDays(13)) + " - " + day(today.minusDays(7)), text(history, R.id.tvCurrentWeek));
        LocalDate weekAgo = today.minusDays(7);
        waitFor(() -> row(history, 0) != null && text(row(history, 0), R.id.dateTV).equals(String.format("%02d", weekAgo.getDayOfMonth())));
        assertEquals("Tasks completed: 2", text(row(history, 0), R.id.tasksCountTV));
        assertEquals("$10", text(row(history, 0), R.id.totalIncentiveTV));

        history.findViewById(R.id.tvPreWeek).performClick(); // nothing two weeks ago
        waitFor(() -> history.findViewById(R.id.tvNoHistoryFound).getVisibility() == View.VISIBLE);
        assertEquals("$0", text(history, R.id.tvTotalIncentives));

        AgentIncentivesActivity rotated = controller.recreate().get(); // the restored tabs are the ones refreshed
        waitFor(() -> text(tab(rotated, 0), R.id.totalCompletedTasks).equals(" 2"));
    }
}
