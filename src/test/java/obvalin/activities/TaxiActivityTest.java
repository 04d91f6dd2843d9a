package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.model.Task;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;
import obvalin.testing.BackendTestCase;

public class TaxiActivityTest extends BackendTestCase {

    /** The example host logs the agent in; returns the screen the SDK opens. */
    private Intent loginAs(String userName) {
        Intent intent = new Intent(app, ExampleHostActivity.class).putExtra(ExampleHostActivity.EXTRA_USER_NAME, userName);
        return nextStartedActivity(Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tapAndWaitFor(Activity activity, int id, String nextPositive) {
        activity.findViewById(id).performClick();
        waitFor(() -> text(activity, R.id.btnPositive).equals(nextPositive));
    }

    /** The task as the backend now has it, read through the app's own client. */
    private Task taskOnServer(String jobId) throws Exception {
        CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(app)).add("job_id", jobId).build();
        CommonResponse response = RestClient.getApiInterface(app).viewTaskViaId(params.getMap()).execute().body();
        return response.toResponseModel(Task[].class)[0];
    }

    @Test
    public void theRideInProgressAtLoginIsCancelledWithAReason() throws Exception {
        TaxiActivity taxi = open(TaxiActivity.class, loginAs("vikram"));
        assertEquals("Neha Kapoor", text(taxi, R.id.tvCustomerName));
        assertEquals("Start ride", text(taxi, R.id.btnPositive));
        assertEquals("Cancel Ride", text(taxi, R.id.btnNegative));

        taxi.findViewById(R.id.btnNegative).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView list = reasons.findViewById(R.id.dialog_radio_buttons_rv_list);
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        list.getChildAt(0).performClick();
        reasons.findViewById(R.id.dialog_radio_buttons_btn_ok).performClick();

        open(HomeActivity.class, nextStartedActivity(taxi));
        Task ride = taskOnServer("6001");
        assertEquals(Constants.TaskStatus.CANCELED, ride.getTaskStatus());
        assertTrue(ride.getTask_history().get(ride.getTask_history().size() - 1).getDescription().endsWith("Customer not available"));
    }

    @Test
    public void completingTheRideShowsTheInvoiceThenTheEarningsAndRatingThenHome() throws Exception {
        TaxiActivity taxi = open(TaxiActivity.class, loginAs("vikram"));
        tapAndWaitFor(taxi, R.id.btnPositive, "End Ride");
        taxi.findViewById(R.id.btnPositive).performClick();

        Intent invoiceIntent = nextStartedActivity(taxi);
        InvoiceWebView invoice = open(InvoiceWebView.class, invoiceIntent);
        WebView page = invoice.findViewById(R.id.webViewInvoice);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Fare: 540.00"));
        invoice.findViewById(R.id.llBack).performClick();
        assertTrue(invoice.isFinishing());
        shadowOf(taxi).receiveResult(invoiceIntent, shadowOf(invoice).getResultCode(), shadowOf(invoice).getResultIntent());

        TaskEarningDetailsActivity earnings = open(TaskEarningDetailsActivity.class, nextStartedActivity(taxi));
        waitFor(() -> text(earnings, R.id.tvTotalDistance).equals("32.4 KM"));
        earnings.findViewById(R.id.btnContinue).performClick(); // not rated yet: refused
        waitFor(() -> earnings.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Please rate to continue", text(earnings, com.google.android.material.R.id.snackbar_text));
        RatingBar rating = earnings.findViewById(R.id.rbUserRating);
        rating.setRating(4f);
        earnings.findViewById(R.id.btnContinue).performClick();

        open(HomeActivity.class, nextStartedActivity(earnings));
        Task ride = taskOnServer("6001");
        assertEquals(Constants.TaskStatus.SUCCESSFUL, ride.getTaskStatus());
        assertEquals(4f, ride.getCustomer_rating(), 0f);
    }

    @Test
    public void startingARideAssignedByPushOpensTheRideScreen() throws Exception {
        HomeActivity home = open(HomeActivity.class, loginAs("asha"));
        backend.assignTask("6002", "asha");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        NewTaskActivityTest.push("{\"flag\":\"1\",\"from_obvalin\":1,\"timer\":\"60\",\"job_id\":6002,\"accept_button\":\"2\",\"vertical\":\"1\","
                + "\"message\":\"New ride\",\"cust_name\":\"Arjun Menon\",\"job_type\":\"1\",\"d\":\"" + utc.format(new Date()) + "\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();

        TaxiActivity taxi = open(TaxiActivity.class, nextStartedActivity(home));
        assertTrue(home.isFinishing());
        assertEquals("Arjun Menon", text(taxi, R.id.tvCustomerName));
        assertEquals("End Ride", text(taxi, R.id.btnPositive));
        assertEquals(Constants.TaskStatus.STARTED, taskOnServer("6002").getTaskStatus());
    }

    @Test
    public void aRideTakenOffTheAgentLeavesTheRideScreenForHome() {
        TaxiActivity taxi = open(TaxiActivity.class, loginAs("vikram"));
        backend.assignTask("6001", "asha");
        taxi.findViewById(R.id.btnPositive).performClick();

        assertEquals(HomeActivity.class.getName(), nextStartedActivity(taxi).getComponent().getClassName());
        assertTrue(taxi.isFinishing());
    }
}
