/*
 * Runs a screen that lets a driver create, review, update or delete a Stripe Connect payout
 * account. onCreate binds the views and sets localized labels. It then reads the fleet info, loads
 * the country list from a bundled JSON asset, and builds the country, currency and account-type
 * spinners. When bank info is not required (the driver is registered), the screen fetches the
 * driver's KYC details, fills the form and adds a row for each extra field the server asks for;
 * submit then sends a JSON update. Otherwise the Stripe terms checkbox is shown and submit sends
 * flat registration params. The custom field views write their edits back into the shared
 * kycDetails through the OnStripListener callbacks, and picked images or documents come back
 * through onActivityResult to those same views for upload.
 */
package obvalin.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.StripeCustomFieldAddress;
import obvalin.customview.StripeCustomFieldAddressField;
import obvalin.customview.StripeCustomFieldDocument;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.ProgressDialog;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.listener.OnStripListener;
import obvalin.model.FleetInfo;
import obvalin.model.UniversalPojo;
import obvalin.model.kycdetails.Address;
import obvalin.model.kycdetails.KycDetails;
import obvalin.model.kycdetails.StripeCountry;
import obvalin.model.kycdetails.StripeCustomField;
import obvalin.model.kycdetails.Verification;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.DocumentUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.TextUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

import static obvalin.appdata.Constants.StripeField.ADDITIONAL_DOCUMENT;
import static obvalin.appdata.Constants.StripeField.ADDRESS_CITY;
import static obvalin.appdata.Constants.StripeField.ADDRESS_LINE_1;
import static obvalin.appdata.Constants.StripeField.ADDRESS_LINE_2;
import static obvalin.appdata.Constants.StripeField.ADDRESS_POSTAL_CODE;
import static obvalin.appdata.Constants.StripeField.ADDRESS_STATE;
import static obvalin.appdata.Constants.StripeField.BUSINESS_NAME;
import static obvalin.appdata.Constants.StripeField.BUSSINESS_TAX_ID;
import static obvalin.appdata.Constants.StripeField.COMPANY_PHONE_NUMBER;
import static obvalin.appdata.Constants.StripeField.DOCUMENT;
import static obvalin.appdata.Constants.StripeField.EMAIL;
import static obvalin.appdata.Constants.StripeField.PERSONAL_ADDRESS_CITY;
import static obvalin.appdata.Constants.StripeField.PERSONAL_ADDRESS_LINE_1;
import static obvalin.appdata.Constants.StripeField.PERSONAL_ADDRESS_LINE_2;
import static obvalin.appdata.Constants.StripeField.PERSONAL_ADDRESS_POSTAL_CODE;
import static obvalin.appdata.Constants.StripeField.PERSONAL_ADDRESS_STATE;
import static obvalin.appdata.Constants.StripeField.PERSONAL_ID_NUMBER;
import static obvalin.appdata.Constants.StripeField.PHONE_NUMBER;
import static obvalin.appdata.Constants.StripeField.SSN_LAST_4;
import static obvalin.utility.TextUtils.isNotEmpty;
import static obvalin.utility.Utils.assign;
import static obvalin.utility.Utils.get;
import static obvalin.utility.Utils.hideSoftKeyboard;
import static obvalin.utility.Utils.isEmailValid;
import static obvalin.utility.Utils.isEmpty;
import static obvalin.utility.Utils.setVisibility;
import static obvalin.utility.Utils.showSoftKeyboard;
import static obvalin.utility.Utils.snackBar;

/**
 * This activity is added to create the Stripe connect account for driver.
 * If {is_bank_info_required} is set to 0 the driver is registered and his stripe details
 * are fetched from server, else he is not registered.
 * <p>
 * <p>if is_bank_info_required is 1 then driver will have to fill all details and register the account,
 * else the details are updated through the Stripe_details_fleet Api.
 */
