package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static obvalin.activities.EarningsActivityTest.complete;
import static obvalin.activities.EarningsActivityTest.openEarnings;
import static obvalin.activities.EarningsActivityTest.tasksShown;
import static obvalin.activities.EarningsActivityTest.text;
import static obvalin.activities.NewTaskActivityTest.openHome;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.model.FleetInfo;
import obvalin.testing.BackendTestCase;

public class EarningDetailsActivityTest extends BackendTestCase {

    /** Starts the details screen the way its caller started it for a result (the system tells it the caller). */
    private static EarningDetailsActivity openFrom(android.app.Activity caller, Intent intent) {
        ActivityController<EarningDetailsActivity> controller = Robolectric.buildActivity(EarningDetailsActivity.class, intent);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
        return controller.setup().get();
    }

    private static RecyclerView laidOut(EarningDetailsActivity details) {
        RecyclerView list = details.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    @Test
    public void aTasksEarningsFromTheWeeksListAndItsPricingAfterFinishingIt() throws Exception {
        HomeActivity home = openHome();
        EarningsActivity earnings = openEarnings(home);
        waitFor(() -> tasksShown(earnings) == 0 && earnings.findViewById(R.id.frameNoTask).getVisibility() == View.VISIBLE);
        earnings.findViewById(R.id.tvPreWeek).performClick();
        waitFor(() -> tasksShown(earnings) == 2);
        RecyclerView week = earnings.findViewById(R.id.recyclerview);
        week.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        week.layout(0, 0, 1080, 4000);
        week.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rlTask).performClick();
        ShadowActivity.IntentForResult started = shadowOf(earnings).getNextStartedActivityForResult();
        assertEquals(507, started.requestCode);

        EarningDetailsActivity details = openFrom(earnings, started.intent);
        View screen = details.getWindow().getDecorView();
        assertEquals("ID 5202", text(screen, R.id.tvShowTaskId));
        assertEquals("Order ID: D-02", text(screen, R.id.tvShowOrderId));
        assertEquals("9.0 KM - 0 min", text(screen, R.id.tvtaskDistanceTime));
        waitFor(() -> details.findViewById(R.id.recyclerview) != null && ((RecyclerView) details.findViewById(R.id.recyclerview)).getAdapter() != null);
        View fare = laidOut(details).getChildAt(0);
        assertEquals("Fare", text(fare, R.id.tvLabel));
        assertEquals("120.00", text(fare, R.id.tvValue));
        assertEquals(View.GONE, details.findViewById(R.id.tvNoTaskDetails).getVisibility());

        // a task just finished: the earnings screen after it (as task details opens it) leads to its pricing
        complete(home, "5002");
        Bundle extras = new Bundle();
        extras.putString("job_id", "5002");
        extras.putParcelable(FleetInfo.class.getName(), AppManager.getInstance().getFleetInfo(home));
        extras.putBoolean("change_rating", true);
        TaskEarningDetailsActivity finished = Robolectric.buildActivity(TaskEarningDetailsActivity.class,
                new Intent(home, TaskEarningDetailsActivity.class).putExtras(extras)).setup().get();
        waitFor(() -> finished.findViewById(R.id.tvShowPricingDetails).getVisibility() == View.VISIBLE);
        finished.findViewById(R.id.tvShowPricingDetails).performClick();
        started = shadowOf(finished).getNextStartedActivityForResult();
        assertEquals(536, started.requestCode);

        EarningDetailsActivity pricing = openFrom(finished, started.intent);
        assertEquals("Pricing details", text(pricing.getWindow().getDecorView(), R.id.tvDetails));
        View price = laidOut(pricing).getChildAt(0);
        assertEquals("Fare", text(price, R.id.tvLabel));
        assertEquals("150.00", text(price, R.id.tvValue));
        assertEquals(View.GONE, pricing.findViewById(R.id.llBottom).getVisibility());
    }
}
