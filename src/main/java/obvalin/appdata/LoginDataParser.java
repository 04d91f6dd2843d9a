/*
 * Turns a login response into stored session state and then sends the user to the next screen.
 * parseLoginData2 takes the first fleet record, checks it, saves the fleet id, token and feature
 * settings through Dependencies and AppManager, then hands off to enBundleAndPassData.
 * enBundleAndPassData picks the destination activity from the registration status, the
 * background-check flags, any taxi tasks and the Stripe requirements. When there are taxi tasks
 * but none is active, getTaskDetails fetches today's tasks asynchronously and chooses the screen
 * from the reply. The dialog helpers for update prompts and terms consent call back into
 * enBundleAndPassData when the user goes on.
 */
package obvalin.appdata;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import obvalin.activities.BackgroundCheckActivity;
import obvalin.activities.HomeActivity;
import obvalin.activities.OTPActivity;
import obvalin.activities.StripeActivity;
import obvalin.activities.TaxiActivity;
import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TermsConditionDialog;
import obvalin.listener.OnLoginFailedListener;
import obvalin.model.FleetInfo;
import obvalin.model.FullDayTaskData;
import obvalin.model.LoginData;
import obvalin.model.Popup;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.sdk.ObvalinAgentConfig;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public class LoginDataParser {

    private final String TAG = getClass().getSimpleName();
    /**
     * Serves as the context for storage, dialogs and navigation, and receives failure callbacks
     * when it implements OnLoginFailedListener.
     */
    private Activity activity;

    public LoginDataParser(Activity activity) {
        this.activity = activity;
    }

    /**
     * The logged-in flag is set before any check, so it stays set even when error 801 or 803 is
     * reported below.
     */
    public void parseLoginData2(LoginData loginData) {
        AppManager appManager = AppManager.getInstance();

        appManager.setLoggedIn(activity, true);
        try {
            // Only the first fleet entry is used; an empty list throws here and is reported as
            // error 802 by the catch.
            FleetInfo fleetInfo = loginData.getFleetInfo().get(0);
            Popup popup = loginData.getPopup();

            // A popup without a title is treated as no popup at all.
            if (popup.getTitle() == null) {
                popup = null;
            }

            if (fleetInfo == null) {
                throwLoginError(801, "FleetInfo = null.");
                return;
            }

            if (fleetInfo.getAccess_token() == null) {
                throwLoginError(803, "Access token not found in FleetInfo");
                return;
            }

            // The token and fleet data are saved before routing because later calls such as
            // getTaskDetails read the access token back from Dependencies.
            Dependencies.saveFleetId(activity, fleetInfo.getFleet_id());
            Dependencies.saveAccessToken(activity, fleetInfo.getAccess_token());
            AppManager.getInstance().setFleetInfo(fleetInfo);
            Dependencies.saveFleetInfo(activity, fleetInfo);
            Dependencies.saveUserProfileImage(null);
            appManager.setLocationMode(activity, fleetInfo.getLocationModeType());
            // Integer flags count as enabled only when exactly 1; a value of 0 or 2 both give
            // false.
            appManager.setRouting(activity,fleetInfo.getRoutingStatus() == 1);
            appManager.setInvoicingModule(activity,fleetInfo.getInvoicingModuleStatus() == 1);
            appManager.setCaching(activity, fleetInfo.getApp_caching() == 1);
            appManager.setUdpMode(activity, fleetInfo.isUdpEnable());


            boolean isUpdateAvailable = popup != null;

            // Routing runs inside the try, so an exception thrown while choosing or opening a
            // screen is also reported as error 802.
            enBundleAndPassData(fleetInfo);
        } catch (Exception jEx) {
            jEx.printStackTrace();
            throwLoginError(802, Restring.getString(activity, R.string.failed_to_extract_login_data));
        }

        Log.e(TAG, "LOGIN PHASE COMPLETED SUCCESSFULLY");
    }

    /**
     * A popup with is_force "1" shows a one-button dialog (purpose 604) whose only action opens
     * the app URL, so routing does not go on. Any other value shows a two-button dialog (purpose
     * 603) in which cancel goes on with normal routing.
     */
    private void analyseUpdate(Popup popup, FleetInfo fleetInfo) {
        final String title = popup.getTitle();
        final String message = popup.getText();
        final String app_url = popup.getApp_url();
        boolean isForceUpdate = popup.getIs_force().equals("1");

        if (isForceUpdate) {
            new AlertDialog.Builder(activity)
                    .purpose(604)
                    .title(title)
                    .message(message)
                    .button(R.string.update_text)
                    .listener(new AlertDialog.Listener() {
                        @Override
                        public void performPostAlertAction(int purpose, Bundle backpack) {
                            Utils.redirectUserToUrl(activity, app_url);
                        }
                    }).build().show();
        } else {
            new OptionsDialog.Builder(activity)
                    .purpose(603)
                    .title(title)
                    .message(message)
                    .positiveButton(R.string.update_text)
                    .negativeButton(R.string.cancel_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            Utils.redirectUserToUrl(activity, app_url);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                            enBundleAndPassData(fleetInfo);
                        }
                    }).build().show();
        }
    }

    /**
     * Codes used in this class are 801 for a missing fleet record, 802 for an extraction failure
     * and 803 for a missing token. If the activity does not implement the listener, the error is
     * dropped.
     */
    private void throwLoginError(int error, String message) {
        if (activity instanceof OnLoginFailedListener) {
            ((OnLoginFailedListener) activity).onLoginFailed(error, message);
        }
    }

    /**
     * Status 1 goes on to duty, task and home routing, and status 2 opens OTP entry. Any other
     * value leads to either the background check or the verification screen.
     */
    public void enBundleAndPassData(FleetInfo fleetInfo) {
        switch (fleetInfo.getRegistration_status()) {
            case 1:
                // The background check opens only when all four hold: Checkr enabled,
                // authorization pending, and signup template data present and non-empty.
                if (fleetInfo.isCheckrEnable() && fleetInfo.isCheckerAuthorizationPending()
                        && fleetInfo.getSignup_template_data() != null && !fleetInfo.getSignup_template_data().isEmpty()) {
                    Transition.transit(activity, BackgroundCheckActivity.class);
                } else {
                    // is_available is parsed to an int, and only 1 means on duty; the next
                    // condition reads this status back, so this write must come first.
                    boolean isOnDuty = Utils.toInt(fleetInfo.getIs_available()) == 1;
                    AppManager.getInstance().setFleetStatus(activity, isOnDuty);
                    // The taxi screen needs the taxi flag, a STARTED or ARRIVED task in the list
                    // and on-duty status. The extras carry fleetInfo.getTaxiTask(), while
                    // getTaxiTask here only checks that one exists.
                    if (fleetInfo.isTaxiTask()&&
                            getTaxiTask(fleetInfo) != null && AppManager.getInstance().getFleetStatus(activity)) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("is_from_notification", true);
                        extras.putParcelable(Task.class.getName(), fleetInfo.getTaxiTask());
                        Transition.transit(activity, TaxiActivity.class, extras);
                    }else if(fleetInfo.getTaxiTaskList() != null && !fleetInfo.getTaxiTaskList().isEmpty()){
                        getTaskDetails(fleetInfo);
                    } else {
                        Bundle extras = new Bundle();
                        extras.putParcelable(FleetInfo.class.getName(), fleetInfo);
                        extras.putInt("button_type", 0);
                        extras.putBoolean("is_login_sdk_success", true);
                        extras.putBoolean("is_first_time_home_open", true);

                        // Stripe onboarding comes first when Stripe Connect is on, bank info is
                        // required and the user has not skipped it. Otherwise home is started for
                        // result with the configured request code.
                        if (fleetInfo.isStripeConnect() && fleetInfo.isBankInfoRequired() && !Dependencies.isStripeConnectSkipped(activity)) {
                            Transition.transit(activity, StripeActivity.class, extras);
                        } else {
                            Transition.transitForResult(activity, HomeActivity.class, ObvalinAgentConfig.requestCode, extras);
                        }
                    }
                }
                break;
            case 2:
                Bundle extras = new Bundle();
                extras.putParcelable(FleetInfo.class.getName(), fleetInfo);
                Transition.transit(activity, OTPActivity.class, extras);
                break;
            default:
                // Statuses 7 and 4 can still go to the background check under the same four
                // conditions as status 1; every other status goes to verification.
                if ((fleetInfo.getRegistration_status() == 7 ||
                        fleetInfo.getRegistration_status() == 4) &&
                        fleetInfo.isCheckrEnable() && fleetInfo.isCheckerAuthorizationPending() &&
                        fleetInfo.getSignup_template_data() != null && !fleetInfo.getSignup_template_data().isEmpty()) {
                    Transition.transit(activity, BackgroundCheckActivity.class);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    Transition.transit(activity, VerificationActivity.class, bundle);
                }
                break;
        }
    }

    /**
     * Returns the first task whose status is STARTED or ARRIVED, or null if none matches. For
     * example, a list whose third task is STARTED returns that task and stops looking.
     */
    private Task getTaxiTask(FleetInfo fleetInfo){
        Task taxiTask = null;
        ArrayList<Task> taxiTaskList = fleetInfo.getTaxiTaskList();
        for (Task task : taxiTaskList){
            Constants.TaskStatus taskStatus = task.getTaskStatus();
            if(taskStatus == Constants.TaskStatus.STARTED || taskStatus == Constants.TaskStatus.ARRIVED){
               taxiTask = task;
               break;
            }
        }
        return taxiTask;
    }

    /**
     * The dialog has only an agree button, which sends the consent to the server.
     */
    private void showTermsAndCondition(FleetInfo fleetInfo) {
        new TermsConditionDialog.Builder(activity)
                .button(R.string.agree_text)
                .termUrl(fleetInfo.getTNCUrl())
                .listener(new TermsConditionDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        updateFleetConsent(fleetInfo);
                    }
                }).build().show();
    }

    /**
     * Sends the access token with terms_and_conditions set to 1. On success the flag is set on the
     * local fleet record, the record is saved, and routing runs again. Failure does nothing, so
     * the user stays where they are.
     */
    private void updateFleetConsent(final FleetInfo fleetInfo) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("terms_and_conditions", 1)
                .build();

        RestClient.getApiInterface(activity).updateFleetConsent(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                fleetInfo.setTermsAndCondition(1);
                Dependencies.saveFleetInfo(activity, fleetInfo);
                enBundleAndPassData(fleetInfo);

            }

            @Override
            public void failure(APIError error) {
            }
        });

    }

    /**
     * Tags crash reports with the fleet id; any exception is swallowed so crash reporting can
     * never stop the login.
     */
    private void sendDataToFabric(FleetInfo fleetInfo) {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setUserId(Utils.assign(fleetInfo.getFleet_id()));
        } catch (Exception e) {
            //Nothing to be here;
        }
    }

    /**
     * Asks for today's tasks in v2 format. The date string is split on a space and only the text
     * before the first space is kept, dropping any time part.
     */
    private void getTaskDetails(FleetInfo fleetInfo) {
        final CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("date", DateUtils.getInstance().getTodaysDate().split(" ")[0])
                .add("version", "v2");

        RestClient.getApiInterface(activity).viewTaskForDate(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The progress dialog is dismissed before parsing, so it closes whichever branch
                // follows.
                ProgressDialog.dismiss();
                try {
                    FullDayTaskData fullDayTaskData = commonResponse.toResponseModel(FullDayTaskData.class);
                    // Routed task groups go first, then the plain groups, and all are flattened
                    // into one list.
                    List<List<Task>> allDataList = new ArrayList<>();
                    ArrayList<Task> taskList = new ArrayList<>();
                    if (fullDayTaskData.getRouted_tasks() != null && !fullDayTaskData.getRouted_tasks().isEmpty()) {
                        allDataList.addAll(fullDayTaskData.getRouted_tasks());
                    }
                    if (fullDayTaskData.getData() != null && !fullDayTaskData.getData().isEmpty()) {
                        allDataList.addAll(fullDayTaskData.getData());
                    }

                    for (List<Task> tasks : allDataList) {
                        taskList.addAll(tasks);
                    }
                    // The taxi screen opens only when there is exactly one task overall and it is
                    // an in-progress taxi task. Two tasks go to home even if one of them is an
                    // in-progress taxi task.
                    if (taskList.size() == 1 && taskList.get(0).isTaxiTask() && taskList.get(0).isInProgress()) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("is_from_notification", true);
                        extras.putBoolean("is_login_sdk_success", true);
                        extras.putParcelable(Task.class.getName(), taskList.get(0));
                        Transition.transit(activity, TaxiActivity.class, extras);
                    } else {
                        Bundle extras = new Bundle();
                        extras.putParcelable(FleetInfo.class.getName(), fleetInfo);
                        extras.putInt("button_type", 0);
                        extras.putBoolean("is_login_sdk_success", true);
                        extras.putBoolean("is_first_time_home_open", true);
                        if (fleetInfo.isStripeConnect() && fleetInfo.isBankInfoRequired() && !Dependencies.isStripeConnectSkipped(activity)) {
                            Transition.transit(activity, StripeActivity.class, extras);
                        } else {
                            Transition.transitForResult(activity, HomeActivity.class, ObvalinAgentConfig.requestCode, extras);
                        }
                    }
                } catch (Exception ignored) {
                    Bundle extras = new Bundle();
                    extras.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    extras.putInt("button_type", 0);
                    extras.putBoolean("is_login_sdk_success", true);
                    extras.putBoolean("is_first_time_home_open", true);
                    if (fleetInfo.isStripeConnect() && fleetInfo.isBankInfoRequired() && !Dependencies.isStripeConnectSkipped(activity)) {
                        Transition.transit(activity, StripeActivity.class, extras);
                    } else {
                        Transition.transitForResult(activity, HomeActivity.class, ObvalinAgentConfig.requestCode, extras);
                    }
                }
            }

            @Override
            public void failure(APIError error) {
                Bundle extras = new Bundle();
                extras.putParcelable(FleetInfo.class.getName(), fleetInfo);
                extras.putInt("button_type", 0);
                extras.putBoolean("is_login_sdk_success", true);
                extras.putBoolean("is_first_time_home_open", true);
                if (fleetInfo.isStripeConnect() && fleetInfo.isBankInfoRequired() && !Dependencies.isStripeConnectSkipped(activity)) {
                    Transition.transit(activity, StripeActivity.class, extras);
                } else {
                    Transition.transitForResult(activity, HomeActivity.class, ObvalinAgentConfig.requestCode, extras);
                }
            }
        });

    }
}
