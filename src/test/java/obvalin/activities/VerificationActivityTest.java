package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.model.CustomField;
import obvalin.sdk.ObvalinNotificationConfig;
import obvalin.testing.BackendTestCase;

public class VerificationActivityTest extends BackendTestCase {

    // the screen the SDK opens for an agent with the given registration status
    private VerificationActivity verificationScreen(int status) {
        backend.setRegistrationStatus(status);
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        return Robolectric.buildActivity(VerificationActivity.class, nextStartedActivity(host)).setup().get();
    }

    // the template's fields, after "continue" on the list of what it asks for
    private static LinearLayout startVerification(VerificationActivity activity) {
        activity.findViewById(R.id.btnStartVerification).performClick();
        waitFor(() -> activity.findViewById(R.id.btnUploadDocuments).isShown());
        return activity.findViewById(R.id.llCustomFields);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) spinner.setSelection(i);
        }
        idle();
    }

    @Test
    public void fillingTheTemplateAndPickingATeamSubmitsItAndTheAgentWaits() {
        VerificationActivity activity = verificationScreen(3);
        RecyclerView asked = activity.findViewById(R.id.rvVerificationList);
        assertEquals(7, asked.getAdapter().getItemCount());
        LinearLayout fields = startVerification(activity);

        ((EditText) fields.getChildAt(0).findViewById(R.id.etCustomFieldValue)).setText("KA05MX2211");
        fields.getChildAt(1).findViewById(R.id.etCustomFieldValue).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SignupTemplateTextView")).getDialog();
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        select(fields.getChildAt(2).findViewById(R.id.spnCustomFieldValues), "Car");
        fields.getChildAt(3).findViewById(R.id.rlParent).performClick();
        RecyclerView papers = fields.getChildAt(4).findViewById(R.id.rvCheckList);
        papers.getChildAt(1).findViewById(R.id.cbCheckListItem).performClick();
        View team = activity.findViewById(R.id.layoutTeams);
        assertEquals(activity.getString(R.string.select_your_team), text(team, R.id.tvLabel));
        select(team.findViewById(R.id.spnCustomFieldValues), "South Hub");

        assertEquals("1990/05/17", text(fields.getChildAt(1), R.id.etCustomFieldValue));
        activity.findViewById(R.id.btnUploadDocuments).performClick();
        waitFor(() -> activity.findViewById(R.id.btnRefresh).isShown());
        assertEquals("We are checking your details; this usually takes a day.", text(activity.getWindow().getDecorView(), R.id.tvMessage));

        activity.findViewById(R.id.btnRefresh).performClick(); // what the server keeps
        waitFor(() -> Dependencies.getLoginData(app).getFleetInfo().get(0).getRegistration_status() == 4
                && !activity.findViewById(R.id.progressBar).isShown());
        ArrayList<CustomField> kept = Dependencies.getLoginData(app).getFleetInfo().get(0).getSignup_template_data();
        assertEquals("KA05MX2211", kept.get(0).getFleet_data());
        assertEquals("1990/05/17", kept.get(1).getFleet_data());
        assertEquals("Car", kept.get(2).getFleet_data());
        assertEquals("true", kept.get(3).getFleet_data());
        assertTrue(kept.get(4).getFleet_data().contains("\"value\":\"Insurance\",\"check\":\"true\""));
        assertEquals("South Hub", Dependencies.getLoginData(app).getFleetInfo().get(0).getSelectedTeam(activity));
    }

    @Test
    public void submittingWithoutTheMandatoryFieldsListsThem() {
        VerificationActivity activity = verificationScreen(3);
        startVerification(activity);
        activity.findViewById(R.id.btnUploadDocuments).performClick();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.fields_mandatory_text) + "\n\n* " + activity.getString(R.string.custom_fields_text)
                        + "\n    - Vehicle number\n    - Date of birth\n    - Vehicle type\n    - Papers at hand\n    - Your photo\n    - Licence scan",
                text(dialog.getWindow().getDecorView(), R.id.tvMessage));
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertTrue(activity.findViewById(R.id.btnUploadDocuments).isShown());
    }

    @Test
    public void anApprovalSeenOnRefreshTakesTheAgentHomeAfterAcknowledging() {
        VerificationActivity activity = verificationScreen(4);
        assertTrue(activity.findViewById(R.id.tvAccountReview).isShown());
        backend.setRegistrationStatus(7); // the company approves

        activity.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> activity.findViewById(R.id.btnContinue).isShown());
        activity.findViewById(R.id.btnContinue).performClick();

        Intent home = nextStartedActivity(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, Dependencies.getLoginData(app).getFleetInfo().get(0).getRegistration_status());
    }

    @Test
    public void anApprovalPushShowsTheSuccessOnTheWaitingScreen() {
        VerificationActivity activity = verificationScreen(4);
        backend.setRegistrationStatus(7);
        RemoteMessage push = new RemoteMessage.Builder("sdk@fcm")
                .addData("message", "{\"flag\":\"15\",\"from_obvalin\":1,\"registration_status\":7,\"message\":\"Approved\"}").build();
        ObvalinNotificationConfig.getInstance().handleObvalinPushNotification(app, push);
        idle();

        assertTrue(activity.findViewById(R.id.btnContinue).isShown());
        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals(HomeActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }
}
