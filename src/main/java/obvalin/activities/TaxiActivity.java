package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.model.Extras;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * On-demand (taxi) ride screen: moves the ride through its statuses; once it is completed it shows
 * the invoice (when the task has one) and then the earning/rating screen, which goes on to Home.
 */
public final class TaxiActivity extends BaseActivity implements View.OnClickListener {

    private final int iBack = R.id.llBack, iPositive = R.id.btnPositive, iNegative = R.id.btnNegative;
    private Task task;
    private boolean isFromNotification, isLoginSdkSuccess;
    private TextView tvCustomerName, tvTaskAddress, tvTaskStatus;
    private Button btnPositive, btnNegative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_taxi);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            task = extras.getParcelable(Task.class.getName());
            isFromNotification = extras.getBoolean("is_from_notification");
            isLoginSdkSuccess = extras.getBoolean("is_login_sdk_success");
        }
        if (task == null) {
            finish();
            return;
        }
        getAppManager().setCurrentTask(task);

        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvTaskAddress = findViewById(R.id.tvTaskAddress);
        tvTaskStatus = findViewById(R.id.tvTaskStatus);
        btnPositive = findViewById(iPositive);
        btnNegative = findViewById(iNegative);
        Utils.setOnClickListener(this, findViewById(iBack), btnPositive, btnNegative);
        render();
    }

    private void render() {
        tvCustomerName.setText(task.getCustomerName());
        tvTaskAddress.setText(task.getJobAddress());
        tvTaskStatus.setText(Restring.getString(this, task.getTaskStatusDescription()));

        Constants.TaskStatus positiveStatus = task.getNextPositiveStatus();
        btnPositive.setVisibility(positiveStatus == Constants.TaskStatus.NONE ? View.GONE : View.VISIBLE);
        btnPositive.setText(Restring.getString(this, positiveStatus.taxiResourceId));

        Constants.TaskStatus negativeStatus = task.getNextNegativeStatus();
        btnNegative.setVisibility(task.isNegativeButtonEnable() ? View.VISIBLE : View.GONE);
        btnNegative.setText(Restring.getString(this, negativeStatus.taxiResourceId));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == iBack) {
            leaveRide();
        } else if (id == iPositive) {
            changeStatus(true, "");
        } else if (id == iNegative) {
            if (task.getNextNegativeStatus() == Constants.TaskStatus.CANCELED) {
                TaskStatusChange.askCancelReason(this, reason -> changeStatus(false, reason));
            } else {
                changeStatus(false, "");
            }
        }
    }

    @Override
    public void onBackPressed() {
        leaveRide();
    }

    /**
     * Syncs pending offline data, or else uploads the ride's path; both call back
     * {@link #performChangeTaskStatus(boolean, String, boolean)}.
     */
    private void changeStatus(boolean isPositive, String reason) {
        if (checkInternet()) {
            TaskStatusChange.syncOrUploadPath(this, isPositive, reason);
        }
    }

    /**
     * Moves the ride to its next status (positive: arrived, start, complete; negative: cancel/fail).
     *
     * @param noNetwork true when the path upload or the offline sync before it could not reach the server
     */
    public void performChangeTaskStatus(boolean isPositive, String reason, boolean noNetwork) {
        final Constants.TaskStatus intendedStatus = isPositive ? task.getNextPositiveStatus() : task.getNextNegativeStatus();
        if (intendedStatus == Constants.TaskStatus.NONE) return;
        if (noNetwork && !checkInternet()) return;

        CommonParams commonParams = TaskStatusChange.statusParams(this, task, intendedStatus, reason).build();
        RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap()).enqueue(new TaskStatusChange.StatusReply(this) {
            @Override
            void onDeleted(String message) {
                leaveRide();
            }

            @Override
            void onStatusChanged() {
                task.setJob_status(String.valueOf(intendedStatus.value));
                RealmOperations.updateTaskIfExist(TaxiActivity.this, task);
                if (intendedStatus == Constants.TaskStatus.SUCCESSFUL) {
                    onRideCompleted();
                } else if (task.isCompleted()) {
                    leaveRide();
                } else {
                    render();
                }
            }

            @Override
            public void failure(APIError error) {
                UniversalPojo pojo = error.toResponseModel(UniversalPojo.class);
                if (pojo != null && pojo.isJobRemoved()) {
                    leaveRide(); // the ride was taken off this agent
                }
            }
        });
    }

    /**
     * Reloads the completed task (its invoice and totals are made on completion), then shows the invoice or the earnings.
     */
    private void onRideCompleted() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJob_id())
                .build();
        RestClient.getApiInterface(this).viewTaskViaId(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                Task[] tasks = commonResponse.toResponseModel(Task[].class);
                if (tasks != null && tasks.length > 0) {
                    task = tasks[0];
                }
                showInvoiceOrEarnings();
            }

            @Override
            public void failure(APIError error) {
                showInvoiceOrEarnings();
            }
        });
    }

    private void showInvoiceOrEarnings() {
        if (task.hasInvoice(this)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(Extras.class.getName(), task.getFields().getExtras());
            Transition.transitForResult(this, InvoiceWebView.class, Codes.Request.OPEN_INVOICE_ACTIVITY, bundle);
        } else {
            openEarnings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Codes.Request.OPEN_INVOICE_ACTIVITY) {
            openEarnings();
        }
    }

    private void openEarnings() {
        Bundle extras = TaskStatusChange.earningsExtras(this, task, true);
        setResult(RESULT_OK);
        Transition.transit(this, TaskEarningDetailsActivity.class, extras);
        finish();
    }

    /**
     * Back to the task list: to the screen that opened the ride, or to Home when it was opened from login or a push.
     */
    private void leaveRide() {
        setResult(RESULT_OK);
        if (isFromNotification || getCallingActivity() == null) {
            Bundle extras = new Bundle();
            extras.putParcelable(FleetInfo.class.getName(), getAppManager().getFleetInfo(this));
            if (isLoginSdkSuccess) extras.putBoolean("is_login_sdk_success", true);
            Transition.transit(this, HomeActivity.class, extras);
            finish();
        } else {
            Transition.exit(this);
        }
    }
}
