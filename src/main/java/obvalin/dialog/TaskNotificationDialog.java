/*
 * Builds and runs a popup that alerts a driver to a new or changed task taken from an
 * AppNotification, with an optional countdown and accept, decline or acknowledge buttons. The
 * Builder fills the fields, and build() calls init(), which inflates the dialog, fills its views,
 * starts the countdown and wires the buttons. show() then displays it, or skips straight to
 * notifyListener() if the notification arrived too late. Button taps and countdown expiry go
 * through dismiss() and changeTaskStatus(), and the server result then reaches the listener
 * through notifyListener().
 */
package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import obvalin.activities.HomeActivity;
import obvalin.activities.TaxiActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.location.LocationUtils;
import obvalin.model.AppNotification;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class TaskNotificationDialog {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Callback that receives the purpose code and a bundle carrying the notification after a
     * status change or a dismissal.
     */
    public interface Listener {
        void onTaskStatusChanged(int purpose, Bundle backpack);
    }

    private Activity activity;
    private int purposeCode;
    private Listener listener;
    private Bundle backpack;
    private AppNotification appNotification;
    private String positiveButton, negativeButton;
    private Dialog notificationDialog;
    private TextView tvTimer;
    /**
     * Seconds left on the countdown. init() sets it and runnableLogic decrements it.
     */
    private long timeInSeconds;
    /**
     * Created when the dialog is constructed, so it posts to that thread's looper. dismiss()
     * clears all its pending callbacks, which stops the countdown.
     */
    private Handler handler = new Handler();
    /**
     * Countdown tick that reposts itself every 1000 ms. At zero it deletes the stored
     * notification, closes the dialog and reports the task as IGNORED. Otherwise it shows the
     * remaining time and counts down one second.
     */
    private final Runnable runnableLogic = new Runnable() {
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timeInSeconds == 0) {
                        appNotification.removeFromDatabase(activity);
                        dismiss();
                        changeTaskStatus(appNotification.getJob_id(), Constants.TaskStatus.IGNORED.value, null);
                    } else {
                        tvTimer.setText(Utils.getTimeAsCounter(timeInSeconds));
                        timeInSeconds = timeInSeconds - 1;
                        handler.postDelayed(runnableLogic, 1000);
                    }

                }
            });
        }
    };

    /**
     * Fluent builder; build() must be called last because it runs init().
     */
    public static class Builder {
        private TaskNotificationDialog dialog;

        /**
         * An activity that implements Listener becomes the default listener; listener() can
         * replace it later.
         */
        public Builder(Activity activity) {
            this.dialog = new TaskNotificationDialog();
            this.dialog.activity = activity;
            if (activity instanceof Listener)
                this.dialog.listener = (Listener) activity;
        }

        /**
         * Takes the host activity from the fragment, so the fragment must be attached. A fragment
         * that implements Listener is used as the listener.
         */
        public Builder(Fragment fragment) {
            this.dialog = new TaskNotificationDialog();
            this.dialog.activity = fragment.getActivity();
            if (fragment instanceof Listener)
                this.dialog.listener = (Listener) fragment;
        }

        public Builder purpose(int purpose) {
            this.dialog.purposeCode = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            this.dialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            this.dialog.backpack = backpack;
            return this;
        }

        public Builder notification(AppNotification appNotification) {
            this.dialog.appNotification = appNotification;
            return this;
        }

        public Builder positiveButton(String text) {
            this.dialog.positiveButton = text;
            return this;
        }

        public Builder negativeButton(String text) {
            this.dialog.negativeButton = text;
            return this;
        }


        /**
         * Fills default accept and decline texts when none were given. init() later replaces both
         * with the notification's own button texts. build() returns null when init() finds the
         * countdown already expired.
         */
        public TaskNotificationDialog build() {
            this.dialog.positiveButton = Utils.assign(this.dialog.positiveButton, getString(R.string.accept_text));
            this.dialog.negativeButton = Utils.assign(this.dialog.negativeButton, getString(R.string.decline_text));
            return this.dialog.init();
        }

        private String getString(int id) {
            return Restring.getString(this.dialog.activity, id);
        }

    }

    /**
     * Fills every view from appNotification, which must be set before build(). Any exception is
     * logged and the partly set up dialog is still returned.
     */
    private TaskNotificationDialog init() {
        try {
            // A multi-task notification is relabelled as a pickup type before anything reads its
            // type.
            if (appNotification.isMultiTask()) {
                appNotification.setJob_type(String.valueOf(Constants.TaskType.PICK_UP.value));
            }

            notificationDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            notificationDialog.setContentView(R.layout.dialog_tkn_task_notification);

            Window window = notificationDialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Dims the screen behind the translucent dialog to 60 percent.
            windowParams.dimAmount = 0.60f;
            window.getAttributes().windowAnimations = R.style.CustomDialogStyle;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            notificationDialog.setCancelable(true);
            notificationDialog.setCanceledOnTouchOutside(true);

            TextView tvMessage = notificationDialog.findViewById(R.id.tvMessage);
            String message = Utils.assign(appNotification.getMessage(), Restring.getString(activity, R.string.obvalin_notification));
            tvMessage.setText(appNotification.getJob_id() + ": " + message);

            tvTimer = notificationDialog.findViewById(R.id.tvTimer);

            TextView tvDateTime = notificationDialog.findViewById(R.id.tvDateTime);
            TextView tvTaskType = notificationDialog.findViewById(R.id.tvTaskType);
            TextView tvCustomerName = notificationDialog.findViewById(R.id.tvCustomerName);
            TextView tvTaskAddress = notificationDialog.findViewById(R.id.tvTaskAddress);

            // Keeps only the text before the first comma of the date. The line reads the time in
            // upper case, then a comma and space, then that date part.
            String splitDateTime = Utils.assign(appNotification.getDate(activity)).split(",")[0];

            String dateTime = Utils.assign(appNotification.getTime(activity)).toUpperCase() + ", " + splitDateTime;
            // For a pickup plus delivery pair, the first row shows the pickup name and the second
            // row shows the customer.
            String taskCustomerName = appNotification.hasDelivery() ? appNotification.getPick_name() : appNotification.getCust_name();

            String taskAddress = Utils.assign(appNotification.getTaskAddress());

            tvDateTime.setText(dateTime);
            tvCustomerName.setText(taskCustomerName);
            tvTaskAddress.setText(taskAddress);

            ////-------add custom fields of view
            if (!appNotification.getAdditionalFields().isEmpty()) {
                LinearLayout llTaskLayout = notificationDialog.findViewById(R.id.llTaskLayout);

                // Custom fields arrive as a pipe-separated list of alternating keys and values.
                // For example "t_d|Fragile|Floor|3" gives two rows, "Description: Fragile" and
                // "Floor: 3".
                String[] additionalFields = appNotification.getAdditionalFields().split("\\|");

                Log.i(TAG, "additionalFields length=" + additionalFields.length);

                // Integer division drops a trailing key that has no value, so five entries make
                // two rows.
                for (int i = 0; i < (additionalFields.length) / 2; i++) {
                    TextView tvLabel = new TextView(activity);
                    tvLabel.setTextColor(ContextCompat.getColor(activity, R.color.app_text_color));
                    TextView tvField = new TextView(activity);
                    tvField.setTextAppearance(activity, R.style.CustomTextAppearance_Regular);
                    tvLabel.setTextAppearance(activity, R.style.CustomTextAppearance_Regular);
                    tvLabel.setPadding(0, 10, 0, 0);
                    tvField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    tvField.setTextColor(ContextCompat.getColor(activity, R.color.app_text_color_99));
                    // The key "t_d", in any letter case, is shown as "Description". Other keys are
                    // shown as they are.
                    tvLabel.setText(additionalFields[2 * i].equalsIgnoreCase("t_d") ? "Description" : additionalFields[2 * i]); //----key
                    tvField.setText(additionalFields[(2 * i) + 1]);
                    llTaskLayout.addView(tvLabel);
                    llTaskLayout.addView(tvField);
                }
                final ScrollView scrollview = notificationDialog.findViewById(R.id.scrollView);
                // Posted so the scroll runs after the new rows have been laid out, leaving the
                // view at the bottom.
                scrollview.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }

            // A delivery leg makes the second task row and its divider visible. The first row is
            // then labelled as pickup and the second as delivery.
            if (appNotification.hasDelivery()) {
                tvTaskType.setText(Restring.getString(activity, R.string.pickup));
                LinearLayout secondTaskLayout = notificationDialog.findViewById(R.id.llSecondTaskLayout);
                Utils.setVisibility(View.VISIBLE, secondTaskLayout, notificationDialog.findViewById(R.id.vFirstSecondTaskDivider));
                TextView tvSecondDateTime = notificationDialog.findViewById(R.id.tvSecondDateTime);
                TextView tvSecondTaskType = notificationDialog.findViewById(R.id.tvSecondTaskType);
                TextView tvSecondCustomerName = notificationDialog.findViewById(R.id.tvSecondCustomerName);
                TextView tvSecondTaskAddress = notificationDialog.findViewById(R.id.tvSecondTaskAddress);


                String deliverySplitDateTime = Utils.assign(appNotification.getDate(activity)).split(",")[0];
                String deliveryDateTime = Utils.assign(appNotification.getEndTime(activity)).toUpperCase() + ", " + deliverySplitDateTime;
                String deliveryTaskCustomerName = appNotification.getCust_name();
                // The delivery address falls back to a "no address specified" text when it is
                // missing.
                String deliveryTaskAddress = Utils.assign(appNotification.getEnd_address(), Restring.getString(activity, R.string.no_address_specified));

                tvSecondDateTime.setText(deliveryDateTime);
                tvSecondCustomerName.setText(deliveryTaskCustomerName);
                tvSecondTaskType.setText(Restring.getString(activity, R.string.delivery_text));
                tvSecondTaskAddress.setText(deliveryTaskAddress);
            }

            /**
             * Hide Date Time Layout if not exist
             */
            if (dateTime.isEmpty())
                tvDateTime.setVisibility(View.GONE);

            /**
             * Hide Customer Name Layout if not exist
             */
            if (taskCustomerName.isEmpty())
                tvCustomerName.setVisibility(View.GONE);

            /**
             * Hide Address Layout if not exist
             */
            if (taskAddress.isEmpty())
                tvTaskAddress.setVisibility(View.GONE);


            long timeLimit = appNotification.getTimer();
            // Holds milliseconds despite its name. The difference is divided by 1000, which also
            // treats arrived_at as milliseconds.
            long currentTimeInSeconds = (System.currentTimeMillis());
            long timeStampReceived = appNotification.getArrived_at();

            long alreadyElapsed = (currentTimeInSeconds - timeStampReceived) / 1000;
            // Example: timer 30 and arrival 12,000 ms ago give 12 s elapsed and 18 s left.
            long actualTimeLeft = timeLimit - alreadyElapsed;
            // With time left, the countdown is shown and started. If the timer ran out, init
            // returns null. With no timer (zero or less), the timer view stays as the layout left
            // it and the dialog opens with no countdown.
            if (actualTimeLeft > 0) {
                timeInSeconds = actualTimeLeft;
                tvTimer.setVisibility(View.VISIBLE);
                handler.post(runnableLogic);
            } else if (timeLimit > 0) {
                return null;
            }

            // These replace any texts set on the Builder.
            positiveButton = appNotification.getPositiveButtonText(activity);
            negativeButton = appNotification.getNegativeButtonText(activity);

            Button btnPositive = notificationDialog.findViewById(R.id.btnPositive);
            btnPositive.setText(positiveButton);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // Accept closes the dialog, then reports the notification's next positive
                    // status.
                    changeTaskStatus(appNotification.getJob_id(), appNotification.getNextPositiveStatus(), null);
                }
            });

            Button btnNegative = notificationDialog.findViewById(R.id.btnNegative);
            btnNegative.setText(negativeButton);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Decline may first ask for a reason; see checkForReason().
                    checkForReason();
                }
            });

            // Closes the dialog and informs the listener without sending any status to the server.
            View.OnClickListener dismissNotification = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    notifyListener();
                }
            };

            RelativeLayout rlExit = notificationDialog.findViewById(R.id.rlExit);
            rlExit.setOnClickListener(dismissNotification);

            // The checks below run in order, so a later match overrides the button text and
            // handler set earlier.
            if (appNotification.getAccept_button() == 0) {
                btnNegative.setVisibility(View.GONE);
                btnPositive.setText(Restring.getString(activity, R.string.acknowledge_text));
            }

            // Flags 1 and 2 keep the accept and decline pair. Any other flag leaves a single OK
            // button that only dismisses.
            if (appNotification.getFlag() == 2 || appNotification.getFlag() == 1) {

            } else {
                btnNegative.setVisibility(View.GONE);
                btnPositive.setText(Restring.getString(activity, R.string.ok_text));
                btnPositive.setOnClickListener(dismissNotification);
            }

            // Accept button mode 3 also gives a single OK button, whatever the flag is.
            if (appNotification.getAccept_button() == 3) {
                btnNegative.setVisibility(View.GONE);
                btnPositive.setText(Restring.getString(activity, R.string.ok_text));
                btnPositive.setOnClickListener(dismissNotification);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    /**
     * Closes the dialog only while it is showing and an activity is present. It always clears the
     * handler, so the countdown cannot fire after a tap.
     */
    private void dismiss() {
        try {
            if (notificationDialog != null && notificationDialog.isShowing() && (activity != null)){
                notificationDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * For a taxi task it first fetches the task, unless the current foreground activity is already
     * the taxi screen. With no listener, it only refreshes the home screen when that is in front.
     */
    private void notifyListener() {
        if (appNotification.isTaxiTask()) {
            Activity activity = AppManager.getInstance().getActivity();
            if (activity != null && !(activity instanceof TaxiActivity)) {
                getTaskFromServer("" + appNotification.getJob_id(), activity);
            }
        }

        if (listener == null) {
            if (AppManager.getInstance().getActivity() instanceof HomeActivity) {
                AppManager.getInstance().refreshHomeData(activity, "home_refresh_forground_push_click");
            }
            return;
        }

        if (backpack == null)
            backpack = new Bundle();
        // Stores the notification under its class name, so the receiver can read it back from the
        // bundle.
        backpack.putParcelable(AppNotification.class.getName(), appNotification);
        listener.onTaskStatusChanged(purposeCode, backpack);
    }

    /**
     * Loads one task by id. If the first returned task is in progress, it stores the task locally
     * and switches the app to the taxi flow.
     */
    private void getTaskFromServer(String task_id,Activity activity) {

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task_id)
                .build();

        RestClient.getApiInterface(activity).viewTaskViaId(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity,true,false) {
            @Override
            public void success(CommonResponse commonResponse) {
                Task[] tasks = commonResponse.toResponseModel(Task[].class);

                if (tasks.length > 0) {
                    final Task task = tasks[0];
                    if (task.isInProgress()) {
                        //Add In Ongoing Task Realm
                        RealmOperations.updateTaskIfExist(activity, task);

                        //Launch Taxi Flow
                        Bundle backpack = new Bundle();
                        backpack.putParcelable(Task.class.getName(), task);
                        Intent intent = new Intent(activity, TaxiActivity.class);
                        intent.putExtras(backpack);
                        // Clears activities above the taxi screen. finishAffinity then closes the
                        // rest of this task's stack, so the taxi screen is left alone.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        ActivityCompat.finishAffinity(activity);
                        activity.overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);
                    }
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Sends the new job status, an optional reason and the current coordinates. The listener is
     * notified whether the call succeeds or fails. Only a success removes the stored notification.
     */
    private void changeTaskStatus(int task_id, int intendedStatus, String reason) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", intendedStatus)
                .add("job_id", task_id)
                .add("reason", reason)
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .build();

        RestClient.getApiInterface(activity).changeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this.activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (appNotification != null && activity != null) {
                    appNotification.removeFromDatabase(activity);
                }
                notifyListener();
            }

            @Override
            public void failure(APIError error) {
                notifyListener();
            }
        });
    }

    /**
     * Compares the notification's arrival time with its server timestamp, converted to local time.
     * If that gap reaches the threshold, the dialog is skipped and only the listener is notified.
     */
    public void show() {
        try {
            long nowElapsed = appNotification.getArrived_at();
            long elapsed = 0;
            try {
                String notificationTimeService = DateUtils.getInstance().convertToLocal(appNotification.getTimeStamp(), "yyyy-MM-dd HH:mm:ss");
                // If parsing fails, this stays 0, so the delay becomes the full arrival timestamp
                // and the dialog is not shown.
                elapsed = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).parse(notificationTimeService)).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long delay = nowElapsed - elapsed;
            Log.e(TAG, "Current: " + nowElapsed);
            Log.e(TAG, "Notified At: " + elapsed);
            Log.e(TAG, "Delay: " + delay + "ms");
            Log.e(TAG, "TimeInSeconds: " + timeInSeconds + "s");
            // The threshold is 120000 plus timeInSeconds, so an 18 s countdown gives 120018.
            if (delay < (120000 + timeInSeconds)) //2 Minute
            {
                try {
                    // The dialog can be null here when it never got past init(), so the null check
                    // matters.
                    if (activity != null && notificationDialog != null) {
                        notificationDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                notifyListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A decline that would cancel the task first asks for a reason and sends it with the status.
     * Any other negative status is sent at once with no reason.
     */
    private void checkForReason() {
        final int intendedStatus = appNotification.getNextNegativeStatus();
        if (intendedStatus == Constants.TaskStatus.CANCELED.value) {
            new TextInputDialog.Builder(activity)
                    .hint(Restring.getString(activity, R.string.add_a_reason_text))
                    .positiveButton(Restring.getString(activity, R.string.submit))
                    .negativeButton(Restring.getString(activity, R.string.discard_text))
                    .listener(new TextInputDialog.Listener() {
                        @Override
                        public void performPositiveAction(int requestCode, Bundle bundle) {
                            dismiss();
                            // The reason text comes from the input dialog's bundle under
                            // "message".
                            changeTaskStatus(appNotification.getJob_id(), intendedStatus, bundle.getString("message"));
                        }

                        // Discarding the reason leaves this dialog and its countdown running.
                        @Override
                        public void performNegativeAction(int requestCode, Bundle bundle) {

                        }
                    })
                    .build()
                    .show();
        } else {
            dismiss();
            changeTaskStatus(appNotification.getJob_id(), intendedStatus, null);
        }
    }
}
