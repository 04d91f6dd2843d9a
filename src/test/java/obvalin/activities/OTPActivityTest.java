package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import obvalin.agent.sdk.R;
import obvalin.example.ExampleHostActivity;
import obvalin.model.FleetInfo;
import obvalin.testing.BackendTestCase;

public class OTPActivityTest extends BackendTestCase {

    private static final int[] DIGITS = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};

    // the OTP screen the SDK opens for an agent who has not verified the phone yet
    private OTPActivity otpScreen() {
        backend.setRegistrationStatus(2);
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        Intent opened = nextStartedActivity(host);
        assertEquals(OTPActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(OTPActivity.class, opened).setup().get();
    }

    // types the digits one box after the other; the fourth one submits
    private static void type(OTPActivity activity, String code) {
        for (int i = 0; i < code.length(); i++) ((EditText) activity.findViewById(DIGITS[i])).setText(code.substring(i, i + 1));
    }

    private static String snackbar(OTPActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void resendThenAWrongCodeIsRefusedAndTheRightOneMovesTheAgentOn() {
        OTPActivity activity = otpScreen();
        activity.findViewById(R.id.tvResendOTP).performClick();
        waitFor(() -> "OTP sent to +919876543210".equals(snackbar(activity)));

        type(activity, "9999");
        waitFor(() -> "Wrong OTP".equals(snackbar(activity)));
        Button verify = activity.findViewById(R.id.btnVerify);
        assertEquals(app.getString(R.string.verify), verify.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, "1234");
        Intent next = nextStartedActivity(activity); // the agent has a sign-up template to fill in
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.<FleetInfo>getParcelableExtra(FleetInfo.class.getName()).getRegistration_status());
    }

    @Test
    public void aMissingDigitIsRefusedWithoutAskingTheServer() {
        OTPActivity activity = otpScreen();
        type(activity, "12");
        activity.findViewById(R.id.btnVerify).performClick();

        assertEquals(app.getString(R.string.verification_code_field_required), snackbar(activity));
        assertEquals(app.getString(R.string.verify), ((Button) activity.findViewById(R.id.btnVerify)).getText().toString());
    }
}
