package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static obvalin.activities.StripeActivityTest.text;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import obvalin.agent.sdk.R;
import obvalin.testing.BackendTestCase;

public class StripeHistoryActivityTest extends BackendTestCase {

    private static String row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void theFormsHistoryButtonListsTheTransfersNewestFirstAndScrollingLoadsMore() {
        for (int job = 5101; job <= 5125; job++) backend.payout("asha", "stripe", job, 10);
        StripeActivity stripe = StripeActivityTest.fromSideMenu();
        assertEquals("History", text(stripe, R.id.tvSkip)); // button_type 1
        stripe.findViewById(R.id.tvSkip).performClick();
        ShadowActivity.IntentForResult started = shadowOf(stripe).getNextStartedActivityForResult();
        assertEquals(548, started.requestCode);

        StripeHistoryActivity history = Robolectric.buildActivity(StripeHistoryActivity.class, started.intent).setup().get();
        RecyclerView list = history.findViewById(R.id.rvTransactionList);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("#5125", row(list, 0, R.id.tvJobId));
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        assertEquals("#4991", row(list, 25, R.id.tvJobId)); // the seed's failed transfer, with Stripe's reason
        assertEquals("Reason: Insufficient funds in the platform balance", row(list, 25, R.id.tvReason));
        assertEquals("Amount : 80.00 INR", row(list, 25, R.id.tvAmount));
    }
}
