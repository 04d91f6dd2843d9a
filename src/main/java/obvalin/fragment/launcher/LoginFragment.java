/*
 * Shows the sign-in form, checks that both fields are filled and hands the email and password to
 * the hosting LauncherActivity, locking the form through manageVisibilityAccess while that runs.
 * Outside release builds a server label opens a list of app modes. Choosing MANUAL opens a second
 * dialog whose scheme, host and port fields build a preview URL, which Done stores along with
 * device type, sign-up flag and an optional access token. Both dialogs save through Config,
 * Dependencies and Prefs and update the sign-up link's visibility at once. getInstance caches and
 * reuses one instance.
 */
package obvalin.fragment.launcher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import obvalin.activities.LauncherActivity;
import obvalin.activities.SignUpActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.plugin.MaterialEditText;
import obvalin.structure.BaseFragmentX;
import obvalin.utility.Prefs;
import obvalin.utility.Transition;
import obvalin.utility.Utils;
import obvalin.utility.ViewUtils;

public class LoginFragment extends BaseFragmentX implements View.OnClickListener, OptionsDialog.Listener, TextView.OnEditorActionListener {

    private final String TAG = LoginFragment.class.getSimpleName();

    /**
     * View ids are kept in fields so onClick can match the clicked view against them in an if/else
     * chain.
     */
    private final int iSignIn = R.id.btnSignIn;
    private final int iServer = R.id.tvServerName;
    private final int iForgotPassword = R.id.tvForgotPassword;
    private final int iSignUp = R.id.tvSignUp;

    private MaterialEditText etEmail, etPassword;
    private Button btnSignIn;
    private TextView tvServer, tvForgotPassword, tvSignUp;
    /**
     * Set in onAttach and used as the Context by every method below, so the fragment must be
     * attached to a LauncherActivity before its view is built.
     */
    private LauncherActivity activity;
    /**
     * Kept in a field because the item listener made in openChangeServerDialog dismisses the
     * dialog that is only created after that listener is set.
     */
    private AlertDialog changeServerDialog;
    private static LoginFragment loginFragment;
    /**
     * Tracks whether the password is shown in plain text; each click on the password field flips
     * it in setPasswordListener.
     */
    private boolean isPasswordShowing = false;

    /**
     * Lazily creates one shared instance and returns it on every later call until setInstance
     * replaces it.
     */
    public static LoginFragment getInstance() {
        if (loginFragment == null)
            loginFragment = new LoginFragment();
        return loginFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity.
        this.activity = (LauncherActivity) context;
    }

