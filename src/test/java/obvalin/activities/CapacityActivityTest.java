package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static obvalin.activities.EarningsActivityTest.complete;
import static obvalin.activities.EarningsActivityTest.text;
import static obvalin.activities.NewTaskActivityTest.openHome;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import obvalin.agent.sdk.R;
import obvalin.testing.BackendTestCase;

public class CapacityActivityTest extends BackendTestCase {

    private static View openCapacity(HomeActivity home) {
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvMenuCapacity).getVisibility()); // the agent's flag is on
        home.findViewById(R.id.tvMenuCapacity).performClick();
        return Robolectric.buildActivity(CapacityActivity.class, nextStartedActivity(home)).setup().get().getWindow().getDecorView();
    }

    @Test
    public void showsTheAgentsCapacityAndWhatItsTasksInHandLeave() throws Exception {
        HomeActivity home = openHome();
        View capacity = openCapacity(home);
        waitFor(() -> text(capacity, R.id.tvTotalCapacityText).equals("10"));
        assertEquals("6", text(capacity, R.id.tvAvailableCapacityText)); // three accepted tasks and an arrived one

        complete(home, "5002");
        View again = openCapacity(home);
        waitFor(() -> text(again, R.id.tvAvailableCapacityText).equals("7"));
        assertEquals("10", text(again, R.id.tvTotalCapacityText));
    }
}
