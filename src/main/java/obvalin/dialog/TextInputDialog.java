/*
 * Shows a non-cancelable dialog with one text field and two buttons, and reports the outcome
 * through a Listener. The nested Builder sets the purpose, texts, listener and backpack. build()
 * fills each missing text from string resources through Utils.assign, and init() then inflates the
 * layout and binds those values. The OK path validates the field, dismisses, and passes the typed
 * text inside the backpack under MESSAGE; Cancel dismisses and passes the backpack untouched.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class TextInputDialog {

    /**
     * Bundle key under which the entered text reaches performPositiveAction.
     */
    public static final String MESSAGE = "message";
    private final String TAG = TextInputDialog.class.getSimpleName();
    private Dialog dialog;
    private String message, hint, errorMessage, positiveButton, negativeButton;
    private int purposeCode;
    private Activity activity;
    private Listener listener;
    private Bundle backpack;

    /**
     * Called only by build(), after defaults are in place, so the hint, text and labels bound here
     * are final. Exceptions are printed and logged, and the instance is returned regardless.
     */
    private TextInputDialog init() {
        try {
            dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.setContentView(R.layout.dialog_tkn_text_input);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.6f;
            dialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogStyle;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Makes the window resize when the soft keyboard opens, rather than letting the
            // keyboard overlay the dialog.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            EditText etMessage = dialog.findViewById(R.id.etMessage);
            Button btnOk = dialog.findViewById(R.id.btnOk);
            Button btnCancel = dialog.findViewById(R.id.btnCancel);
            etMessage.setHint(hint);
            etMessage.setText(message);
            btnOk.setText(positiveButton);
            btnCancel.setText(negativeButton);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When Utils.isEmpty reports the field as empty, the handler stops here and
                    // the dialog stays open for another try.
                    if (Utils.isEmpty(etMessage, errorMessage)) return;
                    dialog.dismiss();
                    if (listener != null) {
                        // A caller-supplied backpack is written into directly, so any existing
                        // MESSAGE entry in it is overwritten; a new Bundle is made only when none
                        // was given. Nothing is stored when no listener is set.
                        if (backpack == null) {
                            backpack = new Bundle();
                        }
                        backpack.putString(MESSAGE, Utils.get(etMessage));
                        listener.performPositiveAction(purposeCode, backpack);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Unlike the OK path, no Bundle is created here, so backpack may reach the
                    // listener as null.
                    if (listener != null) listener.performNegativeAction(purposeCode, backpack);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }

        return this;
    }

    /**
     * Has no exception guard and no isShowing check, and does nothing if the activity is null or
     * init failed before creating the dialog.
     */
    public void show() {
        if (activity != null && dialog != null) {
            dialog.show();
        }
    }

    public interface Listener {
        void performPositiveAction(int purposeCode, Bundle backpack);

        void performNegativeAction(int purposeCode, Bundle backpack);
    }

    public static class Builder {
        private TextInputDialog textInputDialog;

        /**
         * An implementing activity becomes the listener; a later listener() call replaces it.
         */
        public Builder(Activity activity) {
            textInputDialog = new TextInputDialog();
            textInputDialog.activity = activity;
            if (activity instanceof Listener) textInputDialog.listener = (Listener) activity;
        }

        /**
         * Uses the fragment's host activity, which is null for a detached fragment; show() then
         * does nothing.
         */
        public Builder(Fragment fragment) {
            textInputDialog = new TextInputDialog();
            textInputDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) textInputDialog.listener = (Listener) fragment;
        }

        public Builder purpose(int purposeCode) {
            textInputDialog.purposeCode = purposeCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            textInputDialog.errorMessage = errorMessage;
            return this;
        }

        public Builder listener(Listener listener) {
            textInputDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            textInputDialog.backpack = backpack;
            return this;
        }

        public Builder hint(String hint) {
            textInputDialog.hint = hint;
            return this;
        }

        public Builder message(String message) {
            textInputDialog.message = message;
            return this;
        }

        public Builder positiveButton(String positiveButton) {
            textInputDialog.positiveButton = positiveButton;
            return this;
        }

        public Builder negativeButton(String negativeButton) {
            textInputDialog.negativeButton = negativeButton;
            return this;
        }

        /**
         * Each text falls back to a string resource via Utils.assign, so every default depends on
         * the activity captured by the constructor. Setters called after build() change fields but
         * not the views already bound, except listener, purpose, errorMessage and backpack, which
         * the click handlers read at click time.
         */
        public TextInputDialog build() {
            textInputDialog.hint = Utils.assign(textInputDialog.hint, getString(R.string.add_text_here_text));
            textInputDialog.message = Utils.assign(textInputDialog.message, getString(R.string.empty));
            textInputDialog.errorMessage = Utils.assign(textInputDialog.errorMessage, getString(R.string.field_cannot_be_left_blank));
            textInputDialog.positiveButton = Utils.assign(textInputDialog.positiveButton, getString(R.string.ok_text));
            textInputDialog.negativeButton = Utils.assign(textInputDialog.negativeButton, getString(R.string.cancel_text));
            return textInputDialog.init();
        }

        private String getString(int string) {
            return Restring.getString(textInputDialog.activity, string);
        }
    }
}
