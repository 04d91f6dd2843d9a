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

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Purpose: Dialog with a message and a single action button
 */
public class AlertDialog {
    private static final String TAG = AlertDialog.class.getSimpleName();
    private Dialog alertDialog;
    private Activity activity;
    private Listener listener;
    private int purpose;
    private String title, message, actionButton;

    private AlertDialog init() {
        try {
            alertDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            // Same layout as the two-button dialogs, with the cancel button hidden
            alertDialog.setContentView(R.layout.dialog_tkn_confirmation);
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.6f;
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomDialogStyle;
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            TextView tvTitle = alertDialog.findViewById(R.id.tvTitle);
            TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
            Button btnAction = alertDialog.findViewById(R.id.btnConfirm);
            alertDialog.findViewById(R.id.btnCancel).setVisibility(View.GONE);
            if (title != null) {
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            tvMessage.setText(Utils.fromHtml(message));
            btnAction.setText(actionButton);
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (listener != null) listener.performPostAlertAction(purpose, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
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

    public interface Listener {
        void performPostAlertAction(int purpose, Bundle backpack);
    }

    public static class Builder {
        private AlertDialog alertDialog;

        public Builder(Activity activity) {
            alertDialog = new AlertDialog();
            alertDialog.activity = activity;
            if (activity instanceof Listener) {
                alertDialog.listener = (Listener) activity;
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

        public Builder title(String title) {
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

        public Builder button(@NonNull String button) {
            alertDialog.actionButton = button;
            return this;
        }

        public AlertDialog build() {
            alertDialog.message = Utils.assign(alertDialog.message, getString(R.string.message));
            alertDialog.actionButton = Utils.assign(alertDialog.actionButton, getString(R.string.ok_text));
            return alertDialog.init();
        }

        private String getString(int resourceId) {
            return Restring.getString(alertDialog.activity, resourceId);
        }
    }
}
