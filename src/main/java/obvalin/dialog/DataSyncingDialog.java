/*
 * Shows a full-screen translucent dialog that tells the user data syncing is running, with a
 * progress bar the caller moves forward. The Builder collects the host activity, an optional
 * Listener, a purpose code and a Bundle, fills in default message and button text in build(), and
 * then calls init() to inflate the layout and keep a reference to the progress bar. After that the
 * caller uses show(), then setProgress() as often as needed, then dismiss(). dismiss() drops the
 * dialog reference, so calling show() again on the same instance does nothing.
 */
package obvalin.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class DataSyncingDialog {

    private static final String TAG = DataSyncingDialog.class.getSimpleName();
    private Dialog alertDialog;
    private int purpose;
    private String title;
    private String message;
    private String actionButton;
    private Activity activity;
    private Bundle backpack;
    private Listener listener;
    private ProgressBar progressBar;

    /**
     * Inflates the sync layout on a translucent no-title theme and sets the visible title and
     * message straight from fixed string resources. Any exception is printed and swallowed, so the
     * returned instance may hold a null dialog or progress bar; show(), dismiss() and
     * setProgress() all check for that.
     */
    private DataSyncingDialog init() {
        try {
            int mProgressStatus = 0;

            final Handler mHandler = new Handler();
            alertDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            alertDialog.setContentView(R.layout.dialog_tkn_data_sync);
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // wlp is the window's own attributes object, so setting it here takes effect. Because
            // the amount is zero, FLAG_DIM_BEHIND below leaves the background visibly undimmed.
            wlp.dimAmount = 0.0f;
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogStyle;
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Neither the back key nor a touch outside closes the dialog, so it stays up until
            // dismiss() is called.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            TextView tvTitle = (TextView) alertDialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) alertDialog.findViewById(R.id.tvMessage);
            tvTitle.setText(Restring.getString(activity, R.string.data_syncing_in_progress));
            tvMessage.setText(Restring.getString(activity, R.string.it_may_take_few_minutes));
            progressBar = (ProgressBar) alertDialog.findViewById(R.id.progressBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Does nothing when the activity was null at build time, when init() failed, or when dismiss()
     * has already cleared the dialog.
     */
    public void show() {
        if (activity != null && alertDialog != null) {
            try {
                alertDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Acts only while the dialog is showing, then nulls the reference, so this instance cannot be
     * shown again.
     */
    public void dismiss() {
        if (activity != null && alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
                alertDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each Builder creates exactly one dialog object up front, and every setter writes straight
     * into it.
     */
    public static class Builder {

        private DataSyncingDialog alertDialog;

        /**
         * If the activity itself implements Listener, it becomes the default listener; a later
         * listener() call replaces it.
         */
        public Builder(Activity activity) {
            alertDialog = new DataSyncingDialog();
            alertDialog.activity = activity;
            if (activity instanceof DataSyncingDialog.Listener) {
                alertDialog.listener = (DataSyncingDialog.Listener) activity;
            }
        }


        public Builder(Fragment fragment) {
            alertDialog = new DataSyncingDialog();
            // getActivity() returns null for a detached fragment; init() then fails inside its try
            // block, and show() and dismiss() do nothing.
            alertDialog.activity = fragment.getActivity();
            if (fragment instanceof DataSyncingDialog.Listener) {
                alertDialog.listener = (DataSyncingDialog.Listener) fragment;
            }
        }

        public Builder purpose(int purpose) {
            alertDialog.purpose = purpose;
            return this;
        }

        public Builder listener(DataSyncingDialog.Listener listener) {
            alertDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            alertDialog.backpack = backpack;
            return this;
        }


        public Builder title(@StringRes int resourceId) {
            return title(getString(resourceId));
        }

        Builder title(String title) {
            alertDialog.title = title;
            return this;
        }

        public Builder message(@StringRes int resourceId) {
            return message(getString(resourceId));
        }

        public Builder message(@NonNull String message) {
            alertDialog.message = message;
            return this;
        }

        public Builder button(@StringRes int resourceId) {
            return button(getString(resourceId));
        }

        Builder button(String button) {
            alertDialog.actionButton = button;
            return this;
        }


        /**
         * Fills the message and button text through Utils.assign with resource defaults, then
         * builds the window with init() and returns the dialog.
         */
        public DataSyncingDialog build() {
            alertDialog.message = Utils.assign(alertDialog.message, getString(R.string.message));
            alertDialog.actionButton = Utils.assign(alertDialog.actionButton, getString(R.string.ok_text));
            return alertDialog.init();
        }

        private String getString(int resourceId) {
            return Restring.getString(alertDialog.activity, resourceId);
        }

    }

    /**
     * Callback carrying the purpose code and Bundle given to the Builder.
     */
    public interface Listener {

        void performPostAlertAction(int purpose, Bundle backpack);


    }


    // update the status of the progress bar
    public void setProgress(int value) {
        Log.i("Progress", "==" + value);
        // Before init() succeeds the bar is null, so the call only logs. Otherwise each call
        // starts a new 300 ms eased animation from the bar's current progress to value; for
        // example, going from 20 to 60 slows down as it nears 60.
        if (progressBar != null) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", value); // animate towards the given value
            animation.setDuration(300); //in milliseconds
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
    }
}
