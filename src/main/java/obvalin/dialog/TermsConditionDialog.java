/*
 * Builds and shows a non-cancelable agreement dialog whose action button completes only once the
 * user has ticked a checkbox. The nested Builder stores the purpose, listener, backpack, title,
 * button label and terms URL on a fresh instance. build() fills in defaults and then calls init()
 * to inflate the layout and wire the clicks. The checkbox state lives in the image view's tag,
 * which both click handlers read. On accept the dialog dismisses itself and hands purpose and
 * backpack to the listener, while tapping the message opens the terms page in a web view activity
 * for a result.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import obvalin.activities.DynamicSideMenuWebView;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Restring;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class TermsConditionDialog {
    private static final String TAG = TermsConditionDialog.class.getSimpleName();
    /**
     * Null until init() runs and again after dismiss(), so show() and isShowing() null-check it
     * before use.
     */
    private Dialog alertDialog;
    private Activity activity;
    private Listener listener;
    /**
     * Passed back unchanged to the listener alongside backpack when the user accepts.
     */
    private int purpose;
    private String title, message, actionButton;
    private Bundle backpack;
    private TextView tvMessage;
    private AppCompatImageView vCheckbox;
    private LinearLayout llCheckbox;
    /**
     * Loaded into the web view when the message is tapped; stays null if the builder never set it.
     */
    private String termsUrl;

    /**
     * Runs once from Builder.build(), after all fields are set, because it reads title and
     * actionButton when binding views. Any exception is printed and swallowed and the instance is
     * still returned, so a failed inflate shows up only as a dialog that may not appear.
     */
    private TermsConditionDialog init() {
        try {
            alertDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            alertDialog.setContentView(R.layout.dialog_tkn_terms_condition);
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Together with FLAG_DIM_BEHIND below, this dims the screen behind the dialog to 60%.
            wlp.dimAmount = 0.6f;
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogStyle;
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Neither back press nor an outside touch closes it, so the action button and
            // dismiss() are the only ways out.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            TextView tvTitle = alertDialog.findViewById(R.id.tvTitle);
            tvMessage = alertDialog.findViewById(R.id.tvMessage);
            Button btnAction = alertDialog.findViewById(R.id.btnAction);
            vCheckbox = alertDialog.findViewById(R.id.vCheckbox);
            llCheckbox = alertDialog.findViewById(R.id.llCheckbox);
            // The tag holds the drawable currently shown and doubles as the checked state
            vCheckbox.setBackgroundResource(R.drawable.custom_field_uncheck_icon);
            vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
            // The title view is made visible only when a title was given; otherwise it keeps the
            // layout's own visibility.
            if (title != null) {
                tvTitle.setText(title);
                tvTitle.setTextAppearance(activity, R.style.CustomTextAppearance_Bold);
                tvTitle.setVisibility(View.VISIBLE);
            }

            btnAction.setTextColor(ContextCompat.getColor(activity, R.color.slide_color12));

            // Toggles by comparing the tag, not the drawable. After the error icon has been shown,
            // the tag still says unchecked, so the next tap sets the checked icon.
            llCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                        vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                        vCheckbox.setBackgroundResource(R.drawable.custom_field_uncheck_icon);
                    } else {
                        vCheckbox.setTag(R.drawable.custom_field_check_icon);
                        vCheckbox.setBackgroundResource(R.drawable.custom_field_check_icon);
                    }
                }
            });
            setMessage();
            btnAction.setText(actionButton);

            // Accepting requires the checked tag. Otherwise only the background switches to the
            // error icon, leaving the tag unchecked so the toggle above keeps working. The dialog
            // is dismissed before the callback, and alertDialog is not nulled here, unlike in
            // dismiss().
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                        alertDialog.dismiss();
                        if (listener != null) listener.performPostAlertAction(purpose, backpack);
                    } else {
                        vCheckbox.setBackgroundResource(R.drawable.custom_field_uncheck_error_icon);
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The whole message view is clickable; the span only colours the terms phrase. The text is
     * assembled as the i_agree string, a space, the coloured terms string, a space, of_use_text
     * and a full stop.
     */
    private void setMessage() {
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("url_webview", termsUrl);
                bundle.putString("header_webview", Restring.getString(activity, R.string.terms_and_conditions));
                // Starts the web view as a result-returning activity with the terms URL and
                // header; the dialog is not dismissed, so it is still there on return.
                Transition.transitForResult(activity, DynamicSideMenuWebView.class, Codes.Request.OPEN_WEBVIEW_ACTIVITY, bundle);
            }
        });

        Spannable clickableSpan = new SpannableString(Restring.getString(activity, R.string.terms_and_conditions));
        clickableSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.slide_color12)), 0, clickableSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMessage.setText(Restring.getString(activity, R.string.i_agree));
        tvMessage.append(" ");
        tvMessage.append(clickableSpan);
        tvMessage.append(" ");
        tvMessage.append(Restring.getString(activity, R.string.of_use_text));
        tvMessage.append(".");
    }

    public void show() {
        if (activity != null && alertDialog != null) {
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only while the dialog is showing. It then drops the Dialog, so later show() calls do
     * nothing and a new builder is needed.
     */
    public void dismiss() {
        if (activity != null && alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
                alertDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false instead of throwing when the dialog was never built, has already been
     * dismissed, or the query fails.
     */
    public boolean isShowing() {
        if (activity != null && alertDialog != null) {
            try {
                return alertDialog.isShowing();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }


    /**
     * Called only after the box is ticked and the action button is pressed.
     */
    public interface Listener {
        void performPostAlertAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private TermsConditionDialog alertDialog;

        /**
         * An activity that implements Listener is picked up automatically; a later listener() call
         * replaces it.
         */
        public Builder(Activity activity) {
            alertDialog = new TermsConditionDialog();
            alertDialog.activity = activity;
            if (activity instanceof Listener) {
                alertDialog.listener = (Listener) activity;
            }
        }

        /**
         * Takes the fragment's host activity. If the fragment is not attached this is null, and
         * show() and isShowing() then do nothing.
         */
        public Builder(Fragment fragment) {
            alertDialog = new TermsConditionDialog();
            alertDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) {
                alertDialog.listener = (Listener) fragment;
            }
        }

        public Builder purpose(int purpose) {
            alertDialog.purpose = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            alertDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            alertDialog.backpack = backpack;
            return this;
        }

        /**
         * The integer overloads resolve the resource through Restring with the captured activity,
         * which both constructors set first.
         */
        public Builder title(int string) {
            return title(getString(string));
        }

        Builder title(String string) {
            alertDialog.title = string;
            return this;
        }

        public Builder message(int string) {
            return message(getString(string));
        }

        Builder message(String string) {
            alertDialog.message = string;
            return this;
        }

        public Builder termUrl(String url) {
            alertDialog.termsUrl = url;
            return this;
        }


        public Builder button(int string) {
            return button(getString(string));
        }

        Builder button(String string) {
            alertDialog.actionButton = string;
            return this;
        }

        /**
         * The button label falls back to agree_text via Utils.assign before init() binds the
         * views. Title or button setters called after build() therefore have no visible effect,
         * while listener, purpose and backpack are still read at click time.
         */
        public TermsConditionDialog build() {
            alertDialog.message = Utils.assign(alertDialog.message, getString(R.string.message));
            alertDialog.actionButton = Utils.assign(alertDialog.actionButton, getString(R.string.agree_text));
            return alertDialog.init();
        }

        private String getString(int string) {
            return Restring.getString(alertDialog.activity, string);
        }
    }
}
