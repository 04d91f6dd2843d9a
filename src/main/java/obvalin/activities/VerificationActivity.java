/*
 * Drives the signup-verification screen: it loads a FleetInfo from saved state or launch extras,
 * and render() picks one of several stacked layouts from the registration status, or in profile
 * mode shows the template fields directly. Signup-template fields are built into llCustomFields by
 * data type, checked by checkTaskForCompletion and posted by submitTemplate, whose reply feeds the
 * new status back into render(). Public setters record which field is active
 * (signupTemplatePosition, barcodeRequestCode), and onActivityResult and
 * onRequestPermissionsResult route camera, gallery, document-picker and scanner results to that
 * field's view. Refresh, acknowledge, team lookup and logout call the REST API through
 * ResponseResolver callbacks that update fleetInfo and re-render.
 */
package obvalin.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import obvalin.adapter.VerificationDocumentsAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.LoginDataParser;
import obvalin.appdata.Restring;
import obvalin.customview.SignupTemplateCheckbox;
import obvalin.customview.SignupTemplateChecklist;
import obvalin.customview.SignupTemplateDocumentView;
import obvalin.customview.SignupTemplateDropDown;
import obvalin.customview.SignupTemplateImageView;
import obvalin.customview.SignupTemplateTextView;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskMandatoryFieldsDialog;
import obvalin.listener.AdvertisingIDListener;
import obvalin.location.LocationUtils;
import obvalin.model.AppNotification;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.model.SignupTemplateData;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DocumentUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Acts as the click listener for every view registered in initId and onCreate, and as the
 * item-selected listener for the team spinner built in setTeams.
 */
