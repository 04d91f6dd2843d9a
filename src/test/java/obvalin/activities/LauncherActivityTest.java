package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.AgentBackend;
import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.fragment.launcher.ForgotPasswordFragment;
import obvalin.fragment.launcher.LoginFragment;
import obvalin.fragment.launcher.SplashFragment;
import obvalin.testing.BackendTestCase;

public class LauncherActivityTest extends BackendTestCase {

    private LauncherActivity launcher() {
        Intent intent = new Intent(app, LauncherActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    // the launcher after its splash: the sign in screen
    private LauncherActivity signInScreen() {
        LauncherActivity activity = launcher();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static Fragment screen(LauncherActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.flLauncherContainer);
    }

    private static void signIn(LauncherActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(user);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
    }

    private static String snackbar(LauncherActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }

    private static String text(LauncherActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void afterTheSplashSigningInWithTheUserNameAndPasswordRoutesTheAgentHome() {
        LauncherActivity activity = launcher();
        assertTrue(screen(activity) instanceof SplashFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen(activity) instanceof LoginFragment);

        signIn(activity, "asha", "asha123");

        assertEquals(HomeActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        assertEquals("101", Dependencies.getFleetId(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSignedInAgentReopeningTheLauncherSkipsSignIn() {
        LauncherActivity first = signInScreen();
        signIn(first, "asha", "asha123");
        nextStartedActivity(first);

        LauncherActivity again = signInScreen(); // e.g. from a push notification: the access token login
        assertEquals(HomeActivity.class.getName(), nextStartedActivity(again).getComponent().getClassName());
        assertTrue(screen(again) instanceof SplashFragment);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        LauncherActivity activity = signInScreen();

        signIn(activity, "", "asha123");
        assertEquals(app.getString(R.string.please_enter_username_text), snackbar(activity));
        signIn(activity, "asha", "");
        assertEquals(app.getString(R.string.please_enter_password_text), snackbar(activity));

        signIn(activity, "asha@example.com", "wrong");
        waitFor(() -> "Wrong password".equals(snackbar(activity)));
        assertEquals(app.getString(R.string.sign_in), text(activity, R.id.btnSignIn));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordSendsTheEmailAndReturnsToSignIn() {
        LauncherActivity activity = signInScreen();
        ((EditText) activity.findViewById(R.id.etEmail)).setText("asha@example.com");
        activity.findViewById(R.id.tvForgotPassword).performClick();
        assertTrue(screen(activity) instanceof ForgotPasswordFragment);
        assertEquals("asha@example.com", text(activity, R.id.etEmail));

        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("A link to reset the password has been sent to asha@example.com",
                ((TextView) sent.findViewById(R.id.tvMessage)).getText().toString());
        sent.findViewById(R.id.btnConfirm).performClick();
        assertTrue(screen(activity) instanceof LoginFragment);
    }

    @Test
    public void forgotPasswordRefusesABadOrUnknownEmail() {
        LauncherActivity activity = signInScreen();
        activity.findViewById(R.id.tvForgotPassword).performClick();
        screen(activity);
        EditText email = activity.findViewById(R.id.etEmail);

        email.setText("asha");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.please_enter_valid_email_text), email.getError().toString());

        email.setText("nobody@example.com");
        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "No agent with this email".equals(snackbar(activity)));
        assertEquals(app.getString(R.string.submit), text(activity, R.id.btnSubmit));
        assertTrue(screen(activity) instanceof ForgotPasswordFragment);

        activity.onBackPressed();
        assertTrue(screen(activity) instanceof LoginFragment);
    }

    @Test
    public void theSignUpLinkOpensSignUp() {
        Dependencies.setSignupEnable(app, true);
        LauncherActivity activity = signInScreen();
        View signUp = activity.findViewById(R.id.tvSignUp);
        assertEquals(View.VISIBLE, signUp.getVisibility());

        signUp.performClick();
        assertEquals(SignUpActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void theManualServerSwitchChangesWhereTheAppSignsIn() {
        AgentBackend other = new AgentBackend().start();
        try {
            other.setRegistrationStatus(2); // the other server's agent still has to verify the OTP
            LauncherActivity activity = signInScreen();
            activity.findViewById(R.id.tvServerName).performClick(); // shown in non-release builds
            AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
            modes.getListView().performItemClick(null, modes.getListView().getCount() - 1, 0); // MANUAL
            shadowOf(Looper.getMainLooper()).idle();

            Dialog manual = ShadowDialog.getLatestDialog();
            String[] hostPort = other.url().split("://")[1].replace("/", "").split(":");
            ((EditText) manual.findViewById(R.id.etScheme)).setText("http");
            ((EditText) manual.findViewById(R.id.etHost)).setText(hostPort[0]);
            ((EditText) manual.findViewById(R.id.etPort)).setText(hostPort[1]);
            ((Button) manual.findViewById(R.id.btnDone)).performClick();

            signIn(activity, "asha", "asha123");
            assertEquals(OTPActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
        } finally {
            other.stop();
        }
    }
}
