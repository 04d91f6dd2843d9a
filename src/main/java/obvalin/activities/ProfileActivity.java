/*
 * Shows the agent's profile (name, phone, email, team, picture and, for some fleets, the
 * subscription plan) and lets the agent edit these fields, change the password and upload a new
 * picture. init binds views, listeners and labels once, and render then fills the fields from a
 * FleetInfo taken from saved state, the launch extras or AppManager, fetching the team list when
 * teams apply. Edit mode is entered by performEditAction and left by performCancelAction, which
 * also runs after a successful save; updateProfile validates the input and sends it with
 * editProfile. A new picture flows from onClick through onActivityResult,
 * compressAndSaveImageBitmap and uploadProfilePic. The isProfileUpdating flag stays set while a
 * save or upload is pending and blocks leaving, and fleetInfo is handed back to the caller as the
 * activity result on exit.
 */
package obvalin.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.amazonaws.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.model.FleetInfo;
import obvalin.model.SignupTemplateData;
import obvalin.model.SubscriptionPlan;
import obvalin.model.UniversalPojo;
import obvalin.plugin.MaterialEditText;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.PicassoUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

/**
 * Class to show profile of agent and change profile photo and other details. Also shows detailed account details of agent.
 **/
public final class ProfileActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * View ids compared in onClick; tvLogout is also looked up through iLogout in initView, so the
     * id and the field stay tied together.
     */
    private final int iBack = R.id.llBack, iLogout = R.id.tvLogout;
    /**
     * Profile model shown and edited here; set in render and onActivityResult, updated in place
     * after successful saves, kept across recreation by onSaveInstanceState and handed back by
     * performBackAction. It can be null when render finds none, and render then leaves every field
     * unfilled.
     */
    private FleetInfo fleetInfo;
    private ImageUtils imageUtils;
    /**
     * Right lock icons mark read-only fields and are hidden by performEditAction; the left icons
     * switch between setEditIcons and setNormalIcons drawables.
     */
    private ImageView imgUserImage, imgRightLockName, imgRightLockPhone, imgRightLockPassword, imgLeftUser, imgLeftPhone, imgLeftPassword, imgLeftTeam, imgRightLockTeam;
    private MaterialEditText metName, metPassword, metPhone, metNewPassword, metRetypePassword, metEmail, metTeam;
    private TextView tvCancel, tvAccountDetails, tvContactAdmin;
    private Button btndoneEditing;
    private LinearLayout llEdit, llNewPassword, llRetypePassword, llTeams;
    private RelativeLayout rlSignupdetails;
    private ProgressBar loadingSpinner;
    private ScrollView scrollProfile;
    /**
     * True while an upload or profile save is waiting for its response; performBackAction refuses
     * to leave while it is set, and both success and failure callbacks clear it.
     */
    private boolean isProfileUpdating;
    private Spinner spnTeams;
    /**
     * Per-field reveal state flipped by the click listeners of the three password fields, and
     * reset to false whenever edit mode starts so it matches the masked input type set there.
     */
    private boolean isPasswordShowing = false, isNewPasswordShowing = false, isConfirmPasswordShowing = false;

    private TextView tvLogout;
    private RelativeLayout profileRl, rlProfileEdit;
    /**
     * Keeps onRequestPermissionsResult from stacking a second settings dialog while one is open;
     * only the dialog's two buttons clear it.
     */
    private boolean isPermissionDialogShowing = false;


    /**
     * {@inheritDoc}
     */
    @Override
    protected void init(int layoutResourceId) {
        // The layout id passed in is ignored and this screen's own layout is always inflated;
        // every later step in init depends on the views it creates.
        super.init(R.layout.activity_tkn_profile);
        getAppManager().logFirebaseEvent("hamburger_profile");
        // Must run before any listener or label setup below, since those calls dereference the
        // view fields it fills.
        initView();
        scrollProfile.setSmoothScrollingEnabled(true);
        // Pressing the Done key on the last password field triggers the save button through
        // onEditorAction.
        metRetypePassword.setOnEditorActionListener(this);
        // One click handler serves all these views; onClick tells them apart by view id.
        Utils.setOnClickListener(this, findViewById(iBack), tvLogout, btndoneEditing, profileRl, tvCancel, rlSignupdetails,
                metTeam, llEdit);
        // Password toggles are registered now but only matter in edit mode; until
        // performEditAction adds the show icon, metPassword carries no end drawable.
        setPasswordListener();
        setNewPasswordListener();
        setConfirmPasswordListener();
        setFloatingLabelText();
        setStrings();
        // Runs after click listeners are attached, so restrictions take effect by hiding views and
        // making the picture row unclickable rather than by removing listeners.
        setAccessControl();
        setSubscriptionDetails();
    }

    /**
     * This method will show the subscription plan details
     */
    private void setSubscriptionDetails() {
        // Stays null when AppManager holds no fleet info, which skips the whole subscription
        // section.
        SubscriptionPlan subscriptionPlan = null;
        if (getAppManager().getFleetInfo() != null) {
            subscriptionPlan = getAppManager().getFleetInfo().getSubscriptionPlan();
        }
        // The section is filled only when a plan exists and the fleet type is 2; otherwise the
        // subscription views are left untouched.
        if (subscriptionPlan != null && getAppManager().getFleetInfo().getFleetType() == 2) {
            TextView tvDescriptionLabel = findViewById(R.id.tvSubscriptionLabel);
            tvDescriptionLabel.setVisibility(View.VISIBLE);
            tvDescriptionLabel.setText(Restring.getString(this, R.string.subscription_details));
            // Timezone offset, date format and locale are read once and shared by both ends of the
            // validity range.
            long timezone = Dependencies.getTimeZoneInMinutes();
            String dateTimeFormat = Dependencies.getDateFormat(this);
            Locale locale = Dependencies.getLocale(this);
            if (!Utils.isEmpty(subscriptionPlan.getStartDate()) && !Utils.isEmpty(subscriptionPlan.getEndDate())) {
                MaterialEditText etPlanValidity = findViewById(R.id.etPlanValidity);
                findViewById(R.id.llPlanValidity).setVisibility(View.VISIBLE);
                etPlanValidity.setFloatingLabelText(Restring.getString(this, R.string.plan_validity));
                // Identical raw start and end strings are shown as they are without conversion.
                // Otherwise both are shifted into the device timezone and formatted, and the range
                // still collapses to one value when both format to the same text, for example two
                // times on the same day with a date-only format.
                if (subscriptionPlan.getStartDate().equals(subscriptionPlan.getEndDate())) {
                    etPlanValidity.setText(subscriptionPlan.getStartDate());
                } else {
                    Date startTime = DateUtils.getInstance().convertTimeIntoTimezone(subscriptionPlan.getStartDate(), timezone, this);
                    Date endTime = DateUtils.getInstance().convertTimeIntoTimezone(subscriptionPlan.getEndDate(), timezone, this);
                    String startDate = DateUtils.getInstance().getFormattedDate(startTime, dateTimeFormat, locale);
                    String endDate = DateUtils.getInstance().getFormattedDate(endTime, dateTimeFormat, locale);
                    if (startDate.equals(endDate)) {
                        etPlanValidity.setText(startDate);
                    } else {
                        etPlanValidity.setText(String.format("%s - %s", startDate, endDate));
                    }
                }
            }
            // A null count hides the row; -1 is shown as the unlimited text and any other value as
            // its number, for example 250 shows as "250".
            if (subscriptionPlan.getTasksCount() != null) {
                MaterialEditText etTaskCount = findViewById(R.id.etTaskCount);
                if (subscriptionPlan.getTasksCount() == -1) {
                    etTaskCount.setText(Restring.getString(this, R.string.unlimited));
                } else {
                    etTaskCount.setText(String.valueOf(subscriptionPlan.getTasksCount()));
                }
                String value = Restring.getString(this, R.string.max_number_of_tasks);
                // For English only, the task word in the label is replaced with what callTaskas
                // returns and a suffix string is appended; replaceAll treats the task word as a
                // regular expression.
                if (getAppManager().isEnglishLanguage(this)) {
                    value = value.replaceAll(getString(R.string.task_en), getAppManager().callTaskas(this)) + getString(R.string.s_word);
                }
                etTaskCount.setFloatingLabelText(value);
                findViewById(R.id.llTaskCount).setVisibility(View.VISIBLE);
            }
            // The plan name and description rows each appear only when their text is non-empty.
            if (!Utils.isEmpty(subscriptionPlan.getPlanName())) {
                MaterialEditText etPlanName = findViewById(R.id.etPlanName);
                etPlanName.setText(subscriptionPlan.getPlanName());
                etPlanName.setFloatingLabelText(Restring.getString(this, R.string.plan_name));
                findViewById(R.id.llPlanName).setVisibility(View.VISIBLE);
            }
            if (!Utils.isEmpty(subscriptionPlan.getPlanDescrption())) {
                MaterialEditText etPlanDescrption = findViewById(R.id.etPlanDescription);
                etPlanDescrption.setText(subscriptionPlan.getPlanDescrption());
                etPlanDescrption.setFloatingLabelText(Restring.getString(this, R.string.description));
                findViewById(R.id.llPlanDescription).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up every view field once and creates the ImageUtils that onClick, onActivityResult and
     * compressAndSaveImageBitmap use to capture, pick and compress the picture.
     */
    private void initView() {
        imageUtils = new ImageUtils(ProfileActivity.this);
        tvCancel = findViewById(R.id.tvCancel);
        rlProfileEdit = findViewById(R.id.rlProfileEdit);
        imgUserImage = findViewById(R.id.profileImg);
        loadingSpinner = findViewById(R.id.loading_spinner);
        tvContactAdmin = findViewById(R.id.tvContactAdmin);
        tvAccountDetails = findViewById(R.id.tvAccountDetails);
        llNewPassword = findViewById(R.id.llNewPassword);
        llRetypePassword = findViewById(R.id.llRetypePassword);
        metName = findViewById(R.id.metName);
        metEmail = findViewById(R.id.metEmail);
        metPassword = findViewById(R.id.metPassword);
        metPhone = findViewById(R.id.metPhone);
        metNewPassword = findViewById(R.id.metNewPassword);
        metRetypePassword = findViewById(R.id.metRetypePassword);
        btndoneEditing = findViewById(R.id.btnDoneEditing);
        llEdit = findViewById(R.id.llEdit);
        imgRightLockName = findViewById(R.id.imgRightLockUser);
        imgRightLockPassword = findViewById(R.id.imgRightLockPassword);
        imgRightLockPhone = findViewById(R.id.imgRightLockPhone);
        imgLeftPassword = findViewById(R.id.imgLeftPassword);
        imgLeftPhone = findViewById(R.id.imgLeftPhone);
        imgLeftUser = findViewById(R.id.imgLeftUser);
        scrollProfile = findViewById(R.id.scrollProfile);
        rlSignupdetails = findViewById(R.id.rlSignupdetails);
        tvCancel = findViewById(R.id.tvCancel);
        loadingSpinner = findViewById(R.id.loading_spinner);
        profileRl = findViewById(R.id.profileRl);
        tvLogout = findViewById(iLogout);
        tvAccountDetails = findViewById(R.id.tvAccountDetails);
        llNewPassword = findViewById(R.id.llNewPassword);
        llRetypePassword = findViewById(R.id.llRetypePassword);
        llTeams = findViewById(R.id.llTeams);
        metTeam = findViewById(R.id.metTeam);
        spnTeams = findViewById(R.id.spnTeams);
        imgRightLockTeam = findViewById(R.id.imgRightLockTeam);
        imgLeftTeam = findViewById(R.id.imgLeftTeam);
    }

    /**
     * Without agent rules nothing is restricted. With rules, a disallowed picture update makes the
     * picture row unclickable and hides its edit overlay, and the edit entry is shown only when
     * profile data updates are allowed.
     */
    private void setAccessControl() {
        if (AccessControl.getAgentRules(this) != null) {
            if (!AccessControl.isUpdateProfilePic(this)) {
                profileRl.setClickable(false);
                rlProfileEdit.setVisibility(View.GONE);
            }
            llEdit.setVisibility(AccessControl.isUpdateProfileData(this) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Floating labels and hints both come from Restring, so every field shows the same text above
     * and inside the box; the password hint is later swapped by edit and cancel.
     */
    private void setFloatingLabelText() {
        metName.setFloatingLabelText(Restring.getString(this, R.string.name));
        metPhone.setFloatingLabelText(Restring.getString(this, R.string.phone));
        metEmail.setFloatingLabelText(Restring.getString(this, R.string.email));
        metPassword.setFloatingLabelText(Restring.getString(this, R.string.password_hint));
        metNewPassword.setFloatingLabelText(Restring.getString(this, R.string.new_password));
        metRetypePassword.setFloatingLabelText(Restring.getString(this, R.string.retype_new_password));
        metName.setHint(Restring.getString(this, R.string.name));
        metPhone.setHint(Restring.getString(this, R.string.phone));
        metEmail.setHint(Restring.getString(this, R.string.email));
        metPassword.setHint(Restring.getString(this, R.string.password_hint));
        metNewPassword.setHint(Restring.getString(this, R.string.new_password));
        metRetypePassword.setHint(Restring.getString(this, R.string.retype_new_password));
        btndoneEditing.setText(Restring.getString(this, R.string.save));
    }

    /**
     * Titles and button texts are also read through Restring; performEditAction and
     * performCancelAction later overwrite the account details heading.
     */
    private void setStrings() {
        ((TextView) findViewById(R.id.tvProfileTitle)).setText(Restring.getString(this, R.string.my_profile));
        ((TextView) findViewById(R.id.tvEditLabel)).setText(Restring.getString(this, R.string.edit));
        tvLogout.setText(Restring.getString(this, R.string.logout));
        tvContactAdmin.setText(Restring.getString(this, R.string.please_contact_system_administrator_to_update_your_profile_picture));
        tvCancel.setText(Restring.getString(this, R.string.cancel));
        ((TextView) findViewById(R.id.tvAdditionalInfo)).setText(Restring.getString(this, R.string.additional_info));
        tvAccountDetails.setText(Restring.getString(this, R.string.account_details));
    }


    /**
     * Each click flips isPasswordShowing, swaps the end icon between show and hide, and switches
     * the input type between masked password and plain text.
     */
    private void setPasswordListener() {
        // Starts without compound drawables, so the read-only password field shows no reveal icon.
        ViewUtils.setCompoundDrawables(0, 0, 0, 0, metPassword);
        metPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordShowing) {
                    isPasswordShowing = false;
                    ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_show, 0, metPassword);
                    metPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isPasswordShowing = true;
                    ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_hide, 0, metPassword);
                    metPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Puts the cursor back at the end of the text after the input type change.
                metPassword.setSelection(metPassword.getText().length());
            }
        });
    }

    /**
     * Same reveal toggle as setPasswordListener, for the new password field and its own
     * isNewPasswordShowing flag.
     */
    private void setNewPasswordListener() {
        metNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewPasswordShowing) {
                    isNewPasswordShowing = false;
                    ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_show, 0, metNewPassword);
                    metNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isNewPasswordShowing = true;
                    ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_hide, 0, metNewPassword);
                    metNewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                metNewPassword.setSelection(metNewPassword.getText().length());
            }
        });
    }

    /**
     * Same reveal toggle for the retype field, tracked by isConfirmPasswordShowing.
     */
    private void setConfirmPasswordListener() {
        metRetypePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConfirmPasswordShowing) {
                    isConfirmPasswordShowing = false;
                    ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_show, 0, metRetypePassword);
                    metRetypePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isConfirmPasswordShowing = true;
                    ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_hide, 0, metRetypePassword);
                    metRetypePassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                metRetypePassword.setSelection(metRetypePassword.getText().length());
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void render(Bundle savedInstanceState) {
        // Saved state wins over launch extras, so a recreated screen shows the FleetInfo stored by
        // onSaveInstanceState. With neither bundle the AppManager copy is used; a bundle that
        // lacks the entry leaves fleetInfo null.
        Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        if (extras != null) {
            fleetInfo = extras.getParcelable(FleetInfo.class.getName());
        } else {
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }
        // Without profile data nothing below runs, including the team fetch.
        if (fleetInfo == null) return;
        String userImage;
        String username = Utils.assign(fleetInfo.getName());
        metName.setText(username);
        String contact = Utils.assign(fleetInfo.getPhone());
        metPhone.setText(contact);
        String email = Utils.assign(fleetInfo.getEmail());
        // An empty email shows the email label text in place of a value.
        metEmail.setText(email.isEmpty() ? Restring.getString(this, R.string.email) : email);
        userImage = Utils.assign(fleetInfo.getFleet_image());
        // The sign-up details row appears only when the profile's sign-up flag is 1 and sign-up is
        // enabled for the app.
        if (fleetInfo.getFleet_Signup() == 1 && Dependencies.isSignupEnabled(this)) {
            rlSignupdetails.setVisibility(View.VISIBLE);
        }
        // The picture is loaded only for a non-empty URL, with the placeholder used while loading
        // or on error; otherwise the image view is left as it is.
        if (userImage != null && !userImage.isEmpty()) {
            PicassoUtils.loadCircularImage(userImage, imgUserImage, R.mipmap.tkn_profile_placeholder);
        }
        // The team row is shown only when fleetInfo says teams apply.
        llTeams.setVisibility(fleetInfo.showTeam() ? View.VISIBLE : View.GONE);
        //Teams menu setup
        metTeam.setEnabled(false);
        // The team field is plain text mirroring the hidden spinner; it stays disabled outside
        // edit mode, and once enabled a click reaches onClick, which opens the spinner.
        metTeam.setText(fleetInfo.getSelectedTeam(this));
        // The team list is fetched only when teams are shown; setTeams then selects the saved team
        // in the spinner.
        if (fleetInfo != null && fleetInfo.showTeam()) {
            getTeamandTagsDetails();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the picture with face authentication on and a face profile image already present
        // only shows the contact-admin note. Otherwise face-auth fleets must take a new photo with
        // the camera under request code 301, and other fleets pick an existing image; both paths
        // continue in onActivityResult.
        if (id == R.id.profileRl) {
            if (fleetInfo.isFaceAuthenticationEnabled() && fleetInfo.isFaceProfileImageAvailable()) {
                tvContactAdmin.setVisibility(View.VISIBLE);
            } else {
                // Hiding the keyboard first keeps it from staying over the camera or picker
                // screen.
                getAppManager().logFirebaseEvent("open_profile_image_choser_dialog");
                Utils.hideSoftKeyboard(this);
                if (fleetInfo.isFaceAuthenticationEnabled()) {
                    imageUtils.cameraRequestCode = 301;
                    imageUtils.startCamera();
                } else {
                    imageUtils.pickImage();
                }
            }
        } else if (id == iLogout) getAppManager().askUserToLogout(this);
        else if (id == iBack) performBackAction();
        else if (id == R.id.llEdit) {
            getAppManager().logFirebaseEvent("hamburger_profile_edit");
            performEditAction();
        } else if (id == R.id.btnDoneEditing) updateProfile();
        else if (id == R.id.tvCancel) performCancelAction();
        else if (id == R.id.rlSignupdetails) signupData();
        else if (id == R.id.metTeam) spnTeams.performClick();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        // Hides the keyboard whenever the screen leaves the foreground.
        Utils.hideSoftKeyboard(this);
        super.onPause();
    }

    /**
     * Enters edit mode: hides the lock icons and edit entry, shows the new-password rows and the
     * save button, makes name, phone and password editable, and masks all three password fields
     * with the show icon. The sample password is cleared, so updateProfile sees all three password
     * fields empty unless the user types a change.
     */
    private void performEditAction() {
        tvCancel.setVisibility(View.VISIBLE);
        ViewUtils.hide(imgRightLockPhone, imgRightLockPassword, imgRightLockName, imgRightLockTeam, llEdit);
        ViewUtils.show(llNewPassword, llRetypePassword, btndoneEditing);
        ViewUtils.setFocusableInTouchMode(true, metName, metPhone, metPassword);
        ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_show, 0, metPassword, metNewPassword, metRetypePassword);
        ViewUtils.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, metPassword, metNewPassword, metRetypePassword);
        // Resets the reveal flags to match the masked input types set just above, so the first tap
        // on each field reveals it.
        isPasswordShowing = false;
        isConfirmPasswordShowing = false;
        isNewPasswordShowing = false;
        metName.requestFocus();
        // The existing password field now asks for the current password, which updateProfile sends
        // as old_password.
        metPassword.setHint(Restring.getString(this, R.string.current_password));
        metPassword.setText("");
        metNewPassword.setText("");
        metRetypePassword.setText("");
        // Enabling the team field lets its clicks reach onClick, which opens the spinner.
        metTeam.setEnabled(true);
        metTeam.setFloatingLabelText(Restring.getString(this, R.string.select_your_team));
        tvAccountDetails.setText(Restring.getString(this, R.string.edit));
        tvAccountDetails.setText(Restring.getString(this, R.string.edit_account_details));
        metName.requestFocus();
        // Focus and keyboard go to the name field, the first editable one.
        Utils.showSoftKeyboard(this, metName);
        setEditIcons();
    }

    /**
     * Leaves edit mode and restores the read-only look, the password hint and sample text, and the
     * name and phone stored in fleetInfo, discarding unsaved edits to those two fields. Also runs
     * after a successful save, after a cancelled retry and when nothing was changed.
     */
    private void performCancelAction() {
        ViewUtils.show(llEdit, imgRightLockPhone, imgRightLockPassword, imgRightLockName, imgRightLockTeam);
        ViewUtils.hide(tvCancel, llNewPassword, llRetypePassword, btndoneEditing);
        ViewUtils.setFocusableInTouchMode(false, metName, metPhone, metPassword);
        ViewUtils.setCompoundDrawables(0, 0, 0, 0, metPassword);
        metPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tvAccountDetails.setText(Restring.getString(this, R.string.account_details));
        Utils.hideSoftKeyboard(this);
        setNormalIcons();
        metPassword.setHint(Restring.getString(this, R.string.password_hint));
        // Read-only mode shows a fixed sample string in the password field rather than any stored
        // value; performEditAction clears it.
        metPassword.setText(Restring.getString(this, R.string.sample_password));
        metName.clearFocus();
        metPhone.clearFocus();
        metPassword.clearFocus();
        //Teams
        metTeam.setEnabled(false);
        metTeam.setFloatingLabelText(Restring.getString(this, R.string.team));
        if (fleetInfo != null) {
            metName.setText(fleetInfo.getName());
            metPhone.setText(fleetInfo.getPhone());
        }
        // Scrolls back to the top so the picture and header are visible again.
        scrollProfile.smoothScrollTo(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array ends handling at once.
        if (permissions.length == 0) return;
        // If grantResults is empty while permissions are not, the flag stays true and no dialog is
        // shown.
        boolean allPermissionsGranted = true;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }
        // For each permission, a denial that still allows a rationale is only logged; without a
        // rationale the permission is either granted or treated as never-ask-again, and any such
        // one sets somePermissionsForeverDenied.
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
            // Only permanently denied permissions lead to the dialog, since only then can the user
            // no longer grant them from a system prompt.
            if (somePermissionsForeverDenied) {
                if (!isPermissionDialogShowing) {
                    // setCancelable(false) means back and outside taps cannot dismiss the dialog,
                    // so one of its buttons always clears isPermissionDialogShowing.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Permissions Required")
                            .setMessage("You have forcefully denied some of the required permissions " +
                                    "for this action. Please open settings, go to permissions and allow them.")
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's details page in system settings, where the
                                    // user can grant the permissions by hand.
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
                            }).setCancelable(false)
                            .create().show();
                    // Set right after show so any further result arriving while the dialog is up
                    // is ignored by the check above.
                    isPermissionDialogShowing = true;
                }
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the possibly edited fleetInfo under its class name, the same key render reads
        // first on recreation.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // The system back key goes through the same guard as the back button view.
        performBackAction();
    }

    private void performBackAction() {
        // While a save or upload is pending the user is told to wait and stays on this screen.
        if (isProfileUpdating) {
            Utils.snackBar(this, Restring.getString(this, R.string.please_wait_while_updating_data_text), imgUserImage, 2);
        } else {
            Utils.hideSoftKeyboard(this);
            Bundle bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            // Returns the current fleetInfo with RESULT_OK under its class name, so the caller
            // receives any edited name, phone, team or picture.
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            Transition.exit(this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled capture or pick leaves the picture and
        // fleetInfo unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera result under the code set in onClick: compression reads from ImageUtils
                // without using the result intent.
                case 301:
                    compressAndSaveImageBitmap();
                    getAppManager().logFirebaseEvent("profile_image_camera");
                    break;
                // Gallery result: the returned content URI is copied into ImageUtils first, then
                // compressed like a capture; if copying throws, the error is printed and nothing
                // is uploaded.
                case 302:
                    try {
                        imageUtils.copyFileFromUri(data.getData());
                        compressAndSaveImageBitmap();
                        getAppManager().logFirebaseEvent("profile_image_gallery");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // An updated FleetInfo in the result intent replaces the local copy; the fields on
                // screen are not refilled here.
                case 508:
                    fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                    break;
            }
        }
    }

    /**
     * Compresses the chosen image, previews it in the circular view right away and uploads it. A
     * null path means the source could not be read; the user is told so and nothing is uploaded.
     */
    private void compressAndSaveImageBitmap() {
        String image = imageUtils.compressImage();
        if (image == null) {
            Utils.snackBar(this, Restring.getString(this, R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), Toast.LENGTH_SHORT);
            return;
        }
        PicassoUtils.loadCircularImage(image, imgUserImage, R.mipmap.tkn_profile_placeholder);
        uploadProfilePic(image);
    }


    /**
     * Sends the compressed file as the fleet_image part of a multipart request with the session
     * fields; the timezone is sent negated, so a value of 330 from getTimeZoneInMinutes goes out
     * as -330.
     */
    private void uploadProfilePic(String userImage) {
        // The flag and spinner are set before the request and cleared in both callbacks, so back
        // stays blocked until a response arrives.
        isProfileUpdating = true;
        loadingSpinner.setVisibility(View.VISIBLE);
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("device_type", Dependencies.getDeviceType(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .addFile("fleet_image", new File(userImage))
                .build();

        RestClient.getApiInterface(this).uploadProfilePic(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false,false) {
            @Override
            public void success(CommonResponse commonResponse) {
                isProfileUpdating = false;
                loadingSpinner.setVisibility(View.GONE);
                // On success the server's image URL replaces the local one in fleetInfo and the
                // face profile image flag is set to 1, so the returned FleetInfo carries the new
                // picture.
                UniversalPojo connectionPojo = commonResponse.toResponseModel(UniversalPojo.class);
                fleetInfo.setFleet_image(connectionPojo.getFleetImage());
                fleetInfo.setIs_face_profile_image(1);
                // With face authentication on, the raw bytes of the uploaded file are also stored
                // through Dependencies; a read error is printed and does not undo the upload.
                if (Dependencies.getFleetInfo(ProfileActivity.this).isFaceAuthenticationEnabled()) {
                    try {
                        Dependencies.saveUserProfileImage(IOUtils.toByteArray(new FileInputStream(new File(userImage))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(APIError error) {
                // Failure clears the flag, hides the spinner and offers a retry that resends the
                // same file path; cancel does nothing further.
                isProfileUpdating = false;
                loadingSpinner.setVisibility(View.GONE);
                new OptionsDialog.Builder(ProfileActivity.this)
                        .message(Restring.getString(ProfileActivity.this, R.string.failed_to_save_profile_text) + error.getMessage())
                        .positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, Bundle backpack) {
                                uploadProfilePic(userImage);
                            }

                            @Override
                            public void performNegativeAction(int purpose, Bundle backpack) {
                            }
                        }).build().show();
            }
        });
    }


    /**
     * Validates the edits in order and stops at the first failure with an error on the field
     * concerned; only input that passes every check is sent.
     */
    private void updateProfile() {
        Utils.hideSoftKeyboard(this);
        String currentPassword = null;
        String newPassword = null;
        String firstName, lastName;
        String confirmNewPassword;
        // Keeps only digits and dots from the phone text, so "+1 (555) 123-4567" becomes
        // "15551234567", and both validation and the request use that cleaned value.
        String contact = Utils.get(metPhone).replaceAll("[^\\d.]", "");

        if (!Utils.isValidPhoneNumber(contact)) {
            Utils.setErrorOn(metPhone, Restring.getString(this, R.string.invalid_phone_number));
            return;
        }
        final String username = Utils.get(metName);
        // Stops when the name field is empty, with the required message passed for it.
        if (Utils.isEmpty(metName, Restring.getString(this, R.string.required))) return;
        // The first element becomes the first name and the second, when present, the last name;
        // with a single element the last name is empty.
        String[] name = Utils.splitViaFirstCharacter(username, ' ');
        firstName = name[0];
        lastName = name.length > 1 ? name[1] : "";


        // Changes are judged against fleetInfo; the phone comparison uses the cleaned value, and
        // the team only counts when teams are shown.
        boolean isUsernameChanged = !username.equals(Utils.assign(fleetInfo.getName()));
        boolean isContactChange = !(contact.equals(Utils.assign(fleetInfo.getPhone())));
        boolean isTeamChanged = fleetInfo.showTeam() && !fleetInfo.getSelectedTeam(this).equals(metTeam.getText().toString());

        // With all three password fields empty the save covers profile fields only, and with no
        // change at all it simply leaves edit mode without a request.
        if (metPassword.getText().toString().equals("") && metNewPassword.getText().toString().equals("")
                && metRetypePassword.getText().toString().equals("")) {
            if (!isContactChange && !isUsernameChanged && !isTeamChanged) {
                performCancelAction();
                return;
            }
        } else { // here when we have to update password too
            // Once any password field has text, all three are required. Checks run in this order,
            // each showing its error on the retype field: new equals current after trimming only
            // the new one, so current "abc123" with new "abc123 " is rejected; new shorter than 6
            // characters; retype not matching new after trimming both.
            if (Utils.areEmpty(metPassword, metNewPassword, metRetypePassword)) return;
            currentPassword = Utils.get(metPassword);
            newPassword = Utils.get(metNewPassword);
            confirmNewPassword = Utils.get(metRetypePassword);
            if (newPassword.trim().equals(currentPassword)) {
                Utils.setErrorOn(metRetypePassword, Restring.getString(this, R.string.use_another_password));
                return;
            } else if (newPassword.length() < 6) {
                Utils.setErrorOn(metRetypePassword, Restring.getString(this, R.string.password_too_short));
                return;
            } else if (!confirmNewPassword.trim().equals(newPassword.trim())) {
                Utils.setErrorOn(metRetypePassword, Restring.getString(this, R.string.password_not_match));
                return;
            } else {
                getAppManager().logFirebaseEvent("hamburger_password");
                getAppManager().logFirebaseEvent("hamburger_retype_password");
            }
        }
        // Set before building the request so back is blocked until a callback clears it.
        isProfileUpdating = true;
        if (isUsernameChanged) {
            getAppManager().logFirebaseEvent("hamburger_profile_edit_name");
        }
        if (isContactChange) {
            getAppManager().logFirebaseEvent("hamburger_profile_edit_phone");
        }

        CommonParams commonParams;
        // Old and new passwords are added only when a password change passed validation; otherwise
        // both branches send the same fields. A team field still showing the select prompt is sent
        // as the empty string resource.
        if (currentPassword != null) commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("device_type", Dependencies.getDeviceType(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("username", username)
                .add("first_name", firstName)
                .add("last_name", lastName)
                .add("phone", contact)
                .add("old_password", currentPassword)
                .add("new_password", newPassword)
                .add("team", metTeam.getText().toString().equals(Restring.getString(this, R.string.select_text)) ? Restring.getString(this, R.string.empty) : metTeam.getText())
                .build();
        else commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("timezone", -Dependencies.getTimeZoneInMinutes())
                .add("device_type", Dependencies.getDeviceType(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("username", username)
                .add("first_name", firstName)
                .add("last_name", lastName)
                .add("phone", contact)
                .add("team", metTeam.getText().toString().equals(Restring.getString(this, R.string.select_text)) ? Restring.getString(this, R.string.empty) : metTeam.getText())
                .build();

        RestClient.getApiInterface(this).editProfile(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true,false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // On success fleetInfo takes the sent name, phone and team, and the access token
                // from the response is saved in place of the stored one.
                UniversalPojo response = commonResponse.toResponseModel(UniversalPojo.class);
                isProfileUpdating = false;
                fleetInfo.setName(username);
                fleetInfo.setPhone(contact);
                metName.setText(fleetInfo.getName());
                metPhone.setText(fleetInfo.getPhone());
                fleetInfo.setSelectedTeam(metTeam.getText().toString());
                Dependencies.saveAccessToken(ProfileActivity.this, response.getAccessToken());
                // Leaves edit mode; performCancelAction refills name and phone from the fleetInfo
                // just updated.
                performCancelAction();
            }

            @Override
            public void failure(APIError error) {

                android.util.Log.e("performSave: ", "hit fail");
                // Retry reruns the whole validation and request from the current field values;
                // cancel discards the edits through performCancelAction.
                isProfileUpdating = false;
                new OptionsDialog.Builder(ProfileActivity.this)
                        .message(Restring.getString(ProfileActivity.this, R.string.failed_to_save_profile_text) + error.getMessage())
                        .positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, Bundle backpack) {
                                updateProfile();
                            }

                            @Override
                            public void performNegativeAction(int purpose, Bundle backpack) {
                                performCancelAction();
                            }
                        }).build().show();
            }
        });
    }

    /**
     * Edit mode uses these left icons; setNormalIcons puts back the light variants when edit mode
     * ends.
     */
    private void setEditIcons() {
        imgLeftPhone.setImageResource(R.drawable.ic_phone);
        imgLeftUser.setImageResource(R.drawable.ic_user);
        imgLeftPassword.setImageResource(R.drawable.ic_icon_lock_field);
        imgLeftTeam.setImageResource(R.drawable.team_icon);
    }

    private void setNormalIcons() {
        imgLeftPhone.setImageResource(R.drawable.ic_phone_light);
        imgLeftUser.setImageResource(R.drawable.ic_user_light);
        imgLeftPassword.setImageResource(R.drawable.ic_icon_lock_field_light);
        imgLeftTeam.setImageResource(R.drawable.team_icon_light);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key on the retype field acts like pressing save; returning false lets the
        // default editor handling continue.
        if (actionId == EditorInfo.IME_ACTION_DONE) btndoneEditing.performClick();
        return false;
    }

    /**
     * Fetches this fleet's sign-up template and opens VerificationActivity for a result under code
     * 530, passing fleetInfo with the template's team flag, the template items and name, an
     * editable flag and a marker keyed by this class. A missing or empty item list shows a no-data
     * message instead.
     */
    private void signupData() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("fleet_access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", Utils.toInt(fleetInfo.getFleet_id()))
                .add("mobile_device", 1)
                .build();

        RestClient.getApiInterface(this).viewSignupFleet(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true,true) {
            @Override
            public void success(CommonResponse commonResponse) {
                SignupTemplateData signupTemplateData = commonResponse.toResponseModel(SignupTemplateData.class);
                if (signupTemplateData.getSignup_template_items() != null && !signupTemplateData.getSignup_template_items().isEmpty()) {
                    Bundle bundle = new Bundle();
                    fleetInfo.setIsTeamenabled(signupTemplateData.isTeamEnabled());
                    bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    bundle.putParcelableArrayList(UniversalPojo.class.getName(), signupTemplateData.getSignup_template_items());
                    bundle.putString(SignupTemplateData.class.getName(), signupTemplateData.getSignup_template_name());
                    bundle.putBoolean(ProfileActivity.class.getName(), true);
                    bundle.putBoolean("is_editable", signupTemplateData.isEditable());
                    Transition.transitForResult(ProfileActivity.this, VerificationActivity.class, 530, bundle);
                } else {
                    Utils.snackBar(ProfileActivity.this, Restring.getString(ProfileActivity.this, R.string.no_data_found), rlSignupdetails, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void failure(APIError error) {
                error.getMessage();
            }
        });
    }


    /**
     * Requests the team list with the access token; failures are ignored, so the team field keeps
     * the text render set.
     */
    private void getTeamandTagsDetails() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getTeamTagsOnSignup(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true,true) {
            @Override
            public void success(CommonResponse commonResponse) {
                UniversalPojo teamAndTagPojo = commonResponse.toResponseModel(UniversalPojo.class);
                setTeams(teamAndTagPojo);
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Binds the team names to the hidden spinner; choosing an item writes its text into metTeam,
     * which updateProfile compares against fleetInfo and sends.
     */
    private void setTeams(UniversalPojo universalPojo) {
        final ArrayList<String> dropdownList = universalPojo.getTeams();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.layout_tkn_custom_field_drop_down_list_item, dropdownList);
        spnTeams.setAdapter(adapter);
        spnTeams.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long l) {
                metTeam.setText(dropdownList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Picks the saved team by trimmed, case-insensitive match, with the last match winning and
        // the first item used when none matches; for example a saved " Sales" matches a list entry
        // "sales".
        int position = 0;
        for (int i = 0; i < dropdownList.size(); i++) {
            if (fleetInfo.getSelectedTeam(this).trim().equalsIgnoreCase(dropdownList.get(i).trim())) {
                position = i;
            }
        }
        spnTeams.setSelection(position);
    }
}