public final class VerificationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * View ids are kept as int fields so onClick can match them with plain == comparisons.
     */
    private final int iStartVerification = R.id.btnStartVerification, iUploadDocuments = R.id.btnUploadDocuments, iRestartVerification = R.id.btnRestartVerification, iAcknowledgeVerification = R.id.btnContinue, iRefresh = R.id.btnRefresh;
    private String TAG = VerificationActivity.class.getName();
    private RecyclerView rvVerificationList;
    private View layoutEnterDetails, layoutStartVerification, layoutVerificationPending, layoutReVerification, layoutVerificationSuccessful, layoutVerificationFailed, layoutTeams;
    private TextView tvPendingMessage, tvReVerificationReason, tvFailReason, tvSignInText, tvLabel, tvDropDownValue;
    private FleetInfo fleetInfo;
    private ProgressBar progressbar;
    private Button btnRefresh;
    private RelativeLayout rlEnterVerification, rlDropDownParent;
    private AppManager appManager;
    private ImageUtils imageUtils;
    /**
     * signupTemplatePosition indexes getSignupTemplate() to find the field awaiting a result,
     * barcodeRequestCode picks how a scan result is used, and lastPosition is the spinner index of
     * the saved team (it starts at 0 and keeps its old value when no team matches).
     */
    private int signupTemplatePosition, barcodeRequestCode, lastPosition;
    private LinearLayout llCustomFields;
    /**
     * The fields that are rendered and submitted. They come from the intent extras in profile mode
     * and from getSignupTemplate() otherwise, and a refresh replaces them.
     */
    private ArrayList<CustomField> template_data;
    /**
     * Stops a second permission-settings dialog from opening while one is already on screen.
     */
    private boolean isPermissionDialogShowing = false;
    /**
     * Read from the extras, keyed by the ProfileActivity class name and "is_editable". Both stay
     * false when the activity starts without extras.
     */
    private boolean isProfile, isEditable;
    private Button btnUploadDocuments;
    /**
     * Created only in showPendingVerificationUI; askUserToLogout uses it to cancel the pending
     * 5-second refresh-button timer.
     */
    private Handler handler;
    private LinearLayout llBack;
    private Spinner spnCustomFieldValues;
    private ArrayList<String> dropdownList;
    /**
     * Filled only by getTeamandTagsDetails. showCustomFields builds the team picker only when it
     * holds a non-empty team list.
     */
    private UniversalPojo teamAndTagPojo;
    private ImageView ivTeams;
    /**
     * Sent as template_name by submitTemplate when isEditable is set, in place of the name stored
     * on fleetInfo.
     */
    private String templateName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_verification);
        // Without extras, the flags stay false and templateName stays null, so the non-profile
        // path runs.
        if (getIntent().getExtras() != null) {
            isProfile = getIntent().getExtras().getBoolean(ProfileActivity.class.getName());
            isEditable = getIntent().getExtras().getBoolean("is_editable");
            templateName = getIntent().getExtras().getString(SignupTemplateData.class.getName());
        }
        // initId must run before the try block because it assigns appManager, which both the try
        // branch and the catch branch use.
        initId();
        try {
            // A recreated activity takes its saved state first. If both bundles are null,
            // savedData is null, and the NullPointerException lands in the catch, which falls back
            // to AppManager's FleetInfo.
            Bundle savedData = savedInstanceState == null ? getIntent().getExtras()
                    : savedInstanceState;
            fleetInfo = (FleetInfo) savedData.getParcelable(FleetInfo.class.getName());
            appManager.setFleetInfo(fleetInfo);
        } catch (Exception e) {
            // Also catches a ClassCastException if the stored parcelable is not a FleetInfo.
            fleetInfo = appManager.getFleetInfo();
        }
        // The top margin for the enter-details layout: 67dp in profile mode and 30dp otherwise. It
        // is applied at the end of onCreate, after render().
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isProfile) {
            // getExtras() is called here without a null check, so profile mode needs extras. The
            // list replaces fleetInfo's template data so the profile's own fields are shown.
            template_data = getIntent().getExtras().getParcelableArrayList(UniversalPojo.class.getName());
            fleetInfo.setSignup_template_data(template_data);
            tvSignInText.setVisibility(View.GONE);
            rlEnterVerification.setVisibility(View.VISIBLE);
            // In profile mode the button appears only when editing is allowed, labelled with the
            // edit string. onClick compares the label with that string to choose between entering
            // edit mode and saving.
            btnUploadDocuments.setVisibility(isEditable ? View.VISIBLE : View.GONE);
            btnUploadDocuments.setText(Restring.getString(this, isEditable ? R.string.edit : R.string.continue_text));
            layoutParams.setMargins(0, Utils.dpToPx(this, 67), 0, 0);
            // Builds the fields read-only; the slide-in reveal comes later, from render() calling
            // showTemplateDetails().
            showEnterDocumentsUI();
        } else {
            rlEnterVerification.setVisibility(View.GONE);
            // Outside profile mode the fields come from AppManager's current FleetInfo.
            template_data = getSignupTemplate();
            layoutParams.setMargins(0, Utils.dpToPx(this, 30), 0, 0);
        }
        rvVerificationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvVerificationList.setNestedScrollingEnabled(false);
        // The list adapter gets only fields that are shown and not read-only, taken from
        // getSignupTemplate() rather than template_data.
        ArrayList<CustomField> customFields = new ArrayList<CustomField>();
        ArrayList<CustomField> fields = getSignupTemplate();
        for (CustomField customField : fields) {
            if (customField.isShow() && !customField.isReadOnly()) {
                customFields.add(customField);
            }
        }
        VerificationDocumentsAdapter verificationDocumentsAdapter = new VerificationDocumentsAdapter(this, customFields);
        rvVerificationList.setAdapter(verificationDocumentsAdapter);
        // llBack is registered only here; initId registers the other buttons and rlDropDownParent.
        Utils.setOnClickListener(this, findViewById(iStartVerification), findViewById(iUploadDocuments), findViewById(iRestartVerification), findViewById(iAcknowledgeVerification), btnRefresh, llBack);
        // render() may navigate away (status 1 goes to goToHome) before the remaining layout setup
        // runs.
        render();
        layoutEnterDetails.setLayoutParams(layoutParams);
        if (isProfile) {
            // In profile mode the team row appears only when teams are enabled. It shows the saved
            // team with its parent row disabled, so a tap does not open the spinner, and a lock
            // icon replaces the arrow.
            layoutTeams.setVisibility(fleetInfo.isTeamEnabled() ? View.VISIBLE : View.GONE);
            tvDropDownValue.setText(fleetInfo.getSelectedTeam(this));
            rlDropDownParent.setEnabled(false);
            ivTeams.setImageResource(R.drawable.ic_icon_lock_field);
        }
        // Runs last so the Restring labels overwrite any text set earlier from layout resources.
        setStrings();
    }

    /**
     * Set strings
     */
    private void setStrings() {
        ((TextView) findViewById(R.id.tvAdditionInfo)).setText(Restring.getString(this, R.string.additional_info));
        ((TextView) findViewById(R.id.tvSignInText)).setText(Restring.getString(this, R.string.enter_info));
        ((TextView) findViewById(R.id.tvReVerification)).setText(Restring.getString(this, R.string.re_verification_required));
        ((Button) findViewById(R.id.btnRestartVerification)).setText(Restring.getString(this, R.string.restart_verification));
        ((TextView) findViewById(R.id.tvNeedForVerification)).setText(Restring.getString(this, R.string.need_for_verification));
        ((Button) findViewById(R.id.btnRestartVerification)).setText(Restring.getString(this, R.string.restart_verification));
        ((Button) findViewById(R.id.btnStartVerification)).setText(Restring.getString(this, R.string.continue_text));
        ((TextView) findViewById(R.id.tvLogoutStartVerification)).setText(Restring.getString(this, R.string.logout));
        ((TextView) findViewById(R.id.tvLogoutLabel)).setText(Restring.getString(this, R.string.logout));
        ((TextView) findViewById(R.id.tvEnterAdditionInfo)).setText(Restring.getString(this, R.string.enter_info));
        ((TextView) findViewById(R.id.tvSuccessfull)).setText(Restring.getString(this, R.string.sucessfull_verification));
        ((TextView) findViewById(R.id.tvSuccessfulAccount)).setText(Restring.getString(this, R.string.tap_continue_new));
        ((TextView) findViewById(iAcknowledgeVerification)).setText(Restring.getString(this, R.string.continue_text));
        ((TextView) findViewById(R.id.tvLogoutSuccessful)).setText(Restring.getString(this, R.string.logout));
        ((TextView) findViewById(R.id.tvVerificationFailed)).setText(Restring.getString(this, R.string.verification_failed));
        ((TextView) findViewById(R.id.tvFailReason)).setText(Restring.getString(this, R.string.verification_failed_message));
        ((TextView) findViewById(R.id.tvAccountReview)).setText(Restring.getString(this, R.string.pending_verification));
        ((TextView) findViewById(R.id.tvAccountReview)).setText(Restring.getString(this, R.string.pending_verification));
        ((TextView) findViewById(R.id.tvPendingLogout)).setText(Restring.getString(this, R.string.logout));
        ((Button) findViewById(R.id.btnLogutSuccess)).setText(Restring.getString(this, R.string.logout));
        // btnRefresh is already held in a field, so it is labelled directly rather than looked up
        // again.
        btnRefresh.setText(Restring.getString(this, R.string.refresh));
    }

    /**
     * To initialize layout's UI components
     */
    private void initId() {
        // Assigned first because onCreate uses appManager as soon as initId returns.
        appManager = getAppManager();
        rvVerificationList = (RecyclerView) findViewById(R.id.rvVerificationList);
        llCustomFields = (LinearLayout) findViewById(R.id.llCustomFields);
        layoutEnterDetails = findViewById(R.id.layoutEnterVerificationDetails);
        layoutStartVerification = findViewById(R.id.layoutStartVerification);
        layoutVerificationPending = findViewById(R.id.layoutVerificationPending);
        layoutReVerification = findViewById(R.id.layoutReVerification);
        layoutVerificationSuccessful = findViewById(R.id.layoutVerificationSuccessful);
        layoutVerificationFailed = findViewById(R.id.layoutVerificationFailed);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        tvPendingMessage = (TextView) findViewById(R.id.tvMessage);
        tvFailReason = (TextView) findViewById(R.id.tvFailReason);
        llBack = (LinearLayout) findViewById(R.id.llBack);
        tvSignInText = (TextView) findViewById(R.id.tvSignInText);
        btnRefresh = (Button) findViewById(iRefresh);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        tvPendingMessage = (TextView) findViewById(R.id.tvMessage);
        tvReVerificationReason = (TextView) findViewById(R.id.tvReVerificationReason);
        tvFailReason = (TextView) findViewById(R.id.tvFailReason);
        rlEnterVerification = (RelativeLayout) findViewById(R.id.rlEnterVerification);
        layoutTeams = findViewById(R.id.layoutTeams);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        tvDropDownValue = (TextView) findViewById(R.id.tvDropDownValue);
        // The spinner is opened by a tap on rlDropDownParent (see onClick); tvDropDownValue shows
        // its current choice.
        spnCustomFieldValues = findViewById(R.id.spnCustomFieldValues);
        rlDropDownParent = (RelativeLayout) findViewById(R.id.rlDropDownParent);
        // This image is the dropdown arrow; onCreate swaps it for a lock icon in profile mode.
        ivTeams = (ImageView) findViewById(R.id.vDownArrow);
        btnUploadDocuments = (Button) findViewById(iUploadDocuments);
        // rlDropDownParent is registered here so that tapping the team row forwards a click to the
        // spinner.
        Utils.setOnClickListener(this, findViewById(iStartVerification), findViewById(iUploadDocuments), findViewById(iRestartVerification),
                findViewById(iAcknowledgeVerification), btnRefresh, rlDropDownParent);
    }

    /**
     * To setup UI.
     */
    private void render() {
        // Falls back to the singleton FleetInfo when onCreate left the field null.
        if (fleetInfo == null) fleetInfo = AppManager.getInstance().getFleetInfo();
        // Hides all six state layouts first, so each render shows at most the one chosen below.
        // Statuses that no case handles leave the screen with none of these layouts visible.
        Utils.setVisibility(View.GONE, layoutEnterDetails, layoutStartVerification, layoutVerificationPending, layoutReVerification, layoutVerificationSuccessful, layoutVerificationFailed);
        if (!isProfile) {
            // Statuses 3, 5 and 6 map straight to a layout; every other value goes through the
            // default branch.
            switch (fleetInfo.getRegistration_status()) {
                /**
                 * For uploading docs
                 */
                case 3:
                    layoutStartVerification.setVisibility(View.VISIBLE);
                    break;

                /**
                 * Sign up template is declined.
                 */
                case 5:
                    layoutVerificationFailed.setVisibility(View.VISIBLE);
                    break;

                /**
                 * Re-verification is pending.
                 */
                case 6:
                    layoutReVerification.setVisibility(View.VISIBLE);
                    break;

                default:
                    /* Check if we have Checkr details */
                    if (fleetInfo.isCheckrEnable() && fleetInfo.isCheckerAuthorizationPending() &&
                            fleetInfo.getSignup_template_data() != null && !fleetInfo.getSignup_template_data().isEmpty()) {
                        /* Checkr authorization is pending and we have the template data, so hand the data on */
                        new LoginDataParser(this).enBundleAndPassData(fleetInfo);
                    } else {
                        // Re-reads the same status. Only 1, 4 and 7 act; any other value leaves
                        // every layout hidden.
                        switch (fleetInfo.getRegistration_status()) {
                            /**
                             * For online and logged in
                             */
                            case 1:
                                // Status 1 leaves this screen through goToHome().
                                goToHome();
                                break;

                            /**
                             * Pending for verification
                             */
                            case 4:
                                // The pending layout is made visible inside the animation start
                                // callback, not here.
                                showPendingVerificationUI();
                                break;

                            /**
                             * Verification is successful.
                             */
                            case 7:
                                layoutVerificationSuccessful.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    break;
            }
            // These texts are set even when their layouts stay hidden. The same admin message
            // feeds both the re-verification reason and the failure reason.
            tvPendingMessage.setText(fleetInfo.getFleet_signup_info());
            tvReVerificationReason.setText(fleetInfo.getAdmin_action_message());
            tvFailReason.setText(fleetInfo.getAdmin_action_message());
        } else {
            // Profile mode ignores the status and just slides in the enter-details layout.
            showTemplateDetails();
        }
    }

    /**
     * It navigates to the HomeActivity
     */
    private void goToHome() {
        Bundle bundle = new Bundle();
        if (fleetInfo != null) {
            // is_available is converted with Utils.toInt; only 1 counts as available. The result
            // is stored via setFleetStatus before navigating.
            boolean isFleetStatusAvailable = Utils.toInt(fleetInfo
                    .getIs_available()) == 1;
            getAppManager().setFleetStatus(this, isFleetStatusAvailable);
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);

            // StripeActivity is opened only when bank info is required, isStripeConnect is true
            // and the step has not been skipped. For example, if the user has skipped it, the flow
            // goes straight to HomeActivity.
            if (fleetInfo.isBankInfoRequired() && fleetInfo.isStripeConnect() && !Dependencies.isStripeConnectSkipped(this)) {
                // button_type 0 is passed to StripeActivity along with the FleetInfo.
                bundle.putInt("button_type", 0);
                Transition.transit(this, StripeActivity.class, bundle);
            } else {
                /* Redirect to home page. */
                Transition.transit(this, HomeActivity.class, bundle);
            }
        } else {
            // Without fleetInfo, the flow still goes to HomeActivity, with an empty bundle.
            Transition.transit(this, HomeActivity.class, bundle);
        }
    }

    /**
     * Add custom fields to layout.
     */
    private void showCustomFields(boolean isEditable) {
        // Cleared first so repeated calls (edit/save toggles, submit success) do not stack
        // duplicate field views.
        llCustomFields.removeAllViews();
        for (CustomField customField : template_data) {
            Log.e(TAG, customField.toString());
            if (customField.isShow()) {
                if (isProfile) {
                    // In profile mode a field is read-only exactly when isEditable is false. This
                    // is set before the field's view is built.
                    customField.setReadableFromProfile(!isEditable);
                }
                View tempView = null;
                // getData_type() must not be null, because switching on a null String throws a
                // NullPointerException. Each recognised type maps to one of six view classes, and
                // "Table" produces no view.
                switch (customField.getData_type()) {
                    case "Text":
                    case "Date":
                    case "Date-Today":
                    case "Date-Future":
                    case "Date-Past":
                    case "Date-Time":
                    case "Datetime-Future":
                    case "Datetime-Past":
                    case "Number":
                    case "Email":
                    case "URL":
                    case "Telephone":
                    case "Barcode":
                        tempView = new SignupTemplateTextView(this).render(customField);
                        break;
                    case "Dropdown":
                        tempView = new SignupTemplateDropDown(this).render(customField);
                        break;
                    case "Image":
                        tempView = new SignupTemplateImageView(this).render(customField);
                        break;
                    case "Table":
                        break;
                    case "Checkbox":
                        tempView = new SignupTemplateCheckbox(this).render(customField);
                        break;
                    case "Checklist":
                        tempView = new SignupTemplateChecklist(this).render(customField);
                        break;
                    case "Document":
                    case "DocumentWithExpiry":
                        tempView = new SignupTemplateDocumentView(this).render(customField);
                        break;
                    default:
                        // An unrecognised type gets no view and is forced to not-required, so it
                        // cannot block submission while staying invisible.
                        customField.setRequired("0");
                        break;
                }
                if (tempView != null) {
                    llCustomFields.addView(tempView);
                }
            }
        }
        // The team picker is built only when teams are enabled and getTeamandTagsDetails has
        // returned a non-empty team list.
        if (fleetInfo.isTeamEnabled() && teamAndTagPojo != null && teamAndTagPojo.getTeams() != null && !teamAndTagPojo.getTeams().isEmpty()) {
            setTeams(teamAndTagPojo);
        }
    }

    /**
     * Logout click handler.
     *
     * @param v
     */
    public void logout(View v) {
        // The public (View) signature matches the form used by layout onClick handlers.
        askUserToLogout();
    }


    /**
     * To logout user by prompting it.
     */
    private void askUserToLogout() {
        // Cancels the pending refresh timer and restores the refresh button, so the spinner is not
        // left running behind the dialog.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            progressbar.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.VISIBLE);
        }
        // Confirming logs out through the API; declining only logs an analytics event.
        new OptionsDialog.Builder(this).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle backpack) {
                performLogoutAction(VerificationActivity.this);
            }

            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {
                getAppManager().logFirebaseEvent("task_list_action_icon_logout_no");
            }
        }).build().show();
    }


    /**
     * Logs the user out and invalidates the session.
     *
     * @param activity
     */
    private void performLogoutAction(final Activity activity) {
        // Only the access token is sent.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        RestClient.getApiInterface(activity).fleetLogout(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The session is invalidated only after the server confirms. On failure nothing
                // happens and the user stays logged in.
                getAppManager().invalidateSession(activity, false);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Handle button click event
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Start and restart share one path. With teams enabled, the team list is fetched first and
        // the form appears in that callback; otherwise the form appears at once. The check reads
        // AppManager's FleetInfo, not the fleetInfo field.
        if (id == iRestartVerification || id == iStartVerification) {
            if (getAppManager().getFleetInfo().isTeamEnabled()) {
                getTeamandTagsDetails();
            } else {
                layoutReVerification.setVisibility(View.GONE);
                showEnterDocumentsUI();
            }
        } else if (id == iUploadDocuments) {
            // The mode comes from the button label. The edit label switches fields to editable and
            // relabels the button save; any other label means save. submitTemplate's success
            // handler resets the label to edit.
            if (btnUploadDocuments.getText().toString().equals(Restring.getString(this, R.string.edit))) {
                showCustomFields(true);
                btnUploadDocuments.setText(Restring.getString(this, R.string.save));
            } else if (checkTaskForCompletion()) {
                submitTemplate();
            }
        } else if (id == iAcknowledgeVerification) {
            acknowledgeVerification();
        } else if (id == iRefresh) {
            loginViaAccessToken();
        } else if (id == R.id.llBack) {
            // The back row does something only in profile mode.
            if (isProfile) {
                goToProfile();
            }
        } else if (id == R.id.rlDropDownParent) {
            spnCustomFieldValues.performClick();
        }
    }

    private void goToProfile() {
        Transition.exit(VerificationActivity.this);
    }

    @Override
    public void onBackPressed() {
        // Outside profile mode the back press is consumed without effect, so the user stays on
        // this screen.
        if (isProfile) {
            goToProfile();
            super.onBackPressed();
        }
    }

    private void acknowledgeVerification() {
        CommonParams.Builder commonParams = new CommonParams.Builder();
        commonParams.add("access_token", Dependencies.getAccessToken(this));
        RestClient.getApiInterface(this).acknowledgeSignupVerification(commonParams.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // The reply is parsed as LoginData and saved, fleetInfo is reloaded from
                        // storage, and LoginDataParser decides what follows. Failures are ignored.
                        LoginData result = commonResponse.toResponseModel(LoginData.class);
                        Dependencies.saveLoginData(VerificationActivity.this, result);
                        fleetInfo = Dependencies.getFleetInfo(VerificationActivity.this);
                        new LoginDataParser(VerificationActivity.this).parseLoginData2(result);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * Submits the signup template.
     */
    private void submitTemplate() {
        // One JSON object per entry in template_data, hidden fields included, each holding label
        // and data.
        JSONArray jsonArray = new JSONArray();
        for (CustomField customField : template_data) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("label", customField.getLabel());
                jsonObject.put("data", Utils.assign(customField.getFleet_data(), customField.getData()));
                // The expiry date is added only for DocumentWithExpiry fields (case-insensitive
                // match).
                if (customField.getData_type().equalsIgnoreCase("DocumentWithExpiry")) {
                    jsonObject.put("expiry_date", customField.getExpiry_date());
                }
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CommonParams.Builder commonParams = new CommonParams.Builder();
        commonParams.add("access_token", Dependencies.getAccessToken(this));
        commonParams.add("fields", jsonArray.toString());
        // If the team label still shows the select placeholder, an empty string is sent; otherwise
        // the chosen team name is sent.
        commonParams.add("team", tvDropDownValue.getText().toString().equals(Restring.getString(this, R.string.select_text)) ? Restring.getString(this, R.string.empty) : tvDropDownValue.getText());
        // An editable submission uses the template name from the launch extras; otherwise the name
        // stored on fleetInfo is used.
        commonParams.add("template_name", isEditable ? templateName : Utils.assign(fleetInfo.getSignup_template_name()));
        commonParams.add("is_editable", isEditable ? 1 : 0);
        RestClient.getApiInterface(this).submitSignUpTemplate(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                // The server's new registration status, the chosen team and the submitted fields
                // are merged into fleetInfo and pushed to AppManager before the UI updates.
                fleetInfo.setRegistration_status(pojo.getRegistration_status());
                fleetInfo.setSelectedTeam(tvDropDownValue.getText().toString());
                fleetInfo.setSignup_template_data(template_data);
                getAppManager().setFleetInfo(fleetInfo);
                // Profile mode returns to read-only fields with the edit label. Otherwise render()
                // shows the layout for the new status, for example the pending layout for status
                // 4.
                if (isProfile) {
                    btnUploadDocuments.setText(Restring.getString(VerificationActivity.this, R.string.edit));
                    showCustomFields(false);
                } else
                    render();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * It shows the pending verification UI.
     */
    private void showPendingVerificationUI() {
        // A 400 ms slide-up on the pending layout. Visibility is switched in onAnimationStart so
        // the layout is visible while it slides.
        YoYo.with(Techniques.SlideInUp).duration(400).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutVerificationPending.setVisibility(View.VISIBLE);
                layoutEnterDetails.setVisibility(View.GONE);
                // The spinner shows and refresh stays hidden for 5000 ms, then they swap back. The
                // Handler is kept in a field so logout can cancel this.
                progressbar.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.GONE);
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        btnRefresh.setVisibility(View.VISIBLE);
                    }
                }, 5000);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(layoutVerificationPending);
    }

    /**
     * It shows the enter documents UI.
     */
    private void showEnterDocumentsUI() {
        // Fields are built read-only first. The animated reveal is skipped in profile mode because
        // render() already calls showTemplateDetails() there.
        showCustomFields(false);
        if (!isProfile)
            showTemplateDetails();
    }

    /**
     * Shows the template details layout with a slide-in animation.
     */
    private void showTemplateDetails() {
        // A 400 ms slide-up; the layout is made visible when the animation starts.
        YoYo.with(Techniques.SlideInUp).duration(400).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutEnterDetails.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(layoutEnterDetails);
    }

    /**
     * Set the current custom field position
     *
     * @param position
     */
    public void setCustomFieldPosition(int position) {
        // position must be an index into getSignupTemplate(), because the field-view getters use
        // it to pick the active field.
        this.signupTemplatePosition = position;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        Log.e(TAG, "onActivityResult==" + requestCode);
        // Results are routed by request code to the view of the field at signupTemplatePosition. A
        // result other than RESULT_OK is ignored in every branch.
        switch (requestCode) {

            case Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE:
                if (resultCode == RESULT_OK) {
                    // getCustomFieldImageView returns null when the active field is not an image
                    // field, and the result is then dropped.
                    SignupTemplateImageView cfImageView = getCustomFieldImageView();
                    if (cfImageView != null) {
                        cfImageView.compressAndSaveImageBitmap();
                    }

                }
                break;

            case Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE:
                if (resultCode == RESULT_OK) {
                    SignupTemplateImageView cfImageView = getCustomFieldImageView();
                    if (cfImageView != null) {
                        try {
                            // The gallery URI's content is copied into the view's ImageUtils
                            // before compressing. A read failure shows a snackbar that joins two
                            // localized messages.
                            cfImageView.imageUtils.copyFileFromUri(intent.getData());
                            cfImageView.compressAndSaveImageBitmap();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Utils.snackBar(this, Restring.getString(this, R.string.could_not_read_from_source_text) + " , "
                                    + Restring.getString(this, R.string.please_try_again_later), 0);
                        }
                    }
                }
                break;

            case Codes.Request.OPEN_DOCUMENT_PICKER:
                if (resultCode == RESULT_OK) {
                    Uri selectedFileUri = intent.getData();
                    SignupTemplateDocumentView cfDocumentView = getCustomFieldDocumentView();
                    // For an expiry-type document whose URI resolves as an image, the pick is
                    // handled like a gallery image: copied, then compressed. Every other pick
                    // takes the file-path branch.
                    if (cfDocumentView != null && cfDocumentView.isDocTypeExpiry() && Utils.checkImageUriExists(this, selectedFileUri) != null) {
                        try {
                            cfDocumentView.imageUtils.copyFileFromUri(intent.getData());
                            cfDocumentView.compressAndSaveImageBitmap();
                        } catch (IOException e) {
                            // An IOException is only logged; no message is shown to the user.
                            e.printStackTrace();
                        }
                    } else if (cfDocumentView != null) {
                        // The file is uploaded only if its path resolves and its MIME type is one
                        // of ten listed types: PDF, two CSV forms, plain text, and the old and new
                        // Word, PowerPoint and Excel formats.
                        String filePath = DocumentUtils.getFilePath(this, selectedFileUri);
                        if (!Utils.isEmpty(filePath) && Utils.getMimeType(filePath) != null) {
                            if (Utils.getMimeType(filePath).equals("application/pdf") ||
                                    Utils.getMimeType(filePath).equals("text/csv") ||
                                    Utils.getMimeType(filePath).equals("text/comma-separated-values") ||
                                    Utils.getMimeType(filePath).equals("application/msword") ||
                                    Utils.getMimeType(filePath).equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") ||
                                    Utils.getMimeType(filePath).equals("application/vnd.ms-powerpoint") ||
                                    Utils.getMimeType(filePath).equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") ||
                                    Utils.getMimeType(filePath).equals("application/vnd.ms-excel") ||
                                    Utils.getMimeType(filePath).equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") ||
                                    Utils.getMimeType(filePath).equals("text/plain")) {
                                // For example, a ".docx" path whose MIME type is the
                                // wordprocessingml type is uploaded with the flag true.
                                cfDocumentView.uploadCustomFieldDocAndImage(filePath, true);
                            } else {
                                new AlertDialog.Builder(this).message(Restring.getString(this, R.string.unsupported_documented_added)).button(R.string.ok_text).
                                        listener(new AlertDialog.Listener() {
                                            @Override
                                            public void performPostAlertAction(int purpose, Bundle backpack) {

                                            }
                                        }).build().show();
                            }
                        } else {
                            // Reached when no file path resolves or no MIME type is found; the
                            // same unsupported-document alert is shown.
                            new AlertDialog.Builder(this).message(Restring.getString(this, R.string.unsupported_documented_added)).button(R.string.ok_text).
                                    listener(new AlertDialog.Listener() {
                                        @Override
                                        public void performPostAlertAction(int purpose, Bundle backpack) {

                                        }
                                    }).build().show();
                        }
                    }
                }
                break;

            case Codes.Request.OPEN_DOCUMENT_CAMERA_PICKER:
                if (resultCode == RESULT_OK) {
                    SignupTemplateDocumentView cfDocumentView = getCustomFieldDocumentView();
                    if (cfDocumentView != null) {
                        // A camera capture for a document field is compressed by the active
                        // document view.
                        cfDocumentView.compressAndSaveImageBitmap();
                    }
                }
                break;

            default:
                if (resultCode == RESULT_OK) {
                    // IntentIntegrator returns null for request codes that are not its own, which
                    // sends such results to the superclass below.
                    IntentResult result = IntentIntegrator.parseActivityResult(
                            requestCode, resultCode, intent);
                    if (result != null) {
                        // A scan with no contents means the user backed out, so a cancelled toast
                        // is shown.
                        if (result.getContents() == null) {
                            Toast.makeText(this, Restring.getString(this, R.string.canceled_text), Toast.LENGTH_LONG).show();
                        } else {
                            // barcodeRequestCode, set before the scan, chooses the target. Only
                            // the custom-field barcode code is handled; other values drop the
                            // result.
                            switch (barcodeRequestCode) {
                                case Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE:
                                    SignupTemplateTextView cfBarcode = getCustomFieldBarcode();
                                    if (cfBarcode != null) {
                                        cfBarcode.addBarcode(result.getContents());
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    } else {
                        // Only RESULT_OK results reach the superclass; other results with unknown
                        // codes are dropped.
                        super.onActivityResult(requestCode, resultCode, intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult" + requestCode);

        // An empty permissions array means the request was interrupted, so nothing is done.
        if (permissions.length == 0) {
            return;
        }

        // Starts true and turns false at the first denied result. An empty grantResults array
        // therefore counts as all granted.
        boolean allPermissionsGranted = true;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }

        if (!allPermissionsGranted) {
            boolean somePermissionsForeverDenied = false;
            for (String permission : permissions) {
                // If a rationale should be shown, the permission was denied but can be asked
                // again. Otherwise it is either granted or permanently denied, and the latter sets
                // the flag.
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
            // The settings dialog opens only when a permission is permanently denied and no such
            // dialog is already showing.
            if (somePermissionsForeverDenied && !isPermissionDialogShowing) {
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Permissions Required")
                        .setMessage("You have forcefully denied some of the required permissions " +
                                "for this action. Please open settings, go to permissions and allow them.")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in system settings so the user can
                                // grant the permissions by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                isPermissionDialogShowing = false;
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isPermissionDialogShowing = false;
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                // Set after show(). The dialog is not cancelable, so one of its two buttons always
                // runs and clears the flag.
                isPermissionDialogShowing = true;
            }
        } else {
            // Created lazily on the first fully granted request.
            if (imageUtils == null) {
                imageUtils = new ImageUtils(this);
            }
            // Codes 2 and 4 start the camera or gallery with the custom-field request codes, so
            // their results land in the first two branches of onActivityResult. Codes 3 and 5
            // compress the active field's image directly, which assumes that field is an image
            // field.
            switch (requestCode) {
                case 2:
                    imageUtils.setCameraRequestCode(Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE);
                    imageUtils.startCamera();
                    break;

                case 4:
                    imageUtils.setGalleryRequestCode(Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE);
                    imageUtils.openGallery();
                    break;

                case 3:
                case 5:
                    getCustomFieldImageView().compressAndSaveImageBitmap();
                    break;
            }
        }
    }

    /**
     * Delete the image at the given position.
     *
     * @param position Image position
     */
    public void deleteCustomFieldImage(final int position) {
        // Delegates to the active field's image view; if that field is not an image field, nothing
        // happens.
        SignupTemplateImageView cfImageView = getCustomFieldImageView();
        if (cfImageView != null) {
            cfImageView.deleteImage(position);
        }
    }

    /**
     * Delete the document at the given position.
     *
     * @param position Image position
     */
    public void deleteCustomFieldDocument(final int position) {
        // Delegates to the active field's document view; if that field is not a document field,
        // nothing happens.
        SignupTemplateDocumentView cfDocumentView = getCustomFieldDocumentView();
        if (cfDocumentView != null) {
            cfDocumentView.deleteImage(position);
        }
    }

    /**
     * Update registration status
     */
    public void updateRegistrationStatus(final AppNotification appNotification) {
        // Posted to the UI thread because render() changes views and this may be called from
        // another thread. The new status and admin message are merged into fleetInfo, then the
        // screen re-renders.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fleetInfo.setRegistration_status(appNotification.getRegistration_status());
                fleetInfo.setAdmin_action_message(appNotification.getAdmin_action_message());
                render();
            }
        });
    }

    /**
     * Login via access token
     */
    private void loginViaAccessToken() {
        // The spinner replaces the refresh button until the reply arrives; both resolver callbacks
        // swap them back.
        progressbar.setVisibility(View.VISIBLE);
        btnRefresh.setVisibility(View.GONE);
        // Device, location, version and battery details are sent along with the access token for a
        // token login.
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("device_type", Integer.toString(Dependencies.getDeviceType(this)))
                .add("access_token", Dependencies.getAccessToken(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("latitude", LocationUtils.LATITUDE)
                .add("longitude", LocationUtils.LONGITUDE)
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("device_os", Dependencies.getDeviceOSVersion())
                .add("imei_number", Dependencies.getDeviceId(this))
                .add("store_version", Dependencies.getAppVersionName(this))
                .add("bat_lvl", Utils.getBatteryLevel(this))
                .add("version", "v2")
                .add("apk_validation", 1);

        // The advertising ID is added to the builder asynchronously. The login request is sent
        // only from onSuccess.
        Dependencies.getAdvertisingIDWithParam(this, builder, new AdvertisingIDListener() {
            @Override
            public void onSuccess(CommonParams.Builder commonParams) {

                RestClient.getApiInterface(VerificationActivity.this).fleetAccessTokenLogin(commonParams.build().getMap())
                        .enqueue(getResponseResolver());
            }
        });
    }

    /**
     * Get response resolver
     *
     * @return ResponseResolver
     */
    private ResponseResolver<CommonResponse> getResponseResolver() {
        Log.e(TAG, "getResponseResolver");
        return new ResponseResolver<CommonResponse>(this, false, true) {

            @Override
            public void success(CommonResponse commonResponse) {
                LoginData result = commonResponse.toResponseModel(LoginData.class);
                Dependencies.saveLoginData(VerificationActivity.this, result);
                // Takes the first FleetInfo in the reply, so the list must not be empty. The
                // refreshed template replaces template_data before render() picks the layout for
                // the new status; status 1, for example, goes home.
                fleetInfo = result.getFleetInfo().get(0);
                template_data = fleetInfo.getSignup_template_data();
                tvPendingMessage.setText(fleetInfo.getFleet_signup_info());
                progressbar.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
                render();
            }

            /**
             * On failure.
             * @param error APIError
             */
            @Override
            public void failure(APIError error) {
                // On failure the refresh button comes back so the user can retry.
                progressbar.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
            }
        };
    }

    public void setCustomFieldPosition(CustomField customField) {
        // Uses equals-based indexOf on AppManager's template list and gives -1 when the field is
        // absent. getCustomFieldBarcode returns null for -1.
        signupTemplatePosition = getSignupTemplate().indexOf(customField);
        Log.i("signupTemplatePosition", "==" + signupTemplatePosition);
        Log.i("getSignup_template_data", "==" + getSignupTemplate().size());
    }

    /**
     * Set the type of barcode action type.
     *
     * @param barcodeRequestCode Integer
     */
    public void setBarcodeRequestCode(int barcodeRequestCode) {
        // Must be called before a scan starts, because the default branch of onActivityResult
        // reads it when the result comes back.
        this.barcodeRequestCode = barcodeRequestCode;
    }

    /**
     * Ask whether to scan a barcode or enter it manually.
     *
     * @param message String
     */
    public void scanBarcodePopup(String message) {
        // The keyboard is hidden first so it does not cover the dialog.
        Utils.hideSoftKeyboard(this);
        new OptionsDialog.Builder(this).message(message).positiveButton(R.string.scan).negativeButton(R.string.manually).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle backpack) {
                // Starts the ZXing scanner with orientation unlocked. The result comes back
                // through the default branch of onActivityResult.
                IntentIntegrator integrator = new IntentIntegrator(VerificationActivity.this);
                integrator.setOrientationLocked(false);
                integrator.initiateScan();
            }

            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {
                SignupTemplateTextView cfBarcode = getCustomFieldBarcode();
                Log.i("cfBarcode", "==" + cfBarcode);
                if (cfBarcode != null) {
                    // Manual entry goes to the active barcode field, and the keyboard is shown for
                    // typing.
                    cfBarcode.addBarcodeManually();
                    Utils.showSoftKeyboard(VerificationActivity.this);
                }
            }
        }).
                build().show();
    }

    /**
     * This method verifies that whether user passes signup template checks or not.
     *
     * @return true, if  user passes signup template, false otherwise
     */
    private boolean checkTaskForCompletion() {
        boolean customFields = true;
        ArrayList<String> customFieldsErrorList = new ArrayList<>();
        // Validates AppManager's template list, not template_data, and collects one error line per
        // failing field.
        for (CustomField customField : getSignupTemplate()) {

            if (customField.isInComplete()) {
                customFields = false;
                Constants.ActionEvent status = customField.getStatus();
                String statusText = "";
                if (status != null && status != Constants.ActionEvent.NONE && status != Constants.ActionEvent.SUCCESSFUL) {
                    // Fields still in progress get their status message appended. For example,
                    // label "Licence" with status message "M" gives the line "Licence (M...)".
                    // NONE and SUCCESSFUL add nothing.
                    statusText += " (" + status.getMessage(this) + "...)";
                }
                customFieldsErrorList.add(customField.getLabelName(this) + statusText);
            } else {
                // A complete, writable DocumentWithExpiry field without an expiry date fails when
                // it is mandatory or holds any data. An optional document with no data and no
                // fleet data passes.
                if (customField.getData_type().equalsIgnoreCase("DocumentWithExpiry") && !customField.isReadOnly()
                        && Utils.isEmpty(customField.getExpiry_date())
                        && (customField.isMandatory() || !Utils.isEmpty(customField.getData()) || !Utils.isEmpty(customField.getFleet_data()))) {
                    customFields = false;
                    String statusText = ": " + Restring.getString(this, R.string.expiry_date_text) + " " + Restring.getString(this, R.string.is_mandatory);
                    customFieldsErrorList.add(customField.getLabelName(this) + statusText);
                }
            }
        }

        // When any field fails, a dialog lists all error lines under the custom-fields heading
        // with * and - bullets. Its listeners do nothing, and the method returns false.
        boolean allConditionPassed = customFields;
        if (!allConditionPassed) {
            TaskMandatoryFieldsDialog.Builder builder = new TaskMandatoryFieldsDialog.Builder(this);
            builder.message(Restring.getString(this, R.string.fields_mandatory_text));
            if (!customFields) {
                builder.add(Restring.getString(this, R.string.custom_fields_text), customFieldsErrorList.toArray(new String[customFieldsErrorList.size()]),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });

            }
            builder.itemBullet('*')
                    .subItemBullet('-')
                    .listener(new TaskMandatoryFieldsDialog.Listener() {
                        @Override
                        public void performPostAlertAction(Bundle backpack) {

                        }
                    })
                    .build()
                    .show();
        }

        return allConditionPassed;
    }

    /**
     * Call support phone to get help.
     *
     * @param v View
     */
    public void callSupport(View v) {
        // Opens the dialer with the localized support phone number.
        Utils.openCallDialer(this, Restring.getString(this, R.string.support_phone));
    }

    /**
     * Get custom fields list for the current template.
     */
    public ArrayList<CustomField> getSignupTemplate() {
        // Reads AppManager's FleetInfo on every call, so it reflects whatever FleetInfo AppManager
        // currently holds, not the activity's fleetInfo field.
        return getAppManager().getFleetInfo().getSignup_template_data();
    }

    /**
     * To get the team and tag details.
     */
    private void getTeamandTagsDetails() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getTeamTagsOnSignup(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The form appears only after the team list arrives. On failure the current layout
                // stays as it is.
                teamAndTagPojo = commonResponse.toResponseModel(UniversalPojo.class);
                layoutReVerification.setVisibility(View.GONE);
                showEnterDocumentsUI();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * This method used to show team spinner with down arrow.
     *
     * @param pojo UniversalPojo
     */
    private void setTeams(UniversalPojo pojo) {
        layoutTeams.setVisibility(View.VISIBLE);
        tvLabel.setText(Restring.getString(this, R.string.select_your_team));
        dropdownList = pojo.getTeams();
        // The spinner lists the fetched team names. onItemSelected copies each choice into
        // tvDropDownValue, which submitTemplate reads.
        spnCustomFieldValues.setAdapter(new ArrayAdapter(this, R.layout.layout_tkn_custom_field_drop_down_list_item, dropdownList));
        spnCustomFieldValues.setOnItemSelectedListener(this);
        // Finds the saved team, trimmed and ignoring case. With saved " Alpha " and list [alpha,
        // Beta], lastPosition becomes 0. If nothing matches, the previous lastPosition is kept.
        for (int i = 0; i < dropdownList.size(); i++) {
            if (fleetInfo.getSelectedTeam(this).trim().equalsIgnoreCase(dropdownList.get(i).trim())) {
                lastPosition = i;
            }
        }
        spnCustomFieldValues.setSelection(lastPosition);
        // The team row is enabled only outside profile mode.
        layoutTeams.setEnabled(!isProfile);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes dropdownList, the same list given to the spinner's adapter.
        tvDropDownValue.setText(dropdownList.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            View v = getCurrentFocus();
            // Acts only on up or move events while an EditText has focus. The focus is cleared
            // from the content root, and the keyboard is hidden when the touch falls outside that
            // field.
            if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
                    && v instanceof EditText) {
                int scrcoords[] = new int[2];
                v.getLocationOnScreen(scrcoords);
                // Converts the raw screen touch to the field's parent coordinates. For example,
                // left 20, screen x 100 and raw x 150 give x = 70, which lies inside the field if
                // its right edge is at least 70.
                float x = ev.getRawX() + v.getLeft() - scrcoords[0];
                float y = ev.getRawY() + v.getTop() - scrcoords[1];
                findViewById(android.R.id.content).setFocusableInTouchMode(true);
                findViewById(android.R.id.content).clearFocus();
                if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                    Utils.hideSoftKeyboard(VerificationActivity.this);
                }
            }
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get the current position custom field barcode reference.
     *
     * @return CustomFieldBarcode
     */
    private SignupTemplateTextView getCustomFieldBarcode() {
        Object customFieldView = null;
        ArrayList<CustomField> customFieldsList = getSignupTemplate();
        if (customFieldsList != null && !customFieldsList.isEmpty()) {
            // Returns the active field's view only when the position is within both bounds and the
            // view is a SignupTemplateTextView; otherwise it returns null.
            if (signupTemplatePosition >= 0 && signupTemplatePosition < customFieldsList.size()) {
                if (signupTemplatePosition < customFieldsList.size()) {
                    customFieldView = customFieldsList.get(signupTemplatePosition).getView();
                }
                return customFieldView instanceof SignupTemplateTextView ? (SignupTemplateTextView) customFieldView : null;
            }
        }
        return null;
    }

    /**
     * Get the current position custom field image view reference.
     *
     * @return CustomFieldImageView
     */
    private SignupTemplateImageView getCustomFieldImageView() {
        Object customFieldView = null;
        ArrayList<CustomField> customFieldsList = getSignupTemplate();
        if ((customFieldsList != null && !customFieldsList.isEmpty())) {
            // Only the upper bound is checked here, so signupTemplatePosition must not be
            // negative. A view of any other type gives null.
            if (signupTemplatePosition < customFieldsList.size()) {
                customFieldView = customFieldsList.get(signupTemplatePosition).getView();
            }
            return customFieldView instanceof SignupTemplateImageView ? (SignupTemplateImageView) customFieldView : null;
        }
        return null;
    }

    /**
     * Get the current position custom field Document view reference.
     *
     * @return CustomFieldDocumentView
     */
    private SignupTemplateDocumentView getCustomFieldDocumentView() {
        Object customFieldView = null;
        ArrayList<CustomField> customFieldsList = getSignupTemplate();
        if ((customFieldsList != null && !customFieldsList.isEmpty())) {
            // Only the upper bound is checked, as in getCustomFieldImageView. A view that is not a
            // SignupTemplateDocumentView gives null.
            if (signupTemplatePosition < customFieldsList.size()) {
                customFieldView = customFieldsList.get(signupTemplatePosition).getView();
            }
            return customFieldView instanceof SignupTemplateDocumentView ? (SignupTemplateDocumentView) customFieldView : null;
        }
        return null;
    }
}
