package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static obvalin.activities.NewTaskActivityTest.openHome;
import static obvalin.activities.StripeActivityTest.text;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;
import obvalin.testing.BackendTestCase;

public class PayoutActivityTest extends BackendTestCase {

    /** Home's side menu opens the PayTm payouts with the agent's transfer mode; the methods tab shows the saved one. */
    static PayoutActivity fromSideMenu(boolean methods) {
        HomeActivity home = openHome();
        home.findViewById(R.id.tvMenuPaytm).performClick();
        PayoutActivity payout = Robolectric.buildActivity(PayoutActivity.class, nextStartedActivity(home)).setup().get();
        if (methods) {
            ((ViewPager) payout.findViewById(R.id.paytm_payout_view_pager)).setCurrentItem(1);
            waitFor(() -> payout.findViewById(R.id.vBankDetailsUnderLay).getVisibility() == View.VISIBLE);
        }
        return payout;
    }

    /** The agent's payout method as the stand-in now answers it, through the app's own client. */
    static CommonResponse paytmDetails(Activity activity) throws Exception {
        CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity)).build();
        return RestClient.getApiInterface(activity).getPaytmDetails(params.getMap()).execute().body();
    }

    private static String row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheWeeksPayoutsAPageAtATimeAndThePreviousWeekHasNone() {
        for (int job = 5101; job <= 5125; job++) backend.payout("asha", "paytm", job, 25);
        PayoutActivity payout = fromSideMenu(false);
        RecyclerView list = payout.findViewById(R.id.rv_frag_PaytmHistory);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("#5125", row(list, 0, R.id.tvJobId));
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        assertEquals("#4991", row(list, 25, R.id.tvJobId));
        assertEquals("Reason: Invalid IFSC", row(list, 25, R.id.tvReason));

        View none = payout.findViewById(R.id.tv_frag_Paytm_NoTaskMessage);
        payout.findViewById(R.id.tv_frag_PaytmNextWeek).performClick(); // it starts where this week ends: today's payouts are not listed again
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        payout.findViewById(R.id.tv_frag_PaytmPreWeek).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);

        // back a week at a time, until one ends in a month's last seven days (as one ending 26 Nov): it reads the month of its end
        LocalDate end = LocalDate.now();
        do {
            payout.findViewById(R.id.tv_frag_PaytmPreWeek).performClick();
            end = end.minusDays(6);
            waitFor(() -> none.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list.getVisibility());
        } while (end.plusDays(7).getMonth() == end.getMonth());
        assertEquals(end.minusDays(6).format(DateTimeFormatter.ofPattern("dd")) + "-" + end.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.getDefault())),
                text(payout, R.id.tv_frag_PaytmCurrentWeek));
    }

    @Test
    public void methodsShowTheSavedBankAccountAndChangingItSavesTheEdit() throws Exception {
        PayoutActivity payout = fromSideMenu(true);
        assertEquals("50100012345678", text(payout, R.id.tvBankInfo1));
        assertTrue(((CheckBox) payout.findViewById(R.id.rbBankDetails)).isChecked());
        payout.findViewById(R.id.btnBankChange).performClick();
        ShadowActivity.IntentForResult started = shadowOf(payout).getNextStartedActivityForResult();
        assertEquals(560, started.requestCode);

        PayTmDetailsActivity details = Robolectric.buildActivity(PayTmDetailsActivity.class, started.intent).setup().get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.vBankDetails).getVisibility());
        assertEquals("HDFC0000123", text(details, R.id.metBankDetailsIfsc));
        ((TextView) details.findViewById(R.id.metBankDetailsIfsc)).setText("ICIC0000456");
        details.findViewById(R.id.btnSavePaymentDetails).performClick();
        waitFor(details::isFinishing);
        shadowOf(payout).receiveResult(started.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());

        assertEquals("ICIC0000456", text(payout, R.id.tvBankInfo3));
        assertTrue(paytmDetails(payout).getData().contains("\"beneficiaryIFSC\":\"ICIC0000456\""));
    }

    @Test
    public void deletingTheMethodHidesItAndTheBackendForgetsIt() throws Exception {
        PayoutActivity payout = fromSideMenu(true);
        payout.findViewById(R.id.btnBankDelete).performClick();
        waitFor(() -> payout.findViewById(R.id.vBankDetailsUnderLay).getVisibility() == View.GONE);
        assertFalse(((CheckBox) payout.findViewById(R.id.rbBankDetails)).isChecked());
        assertEquals(201, paytmDetails(payout).getStatus());

        payout.onBackPressed();
        assertEquals(-1, shadowOf(payout).getResultIntent().getIntExtra("payout_mode", 0));
    }
}