public final class StripeActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, OnStripListener {
    /**
     * Form widgets bound in initView; the label views get their text in setStrings and the value
     * views are filled by the spinner listeners.
     */
    private TextView tvDateOfBirth, tvSkip, tvCountryValue, tvStripeTitle, tvCurrencyValue,
            tvCountryLabel, tvCurrencyLabel, tvDateOfBirthLabel, tvJobStatus, tvAccountTypeValue, tvAccountTypeabel;
    private Spinner spnCountry, spnCurrency, spnAccountType;
    private MaterialEditText metFirstName, metLastName, metRoutingNumber, metAccountNumber,
            metBusinessName, metTaxId, metIndividualEmail, metIndividualPhoneNo, metBusinessPhoneNumber;
    private ImageView ivDelete;
    private LinearLayout llBack, llStripeTnc, llRequiredFields;
    private AppCompatCheckBox cbStripeTnC;
    /**
     * year, month and dayOfMonth hold the date of birth with a zero-based month, as Calendar and
     * DatePicker use it; the request builders add 1 before sending. buttonType picks what tvSkip
     * does: 0 skip to home, 1 open history, anything else hides it.
     */
    private int year, month, dayOfMonth, buttonType;
    private Button btnSubmit;
    /**
     * Filled once by getCountryCodes from the bundled asset; index positions match the country
     * spinner's adapter rows.
     */
    private ArrayList<StripeCountry> stripeCountries;
    /**
     * Currencies of the currently selected country, replaced every time the country spinner
     * changes.
     */
    private String[] currencyList;
    /**
     * isRegistered chooses between the registration and update flows and can flip to false if the
     * details fetch fails with the Stripe error code. isAdditionalDoc records which document field
     * started an image pick. isPermissionDialogShowing stops the settings dialog from stacking.
     */
    private boolean isRegistered, isFromSideMenu, isAdditionalDoc, isPermissionDialogShowing = false;
    /**
     * Set by addRequiredFields only when the server lists the matching document field; permission
     * and activity results reach the document views through getView() on these.
     */
    private StripeCustomField stripeCustomField, additionalStripeCustomField;
    /**
     * Country code of the current country spinner row, sent as the bank account country.
     */
    private String selectedCountryCode;
    private FleetInfo fleetInfo;
    /**
     * Server KYC model loaded by getStripeDetailsFleet; the custom field callbacks and
     * getUpdateRequestMap both mutate it in place, so it is the single source for the update
     * request.
     */
    private KycDetails kycDetails;
    private ImageUtils imageUtils;
    private ScrollView scrollView;
    private String TAG = CreateTaskActivity.class.getName();
    /**
     * Spinner positions, matching the order in which setAdapters adds the account type entries
     * (individual first, company second).
     */
    private int INDIVIDUAL = 0, COMPANY = 1;//Fixed 1 for company and 0 for individual account type

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must be bound before setStrings uses them, and setData loads
        // stripeCountries (via getCountryCodes) before setAdapters iterates it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_stripe);
        initView();
        setStrings();
        setData();
        setAdapters();
    }


    /**
     * Required inputs get a hint with an asterisk appended and rendered through Html.fromHtml,
     * while the floating label keeps the plain text.
     */
    private void setStrings() {
        setTermsAndConditions();
        metFirstName.setHint(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.first_name) + Utils.getAsterisk()));
        metFirstName.setFloatingLabelText(Restring.getString(StripeActivity.this, R.string.first_name));
        metLastName.setHint(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.last_name) + Utils.getAsterisk()));
        metLastName.setFloatingLabelText(Restring.getString(StripeActivity.this, R.string.last_name));

        tvDateOfBirthLabel.setText(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.date_of_birth) + Utils.getAsterisk()));
        tvCountryLabel.setText(Restring.getString(StripeActivity.this, R.string.country));
        tvCurrencyLabel.setText(Restring.getString(StripeActivity.this, R.string.currency));


        metAccountNumber.setHint(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.account_number) + Utils.getAsterisk()));
        metAccountNumber.setFloatingLabelText(Restring.getString(StripeActivity.this, R.string.account_number));
        metBusinessName.setHint(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.business_name) + Utils.getAsterisk()));
        metBusinessName.setFloatingLabelText(Restring.getString(StripeActivity.this, R.string.business_name));
        metTaxId.setHint(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.business_tax_id) + Utils.getAsterisk()));
        metTaxId.setFloatingLabelText(Restring.getString(StripeActivity.this, R.string.business_tax_id));
        metIndividualEmail.setHint(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.email) + Utils.getAsterisk()));
        metIndividualEmail.setFloatingLabelText(Restring.getString(StripeActivity.this, R.string.email));
        metIndividualPhoneNo.setHint(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.phone) + Utils.getAsterisk()));
        metIndividualPhoneNo.setFloatingLabelText(Restring.getString(StripeActivity.this, R.string.phone));

        tvAccountTypeabel.setText(Restring.getString(StripeActivity.this, R.string.account_type));
        ((TextView) findViewById(R.id.tvBankDetailsLabel)).setText(R.string.bank_details);
        tvStripeTitle.setText(Restring.getString(StripeActivity.this, R.string.stripe_connect));
        btnSubmit.setText(Restring.getString(StripeActivity.this, R.string.submit));
        // Created here so document rows rendered by addRequiredFields and the camera or gallery
        // results in onActivityResult share one ImageUtils holding the current image file.
        imageUtils = new ImageUtils(StripeActivity.this);
    }

    private void setTermsAndConditions() {
        SpannableString tncSpannableString = new SpannableString(Restring.getString(StripeActivity.this, R.string.terms_and_conditions).trim());

        ClickableSpan termsAndCondition = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Opens the Stripe page in a browser when the link text is tapped.
                Utils.redirectUserToUrl(StripeActivity.this, "https://stripe.com/us/privacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link styling but drops the underline the default ClickableSpan draw
                // state would add.
                ds.setUnderlineText(false);
            }
        };

        tncSpannableString.setSpan(termsAndCondition, 0, tncSpannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Result reads as the localized prefix, a space, the clickable terms text and a full stop.
        TextView tvtnc = findViewById(R.id.tvStripeTnc1);
        tvtnc.setText(Restring.getString(StripeActivity.this, R.string.i_agree_to_stripe));
        tvtnc.append(" ");
        tvtnc.append(tncSpannableString);
        tvtnc.append(".");
        // LinkMovementMethod is what lets the span receive taps inside a TextView; the transparent
        // highlight hides the selection color shown on tap.
        tvtnc.setMovementMethod(LinkMovementMethod.getInstance());
        tvtnc.setHighlightColor(Color.TRANSPARENT);
    }


    /**
     * Binds the views; the date, country, currency and account type rows are clickable parents
     * that forward taps to their hidden spinners or to the date picker.
     */
    private void initView() {
        tvDateOfBirth = findViewById(R.id.tvDateOfBirth);
        RelativeLayout rlDateOfBirth = findViewById(R.id.rlDateOf);
        spnCountry = findViewById(R.id.spnCountry);
        spnCurrency = findViewById(R.id.spnCurrency);
        tvCountryValue = findViewById(R.id.tvCountryValue);
        tvCurrencyValue = findViewById(R.id.tvCurrencyValue);
        RelativeLayout rlCountryParent = findViewById(R.id.rlCountryParent);
        RelativeLayout rlCurrencyParent = findViewById(R.id.rlCurrencyParent);
        llBack = findViewById(R.id.llBack);
        tvStripeTitle = findViewById(R.id.tvStripeTitle);
        llStripeTnc = findViewById(R.id.llStripeTnc);
        metAccountNumber = findViewById(R.id.metAccountNumber);
        tvSkip = findViewById(R.id.tvSkip);
        cbStripeTnC = findViewById(R.id.cbStripeTnC);
        spnAccountType = findViewById(R.id.spnAccountType);
        tvAccountTypeValue = findViewById(R.id.tvAccountTypeValue);
        RelativeLayout rlAccountParent = findViewById(R.id.rlAccountParent);
        metBusinessName = findViewById(R.id.metBusinessName);
        metRoutingNumber = findViewById(R.id.metRoutingNumber);
        metTaxId = findViewById(R.id.metTaxId);
        btnSubmit = findViewById(R.id.btnSubmit);
        metFirstName = findViewById(R.id.metFirstName);
        metLastName = findViewById(R.id.metLastName);
        llRequiredFields = findViewById(R.id.llRequiredFields);

        tvCountryLabel = findViewById(R.id.tvCountryLabel);
        tvCurrencyLabel = findViewById(R.id.tvCurrencyLabel);
        tvDateOfBirthLabel = findViewById(R.id.tvDateOfBirthLabel);
        tvAccountTypeabel = findViewById(R.id.tvAccountTypeabel);
        tvJobStatus = findViewById(R.id.tvJobStatus);
        ivDelete = findViewById(R.id.ivDelete);
        metBusinessPhoneNumber = findViewById(R.id.metBusinessPhoneNumber);
        metIndividualEmail = findViewById(R.id.metIndividualEmail);
        metIndividualPhoneNo = findViewById(R.id.metIndividualPhoneNo);

        // Both the country row and its spinner are disabled, so the country only changes through
        // setSelection calls made in code (the saved fleet country or the one from KYC details).
        rlCountryParent.setEnabled(false);
        spnCountry.setEnabled(false);
        Utils.setOnClickListener(this, ivDelete, rlDateOfBirth, rlCountryParent, rlCurrencyParent, tvSkip, llBack,
                llStripeTnc, rlAccountParent, btnSubmit);
    }

    /**
     * Reads the launch extras, falling back to the cached fleet info with buttonType 2 (no skip
     * button) when the activity is started without extras.
     */
    private void setData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
            isFromSideMenu = bundle.getBoolean("is_from_side_menu");
            buttonType = bundle.getInt("button_type");
        } else {
            fleetInfo = getAppManager().getFleetInfo();
            buttonType = 2;
        }
        // Registered means the fleet no longer needs bank info; the cached fleet info from the app
        // manager wins over the one passed in the intent when both exist.
        isRegistered = getAppManager().getFleetInfo() != null ? !getAppManager().getFleetInfo().isBankInfoRequired() : !fleetInfo.isBankInfoRequired();
        llBack.setVisibility(isFromSideMenu ? View.VISIBLE : View.GONE);

        // Must run before setAdapters, which iterates stripeCountries.
        getCountryCodes();
        if (buttonType == 0) {
            tvSkip.setText(Restring.getString(StripeActivity.this, R.string.skip_text));
        } else if (buttonType == 1) {
            tvSkip.setText(Restring.getString(StripeActivity.this, R.string.history));
        } else {
            tvSkip.setVisibility(View.GONE);
        }

        // The delete button is only shown for a registered account.
        if (isRegistered) {
            ivDelete.setVisibility(View.VISIBLE);
        }

        // Registered drivers load their details from the server; others see the terms checkbox and
        // no status or delete controls.
        if (isRegistered) {
            getStripeDetailsFleet();
        } else {
            llStripeTnc.setVisibility(View.VISIBLE);
            setVisibility(View.GONE, tvJobStatus, ivDelete);
        }
    }

    /**
     * Fills the form from server KYC details; a null model closes the screen via onBackPressed
     * instead.
     */
    private void updateData(KycDetails kycDetails) {
        if (kycDetails == null) {
            onBackPressed();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        year = kycDetails.getLegalEntity().getDob().getYear();
        // The server month is one-based and Calendar is zero-based, e.g. server month 3 becomes 2
        // here and is sent back as 3 by getUpdateRequestMap.
        month = kycDetails.getLegalEntity().getDob().getMonth() - 1;
        dayOfMonth = kycDetails.getLegalEntity().getDob().getDay();
        calendar.set(year, month, dayOfMonth);
        String dateOfBirth = DateUtils.getInstance().getFormattedDate(calendar.getTime(), Dependencies.getDateFormat(StripeActivity.this), Dependencies.getLocale(StripeActivity.this));
        tvDateOfBirth.setText(dateOfBirth);

        // Once a date is shown, the asterisk marking the field as required is dropped from the
        // label.
        if (TextUtils.isNotEmpty(dateOfBirth)) {
            tvDateOfBirthLabel.setText(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.date_of_birth)));
        } else {
            tvDateOfBirthLabel.setText(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.date_of_birth) + Utils.getAsterisk()));
        }

        metFirstName.setText(kycDetails.getLegalEntity().getFirstName());
        metLastName.setText(kycDetails.getLegalEntity().getLastName());

        //set bank information
        for (int index = 0; index < stripeCountries.size(); index++) {
            // Matches the bank country code case-insensitively; with no match the spinner keeps
            // its earlier selection.
            if (stripeCountries.get(index).getCode().equalsIgnoreCase(kycDetails.getBankDetails().getCountry())) {
                spnCountry.setSelection(index);
                break;
            }
        }
        metRoutingNumber.setText(kycDetails.getBankDetails().getRoutingNumber());
        // Only the last four digits come from the server, so the field shows a mask such as
        // "XXXX-XXXX-XXXX-1234". Stripping "X" and "-" later turns it back into "1234", which
        // equals the stored value when the user leaves it alone.
        metAccountNumber.setText("XXXX-XXXX-XXXX-" + kycDetails.getBankDetails().getAccountNumber());// Set last four digit


        //set account info
        if (kycDetails.getLegalEntity().getType().equals("individual")) {

            // Phone and email inputs are shown only when the server already holds a value for
            // them, and getUpdateRequestMap and validateCustomField read them only while visible.
            String individualPhoneNumber = assign(kycDetails.getLegalEntity().getPhone(), "");
            String individualEmail = assign(kycDetails.getLegalEntity().getEmail(), "");

            spnAccountType.setSelection(INDIVIDUAL);
            if (!isEmpty(individualPhoneNumber)) {
                metIndividualPhoneNo.setVisibility(View.VISIBLE);
                metIndividualPhoneNo.setText(individualPhoneNumber);
            } else {
                metIndividualPhoneNo.setVisibility(View.GONE);
            }

            if (!isEmpty(individualEmail)) {
                metIndividualEmail.setVisibility(View.VISIBLE);
                metIndividualEmail.setText(individualEmail);
            } else {
                metIndividualEmail.setVisibility(View.GONE);
            }

        } else {
            spnAccountType.setSelection(COMPANY);
            String companyPhoneNumber = assign(kycDetails.getLegalEntity().getCompany_phone(), "");

            if (!isEmpty(companyPhoneNumber)) {
                metBusinessPhoneNumber.setVisibility(View.VISIBLE);
                metBusinessPhoneNumber.setText(companyPhoneNumber);
            } else {
                metBusinessPhoneNumber.setVisibility(View.GONE);
            }

            metBusinessName.setText(kycDetails.getLegalEntity().getBusinessName());
            // The tax id input is shown when the account is not registered or the server has no
            // tax id yet; a stored tax id keeps the input hidden.
            if (!isRegistered || isEmpty(kycDetails.getLegalEntity().getTaxId())) {
                metTaxId.setVisibility(View.VISIBLE);
                metTaxId.setText(assign(kycDetails.getLegalEntity().getTaxId()));
            } else {
                metTaxId.setVisibility(View.GONE);
            }
        }
        // Reads the verification status before the next line replaces the verification object.
        updateStatus();

        // Document paths stored later by updateDocument go into this new object, and
        // addRequiredFields (called right after updateData) reads the document values from it.
        kycDetails.getLegalEntity().setVerification(new Verification());
    }

    /**
     * Copies the verification status from kycDetails into the cached fleet info, persists it, and
     * shows it as a colored label.
     */
    private void updateStatus() {
        if (kycDetails == null) {
            return;
        }

        if (getAppManager().getFleetInfo() != null) {
            // Writes the status into the app manager's fleet info and saves it, so other screens
            // reading the cached fleet info see the new status.
            getAppManager().getFleetInfo().getStripeDetails().setStatus(kycDetails.getLegalEntity().getVerification().getStatus());
            Dependencies.saveFleetInfo(getApplicationContext(), getAppManager().getFleetInfo());
            fleetInfo = getAppManager().getFleetInfo();
        }

        tvJobStatus.setVisibility(isRegistered ? View.VISIBLE : View.GONE);
        // Label text and color both come from the StripeAccountStatus entry looked up by the
        // status value.
        tvJobStatus.setText(Constants.StripeAccountStatus.getStripeFieldByValue(kycDetails.getLegalEntity().getVerification().getStatus()).label);
        tvJobStatus.setTextColor(ContextCompat.getColor(StripeActivity.this, Constants.StripeAccountStatus.getStripeFieldByValue(kycDetails.getLegalEntity().getVerification().getStatus()).colorCode));
    }

    /**
     * Builds the three spinners and their listeners; the country listener also rebuilds the
     * currency spinner, so currency depends on the country chosen.
     */
    private void setAdapters() {
        //set stripe countries adapter
        final ArrayList<String> countryList = new ArrayList<>();
        for (StripeCountry stripeCountry : stripeCountries) {
            // Each row reads "Name (CODE)" in the same order as stripeCountries, so a spinner
            // position indexes that list directly.
            countryList.add(stripeCountry.getName() + " (" + stripeCountry.getCode() + ")");
        }
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(StripeActivity.this, R.layout.layout_kyc_spinner_item, countryList);
        spnCountry.setAdapter(countryAdapter);
        // Starts on the last country in the list; setData's server fetch or the unregistered
        // branch below may then select another one.
        spnCountry.setSelection(countryList.size() - 1);

        //set stripe account type adapter
        final ArrayList<String> accountTypeList = new ArrayList<>();
        accountTypeList.add(Restring.getString(StripeActivity.this, R.string.individual));
        accountTypeList.add(Restring.getString(StripeActivity.this, R.string.company));
        ArrayAdapter<String> accountTypeAdapter = new ArrayAdapter<>(StripeActivity.this, R.layout.layout_kyc_spinner_item, accountTypeList);
        spnAccountType.setAdapter(accountTypeAdapter);

        spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Switching country changes the available currencies, so the currency adapter and
                // selectedCountryCode are replaced together.
                tvCountryValue.setText(stripeCountries.get(position).getName());
                // The asset stores currencies as one comma-separated string, e.g. "usd,eur"
                // becomes ["usd", "eur"].
                currencyList = stripeCountries.get(position).getCurrencies().split(",");
                selectedCountryCode = stripeCountries.get(position).getCode();
                spnCurrency.setAdapter(new ArrayAdapter<>(StripeActivity.this,
                        R.layout.layout_kyc_spinner_item, currencyList));

                String currency;
                // Prefers the currency from loaded KYC details and otherwise uses the fleet's
                // stored Stripe currency.
                if (kycDetails != null && !isEmpty(kycDetails.getBankDetails().getCurrency())) {
                    currency = kycDetails.getBankDetails().getCurrency();
                } else {
                    currency = getAppManager().getFleetInfo().getStripeDetails().getCurrency();
                }

                // Case-insensitive match; if nothing matches, the new adapter's own default
                // selection stays.
                for (int index = 0; index < currencyList.length; index++) {
                    if (currencyList[index].equalsIgnoreCase(currency)) {
                        spnCurrency.setSelection(index);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnAccountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Business name and tax id apply only to company accounts, so selecting individual
                // hides both.
                tvAccountTypeValue.setText(accountTypeList.get(position));
                setVisibility(position == INDIVIDUAL ? View.GONE : View.VISIBLE, metBusinessName, metTaxId);
                if (position == INDIVIDUAL) {
                    setVisibility(View.GONE, metBusinessName, metTaxId);
                } else {
                    // For a registered company, a tax id already on file (or details not yet
                    // loaded) keeps the input hidden; otherwise it is shown empty so a new value
                    // has to be typed.
                    if (isRegistered && (kycDetails == null || !isEmpty(kycDetails.getLegalEntity().getTaxId()))) {
                        metTaxId.setVisibility(View.GONE);
                    } else {
                        metTaxId.setVisibility(View.VISIBLE);
                        metTaxId.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //set stripe currency adapter
        spnCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Guards against a position from an older adapter after currencyList has been
                // replaced.
                if (currencyList != null && currencyList.length > position)
                    tvCurrencyValue.setText(currencyList[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs after the country listener is attached, so selecting the fleet's saved country here
        // also fills the currency spinner for it.
        if (!isRegistered) {
            String country = getAppManager().getFleetInfo().getStripeDetails().getCountry();
            for (int index = 0; index < stripeCountries.size(); index++) {
                if (stripeCountries.get(index).getCode().equalsIgnoreCase(country)) {
                    spnCountry.setSelection(index);
                    break;
                }
            }
        }
    }


    /**
     * API to get driver's stripe account details.
     */
    private void getStripeDetailsFleet() {
        // Both the fetch and the update use stripe_connect_version 1.
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        builder.add("stripe_connect_version", 1);

        RestClient.getApiInterface(this).getStripeDetailsFleet(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // kycDetails is assigned before updateData because updateStatus reads the field,
                // not the parameter. addRequiredFields then builds the extra rows from
                // fields_needed.
                final KycDetails pojo = commonResponse.toResponseModel(KycDetails.class);
                kycDetails = pojo;
                llStripeTnc.setVisibility(View.GONE);
                updateData(pojo);
                addRequiredFields(pojo.getFieldsNeeded());
            }

            @Override
            public void failure(APIError error) {
                // Only the Stripe error status code switches the screen to registration mode
                // (terms visible, no status), so the next submit calls registerStripeAccount;
                // other failures leave the state unchanged.
                if (error.getStatusCode() == Codes.StatusCode.STRIPE_ERROR_MESSAGE.getStatusCode()) {
                    isRegistered = false;
                    llStripeTnc.setVisibility(View.VISIBLE);
                    tvJobStatus.setVisibility(View.GONE);
                }

            }
        });
    }


    /**
     * Returns true when any given id appears in fieldList, compared case-insensitively; a null or
     * empty list is always false. Example: fieldList ["a", "b"] with ids ("c", "B") returns true
     * on the second id.
     */
    private boolean isListContains(ArrayList<String> fieldList, String... filedId) {
        if (fieldList == null || fieldList.isEmpty()) {
            return false;
        }
        if (filedId.length == 1) {
            for (String string : fieldList) {
                if (filedId[0].equalsIgnoreCase(string)) return true;
            }
        } else {
            for (String fieldKey : filedId) {
                for (String string : fieldList) {
                    if (fieldKey.equalsIgnoreCase(string)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the extra rows from scratch each call; clearing first keeps repeated calls from
     * adding duplicates. Rows appear in a fixed order: bank address, personal address, SSN last
     * four, personal id number, document, additional document, email, phone, company phone.
     */
    private void addRequiredFields(ArrayList<String> fieldList) {
        if (kycDetails == null) return;
        llRequiredFields.removeAllViews();
        View view;
        ArrayList<StripeCustomField> addressField = new ArrayList<>(), personalAddressField = new ArrayList<>();
        final Address bankAddress = kycDetails.getLegalEntity().getAddress();
        final Address personalAddress = kycDetails.getLegalEntity().getPersonalAddress();

        // The address group is shown when any part already has a value or any part is required,
        // and then all five parts are listed, each marked required on its own. A null address
        // object shows no group even when its parts are required.
        if (bankAddress != null && (isNotEmpty(bankAddress.getCity()) ||
                isNotEmpty(bankAddress.getLine1()) || isNotEmpty(bankAddress.getLine2()) ||
                isNotEmpty(bankAddress.getPostalCode()) || isNotEmpty(bankAddress.getState()) ||
                isListContains(fieldList, ADDRESS_CITY.id, ADDRESS_LINE_1.id, ADDRESS_LINE_2.id, ADDRESS_POSTAL_CODE.id, ADDRESS_STATE.id))) {

            addressField.add(new StripeCustomField(ADDRESS_CITY.id, assign(bankAddress.getCity()), ADDRESS_CITY.label, isListContains(fieldList, ADDRESS_CITY.id)));
            addressField.add(new StripeCustomField(ADDRESS_LINE_1.id, assign(bankAddress.getLine1()), ADDRESS_LINE_1.label, isListContains(fieldList, ADDRESS_LINE_1.id)));
            addressField.add(new StripeCustomField(ADDRESS_LINE_2.id, assign(bankAddress.getLine2()), ADDRESS_LINE_2.label, isListContains(fieldList, ADDRESS_LINE_2.id)));
            addressField.add(new StripeCustomField(ADDRESS_POSTAL_CODE.id, assign(bankAddress.getPostalCode()), ADDRESS_POSTAL_CODE.label, isListContains(fieldList, ADDRESS_POSTAL_CODE.id)));
            addressField.add(new StripeCustomField(ADDRESS_STATE.id, assign(bankAddress.getState()), ADDRESS_STATE.label, isListContains(fieldList, ADDRESS_STATE.id)));
        }
        // Same rule as the bank address, applied to the personal address parts.
        if (personalAddress != null &&
                (isNotEmpty(personalAddress.getCity()) ||
                        isNotEmpty(personalAddress.getLine1()) || isNotEmpty(personalAddress.getLine2()) ||
                        isNotEmpty(personalAddress.getPostalCode()) || isNotEmpty(personalAddress.getState()) ||
                        isListContains(fieldList, PERSONAL_ADDRESS_CITY.id, PERSONAL_ADDRESS_LINE_1.id, PERSONAL_ADDRESS_LINE_2.id,
                                PERSONAL_ADDRESS_POSTAL_CODE.id, PERSONAL_ADDRESS_STATE.id))) {

            personalAddressField.add(new StripeCustomField(PERSONAL_ADDRESS_CITY.id, assign(personalAddress.getCity()), PERSONAL_ADDRESS_CITY.label, isListContains(fieldList, PERSONAL_ADDRESS_CITY.id)));
            personalAddressField.add(new StripeCustomField(PERSONAL_ADDRESS_LINE_1.id, assign(personalAddress.getLine1()), PERSONAL_ADDRESS_LINE_1.label, isListContains(fieldList, PERSONAL_ADDRESS_LINE_1.id)));
            personalAddressField.add(new StripeCustomField(PERSONAL_ADDRESS_LINE_2.id, assign(personalAddress.getLine2()), PERSONAL_ADDRESS_LINE_2.label, isListContains(fieldList, PERSONAL_ADDRESS_LINE_2.id)));
            personalAddressField.add(new StripeCustomField(PERSONAL_ADDRESS_POSTAL_CODE.id, assign(personalAddress.getPostalCode()), PERSONAL_ADDRESS_POSTAL_CODE.label, isListContains(fieldList, PERSONAL_ADDRESS_POSTAL_CODE.id)));
            personalAddressField.add(new StripeCustomField(PERSONAL_ADDRESS_STATE.id, assign(personalAddress.getState()), PERSONAL_ADDRESS_STATE.label, isListContains(fieldList, PERSONAL_ADDRESS_STATE.id)));
        }

        if (!addressField.isEmpty()) {
            view = new StripeCustomFieldAddress(StripeActivity.this).render(Restring.getString(StripeActivity.this, R.string.address), addressField);
            llRequiredFields.addView(view);
        }

        if (!personalAddressField.isEmpty()) {
            view = new StripeCustomFieldAddress(StripeActivity.this).render(Restring.getString(StripeActivity.this, R.string.personal_address), personalAddressField);
            llRequiredFields.addView(view);
        }

        // SSN and personal id rows appear when a value exists or the server asks for one; the flag
        // passed to the row still reflects whether it is required.
        if (TextUtils.isNotEmpty(kycDetails.getLegalEntity().getSsnLast4()) || isListContains(fieldList, SSN_LAST_4.id)) {
            view = new StripeCustomFieldAddressField(StripeActivity.this).render(new StripeCustomField(SSN_LAST_4.id,
                    assign(kycDetails.getLegalEntity().getSsnLast4()), SSN_LAST_4.label, isListContains(fieldList, SSN_LAST_4.id)));
            llRequiredFields.addView(view);
        }

        if (TextUtils.isNotEmpty(kycDetails.getLegalEntity().getPersonalIdNumber()) || isListContains(fieldList, PERSONAL_ID_NUMBER.id)) {
            view = new StripeCustomFieldAddressField(StripeActivity.this).render(new StripeCustomField(PERSONAL_ID_NUMBER.id,
                    assign(kycDetails.getLegalEntity().getPersonalIdNumber()), PERSONAL_ID_NUMBER.label, isListContains(fieldList, PERSONAL_ID_NUMBER.id)));
            llRequiredFields.addView(view);
        }

        // Document rows appear only when required. The field is kept so permission and activity
        // results can reach its view; the last render argument marks whether it is the additional
        // document.
        if (isListContains(fieldList, DOCUMENT.id)) {
            stripeCustomField = new StripeCustomField(DOCUMENT.id, assign(kycDetails.getLegalEntity().getVerification().getDocument()), DOCUMENT.label, isListContains(fieldList, DOCUMENT.id));
            view = new StripeCustomFieldDocument(StripeActivity.this).render(imageUtils, stripeCustomField, isListContains(fieldList, DOCUMENT.id), false);
            llRequiredFields.addView(view);
        }

        if (isListContains(fieldList, ADDITIONAL_DOCUMENT.id)) {
            additionalStripeCustomField = new StripeCustomField(ADDITIONAL_DOCUMENT.id, assign(kycDetails.getLegalEntity().getVerification().getAdditionalDocument()), ADDITIONAL_DOCUMENT.label, isListContains(fieldList, ADDITIONAL_DOCUMENT.id));
            view = new StripeCustomFieldDocument(StripeActivity.this).render(imageUtils, additionalStripeCustomField, isListContains(fieldList, ADDITIONAL_DOCUMENT.id), true);
            llRequiredFields.addView(view);
        }

        // Email, phone and company phone rows appear only when the server lists them, prefilled
        // with the current value or an empty string.
        if (isListContains(fieldList, EMAIL.id)) {
            view = new StripeCustomFieldAddressField(StripeActivity.this).render(new StripeCustomField(EMAIL.id,
                    assign(kycDetails.getLegalEntity().getEmail(), ""), EMAIL.label, isListContains(fieldList, EMAIL.id)));
            llRequiredFields.addView(view);
        }

        if (isListContains(fieldList, PHONE_NUMBER.id)) {
            view = new StripeCustomFieldAddressField(StripeActivity.this).render(new StripeCustomField(PHONE_NUMBER.id,
                    assign(kycDetails.getLegalEntity().getPhone(), ""), PHONE_NUMBER.label, isListContains(fieldList, PHONE_NUMBER.id)));
            llRequiredFields.addView(view);
        }

        if (isListContains(fieldList, COMPANY_PHONE_NUMBER.id)) {
            view = new StripeCustomFieldAddressField(StripeActivity.this).render(new StripeCustomField(COMPANY_PHONE_NUMBER.id,
                    assign(kycDetails.getLegalEntity().getCompany_phone(), ""), COMPANY_PHONE_NUMBER.label, isListContains(fieldList, COMPANY_PHONE_NUMBER.id)));
            llRequiredFields.addView(view);
        }
    }


    /**
     * API to update the stripe custom fields.
     */
    private void updateStripeDetailsFleet() {
        if (!validateCustomField()) return;
        CommonParams.Builder builder = getUpdateRequestMap();
        RestClient.getApiInterface(this).updateStripeDetailsFleet(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                // Stores the returned status in the cached fleet info and persists it before
                // telling the user.
                if (getAppManager().getFleetInfo() != null) {
                    getAppManager().getFleetInfo().getStripeDetails().setStatus(pojo.getStatus());
                    Dependencies.saveFleetInfo(getApplicationContext(), getAppManager().getFleetInfo());
                }
                ProgressDialog.dismiss();
                // Tapping OK calls onBackPressed, which leaves the screen only when it was opened
                // from the side menu.
                new AlertDialog.Builder(StripeActivity.this).message(commonResponse.getMessage())
                        .button(Restring.getString(StripeActivity.this, R.string.ok_text)).listener((purpose, backpack) -> StripeActivity.this.onBackPressed())
                        .build().show();
            }

            @Override
            public void failure(APIError error) {
                // The resolver's own handling covers the error; this only closes the progress
                // dialog.
                ProgressDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult" + requestCode);

        // An empty permissions array means the request was interrupted, so nothing is decided.
        if (permissions.length == 0) return;
        boolean allPermissionsGranted = true;
        // The flag starts true, so an empty grantResults array counts as all granted.
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }
        // A permission that is neither granted nor eligible for a rationale is treated as
        // permanently denied, which is when the settings dialog is offered.
        if (!allPermissionsGranted) {
            boolean somePermissionsForeverDenied = false;
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //denied
                    Log.e("denied", permission);
                } else {
                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        //allowed
                        Log.e("allowed", permission);
                    } else {
                        //set to never ask again
                        Log.e("set to never ask again", permission);
                        somePermissionsForeverDenied = true;
                    }
                }
            }
            // The showing flag keeps a second request result from stacking another dialog; both
            // buttons reset it, and setCancelable(false) means only a button can close it.
            if (somePermissionsForeverDenied && !isPermissionDialogShowing) {
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Permissions Required")
                        .setMessage("You have forcefully denied some of the required permissions " +
                                "for this action. Please open settings, go to permissions and allow them.")
                        .setPositiveButton("Settings",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's system details page, where the user can
                                        // grant the denied permissions.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        isPermissionDialogShowing = false;
                                    }
                                })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isPermissionDialogShowing = false;
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                isPermissionDialogShowing = true;
            }
        } else {
            switch (requestCode) {
                // Request code 11 reopens the main document chooser once access is granted; this
                // relies on stripeCustomField having been created, i.e. the server listed the
                // document field.
                case 11:
                    if (imageUtils == null) {
                        imageUtils = new ImageUtils(StripeActivity.this);
                    }
                    ((StripeCustomFieldDocument) stripeCustomField.getView()).openDocumentDialog();
                    break;
            }
        }
    }


    /**
     * Checks the server-required fields against the values the custom field callbacks stored in
     * kycDetails, then the bank and individual inputs; shows the first problem in a snackbar and
     * returns false.
     */
    private boolean validateCustomField() {
        if (kycDetails == null) return false;
        ArrayList<String> fieldList = kycDetails.getFieldsNeeded();
        String error = null;

        if (kycDetails != null) {
            // Walks fields_needed in server order. A branch that matches a missing value sets the
            // error and reaches a break, while a field that is present or not checked here hits
            // continue. So the first missing required value wins.
            for (String fieldKey : fieldList) {
                // Each label is a string resource id, resolved with getString to name the empty
                // field in the message.
                if (fieldKey.equalsIgnoreCase(ADDRESS_CITY.id) && isEmpty(kycDetails.getLegalEntity().getAddress().getCity())) {
                    error = getString(ADDRESS_CITY.label);
                    break;
                } else if (fieldKey.equalsIgnoreCase(ADDRESS_LINE_1.id) && isEmpty(kycDetails.getLegalEntity().getAddress().getLine1())) {
                    error = getString(ADDRESS_LINE_1.label);
                    break;
                } else if (fieldKey.equalsIgnoreCase(ADDRESS_LINE_2.id) && isEmpty(kycDetails.getLegalEntity().getAddress().getLine2())) {
                    error = getString(ADDRESS_LINE_2.label);
                    break;
                } else if (fieldKey.equalsIgnoreCase(ADDRESS_POSTAL_CODE.id) && isEmpty(kycDetails.getLegalEntity().getAddress().getPostalCode())) {
                    error = getString(ADDRESS_POSTAL_CODE.label);
                    break;
                } else if (fieldKey.equalsIgnoreCase(ADDRESS_STATE.id) && isEmpty(kycDetails.getLegalEntity().getAddress().getState())) {
                    error = getString(ADDRESS_STATE.label);
                    break;
                } else if (fieldKey.equalsIgnoreCase(PERSONAL_ADDRESS_CITY.id) && isEmpty(kycDetails.getLegalEntity().getPersonalAddress().getCity())) {
                    error = getString(PERSONAL_ADDRESS_CITY.label);
                    break;
                } else if (fieldKey.equalsIgnoreCase(PERSONAL_ADDRESS_LINE_1.id) && isEmpty(kycDetails.getLegalEntity().getPersonalAddress().getLine1())) {
                    error = getString(PERSONAL_ADDRESS_LINE_1.label);
                } else if (fieldKey.equalsIgnoreCase(PERSONAL_ADDRESS_LINE_2.id) && isEmpty(kycDetails.getLegalEntity().getPersonalAddress().getLine2())) {
                    error = getString(PERSONAL_ADDRESS_LINE_2.label);
                } else if (fieldKey.equalsIgnoreCase(PERSONAL_ADDRESS_POSTAL_CODE.id) && isEmpty(kycDetails.getLegalEntity().getPersonalAddress().getPostalCode())) {
                    error = getString(PERSONAL_ADDRESS_POSTAL_CODE.label);
                } else if (fieldKey.equalsIgnoreCase(PERSONAL_ADDRESS_STATE.id) && isEmpty(kycDetails.getLegalEntity().getPersonalAddress().getState())) {
                    error = getString(PERSONAL_ADDRESS_STATE.label);
                } else if (fieldKey.equalsIgnoreCase(SSN_LAST_4.id) && isEmpty(kycDetails.getLegalEntity().getSsnLast4())) {
                    error = getString(SSN_LAST_4.label);
                } else if (fieldKey.equalsIgnoreCase(PERSONAL_ID_NUMBER.id) && isEmpty(kycDetails.getLegalEntity().getPersonalIdNumber())) {
                    error = getString(PERSONAL_ID_NUMBER.label);
                } else if (fieldKey.equalsIgnoreCase(DOCUMENT.id) && isEmpty(kycDetails.getLegalEntity().getVerification().getDocument())) {
                    error = getString(DOCUMENT.label);
                } else if (fieldKey.equalsIgnoreCase(ADDITIONAL_DOCUMENT.id) && isEmpty(kycDetails.getLegalEntity().getVerification().getAdditionalDocument())) {
                    error = getString(ADDITIONAL_DOCUMENT.label);
                } else {
                    continue;
                }
                break;
            }

            if (isEmpty(error)) {
                // Strips the mask so an untouched field yields the stored last four digits, e.g.
                // "XXXX-XXXX-XXXX-1234" becomes "1234".
                String accountNumber = get(metAccountNumber).replace("X", "").replace("-", "");
                boolean isBankDetailsUpdated = false;
                // Bank details count as changed when account number, currency or routing number
                // differs from the loaded values.
                if (!(accountNumber.equalsIgnoreCase(kycDetails.getBankDetails().getAccountNumber())
                        && kycDetails.getBankDetails().getCurrency().equalsIgnoreCase(get(tvCurrencyValue))
                        && kycDetails.getBankDetails().getRoutingNumber().equalsIgnoreCase(get(metRoutingNumber)))) {
                    isBankDetailsUpdated = true;
                }

                // A masked account number cannot stand in for a full one once bank details change.
                // Example: the routing number is edited while the field still reads
                // "XXXX-XXXX-XXXX-1234", so the field is cleared and focused, and the user is
                // asked to type the full number again.
                if (isBankDetailsUpdated && get(metAccountNumber).contains("X")) {//Bank details updated
                    metAccountNumber.setText("");
                    metAccountNumber.requestFocus();
                    showSoftKeyboard(StripeActivity.this, metAccountNumber);
                    Utils.snackBar(StripeActivity.this, Restring.getString(StripeActivity.this, R.string.please_re_enter_account_number));
                    return false;
                }

                // The individual phone and email inputs are checked only when visible; an email
                // error replaces a phone error found just before it.
                if (spnAccountType.getSelectedItemPosition() == INDIVIDUAL && metIndividualPhoneNo.getVisibility() == View.VISIBLE &&  isEmpty(get(metIndividualPhoneNo))) {
                    error = getString(PHONE_NUMBER.label);
                }
                if (spnAccountType.getSelectedItemPosition() == INDIVIDUAL && metIndividualEmail.getVisibility() == View.VISIBLE) {
                    if (isEmpty(get(metIndividualEmail))) {
                        error = getString(EMAIL.label);
                    } else if (!isEmailValid(get(metIndividualEmail))) {
                        error = Restring.getString(StripeActivity.this, R.string.please_enter_valid_email_text);
                    }
                }
            }
        }
        if (isEmpty(error)) {
            return true;
        }
        // Turns the field name into a full message, e.g. "City" plus the localized "can not be
        // empty" text.
        error = error + " " + Restring.getString(StripeActivity.this, R.string.can_not_be_empty);
        snackBar(StripeActivity.this, error);

        return false;

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rlDateOf) {
            stvDateOfBirth();
        } else if (id == R.id.rlCountryParent) {
            spnCountry.performClick();
        } else if (id == R.id.rlCurrencyParent) {
            spnCurrency.performClick();
        } else if (id == R.id.llBack) {
            Transition.exit(this);
        } else if (id == R.id.tvSkip) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            // buttonType 1 opens the history screen for a result; buttonType 0 records that Stripe
            // setup was skipped and goes home.
            if (buttonType == 1) {
                //redirect to stripe history screen
                Transition.transitForResult(this, StripeHistoryActivity.class, 548, bundle);
            } else if (buttonType == 0) {
                Dependencies.setStripeConnectSkipped(this, true);
                openHomeScreen();
            }
        } else if (id == R.id.rlAccountParent) {
            spnAccountType.performClick();
        } else if (id == R.id.btnSubmit) {
            // validate covers the base form; registration goes straight to the server, while an
            // update needs loaded kycDetails and passes validateCustomField inside
            // updateStripeDetailsFleet.
            if (validate()) {
                if (!isRegistered) {
                    registerStripeAccount();
                } else if (kycDetails != null) {
                    updateStripeDetailsFleet();
                }
                Log.e(TAG, "All Data Validated");
            }
        } else if (id == R.id.ivDelete) {
            deleteAccount();
        }
    }

    private void openHomeScreen() {
        Transition.transit(this, HomeActivity.class);
    }


    /**
     * Opens the date picker capped at today, preset to the stored date of birth when one is set.
     */
    private void stvDateOfBirth() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setListener(this);
        datePickerFragment.setMaxDate(System.currentTimeMillis());
        if (dayOfMonth != 0 && month != 0 && year != 0) {
            datePickerFragment.setDay(dayOfMonth);
            datePickerFragment.setMonth(month);
            datePickerFragment.setYear(year);
        }
        datePickerFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        this.year = year;
        this.month = month;
        this.dayOfMonth = day;

        tvDateOfBirth.setText(DateUtils.getInstance().getFormattedDate(calendar.getTime(), Dependencies.getDateFormat(StripeActivity.this), Dependencies.getLocale(StripeActivity.this)));
        // A chosen date makes the field filled, so the label loses its required asterisk.
        tvDateOfBirthLabel.setText(Html.fromHtml(Restring.getString(StripeActivity.this, R.string.date_of_birth)));
    }

    /**
     * Loads the country list from the stripe_country.json asset: reads all bytes, decodes them as
     * UTF-8 and parses them with Gson into UniversalPojo, whose country list becomes
     * stripeCountries.
     */
    private void getCountryCodes() {
        String json = null;
        try {
            InputStream is = getAssets().open("stripe_country.json");

            // The buffer is sized from available() and filled with a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
        }
        UniversalPojo universalPojo = new Gson().fromJson(json, UniversalPojo.class);
        stripeCountries = universalPojo.getStripeCountry();
        Utils.logRequestBody(stripeCountries);
    }


    /**
     * Checks the base form in a fixed order and stops at the first failure with a snackbar.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(metFirstName)) {
            snackBar(StripeActivity.this, Restring.getString(StripeActivity.this, R.string.first_name) + " " + Restring.getString(StripeActivity.this, R.string.can_not_be_empty));
            return false;
        }
        if (TextUtils.isEmpty(metLastName)) {
            snackBar(StripeActivity.this, Restring.getString(StripeActivity.this, R.string.last_name) + " " + Restring.getString(StripeActivity.this, R.string.empty_name_string_message));
            return false;
        }
        if (TextUtils.isEmpty(tvDateOfBirth)) {
            snackBar(StripeActivity.this, Restring.getString(StripeActivity.this, R.string.date_of_birth_cannot_be_empty));
            return false;
        }

        if (TextUtils.isEmpty(metAccountNumber)) {
            snackBar(StripeActivity.this, Restring.getString(StripeActivity.this, R.string.bank_details_cannot_be_empty));
            return false;
        }
        // Business name and tax id are required only while visible and either when registering or
        // when the server lists them in fields_needed.
        if (TextUtils.isEmpty(metBusinessName) && metBusinessName.getVisibility() == View.VISIBLE && (!isRegistered || kycDetails != null && isListContains(kycDetails.getFieldsNeeded(), BUSINESS_NAME.id))) {
            snackBar(StripeActivity.this, Restring.getString(StripeActivity.this, R.string.business_name_cannot_be_empty));
            return false;
        }
        if (TextUtils.isEmpty(metTaxId) && metTaxId.getVisibility() == View.VISIBLE && (!isRegistered || kycDetails != null && isListContains(kycDetails.getFieldsNeeded(), BUSSINESS_TAX_ID.id))) {
            snackBar(StripeActivity.this, Restring.getString(StripeActivity.this, R.string.tax_id_cannot_be_empty));
            return false;
        }
        // The terms checkbox only applies to new registrations, where it is visible.
        if (!isRegistered && !cbStripeTnC.isChecked()) {
            snackBar(StripeActivity.this, Restring.getString(StripeActivity.this, R.string.please_agree_with_terms_and_conditions), 0);
            return false;
        }

        return true;
    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        hideSoftKeyboard(StripeActivity.this);
        if (isFromSideMenu)
            Transition.exit(this);
    }


    @Override
    public void onCustomFieldUpdated(@NonNull String fieldKey, @NonNull String value) {
        Log.e(TAG, "\nStripe Key :: " + fieldKey);
        if (kycDetails != null) {
            if (fieldKey.equalsIgnoreCase(ADDRESS_CITY.id)) {
                kycDetails.getLegalEntity().getAddress().setCity(value);
            } else if (fieldKey.equalsIgnoreCase(ADDRESS_LINE_1.id)) {
                kycDetails.getLegalEntity().getAddress().setLine1(value);
            } else if (fieldKey.equalsIgnoreCase(ADDRESS_LINE_2.id)) {
                kycDetails.getLegalEntity().getAddress().setLine2(value);
            } else if (fieldKey.equalsIgnoreCase(ADDRESS_POSTAL_CODE.id)) {
                kycDetails.getLegalEntity().getAddress().setPostalCode((value));
            } else if (fieldKey.equalsIgnoreCase(ADDRESS_STATE.id)) {
                kycDetails.getLegalEntity().getAddress().setState(value);
            } else if (fieldKey.equalsIgnoreCase(PERSONAL_ADDRESS_CITY.id)) {
                kycDetails.getLegalEntity().getPersonalAddress().setCity(value);
            } else if (fieldKey.equalsIgnoreCase(PERSONAL_ADDRESS_LINE_1.id)) {
                kycDetails.getLegalEntity().getPersonalAddress().setLine1(value);
            } else if (fieldKey.equalsIgnoreCase(PERSONAL_ADDRESS_LINE_2.id)) {
                kycDetails.getLegalEntity().getPersonalAddress().setLine2(value);
            } else if (fieldKey.equalsIgnoreCase(PERSONAL_ADDRESS_POSTAL_CODE.id)) {
                kycDetails.getLegalEntity().getPersonalAddress().setPostalCode((value));
            } else if (fieldKey.equalsIgnoreCase(PERSONAL_ADDRESS_STATE.id)) {
                kycDetails.getLegalEntity().getPersonalAddress().setState(value);
            } else if (fieldKey.equalsIgnoreCase(SSN_LAST_4.id)) {
                kycDetails.getLegalEntity().setSsnLast4(value);
            } else if (fieldKey.equalsIgnoreCase(PERSONAL_ID_NUMBER.id)) {
                kycDetails.getLegalEntity().setPersonalIdNumber(value);
            } else if (fieldKey.equalsIgnoreCase(DOCUMENT.id)) {
                // The document field's value goes into documentBack, which uploadDocument sends as
                // stripe_purpose with the main document.
                kycDetails.getLegalEntity().getVerification().setDocumentBack(value);
            } else if (fieldKey.equalsIgnoreCase(EMAIL.id)) {
                kycDetails.getLegalEntity().setEmail(value);
            } else if (fieldKey.equalsIgnoreCase(PHONE_NUMBER.id)) {
                kycDetails.getLegalEntity().setPhone(value);
            }  else if (fieldKey.equalsIgnoreCase(COMPANY_PHONE_NUMBER.id)) {
                kycDetails.getLegalEntity().setCompany_phone(value);
            }
        }
    }

    /**
     * Builds the flat registration request from the form inputs.
     */
    private void registerStripeAccount() {
        // Strips mask characters in case the field still holds a masked value.
        String accountNumber = get(metAccountNumber).replace("X", "").replace("-", "");
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this));
        builder.add("bank_account_currency", get(tvCurrencyValue));
        builder.add("bank_account_country", selectedCountryCode);
        builder.add("bank_account_number", accountNumber);
        // Adds 1 to the zero-based month, e.g. a January pick stored as 0 is sent as dob_month 1.
        builder.add("dob_month", month + 1);
        builder.add("dob_day", dayOfMonth);
        builder.add("dob_year", year);
        builder.add("first_name", get(metFirstName));
        builder.add("last_name", get(metLastName));
        builder.add("stripe_connect_version", 1);
        builder.add("bank_account_type", spnAccountType.getSelectedItemPosition() == INDIVIDUAL ? "individual" : "company");
        // Business name and tax id are sent only for company accounts.
        if (spnAccountType.getSelectedItemPosition() == COMPANY) {
            builder.add("business_name", get(metBusinessName));
            builder.add("business_tax_id", get(metTaxId));
        }
        // The routing number is optional and added only when typed.
        if (Utils.hasData(get(metRoutingNumber))) {
            builder.add("routing_number", get(metRoutingNumber));
        }

        RestClient.getApiInterface(this).registerStripeAccount(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Marking bank info as no longer required makes the next launch take the
                // registered (details) path.
                if (getAppManager().getFleetInfo() != null) {
                    getAppManager().getFleetInfo().setBankInfoRequired(0);
                    Dependencies.saveFleetInfo(getApplicationContext(), getAppManager().getFleetInfo());
                }
                new AlertDialog.Builder(StripeActivity.this).message(commonResponse.getMessage())
                        .button(Restring.getString(StripeActivity.this, R.string.ok_text)).listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {

                        // After the alert, a side-menu launch goes back and any other launch
                        // continues to the home screen.
                        if (isFromSideMenu) {
                            onBackPressed();
                        } else {
                            openHomeScreen();
                        }
                    }
                }).build().show();
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }


    /**
     * Builds the update request from kycDetails after copying the form into it. It returns an
     * empty builder when details are not loaded, and null if the JSON steps throw.
     */
    private CommonParams.Builder getUpdateRequestMap() {
        CommonParams.Builder builder = new CommonParams.Builder();
        if (kycDetails == null) return builder;

        // The change check has to run before the setters below overwrite the stored bank values it
        // compares against.
        String accountNumber = get(metAccountNumber).replace("X", "").replace("-", "");
        boolean updateBankDetails = false;

        if (!(accountNumber.equalsIgnoreCase(kycDetails.getBankDetails().getAccountNumber())
                && kycDetails.getBankDetails().getCurrency().equalsIgnoreCase(get(tvCurrencyValue))
                && kycDetails.getBankDetails().getRoutingNumber().equalsIgnoreCase(get(metRoutingNumber)))) {
            updateBankDetails = true;
        }
        // The form values are written into the shared model, so the Gson serialization below
        // carries them along with any custom field values.
        kycDetails.getBankDetails().setAccountNumber(accountNumber); //Set account Number
        kycDetails.getBankDetails().setCountry(selectedCountryCode);// Set country code
        kycDetails.getBankDetails().setCurrency(get(tvCurrencyValue));// Set currency
        kycDetails.getBankDetails().setRoutingNumber(get(metRoutingNumber));// Set Routing Number

        kycDetails.getLegalEntity().getDob().setDay(dayOfMonth);// Set Day
        kycDetails.getLegalEntity().getDob().setMonth(month + 1);// Set Month
        kycDetails.getLegalEntity().getDob().setYear(year);// Set Year
        kycDetails.getLegalEntity().setType(spnAccountType.getSelectedItemPosition() == INDIVIDUAL ? "individual" : "company");// Set Account Type
        kycDetails.getLegalEntity().setFirstName(get(metFirstName));// Set First Name
        kycDetails.getLegalEntity().setLastName(get(metLastName));// Set Last Name
        // Business name and tax id are copied from their inputs for both account types.
        kycDetails.getLegalEntity().setBusinessName(get(metBusinessName));
        kycDetails.getLegalEntity().setTaxId(get(metTaxId));

        // Individual phone and email are copied only while their inputs are visible, matching
        // validateCustomField.
        if(spnAccountType.getSelectedItemPosition() == INDIVIDUAL) {
            if (metIndividualPhoneNo.getVisibility() == View.VISIBLE) {
                kycDetails.getLegalEntity().setPhone(get(metIndividualPhoneNo));
            }
            if (metIndividualEmail.getVisibility() == View.VISIBLE) {
                kycDetails.getLegalEntity().setEmail(get(metIndividualEmail));
            }
        }

        try {
            // Serializes the whole model with Gson and then removes keys from the JSON tree, so
            // the server only receives the fields it asked for.
            JSONObject legalEntryObject = new JSONObject(new Gson().toJson(kycDetails));
            //Remove additional field from create json object

            if (!isListContains(kycDetails.getFieldsNeeded(), BUSSINESS_TAX_ID.id)) {
                legalEntryObject.getJSONObject("legal_entity").remove("business_tax_id");
            }
            if (!isListContains(kycDetails.getFieldsNeeded(), PERSONAL_ID_NUMBER.id)) {
                legalEntryObject.getJSONObject("legal_entity").remove("personal_id_number");
            }

            if (!isListContains(kycDetails.getFieldsNeeded(), SSN_LAST_4.id)) {
                legalEntryObject.getJSONObject("legal_entity").remove("ssn_last_4");
            }

            // fields_needed and verification are always removed, since documents go through
            // uploadDocument instead.
            legalEntryObject.remove("fields_needed");
            legalEntryObject.getJSONObject("legal_entity").remove("verification");
            // bank_details is sent only when the account number, currency or routing number
            // changed; legal_entity is always sent as a JSON object value.
            if (!updateBankDetails) {
                legalEntryObject.remove("bank_details");
            } else {
                builder.add("bank_details", legalEntryObject.get("bank_details"));
            }

            builder.add("access_token", Dependencies.getAccessToken(this));
            builder.add("legal_entity", legalEntryObject.get("legal_entity"));

            return builder;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideSoftKeyboard(this);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case Codes.Request.OPEN_CAMERA_ADD_IMAGE://from camera
                // The camera result has no data to read; ImageUtils already holds the captured
                // file and compresses it.
                compressAndSaveImageBitmap();
                break;
            case Codes.Request.OPEN_GALLERY_ADD_IMAGE://from gallery
                try {
                    // Gallery images are copied into ImageUtils' file first so the same compress
                    // and upload path as the camera can be used.
                    imageUtils.copyFileFromUri(data.getData());
                    compressAndSaveImageBitmap();
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.snackBar(StripeActivity.this, Restring.getString(StripeActivity.this, R.string.could_not_read_from_source_text) + " , " + Restring.getString(StripeActivity.this, R.string.please_try_again_later), 0);
                }
                break;

            case Codes.Request.OPEN_DOCUMENT_PICKER:
                Uri selectedFileUri = data.getData();
                // Resolves the picked URI to a file path; a path with no known MIME type gets the
                // unsupported-document alert.
                String path = DocumentUtils.getFilePath(StripeActivity.this, selectedFileUri);
                if (!Utils.isEmpty(path) && Utils.getMimeType(path) != null) {
                    String mimeType = Utils.getMimeType(path);

                    // Allowed types are CSV, Word, Excel, PDF, JPEG, PNG and GIF; any other type
                    // shows the unsupported-document alert.
                    if (mimeType.equals("text/csv") || mimeType.equals("text/comma-separated-values") || mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                            || mimeType.equals("image/jpeg") || mimeType.equals("application/pdf") || mimeType.equals("image/png")
                            || mimeType.equals("application/vnd.ms-excel") || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || mimeType.equals("application/msword") || mimeType.equals("image/gif")) {
                        // The upload goes through the main document row's view, which exists only
                        // when the server listed that field.
                        if (stripeCustomField != null) {
                            String documentMimeType = "";

                            // When a "captions" extra is present, its third "&&"-separated part is
                            // used as the MIME type, e.g. "a&&b&&application/pdf" yields
                            // "application/pdf". Otherwise the type comes from the file extension.
                            if (Utils.hasData(data.getStringExtra("captions"))) {
                                String[] extraInfo = data.getStringExtra("captions").split("&&");
                                documentMimeType = extraInfo[2];
                            } else {
                                documentMimeType = StripeActivity.getMimeType(path);
                            }

                            ((StripeCustomFieldDocument) stripeCustomField.getView()).uploadCustomFieldDocument(path, documentMimeType);
                        }
                    } else {
                        new AlertDialog.Builder(this).message(Restring.getString(
                                StripeActivity.this, R.string.unsupported_documented_added)).button(Restring.getString(StripeActivity.this,
                                R.string.ok_text))
                                .listener((purpose, backpack) -> {
                                }).build().show();
                    }
                } else {
                    new AlertDialog.Builder(this).message(Restring.getString(
                            StripeActivity.this, R.string.unsupported_documented_added)).button(Restring.getString(StripeActivity.this,
                            R.string.ok_text))
                            .listener((purpose, backpack) -> {
                            }).build().show();
                }
                break;
            // Same checks as the main document picker, delivered to the additional document row
            // instead.
            case Codes.Request.OPEN_ADDITIONAL_DOCUMENT_PICKER:
                Uri selectedFileUri1 = data.getData();
                String path1 = DocumentUtils.getFilePath(StripeActivity.this, selectedFileUri1);
                if (!Utils.isEmpty(path1) && Utils.getMimeType(path1) != null) {
                    String mimeType = Utils.getMimeType(path1);

                    if (mimeType.equals("text/csv") || mimeType.equals("text/comma-separated-values") || mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                            || mimeType.equals("image/jpeg") || mimeType.equals("application/pdf") || mimeType.equals("image/png")
                            || mimeType.equals("application/vnd.ms-excel") || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || mimeType.equals("application/msword") || mimeType.equals("image/gif")) {
                        if (additionalStripeCustomField != null) {
                            String documentMimeType = "";
                            if (Utils.hasData(data.getStringExtra("captions"))) {
                                String[] extraInfo = data.getStringExtra("captions").split("&&");
                                documentMimeType = extraInfo[2];
                            } else {
                                documentMimeType = StripeActivity.getMimeType(path1);
                            }

                            ((StripeCustomFieldDocument) additionalStripeCustomField.getView()).uploadCustomFieldDocument(path1, documentMimeType);
                        }
                    } else {
                        new AlertDialog.Builder(this).message(Restring.getString(StripeActivity.this, R.string.unsupported_documented_added)).button(Restring.getString(StripeActivity.this, R.string.ok_text))
                                .listener((purpose, backpack) -> {
                                }).build().show();
                    }
                } else {
                    new AlertDialog.Builder(this).message(Restring.getString(StripeActivity.this, R.string.unsupported_documented_added)).button(Restring.getString(StripeActivity.this, R.string.ok_text))
                            .listener((purpose, backpack) -> {
                            }).build().show();
                }
                break;
        }

    }

    /**
     * get the mime type of the given url.
     *
     * @param url url of the file whose mime type is to be found.
     * @return mime type in String.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Compresses the current ImageUtils image and uploads it as "image/pjpeg" through whichever
     * document row isAdditionalDocSelected last reported.
     */
    private void compressAndSaveImageBitmap() {
        String image = imageUtils.compressImage();
        if (image == null) {
            snackBar(StripeActivity.this, Restring.getString(StripeActivity.this, R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
        }

        if (isAdditionalDoc) {
            ((StripeCustomFieldDocument) additionalStripeCustomField.getView()).uploadCustomFieldDocument(image, "image/pjpeg");
        } else {
            ((StripeCustomFieldDocument) stripeCustomField.getView()).uploadCustomFieldDocument(image, "image/pjpeg");
        }
    }


    @Override
    public void updateDocument(String path, boolean isAdditionalDoc) {
        if (kycDetails == null || Utils.isEmpty(path)) return;

        if (!isAdditionalDoc) {
            kycDetails.getLegalEntity().getVerification().setDocument(path);
        } else {
            kycDetails.getLegalEntity().getVerification().setAdditionalDocument(path);
        }
        uploadDocument(isAdditionalDoc);
    }


    //Api required for uploading single document
    private void uploadDocument(boolean isAdditionalDoc) {
        if (kycDetails == null) {
            return;
        }
        ProgressDialog.show(StripeActivity.this);
        MultipartParams.Builder builder = new MultipartParams.Builder();


        builder.add("access_token", Dependencies.getAccessToken(StripeActivity.this));

        // The additional document is sent under its own file key with a fixed purpose, while the
        // main document uses the purpose held in documentBack from onCustomFieldUpdated.
        if (isAdditionalDoc) {
            builder.add("stripe_purpose", "additional_verification");
            builder.addFile("stripe_additional_doc", new File(kycDetails.getLegalEntity().getVerification().getAdditionalDocument()));
        } else {
            builder.addFile("stripe_doc", new File(kycDetails.getLegalEntity().getVerification().getDocument()));
            builder.add("stripe_purpose", kycDetails != null ? kycDetails.getLegalEntity().getVerification().getDocumentBack() : "");
        }

        RestClient.getApiInterface(StripeActivity.this).updateStripeDocsFleet(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(StripeActivity.this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                ProgressDialog.dismiss();
            }

            @Override
            public void failure(APIError error) {
                ProgressDialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the Stripe account by account id (empty when details
     * were never loaded).
     */
    private void deleteAccount() {
        new OptionsDialog.Builder(StripeActivity.this).message(Restring.getString(this, R.string.do_you_want_to_delete_you_account))
                .positiveButton(Restring.getString(this, R.string.ok_text))
                .negativeButton(Restring.getString(this, R.string.cancel_text)).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle backpack) {
                CommonParams.Builder builder = new CommonParams.Builder();
                builder.add("access_token", Dependencies.getAccessToken(StripeActivity.this));
                builder.add("account_id", kycDetails != null ? kycDetails.getAccountId() : "");

                RestClient.getApiInterface(StripeActivity.this).deleteStripeAccount(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(StripeActivity.this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // Marking bank info as required again makes the next launch show the
                        // registration flow.
                        if (getAppManager().getFleetInfo() != null) {
                            getAppManager().getFleetInfo().setBankInfoRequired(1);
                            Dependencies.saveFleetInfo(getApplicationContext(), getAppManager().getFleetInfo());
                        }
                        new AlertDialog.Builder(StripeActivity.this).message(commonResponse.getMessage())
                                .button(Restring.getString(StripeActivity.this, R.string.ok_text)).listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle backpack) {
                                // After the alert, leaves through onBackPressed, which finishes
                                // only for side-menu launches.
                                onBackPressed();
                            }
                        }).build().show();
                    }

                    @Override
                    public void failure(APIError error) {

                    }
                });
            }

            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {

            }
        }).build().show();
    }


    @Override
    public void isAdditionalDocSelected(boolean isAdditionalDoc) {
        this.isAdditionalDoc = isAdditionalDoc;
    }
}
