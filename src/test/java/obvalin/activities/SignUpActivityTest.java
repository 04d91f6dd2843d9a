package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.model.FleetInfo;
import obvalin.testing.BackendTestCase;

@Config(shadows = SignUpActivityTest.PlayServicesOnTheDevice.class)
public class SignUpActivityTest extends BackendTestCase {

    /** The phone's Google Play services, which sign-up checks for (absent on this machine). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesOnTheDevice {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    // the sign up screen as the sign in screen's link opens it (the host has handed the SDK its device token)
    private SignUpActivity signUpScreen() {
        Dependencies.setSignupEnable(app, true);
        Dependencies.saveDeviceToken(app, "device-token");
        Intent launch = new Intent(app, LauncherActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        launcher.findViewById(R.id.tvSignUp).performClick();
        return Robolectric.buildActivity(SignUpActivity.class, nextStartedActivity(launcher)).setup().get();
    }

    private static EditText field(SignUpActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void fill(SignUpActivity activity, String user, String email, String phone, String password, String confirm) {
        field(activity, R.id.metFirstName).setText("Ravi");
        field(activity, R.id.metLastName).setText("Kumar");
        field(activity, R.id.metUserName).setText(user);
        field(activity, R.id.metEmail).setText(email);
        field(activity, R.id.metPhone).setText(phone);
        field(activity, R.id.metPassword).setText(password);
        field(activity, R.id.metConfirmPassword).setText(confirm);
    }

    // fills the form with one value changed, submits, and returns the error shown on the given field
    private static String refusal(SignUpActivity activity, int id, String user, String email, String phone, String password, String confirm) {
        fill(activity, user, email, phone, password, confirm);
        activity.findViewById(R.id.btnSignUp).performClick();
        CharSequence error = field(activity, id).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void signingUpWithAPickedCountryMovesTheNewAgentToOtp() {
        SignUpActivity activity = signUpScreen();
        activity.findViewById(R.id.rlCountryCode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int india = 0;
        while (!countries.getAdapter().getItem(india).toString().equals("India (+91)")) india++;
        countries.performItemClick(null, india, 0);
        assertEquals("+91", ((TextView) activity.findViewById(R.id.tvCountryCode)).getText().toString());

        fill(activity, "ravi.k", "ravi@example.com", "9876500000", "secret1", "secret1");
        activity.findViewById(R.id.btnSignUp).performClick();

        Intent otp = nextStartedActivity(activity);
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        FleetInfo agent = otp.getParcelableExtra(FleetInfo.class.getName());
        assertEquals("Ravi Kumar", agent.getName());
        assertEquals("+919876500000", agent.getPhone());
        assertEquals(2, agent.getRegistration_status());
        assertEquals(agent.getAccess_token(), Dependencies.getAccessToken(app));
    }

    @Test
    public void emptyMalformedAndTakenDetailsAreRefused() {
        SignUpActivity activity = signUpScreen();
        String ok = "ravi@example.com";

        assertEquals(app.getString(R.string.required), refusal(activity, R.id.metPhone, "ravi", ok, "", "secret1", "secret1"));
        assertEquals(app.getString(R.string.username_vaildation), refusal(activity, R.id.metUserName, "ravi k", ok, "9876500000", "secret1", "secret1"));
        assertEquals(app.getString(R.string.please_enter_valid_email_text), refusal(activity, R.id.metEmail, "ravi", "ravi@", "9876500000", "secret1", "secret1"));
        assertEquals(app.getString(R.string.invalid_phone_number), refusal(activity, R.id.metPhone, "ravi", ok, "98-76", "secret1", "secret1"));
        assertEquals(app.getString(R.string.password_too_short), refusal(activity, R.id.metPassword, "ravi", ok, "9876500000", "secr1", "secr1"));
        assertEquals(app.getString(R.string.password_not_match), refusal(activity, R.id.metConfirmPassword, "ravi", ok, "9876500000", "secret1", "secret2"));

        fill(activity, "asha", ok, "9876500000", "secret1", "secret1"); // the server refuses a user name in use
        activity.findViewById(R.id.btnSignUp).performClick();
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("This user name is taken",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        Button button = activity.findViewById(R.id.btnSignUp);
        assertEquals(app.getString(R.string.sign_up), button.getText().toString());
        assertTrue(button.isClickable());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
