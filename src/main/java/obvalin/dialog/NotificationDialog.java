/*
 * Shows an in-app notification as a full-width dialog pinned to the top of the screen, with a
 * message line and a line built from the time, job type and customer name. showDialog() builds and
 * shows the dialog and starts a five-second countdown that closes it, except for flag 16
 * notifications. The timer and the close button both end the dialog through dismissDialog(), which
 * also cancels the timer. The dialog is a plain Dialog kept in a field and built against the
 * activity that is passed in.
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.AppNotification;
import obvalin.utility.Utils;

public class NotificationDialog extends DialogFragment {
    private Dialog notificationDialog;
    private CountDownTimer timer;

    public void showDialog(Activity activity, final AppNotification notification) {

        // Each call builds a new dialog and overwrites the field, so dismissDialog() only reaches
        // the most recent one.
        notificationDialog = new Dialog(activity, R.style.NotificationDialogTheme);
        notificationDialog.setCancelable(true);
        notificationDialog.setContentView(R.layout.layout_push_notification);
        Window window = notificationDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();


        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The top gravity takes effect when wlp is written back with setAttributes before show().
        wlp.gravity = Gravity.TOP;

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tvMessage = notificationDialog.findViewById(R.id.tvMessage);
        TextView tvTimeAndType = notificationDialog.findViewById(R.id.tvTimeAndType);
        // Utils.assign supplies the generic notification string as the message fallback.
        tvMessage.setText(Utils.assign(notification.getMessage(), Restring.getString(activity, R.string.obvalin_notification)));
        // Delivery jobs read as time, a dash, the type label, the "to" text and the customer name.
        // Pickup jobs use the "from" text instead. Any other type shows the time alone.
        if (notification.getJob_type() == Constants.TaskType.DELIVERY) {
            tvTimeAndType.setText(notification.getTime(activity) + " - " + Restring.getString(activity, notification.getJob_type().resourceId) + " " + Restring.getString(activity, R.string.to_text) + " " + notification.getCust_name());
        } else if (notification.getJob_type() == Constants.TaskType.PICK_UP) {
            tvTimeAndType.setText(notification.getTime(activity) + " - " + Restring.getString(activity, notification.getJob_type().resourceId) + " " + Restring.getString(activity, R.string.from_text) + " " + notification.getCust_name());
        } else {
            tvTimeAndType.setText(notification.getTime(activity));
        }
        // If the chosen text came out empty, the generic notification string is used instead.
        if (tvTimeAndType.getText().toString().isEmpty()) {
            tvTimeAndType.setText(Restring.getString(activity, R.string.obvalin_notification));
        }
        // Flag 16 replaces whatever was built above with the app name.
        if (notification.getFlag() == 16) {
            tvTimeAndType.setText(Restring.getString(activity, R.string.app_name));
        }
        LinearLayout llCloseNotification = notificationDialog.findViewById(R.id.llCloseNotification);
        llCloseNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });


        window.setAttributes(wlp);
        try {
            notificationDialog.show();
            // Fires onFinish once after 5000 ms; the 1000 ms ticks do nothing. The timer is
            // created even for flag 16, so the cancel() in dismissDialog() always has an object to
            // call.
            timer = new CountDownTimer(5000, 1000) {

                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    dismissDialog();
                }
            };
            // Flag 16 notifications stay until closed by the user
            if (notification.getFlag() == 16) {
                return;
            }
            timer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        // Cancelling the timer stops the pending automatic close when the user closes the dialog
        // first. The isShowing check makes repeated calls harmless.
        if (notificationDialog != null && notificationDialog.isShowing()) {
            try {
                timer.cancel();
                notificationDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
