package obvalin.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.UniversalPojo;
import obvalin.testing.BackendTestCase;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ProfileActivityTest extends BackendTestCase {

    /** Home, reached from the host's start, with its side menu entry clicked: the intent it starts. */
    static Intent fromSideMenu(int entry) {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
        return fromSideMenu(Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup().get(), entry);
    }

    private static Intent fromSideMenu(HomeActivity home, int entry) {
        home.findViewById(R.id.ivMenu).performClick();
        home.findViewById(entry).performClick();
        return nextStartedActivity(home);
    }

    private ProfileActivity openProfile() {
        Intent intent = fromSideMenu(R.id.tvMenuProfile);
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** The agent's info as the stand-in now has it (what the next login would get). */
    static JsonObject agentOnBackend(backend.AgentBackend backend, android.content.Context app) throws Exception {
        return loginWith(backend, Dependencies.getAccessToken(app)).getAsJsonObject("data")
                .getAsJsonArray("fleet_info").get(0).getAsJsonObject();
    }

    /** The stand-in's reply to a login with the access token. */
    static JsonObject loginWith(backend.AgentBackend backend, String accessToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "fleet_access_token_login").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("access_token=" + URLEncoder.encode(accessToken, "UTF-8")).getBytes(UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }

    private static void edit(ProfileActivity profile, int field, String text) {
        ((EditText) profile.findViewById(field)).setText(text);
    }

    private static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }

    @Test
    public void editsAndSavesTheDetails() throws Exception {
        ProfileActivity profile = openProfile();
        assertEquals("Asha Rao", text(profile, R.id.metName));
        assertEquals("asha@example.com", text(profile, R.id.metEmail));

        profile.findViewById(R.id.llEdit).performClick();
        edit(profile, R.id.metName, "Asha Kumari Rao");
        edit(profile, R.id.metPhone, "+91 98765 00000");
        ((Spinner) profile.findViewById(R.id.spnTeams)).setSelection(1); // the teams get_team_tags_on_signup lists
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("South Hub", text(profile, R.id.metTeam));
        profile.findViewById(R.id.btnDoneEditing).performClick();
        waitFor(() -> !profile.findViewById(R.id.btnDoneEditing).isShown());

        JsonObject saved = agentOnBackend(backend, app);
        assertEquals("Asha Kumari Rao", saved.get("name").getAsString());
        assertEquals("919876500000", saved.get("phone").getAsString());
        assertEquals("South Hub", saved.getAsJsonArray("teams").get(0).getAsJsonObject().get("team_name").getAsString());
        profile.findViewById(R.id.llBack).performClick();
        FleetInfo returned = shadowOf(profile).getResultIntent().getParcelableExtra(FleetInfo.class.getName());
        assertEquals("Asha Kumari Rao", returned.getName());
    }

    @Test
    public void refusesAnEmptyNameAMalformedPhoneAndAWrongPassword() throws Exception {
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.llEdit).performClick();
        edit(profile, R.id.metPhone, "12");
        profile.findViewById(R.id.btnDoneEditing).performClick();
        assertNotNull(((EditText) profile.findViewById(R.id.metPhone)).getError());

        edit(profile, R.id.metPhone, "+919876543210");
        edit(profile, R.id.metName, "");
        profile.findViewById(R.id.btnDoneEditing).performClick();
        assertNotNull(((EditText) profile.findViewById(R.id.metName)).getError());

        edit(profile, R.id.metName, "Asha Rao");
        edit(profile, R.id.metPassword, "not-my-password");
        edit(profile, R.id.metNewPassword, "secret99");
        edit(profile, R.id.metRetypePassword, "secret99");
        profile.findViewById(R.id.btnDoneEditing).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null); // the reply's dialog, not the progress one
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tvMessage).contains("The current password is wrong"));
        assertEquals("Asha Rao", agentOnBackend(backend, app).get("name").getAsString());
    }

    @Test
    public void changesThePhotoFromTheGallery() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "obvalin.agent.sdk.com.squareup.picasso"); // as the manifest declares it
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.profileRl).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // gallery
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> profile.findViewById(R.id.loading_spinner).getVisibility() == android.view.View.GONE);

        String image = agentOnBackend(backend, app).get("fleet_image").getAsString();
        assertTrue(image, image.startsWith(backend.url() + "uploads/IMG_") && image.endsWith(".jpg"));
        File sent = new File(app.getExternalFilesDir(Constants.FileType.IMAGE_FILE.directory), image.substring(image.lastIndexOf('/') + 1));
        try (InputStream in = new URL(image).openStream()) {
            assertArrayEquals(Files.readAllBytes(sent.toPath()), in.readAllBytes()); // the photo is there when the profile loads again
        }
        profile.findViewById(R.id.llBack).performClick();
        FleetInfo returned = shadowOf(profile).getResultIntent().getParcelableExtra(FleetInfo.class.getName());
        assertEquals(image, returned.getFleet_image());
    }

    @Test
    public void showsTheSignupDataInVerificationsViewMode() {
        Dependencies.setSignupEnable(app, true); // as the launcher's server dialog sets it
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.rlSignupdetails).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(profile).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(VerificationActivity.class.getName())); // past Home's own starts
        ShadowActivity.IntentForResult started = next[0];
        assertEquals(530, started.requestCode);
        assertTrue(started.intent.getBooleanExtra(ProfileActivity.class.getName(), false));
        assertFalse(started.intent.getBooleanExtra("is_editable", true));
        assertEquals("KA01AB1234", started.intent.<CustomField>getParcelableArrayListExtra(UniversalPojo.class.getName()).get(0).getFleet_data());
    }

    @Test
    public void logsOut() throws Exception {
        HomeActivity home = NewTaskActivityTest.openHome();
        Intent fromHome = fromSideMenu(home, R.id.tvMenuProfile);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, fromHome).setup().get();
        String token = Dependencies.getAccessToken(app);
        profile.findViewById(R.id.tvLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(profile::isFinishing);
        shadowOf(home).receiveResult(fromHome, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertTrue(home.isFinishing()); // Home, left without a session, closes too

        assertNull(Dependencies.getLoginData(app));
        assertEquals("", Dependencies.getAccessToken(app));
        assertEquals(101, loginWith(backend, token).get("status").getAsInt()); // the session is gone on the stand-in too
    }

    private static String text(Dialog dialog, int view) {
        return ((TextView) dialog.findViewById(view)).getText().toString();
    }
}
