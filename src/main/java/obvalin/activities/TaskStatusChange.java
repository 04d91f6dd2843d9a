package obvalin.activities;

import android.os.Bundle;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.DialogWithListAndRadioButton;
import obvalin.listener.OnItemCheckedListener;
import obvalin.location.LocationUtils;
import obvalin.metering.PathUploadReceiver;
import obvalin.model.CancelReason;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.structure.BaseActivity;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

/**
 * The steps TaskDetailsActivity and TaxiActivity share when they move their task to its next status.
 */
final class TaskStatusChange {

    interface ReasonListener {
        void onReason(String reason);
    }

    /**
     * The reply to changeJobStatus: the server's "task deleted" goes to onDeleted, any other success to onStatusChanged.
     */
    abstract static class StatusReply extends ResponseResolver<CommonResponse> {

        StatusReply(BaseActivity activity) {
            super(activity, true, true);
        }

        abstract void onDeleted(String message);

        abstract void onStatusChanged();

        @Override
        public void success(CommonResponse commonResponse) {
            if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED) {
                onDeleted(commonResponse.getMessage());
            } else {
                onStatusChanged();
            }
        }
    }

    private TaskStatusChange() {
    }

    /**
     * Asks for one of the fleet's cancel reasons; the listener hears the one checked.
     */
    static void askCancelReason(BaseActivity activity, final ReasonListener listener) {
        ArrayList<CancelReason> reasons = new ArrayList<>();
        FleetInfo fleetInfo = activity.getAppManager().getFleetInfo(activity);
        if (fleetInfo != null && fleetInfo.getCancel_reasons() != null) {
            for (String text : fleetInfo.getCancel_reasons()) {
                CancelReason reason = new CancelReason();
                reason.setReason(text);
                reasons.add(reason);
            }
        }
        new DialogWithListAndRadioButton(activity).show(Restring.getString(activity, R.string.add_a_reason_text), reasons, new OnItemCheckedListener() {
            @Override
            public void onItemChecked(int checkedItemPosition, String checkedItemText) {
                listener.onReason(checkedItemText);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Syncs pending offline data, or else uploads the path; both call back the screen's performChangeTaskStatus.
     */
    static void syncOrUploadPath(BaseActivity activity, boolean isPositive, String reason) {
        if (activity.getAppManager().isCachingEnable(activity) && NetworkUtils.isDeviceOnline(activity) && RealmOperations.isPending(activity)) {
            RealmOperations.syncPendingTask(activity, isPositive, reason);
        } else {
            PathUploadReceiver.retrievePaths(activity, isPositive, reason);
        }
    }

    /**
     * @return the parameters of changeJobStatus moving the task to intendedStatus
     */
    static CommonParams.Builder statusParams(BaseActivity activity, Task task, Constants.TaskStatus intendedStatus, String reason) {
        return new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_status", intendedStatus.value)
                .add("job_id", task.getJob_id())
                .add("reason", Utils.assign(reason))
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .add("version", "v2");
    }

    /**
     * @return the extras of TaskEarningDetailsActivity for the task
     */
    static Bundle earningsExtras(BaseActivity activity, Task task, boolean isTaxiTask) {
        Bundle extras = new Bundle();
        extras.putString("job_id", task.getJob_id());
        extras.putParcelable(FleetInfo.class.getName(), activity.getAppManager().getFleetInfo(activity));
        extras.putBoolean("is_taxi_task", isTaxiTask);
        extras.putBoolean("is_rating_and_comment_enable", task.isRatingAndCommentEnable());
        extras.putBoolean("is_admin_task", task.isAdminTask());
        extras.putFloat("customer_rating", task.getCustomer_rating() == null ? 0f : task.getCustomer_rating());
        extras.putBoolean("change_rating", true);
        return extras;
    }
}
