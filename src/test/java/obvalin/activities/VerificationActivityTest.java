package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.model.CustomField;
import obvalin.sdk.ObvalinNotificationConfig;
import obvalin.testing.BackendTestCase;

public class VerificationActivityTest extends BackendTestCase {

    /** The provider the manifest declares for Picasso (Robolectric installs no providers by itself). */
    @Before
    public void installPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class, "obvalin.agent.sdk.com.squareup.picasso");
    }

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

    // a photo in the phone's gallery
    private Uri imageOnTheDevice() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    private File fileOnTheDevice(String name, byte[] content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    // taps "add" on an image or document field, picks a source in the chooser (if there is one) and hands back the file
    private static void pick(VerificationActivity activity, View field, Uri picked, int chooserItem) {
        field.findViewById(R.id.rlAddImages).performClick();
        idle();
        if (chooserItem >= 0) {
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, chooserItem, 0);
            idle();
        }
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    // the field holds the URL of its file on the S3 stand-in
    private boolean uploaded(VerificationActivity activity, int field, String folder) {
        return activity.getSignupTemplate().get(field).getFleet_data().startsWith("[\"" + backend.url() + "obvalin/" + folder);
    }

    @Test
    public void fillingTheTemplateAndPickingATeamSubmitsItAndTheAgentWaits() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
        pick(activity, fields.getChildAt(5), imageOnTheDevice(), 1); // from the gallery
        pick(activity, fields.getChildAt(6), Uri.fromFile(fileOnTheDevice("licence.pdf", "%PDF-1.4 licence".getBytes())), -1);
        waitFor(() -> uploaded(activity, 5, "task_images/") && uploaded(activity, 6, "task_docs/"));
        View team = activity.findViewById(R.id.layoutTeams);
        assertEquals(activity.getString(R.string.select_your_team), text(team, R.id.tvLabel));
        select(team.findViewById(R.id.spnCustomFieldValues), "South Hub");

        assertEquals("1990/05/17", text(fields.getChildAt(1), R.id.etCustomFieldValue));
        activity.findViewById(R.id.btnUploadDocuments).performClick();
        waitFor(() -> activity.findViewById(R.id.tvAccountReview).isShown()); // waiting: a spinner, then "refresh"
        assertTrue(activity.findViewById(R.id.progressBar).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.findViewById(R.id.btnRefresh).isShown());
        assertEquals("We are checking your details; this usually takes a day.", text(activity.getWindow().getDecorView(), R.id.tvMessage));

        activity.findViewById(R.id.btnRefresh).performClick(); // what the server keeps
        waitFor(() -> Dependencies.getLoginData(app).getFleetInfo().get(0).getRegistration_status() == 4);
        ArrayList<CustomField> kept = Dependencies.getLoginData(app).getFleetInfo().get(0).getSignup_template_data();
        assertEquals("KA05MX2211", kept.get(0).getFleet_data());
        assertEquals("1990/05/17", kept.get(1).getFleet_data());
        assertEquals("Car", kept.get(2).getFleet_data());
        assertEquals("true", kept.get(3).getFleet_data());
        assertTrue(kept.get(4).getFleet_data().contains("\"value\":\"Insurance\",\"check\":\"true\""));
        assertEquals(activity.getSignupTemplate().get(5).getFleet_data(), kept.get(5).getFleet_data());
        assertEquals(activity.getSignupTemplate().get(6).getFleet_data(), kept.get(6).getFleet_data());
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
                        + "\n    - Date of birth\n    - Vehicle type\n    - Papers at hand\n    - Your photo\n    - Licence scan",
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
