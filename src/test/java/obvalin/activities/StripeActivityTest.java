package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static obvalin.activities.NewTaskActivityTest.openHome;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import obvalin.agent.sdk.R;
import obvalin.appdata.Dependencies;
import obvalin.example.ExampleHostActivity;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;
import obvalin.testing.BackendTestCase;

public class StripeActivityTest extends BackendTestCase {

    /** Lena's bank details are required: her login leads to the Stripe form (button_type 0). */
    static StripeActivity fromLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class).putExtra(ExampleHostActivity.EXTRA_USER_NAME, "lena");
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
        Intent started = nextStartedActivity(host);
        assertEquals(StripeActivity.class.getName(), started.getComponent().getClassName());
        StripeActivity stripe = Robolectric.buildActivity(StripeActivity.class, started).setup().get();
        waitFor(() -> text(stripe, R.id.tvCurrencyValue).equals("USD"));
        return stripe;
    }

    /** Asha has an account: Home's side menu opens it (is_from_side_menu, button_type 1) and its details load. */
    static StripeActivity fromSideMenu() {
        HomeActivity home = openHome();
        home.findViewById(R.id.tvMenuStripe).performClick();
        StripeActivity stripe = Robolectric.buildActivity(StripeActivity.class, nextStartedActivity(home)).setup().get();
        waitFor(() -> text(stripe, R.id.tvCurrencyValue).equals("INR") && required(stripe).getChildCount() == 2);
        return stripe;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ViewGroup required(StripeActivity stripe) {
        return stripe.findViewById(R.id.llRequiredFields);
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String snackbar(Activity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return message == null ? null : message.getText().toString();
    }

    /** Clicks the button of the dialog that shows the message. */
    static void confirm(String message) {
        Dialog[] shown = new Dialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.tvMessage);
                if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) shown[0] = dialog;
            }
            return shown[0] != null;
        });
        shown[0].findViewById(R.id.btnConfirm).performClick();
    }

    /** Waits for the loader a document upload shows until its reply is in. */
    private static void uploaded() {
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing());
    }

    /** The agent's account as the stand-in now answers it, through the app's own client. */
    private static CommonResponse stripeDetails(Activity activity) {
        CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity)).build();
        try {
            return RestClient.getApiInterface(activity).getStripeDetailsFleet(params.getMap()).execute().body();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void anAgentWhoseBankInfoIsRequiredRegistersTheAccountFromTheLoginAndGoesHome() throws Exception {
        StripeActivity stripe = fromLogin();
        assertEquals("United States", text(stripe, R.id.tvCountryValue));
        assertEquals(View.GONE, stripe.findViewById(R.id.ivDelete).getVisibility());
        type(stripe, R.id.metFirstName, "Lena");
        type(stripe, R.id.metLastName, "Fischer");
        stripe.onDateSet(null, 1990, 4, 12);
        type(stripe, R.id.metAccountNumber, "000123456789");
        type(stripe, R.id.metRoutingNumber, "110000000");
        ((CheckBox) stripe.findViewById(R.id.cbStripeTnC)).setChecked(true);
        stripe.findViewById(R.id.btnSubmit).performClick();

        confirm("Your Stripe account has been created");
        assertEquals(HomeActivity.class.getName(), nextStartedActivity(stripe).getComponent().getClassName());
        assertFalse(Dependencies.getFleetInfo(app).isBankInfoRequired());
        JsonObject account = JsonParser.parseString(stripeDetails(stripe).getData()).getAsJsonObject();
        assertEquals("1990", account.getAsJsonObject("legal_entity").getAsJsonObject("dob").get("year").getAsString());
        assertEquals("5", account.getAsJsonObject("legal_entity").getAsJsonObject("dob").get("month").getAsString());
        assertEquals("6789", account.getAsJsonObject("bank_details").get("account_number").getAsString());
        assertEquals("USD", account.getAsJsonObject("bank_details").get("currency").getAsString());
    }

    @Test
    public void aCompanyRegisteredWithItsTaxIdIsNotAskedForItAgain() throws Exception {
        StripeActivity stripe = fromLogin();
        ((Spinner) stripe.findViewById(R.id.spnAccountType)).setSelection(1); // company
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(stripe, R.id.metFirstName, "Lena");
        type(stripe, R.id.metLastName, "Fischer");
        stripe.onDateSet(null, 1990, 4, 12);
        type(stripe, R.id.metAccountNumber, "000123456789");
        type(stripe, R.id.metBusinessName, "Fischer Couriers");
        type(stripe, R.id.metTaxId, "12-3456789");
        ((CheckBox) stripe.findViewById(R.id.cbStripeTnC)).setChecked(true);
        stripe.findViewById(R.id.btnSubmit).performClick();
        confirm("Your Stripe account has been created");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(stripe)).setup().get();
        home.findViewById(R.id.tvMenuStripe).performClick();
        StripeActivity reopened = Robolectric.buildActivity(StripeActivity.class, nextStartedActivity(home)).setup().get();
        waitFor(() -> text(reopened, R.id.metBusinessName).equals("Fischer Couriers"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, reopened.findViewById(R.id.metTaxId).getVisibility());
    }

    @Test
    public void fromTheSideMenuTheDetailsLoadAndTheMissingOnesAreSavedWithADocument() throws Exception {
        StripeActivity stripe = fromSideMenu();
        assertEquals("Asha", text(stripe, R.id.metFirstName));
        assertEquals("XXXX-XXXX-XXXX-6789", text(stripe, R.id.metAccountNumber));
        assertEquals(stripe.getString(R.string.unverified), text(stripe, R.id.tvJobStatus));
        ViewGroup address = required(stripe).getChildAt(0).findViewById(R.id.llStripeAddressFields);
        ((TextView) address.getChildAt(4).findViewById(R.id.metAddressField)).setText("Karnataka"); // city, line 1, line 2, postal code, state

        View document = required(stripe).getChildAt(1);
        ((Spinner) document.findViewById(R.id.spnDocument)).setSelection(5); // tax document: a file
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        document.findViewById(R.id.rlAddDocument).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent picker = shadowOf(stripe).getNextStartedActivityForResult().intent;
        File pdf = new File(app.getCacheDir(), "tax-2024.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf"); // the device's type table
        shadowOf(stripe).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        uploaded();
        assertTrue(stripeDetails(stripe).getData().contains("file_tax-2024.pdf"));

        stripe.findViewById(R.id.btnSubmit).performClick();
        confirm("Your Stripe details have been updated");
        assertTrue(stripe.isFinishing());
        JsonObject account = JsonParser.parseString(stripeDetails(stripe).getData()).getAsJsonObject();
        assertEquals("Karnataka", account.getAsJsonObject("legal_entity").getAsJsonObject("address").get("state").getAsString());
        assertEquals("tax_document_user_upload", account.getAsJsonObject("legal_entity").getAsJsonObject("verification").get("document_back").getAsString());
        assertEquals(0, account.getAsJsonArray("fields_needed").size());
        assertEquals(1, Dependencies.getFleetInfo(app).getStripeDetails().getStatus()); // verified
    }

    @Test
    public void deletingTheAccountFromTheSideMenuMakesTheBankInfoRequiredAgain() throws Exception {
        StripeActivity stripe = fromSideMenu();
        stripe.findViewById(R.id.ivDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        confirm("Your Stripe account has been deleted");
        assertTrue(stripe.isFinishing());
        assertTrue(Dependencies.getFleetInfo(app).isBankInfoRequired());
        assertEquals(202, stripeDetails(stripe).getStatus());
    }

    @Test
    public void registeringRefusesEmptyRequiredFieldsAndUncheckedTerms() throws Exception {
        StripeActivity stripe = fromLogin();
        View submit = stripe.findViewById(R.id.btnSubmit);
        submit.performClick();
        assertEquals("First name cannot be empty", snackbar(stripe));
        type(stripe, R.id.metFirstName, "Lena");
        type(stripe, R.id.metLastName, "Fischer");
        submit.performClick();
        assertEquals("Date of birth cannot be empty", snackbar(stripe));
        stripe.onDateSet(null, 1990, 4, 12);
        submit.performClick();
        assertEquals("Bank details cannot be empty", snackbar(stripe));
        type(stripe, R.id.metAccountNumber, "000123456789");
        submit.performClick();
        assertEquals("Please agree with the terms and conditions", snackbar(stripe));
        assertEquals(202, stripeDetails(stripe).getStatus()); // nothing registered
    }

    @Test
    public void savingRefusesAMissingStripeRequirementAndNewBankDetailsWithTheMaskedNumber() throws Exception {
        StripeActivity stripe = fromSideMenu();
        View submit = stripe.findViewById(R.id.btnSubmit);
        submit.performClick();
        assertEquals("State cannot be empty", snackbar(stripe));

        ViewGroup address = required(stripe).getChildAt(0).findViewById(R.id.llStripeAddressFields);
        ((TextView) address.getChildAt(4).findViewById(R.id.metAddressField)).setText("Karnataka");
        File photo = new File(app.getCacheDir(), "passport.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        stripe.updateDocument(photo.getPath(), false); // as the document field hands over a picked file
        uploaded();
        assertTrue(stripeDetails(stripe).getData().contains("file_passport.jpg"));
        type(stripe, R.id.metRoutingNumber, "ICIC0000456");
        submit.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", text(stripe, R.id.metAccountNumber)); // asked again: the masked number can't be sent as new bank details
        assertFalse(stripeDetails(stripe).getData().contains("ICIC0000456"));
    }

    @Test
    public void skipFromTheLoginGoesHomeAndIsRemembered() {
        StripeActivity stripe = fromLogin();
        assertEquals("Skip", text(stripe, R.id.tvSkip));
        stripe.findViewById(R.id.tvSkip).performClick();
        assertEquals(HomeActivity.class.getName(), nextStartedActivity(stripe).getComponent().getClassName());
        assertTrue(Dependencies.isStripeConnectSkipped(app));
    }
}