    /**
     * Replaces the cached instance; a fragment of another class fails the cast.
     */
    public static void setInstance(Fragment instance) {
        loginFragment = (LoginFragment) instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_tkn_login, container, false);
        init(parentView);
        return parentView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Looks up the views, wires listeners, fills the email field through AppManager, then sets
     * visibility and localized texts for the current build and mode.
     */
    private void init(View parentView) {
        etEmail = parentView.findViewById(R.id.etEmail);
        etPassword = parentView.findViewById(R.id.etPassword);
        btnSignIn = parentView.findViewById(iSignIn);
        tvServer = parentView.findViewById(iServer);
        tvSignUp = parentView.findViewById(iSignUp);
        tvForgotPassword = parentView.findViewById(iForgotPassword);
        // Pressing Done on the keyboard in the password field reaches onEditorAction.
        etPassword.setOnEditorActionListener(this);

        Utils.bindFocusChangeListener(etEmail, etPassword);

        AppManager.getInstance().loadCredentials(activity, etEmail);
        TextView tvAppVersionName = parentView.findViewById(R.id.tvAppVersionName);
        // The version label is shown only in release builds, while the server selector below is
        // shown only outside them, so exactly one of the two is visible.
        tvAppVersionName.setVisibility(Config.isRelease() ? View.VISIBLE : View.GONE);
        tvServer.setText(Config.getCurrentAppModeName(activity));
        tvServer.setOnClickListener(this);
        tvServer.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        tvSignUp.setVisibility(Dependencies.isSignupEnabled(activity) ? View.VISIBLE : View.GONE);
        // Sign-in, forgot-password and sign-up clicks all go to onClick.
        Utils.setOnClickListener(this, btnSignIn, tvForgotPassword, tvSignUp);
        setPasswordListener();
        try {
            // Text is set only while the fragment is attached; any exception while building it is
            // printed and the form stays usable.
            if (isAdded()) {
                // Appends to whatever text the layout gives the view: the new-user prompt in a
                // muted color, then a space and the sign-up action in the accent color, each as
                // its own span.
                tvSignUp.append(getColoredString(Restring.getString(activity, R.string.new_user), ContextCompat.getColor(activity, R.color.black_30)));
                tvSignUp.append(getColoredString(" " + Restring.getString(activity, R.string.sign_up), ContextCompat.getColor(activity, R.color.accent)));

                String appVersionText = Restring.getString(activity, R.string.version_text) + " " + Dependencies.getAppVersionName(activity);
                tvAppVersionName.setText(appVersionText);

                ((TextView) parentView.findViewById(R.id.tvSignInText)).setText(Restring.getString(activity, R.string.sign_in));
                // White-label builds use a different username hint string.
                etEmail.setHint(Config.isWhiteLabel ? Restring.getString(activity, R.string.username_text) : Restring.getString(activity, R.string.username));
                etPassword.setHint(Restring.getString(activity, R.string.password_hint));
                tvForgotPassword.setText(Restring.getString(activity, R.string.forgot_password));
                btnSignIn.setText(Restring.getString(activity, R.string.sign_in));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each time this view is built, the access-token flag that the manual-server dialog can
        // turn on is reset to false.
        Dependencies.saveAccessTokenEnabled(activity, false);
    }


    /**
     * Sign-in and forgot-password clicks log an analytics event before acting; server and sign-up
     * clicks do not.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == iSignIn) {
            AppManager.getInstance().logFirebaseEvent("sign_in_view_sign_in");
            attemptLogin();
        } else if (id == iServer) {
            openChangeServerDialog();
        } else if (id == iForgotPassword) {
            AppManager.getInstance().logFirebaseEvent("sign_in_view_forgot_password");
            gotoForgotPasswordScreen();
        } else if (id == iSignUp) {
            Transition.startActivity(activity, SignUpActivity.class);
        }
    }


    /**
     * Fields are prefilled from the current server URL, and each edit to scheme, host or port
     * rebuilds the preview URL shown in tvManualUrl.
     */
    private void openManualServerDialog() {
        LayoutInflater li = LayoutInflater.from(activity);
        View promptsView = li.inflate(R.layout.dialog_tkn_manual_server, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        final EditText etScheme = promptsView.findViewById(R.id.etScheme);
        final EditText etHost = promptsView.findViewById(R.id.etHost);
        final EditText etPort = promptsView.findViewById(R.id.etPort);
        final EditText etDeviceType = promptsView.findViewById(R.id.etDeviceType);

        final EditText etAccessToken = promptsView.findViewById(R.id.etAccessToken);
        final TextView tvAccessToken = promptsView.findViewById(R.id.tvAccessToken);
        final CheckBox cbSignup = promptsView.findViewById(R.id.cbSignup);

        Button btnDone = promptsView.findViewById(R.id.btnDone);
        Button btnCancel = promptsView.findViewById(R.id.btnCancel);
        final TextView tvManualUrl = promptsView.findViewById(R.id.tvManualUrl);
        final TextView tvUrlError = promptsView.findViewById(R.id.tvUrlError);

        tvUrlError.setVisibility(View.GONE);

        // The device type and sign-up checkbox start from the saved values, so Done saves them
        // unchanged unless the user edits them.
        etDeviceType.setText(String.valueOf(Dependencies.getDeviceType(activity)));
        cbSignup.setChecked(Dependencies.isSignupEnabled(activity));


        // The dialog cannot be dismissed by back press or outside touch; Cancel and Done are the
        // only ways to close it.
        alertDialogBuilder.setCancelable(false);


        // A long press on the preview toggles the access-token label and field together. Returning
        // false reports the long press as not consumed.
        tvManualUrl.setOnLongClickListener(v -> {
            if (tvAccessToken.getVisibility() == View.VISIBLE) {
                tvAccessToken.setVisibility(View.GONE);
                etAccessToken.setVisibility(View.GONE);
            } else {
                tvAccessToken.setVisibility(View.VISIBLE);
                etAccessToken.setVisibility(View.VISIBLE);
            }
            return false;
        });

        if (!Utils.isEmpty(etScheme)) {
            tvManualUrl.setText(etScheme.getText());
        }

        String host;
        String[] manualUrl;

        // For APP mode the URL is split on "/" after the scheme, so manualUrl[1] is the first path
        // segment. For other modes it is split on ":", so manualUrl[1] holds the port plus any
        // path.
        if (Config.getCurrentAppModeName(activity).equalsIgnoreCase("APP")) {
            // Both branches assume the URL contains "://"; without it, index 1 does not exist and
            // an ArrayIndexOutOfBoundsException is thrown.
            host = Config.AppMode.APP.getServerUrl().split("://")[1];
            manualUrl = host.split("/");
        } else {
            host = Config.getServerUrl(activity).split("://")[1];
            manualUrl = host.split(":");
        }

        etHost.setText(manualUrl[0]);


        if (manualUrl.length > 1) {
            String port = manualUrl[1].equalsIgnoreCase("/") ? "" : manualUrl[1].split("/")[0];
            etPort.setText(port);
        }

        tvManualUrl.setText(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/");

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // A MANUAL choice already put "MANUAL" in the server label, so Cancel restores the label
        // to the mode that is still saved.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tvServer.setText(Config.getCurrentAppModeName(activity));
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String manualUrl = etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/";

                // The URL is rebuilt from the three fields, not read from the preview. It is saved
                // under this key before the mode switches to MANUAL.
                Prefs.with(activity).save("obvalin_app_manual_mode", manualUrl);
                Config.setAppMode(activity, Config.AppMode.MANUAL.name());


                // An empty field saves 0; text that is not an integer makes parseInt throw
                // NumberFormatException, and the dialog stays open with the URL and mode already
                // saved.
                Dependencies.saveDeviceType(activity, Utils.isEmpty(etDeviceType) ? 0 : Integer.parseInt(Utils.get(etDeviceType)));
                Dependencies.setSignupEnable(activity, cbSignup.isChecked());
                tvSignUp.setVisibility(Dependencies.isSignupEnabled(activity) ? View.VISIBLE : View.GONE);

                // With a token entered, it is saved and enabled, every activity in the task is
                // finished, and LauncherActivity starts again.
                if (!Utils.isEmpty(etAccessToken.getText().toString())) {
                    Dependencies.saveAccessToken(activity, etAccessToken.getText().toString());
                    Dependencies.saveAccessTokenEnabled(activity, true);
                    activity.finishAffinity();
                    Intent i = new Intent(activity, LauncherActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                }


                Log.e("app mode: ", manualUrl);
                alertDialog.dismiss();
            }
        });

        // The three watchers share one pattern: the error label is hidden before each edit, and
        // the preview is rebuilt from all three fields after it.
        etScheme.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvManualUrl.setText(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etHost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvManualUrl.setText(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvManualUrl.setText(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // show it
        alertDialog.show();

        // Opens the keyboard on the host field, since host is the field most often changed.
        Utils.showSoftKeyboard(activity, etHost);
    }


    /**
     * Lists every AppMode name and preselects the saved mode. The match is case-sensitive, and
     * position 0 is selected if no name matches.
     */
    private void openChangeServerDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        int currentPosition = 0;

        Config.AppMode[] values = Config.AppMode.values();
        final String[] appModes = new String[values.length];

        String currentAppModeName = Config.getCurrentAppModeName(activity);
        for (int position = 0; position < values.length; ++position) {
            String appModeName = values[position].name();
            appModes[position] = appModeName;

            if (currentAppModeName.equals(appModeName)) {
                currentPosition = position;
            }
        }


        dialog.setSingleChoiceItems(appModes, currentPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                String appModeName = appModes[position];
                tvServer.setText(appModeName);

                // MANUAL is not saved here; the mode changes only when Done is pressed in the
                // manual dialog.
                if (appModeName.equalsIgnoreCase("MANUAL")) {
                    changeServerDialog.dismiss();
                    openManualServerDialog();
                } else {
                    // Switching to a preset mode resets device type to 0 and turns sign-up off
                    // before saving the mode, and the sign-up link is hidden to match.
                    Dependencies.saveDeviceType(activity, 0);
                    Dependencies.setSignupEnable(activity, false);
                    tvSignUp.setVisibility(Dependencies.isSignupEnabled(activity) ? View.VISIBLE : View.GONE);

                    Config.setAppMode(activity, appModeName);
                }

                changeServerDialog.dismiss();
            }
        });
        changeServerDialog = dialog.create();


        changeServerDialog.show();
    }


    /**
     * Debounced through the activity's forgotPasswordClickable flag, which delayClickable changes
     * so rapid taps open the screen once.
     */
    private void gotoForgotPasswordScreen() {
        if (!activity.forgotPasswordClickable)
            return;

        activity.delayClickable();
        final Bundle bundle = new Bundle();
        // The typed email is passed under "email" so the forgot-password screen can prefill it.
        bundle.putString("email", Utils.get(etEmail));
        activity.showForgotPasswordScreen(ForgotPasswordFragment.getInstance(bundle));
    }
    // ----- ForgotPassword section ends--------------------------------

    // --------------------Login section----------------------------------

    private void attemptLogin() {
        // The email is checked before the password, so only one message is shown at a time; login
        // starts only when both are non-empty.
        try {
            if (Utils.get(etEmail).isEmpty())
                Utils.snackBar(activity, Restring.getString(activity, R.string.please_enter_username_text));
            else if (Utils.get(etPassword).isEmpty())
                Utils.snackBar(activity, Restring.getString(activity, R.string.please_enter_password_text));
            else {
                loginViaEmail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * login the user via email and password and lock the screen while logging
     */
    private void loginViaEmail() {
        Utils.hideSoftKeyboard(activity);
        // Locks the form before the request so a second tap cannot start another sign-in.
        manageVisibilityAccess(true);
        activity.loginViaEmailPassword(Utils.get(etEmail), Utils.get(etPassword));
    }

    /**
     * true means a sign-in is running: forgot-password becomes invisible but keeps its layout
     * space, sign-in stops taking clicks, sign-up is disabled, and the button reads the signing-in
     * text. false restores all four.
     */
    public void manageVisibilityAccess(boolean visibility) {
        try {
            Utils.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE, tvForgotPassword);
            btnSignIn.setClickable(!visibility);
            tvSignUp.setEnabled(!visibility);
            btnSignIn.setText(Restring.getString(activity, visibility ? R.string.signing_in_text : R.string.sign_in));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // --------------------Login section ends------------------------------

    /* #########################################################################
                                Listener functions
    ############################################################################*/

    @Override
    public void performPositiveAction(int purpose, Bundle backpack) {
        // Only purpose 605 acts, running sign-in again with the field values as they are now;
        // other purposes are ignored.
        switch (purpose) {
            case 605:
                loginViaEmail();
                break;
        }
    }

    @Override
    public void performNegativeAction(int purpose, Bundle backpack) {

    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Going through performClick runs the same logging and field checks as tapping the button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btnSignIn.performClick();
        }
        // Returning false leaves the default handling of the action to the system.
        return false;
    }


    /**
     * colorId is a resolved color value, not a resource id, as callers pass ContextCompat.getColor
     * results.
     */
    private static Spannable getColoredString(String mString, int colorId) {
        Spannable spannable = new SpannableString(mString);
        // The span covers the whole string and is exclusive at both ends, so text appended after
        // it is not colored by it.
        spannable.setSpan(new ForegroundColorSpan(colorId),
                0,
                spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    /**
     * Each tap on the password field switches between masked and plain input and swaps the
     * right-side icon to match.
     */
    private void setPasswordListener() {
        etPassword.setOnClickListener(v -> {
            try {
                if (isPasswordShowing) {
                    isPasswordShowing = false;
                    ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_show, 0, etPassword);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    isPasswordShowing = true;
                    ViewUtils.setCompoundDrawables(0, 0, R.drawable.ic_password_hide, 0, etPassword);
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                etPassword.setSelection(etPassword.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

}
