package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Purpose: Dialog shown to ask for a confirmation
 */
public class OptionsDialog {
    private static final String TAG = OptionsDialog.class.getSimpleName();
    private String title;
    private String message;
    private String positiveButton;
    private String negativeButton;
    private Activity activity;
    private int purposeCode;
    private Bundle backpack;
    private Listener listener;
    private Dialog optionsDialog;

    private OptionsDialog init() {
        try {
            optionsDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            optionsDialog.setContentView(R.layout.dialog_tkn_confirmation);
            Window window = optionsDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.6f;
            optionsDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogStyle;
            optionsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            optionsDialog.setCancelable(false);
            optionsDialog.setCanceledOnTouchOutside(false);
            TextView tvTitle = (TextView) optionsDialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) optionsDialog.findViewById(R.id.tvMessage);
            tvTitle.setText(title);
            tvMessage.setText(Utils.fromHtml(message));
            Button btnConfirm = (Button) optionsDialog.findViewById(R.id.btnConfirm);
            Button btnCancel = (Button) optionsDialog.findViewById(R.id.btnCancel);
            btnConfirm.setText(positiveButton);
            btnCancel.setText(negativeButton);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    if (listener != null) {
                        listener.performPositiveAction(purposeCode, backpack);
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    if (listener != null) {
                        listener.performNegativeAction(purposeCode, backpack);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    public void show() {
        if (activity != null && optionsDialog != null) {
            optionsDialog.show();
        }
    }

    public static class Builder {
        private OptionsDialog optionsDialog;

        public Builder(Activity activity) {
            optionsDialog = new OptionsDialog();
            optionsDialog.activity = activity;
            if (activity instanceof Listener) {
                optionsDialog.listener = (Listener) activity;
            }
        }

        public Builder(Fragment fragment) {
            optionsDialog = new OptionsDialog();
            optionsDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) {
                optionsDialog.listener = (Listener) fragment;
            }
        }

        public Builder purpose(int purposeCode) {
            optionsDialog.purposeCode = purposeCode;
            return this;
        }

        public Builder listener(Listener listener) {
            optionsDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            optionsDialog.backpack = backpack;
            return this;
        }

        public Builder title(@NonNull String title) {
            optionsDialog.title = title;
            return this;
        }

        public Builder message(@NonNull String message) {
            optionsDialog.message = message;
            return this;
        }

        public Builder message(@StringRes int resourceId) {
            return message(getString(resourceId));
        }

        public Builder positiveButton(@NonNull String buttonText) {
            optionsDialog.positiveButton = buttonText;
            return this;
        }

        public Builder positiveButton(@StringRes int resourceId) {
            return positiveButton(getString(resourceId));
        }
        public Builder negativeButton(@NonNull String cancel) {
            optionsDialog.negativeButton = cancel;
            return this;
        }

        public Builder negativeButton(@StringRes int resourceId) {
            return negativeButton(getString(resourceId));
        }



        public OptionsDialog build() {
            optionsDialog.title = Utils.assign(optionsDialog.title, getString(R.string.confirmation_required_text));
            optionsDialog.message = Utils.assign(optionsDialog.message, getString(R.string.are_you_sure_text));
            optionsDialog.positiveButton = Utils.assign(optionsDialog.positiveButton, getString(R.string.yes_text));
            optionsDialog.negativeButton = Utils.assign(optionsDialog.negativeButton, getString(R.string.no_text));
            return optionsDialog.init();
        }

        private String getString(int resourceId) {
            return Restring.getString(optionsDialog.activity, resourceId);
        }
    }

    public interface Listener {
        void performPositiveAction(int purposeCode, Bundle backpack);

        void performNegativeAction(int purposeCode, Bundle backpack);
    }
}
