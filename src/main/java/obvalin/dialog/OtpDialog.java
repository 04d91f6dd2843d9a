/*
 * Shows a modal dialog with four one-character boxes for a verification code and reports the
 * result to a Listener. Builder fills the fields, and build() runs init(), which creates the
 * dialog and wires the views. After that, the text watchers and key listeners move focus between
 * boxes as characters are typed or deleted. Once all four boxes hold text, onOtpCompleted() locks
 * them and joins the code. It puts the code into the backpack under MESSAGE and calls
 * performPositiveAction. clearOtp() resets the boxes for another try, and the cancel button, the
 * error label and cancel events dismiss the dialog and call performNegativeAction.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class OtpDialog {
    /**
     * Tag used only in the log line written when init() fails.
     */
    private final String TAG = OtpDialog.class.getSimpleName();
    //    Bundle key under which the entered code is passed on
    public static final String MESSAGE = "message";

    //  Data Members
    private Listener listener;
    /**
     * Context for the dialog and for every string lookup; show() and hide() do nothing while it is
     * null, as after the Fragment constructor with a detached fragment.
     */
    private Activity activity;
    /**
     * Passed back unchanged to both listener callbacks so the caller can tell which request the
     * dialog answered.
     */
    private int purposeCode;
    private String hint, positiveButton, negativeButton, errorMessage, message;
    private Dialog dialog;
    /**
     * The caller's bundle, if one was given; the same object receives the joined code under
     * MESSAGE and is handed to both callbacks.
     */
    private Bundle backpack;
    private MaterialEditText etOTP1, etOTP2, etOTP3, etOTP4;
    private Button btnCancel;
    private ProgressBar progressOtp;
    private TextView btnError;

    /**
     * Any exception here is caught and logged and this is still returned, so a failed setup leaves
     * a dialog that may be null or only partly wired.
     */
    private OtpDialog init() {

        try {
            dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.setContentView(R.layout.dialog_tkn_otp);
            etOTP1 = (MaterialEditText) dialog.findViewById(R.id.etOTP1);
            etOTP2 = (MaterialEditText) dialog.findViewById(R.id.etOTP2);
            etOTP3 = (MaterialEditText) dialog.findViewById(R.id.etOTP3);
            etOTP4 = (MaterialEditText) dialog.findViewById(R.id.etOTP4);
            btnError = (TextView) dialog.findViewById(R.id.otp_dialog_tv_error);
            progressOtp = (ProgressBar) dialog.findViewById(R.id.otp_dialog_progress);
            // Must follow the four findViewById calls, because it attaches listeners to those
            // boxes.
            setFilters();
            Window dlgWindow = dialog.getWindow();
            // dimAmount is set on the window's attributes object and only takes effect together
            // with FLAG_DIM_BEHIND added below.
            WindowManager.LayoutParams layoutParams = dlgWindow.getAttributes();
            layoutParams.dimAmount = 0.6f;
            dlgWindow.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            dlgWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // With back presses and outside touches unable to cancel, the cancel listener below
            // fires only when cancel() is called on the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDialogCancel();
                }
            });

            btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            // The progress bar stays hidden until a complete code has been sent to the listener.
            progressOtp.setVisibility(View.GONE);

            btnCancel.setText(negativeButton);

            TextView tvOtpTitle = (TextView) dialog.findViewById(R.id.tv_otp_title);
            TextView tvOtpMessage = (TextView) dialog.findViewById(R.id.tv_otp_label);
            tvOtpTitle.setText(Restring.getString(activity, R.string.customer_otp_title));
            tvOtpMessage.setText(Restring.getString(activity, R.string.customer_otp_message));

            btnError.setText(Restring.getString(activity, R.string.wrong_otp));
            btnCancel.setText(Restring.getString(activity, R.string.cancel_text));

            // The wrong-code label is also tappable and acts exactly like the cancel button.
            btnError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDialogCancel();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onDialogCancel();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    /**
     * Null check lets this be called safely even when init() failed before the dialog was created.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Dismisses before notifying; if a code was already submitted, the backpack still carries it
     * under MESSAGE when the negative callback gets it.
     */
    public void onDialogCancel() {
        dialog.dismiss();
        if (listener != null) {
            listener.performNegativeAction(purposeCode, backpack);
        }
    }

    /**
     * Setters write straight into the single OtpDialog held here, so call order only matters where
     * two calls set the same field.
     */
    public static class Builder {
        //  This is what we want to build
        private OtpDialog otpDialog;

        /**
         * An activity that implements Listener becomes the default listener; a later listener()
         * call replaces it.
         */
        public Builder(Activity activity) {
            otpDialog = new OtpDialog();
            otpDialog.activity = activity;
            if (activity instanceof Listener) {
                otpDialog.listener = (Listener) activity;
            }
        }

        /**
         * The fragment itself, not its host activity, is taken as the listener, while the host
         * activity supplies the context.
         */
        public Builder(Fragment fragment) {
            otpDialog = new OtpDialog();
            otpDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) {
                otpDialog.listener = (Listener) fragment;
            }
        }

        public Builder purpose(int purposeCode) {
            otpDialog.purposeCode = purposeCode;
            return this;
        }

        public Builder errorMessage(String input) {
            otpDialog.errorMessage = input;
            return this;
        }

        public Builder listener(Listener listener) {
            otpDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            otpDialog.backpack = backpack;
            return this;
        }

        public Builder hint(String input) {
            otpDialog.hint = input;
            return this;
        }

        public Builder message(String message) {
            otpDialog.message = message;
            return this;
        }

        public Builder positiveButton(String input) {
            otpDialog.positiveButton = input;
            return this;
        }

        public Builder negativeButton(String input) {
            otpDialog.negativeButton = input;
            return this;
        }

        public OtpDialog build() {
            // Each field is passed to Utils.assign together with a resource string looked up
            // through the dialog's activity.
            otpDialog.hint = Utils.assign(otpDialog.hint, getString(R.string.add_text_here_text));
            otpDialog.message = Utils.assign(otpDialog.message, getString(R.string.empty));
            otpDialog.errorMessage = Utils.assign(otpDialog.errorMessage, getString(R.string.field_cannot_be_left_blank));
            otpDialog.positiveButton = Utils.assign(otpDialog.positiveButton, getString(R.string.ok_text));
            otpDialog.negativeButton = Utils.assign(otpDialog.negativeButton, getString(R.string.cancel_text));
            // init() runs last so the negativeButton value is already set when init() applies it
            // to the cancel button.
            return otpDialog.init();
        }

        /**
         * Works because both constructors set the activity before any setter or build() can call
         * this.
         */
        private String getString(int resId) {
            return Restring.getString(otpDialog.activity, resId);
        }
    }


    /**
     * One watcher is attached per box, and each one finds its box by view id to decide where focus
     * goes next.
     */
    private class GenericTextWatcher implements TextWatcher {
        private EditText editText;

        private GenericTextWatcher(EditText view) {
            this.editText = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Any edit clears a visible wrong-code label and brings the cancel button back.
            if (btnError.getVisibility() == View.VISIBLE) {
                btnError.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            }
            // A box that became empty hands focus to the box before it with the cursor at the end,
            // so deleting walks leftward; the first box has nowhere to go.
            if (charSequence.length() == 0) {
                int id = editText.getId();
                if (id != R.id.etOTP1) {
                    if (id == R.id.etOTP2) {
                        etOTP1.requestFocus();
                        etOTP1.setSelection(etOTP1.getText().length());
                    } else if (id == R.id.etOTP3) {
                        etOTP2.requestFocus();
                        etOTP2.setSelection(etOTP2.getText().length());
                    } else if (id == R.id.etOTP4) {
                        etOTP3.requestFocus();
                        etOTP3.setSelection(etOTP3.getText().length());
                    }
                }
            } else if (charSequence.length() == 1) {
                int id = editText.getId();
                if (id == R.id.etOTP1) {
                    etOTP2.requestFocus();
                    etOTP2.setSelection(etOTP2.getText().length());
                } else if (id == R.id.etOTP2) {
                    etOTP3.requestFocus();
                    etOTP3.setSelection(etOTP3.getText().length());
                } else if (id == R.id.etOTP3) {
                    etOTP4.requestFocus();
                    etOTP4.setSelection(etOTP4.getText().length());
                }
            } else if (charSequence.length() > 1) {
                int id = editText.getId();
                if (id == R.id.etOTP1) {
                    etOTP1.setText(String.valueOf(charSequence.charAt(1)));
                    etOTP2.requestFocus();
                    etOTP2.setSelection(etOTP2.getText().length());
                } else if (id == R.id.etOTP2) {
                    etOTP2.setText(String.valueOf(charSequence.charAt(1)));
                    etOTP3.requestFocus();
                    etOTP3.setSelection(etOTP3.getText().length());
                } else if (id == R.id.etOTP3) {
                    etOTP3.setText(String.valueOf(charSequence.charAt(1)));
                    etOTP4.requestFocus();
                    etOTP4.setSelection(etOTP4.getText().length());
                } else if (id == R.id.etOTP4) {
                    // The last box keeps focus because there is no next box to move to.
                    etOTP4.requestFocus();
                    etOTP4.setText(String.valueOf(charSequence.charAt(1)));
                }
            }
            // Runs after every change, so the code is submitted as soon as the fourth box to be
            // filled gets its character, in whatever order the boxes were filled.
            if (isNotEmpty(etOTP1) && isNotEmpty(etOTP2) && isNotEmpty(etOTP3) && isNotEmpty(etOTP4)) {
                onOtpCompleted();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * No trimming, so a box holding only a space counts as filled here.
     */
    private boolean isNotEmpty(EditText editText) {
        return !((editText).getText().toString().isEmpty());
    }

    /**
     * Boxes are disabled first so nothing can change while the code is out for checking;
     * clearOtp() re-enables them.
     */
    private void onOtpCompleted() {
        etOTP1.setEnabled(false);
        etOTP2.setEnabled(false);
        etOTP3.setEnabled(false);
        etOTP4.setEnabled(false);
        // validate() returns true when a box is empty, so the code is only sent when it returns
        // false. For example, boxes "1", "2", "3", "4" give "1234".
        if (!validate()) {
            String otp = (etOTP1.getText().toString() + etOTP2.getText().toString() + etOTP3.getText().toString() + etOTP4.getText().toString());
            // Without a listener the code is not sent and the progress bar does not appear.
            if (listener != null) {
                if (backpack == null) {
                    backpack = new Bundle();
                }
                backpack.putString(MESSAGE, otp);
                listener.performPositiveAction(purposeCode, backpack);
                progressOtp.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needed because pressing delete in a box that is already empty changes no text, so the text
     * watcher never fires. It does not check the key action, so it runs for both press and
     * release. Returning false lets the key still get its normal handling.
     */
    private class GenericKeyListener implements View.OnKeyListener {
        private EditText editText;

        private GenericKeyListener(EditText view) {
            this.editText = view;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            int id = editText.getId();
            // The first box has no box before it, so here any key only puts the cursor at the end
            // of existing text.
            if (id == R.id.etOTP1) {
                if (isNotEmpty(etOTP1)) {
                    etOTP1.setSelection(etOTP1.getText().length());
                }
            } else if (id == R.id.etOTP2) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Trimmed here, so a box with only spaces counts as empty for moving back
                    // though isNotEmpty() treats it as filled.
                    if (etOTP2.getText().toString().trim().length() == 0) {
                        etOTP1.requestFocus();
                        if (isNotEmpty(etOTP1)) {
                            etOTP1.setSelection(etOTP1.getText().length());
                        }
                    }
                }
            } else if (id == R.id.etOTP3) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (etOTP3.getText().toString().trim().length() == 0) {
                        etOTP2.requestFocus();
                        if (isNotEmpty(etOTP2)) {
                            etOTP2.setSelection(etOTP2.getText().length());
                        }
                    }
                }
            } else if (id == R.id.etOTP4) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (etOTP4.getText().toString().trim().length() == 0) {
                        etOTP3.requestFocus();
                        if (isNotEmpty(etOTP3)) {
                            etOTP3.setSelection(etOTP3.getText().length());
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Checks boxes from last to first so focusView ends on the leftmost empty box. One snackbar is
     * shown per empty box, so with boxes 2 and 4 empty there are two snackbars and focus goes to
     * box 2.
     */
    private boolean validate() {
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(etOTP4.getText().toString())) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.verification_code_field_required), 0);
            focusView = etOTP4;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP3.getText().toString())) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.verification_code_field_required), 0);
            focusView = etOTP3;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP2.getText().toString())) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.verification_code_field_required), 0);
            focusView = etOTP2;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP1.getText().toString())) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.verification_code_field_required), 0);
            focusView = etOTP1;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        }
        return cancel;
    }

    /**
     * Each box gets its own watcher and key listener, bound to that box's id.
     */
    private void setFilters() {
        etOTP1.addTextChangedListener(new GenericTextWatcher(etOTP1));
        etOTP2.addTextChangedListener(new GenericTextWatcher(etOTP2));
        etOTP3.addTextChangedListener(new GenericTextWatcher(etOTP3));
        etOTP4.addTextChangedListener(new GenericTextWatcher(etOTP4));

        etOTP1.setOnKeyListener(new GenericKeyListener(etOTP1));
        etOTP2.setOnKeyListener(new GenericKeyListener(etOTP2));
        etOTP3.setOnKeyListener(new GenericKeyListener(etOTP3));
        etOTP4.setOnKeyListener(new GenericKeyListener(etOTP4));
    }

    //  Public methods
    public void show() {
        if (activity == null || dialog == null) {
            return;
        }
        dialog.show();
    }

    /**
     * Meant for a rejected code. Clearing the boxes fires their watchers, which move focus
     * leftward. The error label is made visible only after that, because the watchers hide it on
     * every change. Boxes are re-enabled before focus is requested so the first box can take
     * focus.
     */
    public void clearOtp() {
        etOTP1.setText("");
        etOTP2.setText("");
        etOTP3.setText("");
        etOTP4.setText("");
        etOTP1.setEnabled(true);
        etOTP2.setEnabled(true);
        etOTP3.setEnabled(true);
        etOTP4.setEnabled(true);
        etOTP1.requestFocus();
        progressOtp.setVisibility(View.GONE);
        btnError.setVisibility(View.VISIBLE);
        // After 1.5 seconds the label is hidden and cancel shown again, unless a keystroke in a
        // box did so earlier through the watcher.
        btnError.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnError.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            }
        }, 1500);

    }

    /**
     * Unlike onDialogCancel(), this closes the dialog without calling the listener.
     */
    public void hide() {
        if (activity == null || dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    //  Interface to inform other modules
    public interface Listener {

        /**
         * The backpack holds the four joined characters under MESSAGE, and it is the caller's own
         * bundle when one was given.
         */
        void performPositiveAction(int purposeCode, Bundle backpack);

        /**
         * The backpack is whatever the builder was given, or null if none was given and no code
         * was ever submitted.
         */
        void performNegativeAction(int purposeCode, Bundle backpack);
    }
}
