package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static obvalin.activities.StripeActivityTest.text;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import obvalin.agent.sdk.R;
import obvalin.testing.BackendTestCase;

public class PayTmDetailsActivityTest extends BackendTestCase {

    private static String save(PayTmDetailsActivity details) {
        details.findViewById(R.id.btnSavePaymentDetails).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = details.findViewById(com.google.android.material.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void aPaytmWalletNeedsAValidEmailOrANameAndPhoneAndReplacesTheBankAccount() throws Exception {
        PayoutActivity payout = PayoutActivityTest.fromSideMenu(true);
        payout.findViewById(R.id.rbPaytm).performClick(); // another method than the saved one
        PayTmDetailsActivity details = Robolectric.buildActivity(PayTmDetailsActivity.class,
                shadowOf(payout).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(View.VISIBLE, details.findViewById(R.id.vPaytmDetails).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.vBankDetails).getVisibility());

        assertEquals("Please enter the required fields", save(details));
        ((TextView) details.findViewById(R.id.metPaytmFirstName)).setText("Asha Rao");
        assertEquals("Please enter the required fields", save(details));
        ((TextView) details.findViewById(R.id.metPaytmEmail)).setText("asha@");
        assertEquals("Invalid email", save(details));
        assertFalse(details.isFinishing());

        ((TextView) details.findViewById(R.id.metPaytmEmail)).setText("asha@example.com");
        save(details);
        waitFor(details::isFinishing);
        String saved = PayoutActivityTest.paytmDetails(payout).getData();
        assertEquals("{\"transferMode\":3,\"beneficiaryEmail\":\"asha@example.com\"}", saved);
    }
}
