package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static obvalin.activities.NewTaskActivityTest.openHome;
import static obvalin.activities.NewTaskActivityTest.push;
import static obvalin.activities.NewTaskActivityTest.taskOnBackend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import obvalin.agent.sdk.R;
import obvalin.testing.BackendTestCase;

public class FreeLancerTaskActivityTest extends BackendTestCase {

    private FreeLancerTaskActivity openFromSideMenu() {
        HomeActivity home = openHome();
        home.findViewById(R.id.tvMenuFreelancer).performClick();
        return Robolectric.buildActivity(FreeLancerTaskActivity.class, nextStartedActivity(home)).setup().get();
    }

    /** Push flag 25: a delivery offered to freelancers. */
    private static void offer(int jobId, int acceptButton) {
        push("{\"flag\":\"25\",\"from_obvalin\":1,\"job_id\":" + jobId + ",\"accept_button\":\"" + acceptButton
                + "\",\"message\":\"New task available\",\"jobs\":[{\"job_id\":" + jobId + ",\"job_type\":\"1\",\"job_status\":\"0\""
                + ",\"customer_username\":\"Meera Iyer\",\"job_address\":\"88 Indiranagar, Bengaluru\",\"job_latitude\":\"12.9784\",\"job_longitude\":\"77.6408\""
                + ",\"job_delivery_datetime\":\"" + LocalDate.now() + " 13:00:00\"}]}");
    }

    private static int offersShown(FreeLancerTaskActivity list) {
        return ((RecyclerView) list.findViewById(R.id.rvTasks)).getAdapter().getItemCount();
    }

    @Test
    public void offersComeAndGoByPushAndAcceptingOneTakesTheTask() throws Exception {
        FreeLancerTaskActivity list = openFromSideMenu();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoTaskMessage).getVisibility());

        offer(5003, 1);
        offer(9001, 1);
        waitFor(() -> offersShown(list) == 2);
        push("{\"flag\":\"26\",\"from_obvalin\":1,\"job_ids\":[9001]}");
        waitFor(() -> offersShown(list) == 1);

        RecyclerView rvTasks = list.findViewById(R.id.rvTasks);
        waitFor(() -> rvTasks.findViewById(R.id.llAcceptDelivery) != null);
        rvTasks.findViewById(R.id.llAcceptDelivery).performClick();
        waitFor(() -> offersShown(list) == 0);
        assertEquals("7", taskOnBackend(backend, app, 5003).get("job_status").getAsString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoTaskMessage).getVisibility());
    }

    @Test
    public void declineIsOfferedOnlyWithAcceptButtonOneAndARefusedDeclineKeepsTheOffer() throws Exception {
        FreeLancerTaskActivity list = openFromSideMenu();
        RecyclerView rvTasks = list.findViewById(R.id.rvTasks);
        offer(5003, 0);
        waitFor(() -> rvTasks.findViewById(R.id.llDeclineDelivery) != null);
        assertEquals(View.GONE, rvTasks.findViewById(R.id.llDeclineDelivery).getVisibility());

        offer(9001, 1); // a task the backend does not have (any more)
        waitFor(() -> offersShown(list) == 2 && rvTasks.getChildCount() == 2);
        View gone = rvTasks.getChildAt(0);
        assertEquals(View.VISIBLE, gone.findViewById(R.id.llDeclineDelivery).getVisibility());
        gone.findViewById(R.id.llDeclineDelivery).performClick();
        waitFor(() -> list.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("This task is no longer available",
                ((TextView) list.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(2, offersShown(list));

        offer(5003, 1); // offered again, now declinable: replaces the first offer
        waitFor(() -> offersShown(list) == 2);
        rvTasks.getChildAt(0).findViewById(R.id.llDeclineDelivery).performClick();
        waitFor(() -> offersShown(list) == 1);
        assertEquals("8", taskOnBackend(backend, app, 5003).get("job_status").getAsString());
    }

    @Test
    public void aPickupAndDeliveryOfferShowsThePickupsDetails() {
        FreeLancerTaskActivity list = openFromSideMenu();
        push("{\"flag\":\"25\",\"from_obvalin\":1,\"job_id\":5003,\"accept_button\":\"1\",\"message\":\"New task available\",\"jobs\":["
                + "{\"job_id\":5002,\"job_type\":\"0\",\"job_status\":\"0\",\"m\":\"Items|2\",\"job_address\":\"1 MG Road, Bengaluru\"},"
                + "{\"job_id\":5003,\"job_type\":\"1\",\"job_status\":\"0\",\"job_address\":\"88 Indiranagar, Bengaluru\"}]}");
        RecyclerView rvTasks = list.findViewById(R.id.rvTasks);
        waitFor(() -> rvTasks.findViewById(R.id.llKeyValuePickupPickAndDel) != null);
        assertEquals(1, ((ViewGroup) rvTasks.findViewById(R.id.llKeyValuePickupPickAndDel)).getChildCount());
    }
}
