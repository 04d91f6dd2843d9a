/*
 * Shows a cancelable translucent tutorial dialog about the floating icon, with a positive and a
 * negative action. Each action closes the dialog and then reports the Builder's purpose code and
 * Bundle to an optional Listener, through a different callback for each. The Builder records the
 * host activity, listener, purpose, Bundle and texts, fills in default message and button text in
 * build(), and calls init() to inflate and wire the layout. On Android versions below M only the
 * positive action remains, with a different label. show() and dismiss() do nothing once the dialog
 * is null.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Utils;

public class FloatingIconTutorialDialog {

    private static final String TAG = FloatingIconTutorialDialog.class.getSimpleName();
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
     * All visible text comes from fixed string resources. The message joins the first tutorial
     * string, the app name and the second tutorial string with single spaces. Exceptions are
     * printed and leave the dialog partly set up or null.
     */
    private FloatingIconTutorialDialog init() {
        try {
            alertDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            alertDialog.setContentView(R.layout.dialog_tkn_floating_icons_tutorial);
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.0f;
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogStyle;
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back or an outside touch closes the dialog without calling either Listener method.
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
            tvMessage.setText(Restring.getString(activity, R.string.floating_icon_tutorial_message_1) + " " + Restring.getString(activity, R.string.app_name) + " " + Restring.getString(activity, R.string.floating_icon_tutorial_message_2));
            TextView tvNote = alertDialog.findViewById(R.id.tvNote);
            tvNote.setText(Restring.getString(activity, R.string.floating_icon_tutorial_note));
            TextView tvPositiveAction = alertDialog.findViewById(R.id.tvPositiveAction);
            LinearLayout llPositiveAction = alertDialog.findViewById(R.id.llPositiveAction);
            // The whole positive row is the click target, not just its text. The dialog is
            // dismissed before the callback runs, and the callback is skipped when no listener was
            // found or set.
            llPositiveAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (listener != null) {
                        listener.performPostAlertAction(purpose, backpack);
                    }
                }
            });
            TextView tvNegativeAction = alertDialog.findViewById(R.id.tvNegativeAction);
            tvPositiveAction.setText(Restring.getString(activity, R.string.ok_i_am_in_text));
            tvNegativeAction.setText(Restring.getString(activity, R.string.not_now_text));

            // Only the negative text view is clickable here, and it calls performNegativeAction
            // rather than performPostAlertAction.
            tvNegativeAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (listener != null) {
                        listener.performNegativeAction(purpose, backpack);
                    }
                }
            });

            // For android lower than M
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 the message, note and negative action are hidden, and the positive
                // row is relabelled. The user can then only confirm or cancel.
                tvNegativeAction.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
                tvNote.setVisibility(View.GONE);
                tvPositiveAction.setText(Restring.getString(activity, R.string.ok_got_it));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Shows the dialog only when an activity was available and init() produced a dialog; errors
     * from show are printed and swallowed.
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
     * Acts only while the dialog is showing, then nulls the reference so later show() calls are
     * skipped.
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
     * Each Builder wraps exactly one dialog object, and every setter writes directly into it.
     */
    public static class Builder {

        private FloatingIconTutorialDialog alertDialog;

        /**
         * An activity that implements Listener becomes the default listener; listener() can
         * replace it later.
         */
        public Builder(Activity activity) {
            alertDialog = new FloatingIconTutorialDialog();
            alertDialog.activity = activity;
            if (activity instanceof FloatingIconTutorialDialog.Listener) {
                alertDialog.listener = (FloatingIconTutorialDialog.Listener) activity;
            }
        }


        /**
         * A detached fragment gives a null activity, which leaves init() failing inside its try
         * block and show() doing nothing.
         */
        public Builder(Fragment fragment) {
            alertDialog = new FloatingIconTutorialDialog();
            alertDialog.activity = fragment.getActivity();
            if (fragment instanceof FloatingIconTutorialDialog.Listener) {
                alertDialog.listener = (FloatingIconTutorialDialog.Listener) fragment;
            }
        }

        public Builder purpose(int purpose) {
            alertDialog.purpose = purpose;
            return this;
        }

        public Builder listener(FloatingIconTutorialDialog.Listener listener) {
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

        Builder message(@NonNull String message) {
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
         * Applies resource defaults to the message and button fields through Utils.assign, then
         * returns the result of init().
         */
        public FloatingIconTutorialDialog build() {
            alertDialog.message = Utils.assign(alertDialog.message, getString(R.string.message));
            alertDialog.actionButton = Utils.assign(alertDialog.actionButton, getString(R.string.ok_text));
            return alertDialog.init();
        }

        private String getString(int resourceId) {
            return Restring.getString(alertDialog.activity, resourceId);
        }

    }

    /**
     * performPostAlertAction runs after the positive action and performNegativeAction after the
     * negative one; both receive the Builder's purpose and Bundle.
     */
    public interface Listener {

        void performPostAlertAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);


    }


}
