/*
 * Collects an email address and asks the server to send a password reset for it. The fragment is
 * cached in a static field handed out by getInstance. Its host must be a LauncherActivity, which
 * onAttach stores for strings, requests and navigation. On submit, by button or the keyboard's
 * Done action, the address is checked locally and the button is locked while the
 * fleetForgotPassword request runs. A success dialog leads back to the sign-in screen, and a
 * failure unlocks the button for another try.
 */
package obvalin.fragment.launcher;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import obvalin.activities.LauncherActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseFragmentX;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class ForgotPasswordFragment extends BaseFragmentX implements View.OnClickListener, OptionsDialog.Listener, TextView.OnEditorActionListener {

    private static final String TAG = "ForgotPasswordFragment";
    private EditText etEmail;
    private Button btnSubmit;
    private final int iSubmit = R.id.btnSubmit;

    private static ForgotPasswordFragment forgotPasswordFragment;
    private LauncherActivity activity;

    /**
     * Returns the one cached instance, creating it on first use. The bundle is applied only while
     * the fragment has no arguments, so any later bundle is ignored once one is set.
     */
    public static ForgotPasswordFragment getInstance(Bundle bundle) {
        if (forgotPasswordFragment == null) {
            forgotPasswordFragment = new ForgotPasswordFragment();
        }
        if (forgotPasswordFragment.getArguments() == null && bundle != null) {
            forgotPasswordFragment.setArguments(bundle);
        }
        return forgotPasswordFragment;
    }

    /**
     * Replaces the cached instance with the given fragment, which must be a ForgotPasswordFragment
     * or the cast throws ClassCastException.
     */
    public static void setInstance(Fragment fragment) {
        forgotPasswordFragment = (ForgotPasswordFragment) fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails unless the host is a LauncherActivity; every later string lookup, request
        // and navigation uses this reference.
        activity = (LauncherActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tkn_forgot_password, container, false);
    }

    @Override
    public void onViewCreated(View parentView, @Nullable Bundle savedInstanceState) {
        init(parentView);
    }

    private void init(View parentView) {
        Log.e(TAG, "init");
        etEmail = (EditText) parentView.findViewById(R.id.etEmail);
        etEmail.setOnEditorActionListener(this);
        btnSubmit = (Button) parentView.findViewById(iSubmit);
        btnSubmit.setOnClickListener(this);
        setStrings(parentView);
    }

    private void setStrings(View parentView) {
        try {
            TextView tvInformationText = (TextView) parentView.findViewById(R.id.tvInformationText);
            tvInformationText.setText(Restring.getString(activity, R.string.enter_your_forgot_password_information));
            TextView tvForgotPasswordText = (TextView) parentView.findViewById(R.id.tvForgotPasswordText);
            tvForgotPasswordText.setText(Restring.getString(activity, R.string.forgot_password));
            btnSubmit.setText(Restring.getString(activity, R.string.submit));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Prefills the field from the email argument only when it is a valid address. With no
            // arguments, getArguments returns null; the resulting exception is caught and printed,
            // and the field and its hint stay unset.
            Bundle bundle = getArguments();
            String savedEmailId = bundle.getString("email", "");
            savedEmailId = Utils.isEmailValid(savedEmailId) ? savedEmailId : "";
            etEmail.setText(Utils.assign(savedEmailId));
            etEmail.setHint(Restring.getString(activity, R.string.email));
            Utils.adjustCursor(etEmail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == iSubmit) {
            AppManager.getInstance().logFirebaseEvent("sign_in_forgot_password_submit");
            sendRequestToResetPassword();
        }
    }

    private void sendRequestToResetPassword() {

        // Only a locally valid address reaches the network; otherwise the error is shown on the
        // field and nothing is sent.
        String email = Utils.get(etEmail);
        if (Utils.isEmailValid(email)) {
            performResetPasswordAction();
        } else {
            try {
                Utils.setErrorOn(etEmail, Restring.getString(activity, R.string.please_enter_valid_email_text));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void performResetPasswordAction() {
        // Locking first makes the button unclickable and shows a wait label, so repeated taps
        // during the request do not send duplicates.
        lockVisibilityAccess(true);
        ResponseResolver<CommonResponse> preferenceResponseResolver = new ResponseResolver<CommonResponse>(activity, Boolean.valueOf(false), Boolean.valueOf(true)) {

            @Override
            public void success(CommonResponse commonResponse) {
                // On success the server message is shown, and the dialog's post-alert action
                // returns to sign-in. The button stays unclickable and now reads done.
                new AlertDialog.Builder(activity).message(commonResponse.getMessage()).listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        performBackAction();
                    }
                }).build().show();
                try {
                    btnSubmit.setText(Restring.getString(activity, R.string.done_capital_text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(APIError error) {
                // Only failure unlocks the button, restoring the submit label so the user can
                // retry.
                lockVisibilityAccess(false);
            }
        };

        CommonParams.Builder builder = new CommonParams.Builder();
        // The field is read again rather than reusing the validated value, so the address sent is
        // whatever the field holds at this point.
        builder.add("email", Utils.get(etEmail));
        CommonParams commonParams = builder.build();

        RestClient.getApiInterface(activity).fleetForgotPassword(commonParams.getMap())
                .enqueue(preferenceResponseResolver);
    }

    private void lockVisibilityAccess(boolean aBoolean) {
        btnSubmit.setClickable(!aBoolean);
        try {
            btnSubmit.setText(Restring.getString(activity, aBoolean ? R.string.please_wait_text : R.string.submit));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void performBackAction() {
        // Passes this fragment to the launcher activity, which switches back to the sign-in
        // screen.
        activity.showSignInScreen(this, false);
    }

    @Override
    public void performPositiveAction(int purpose, Bundle backpack) {
        // Purpose 606 reissues the reset request; any other purpose is ignored.
        switch (purpose) {
            case 606:
                performResetPasswordAction();
                break;
            default:
                break;
        }
    }

    @Override
    public void performNegativeAction(int purpose, Bundle backpack) { }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done on the keyboard goes through the button's click handler, so it follows the same
        // validation path. Returning false reports the action as not handled.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btnSubmit.performClick();
        }
        return false;
    }

}
