package obvalin.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import obvalin.activities.HomeActivity;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.location.LocationUtils;
import obvalin.model.AppNotification;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;

/**
 * Handles actions and clicks on task notifications
 */
public class NotificationReceiver extends BroadcastReceiver {

    private AppNotification appNotification;
    private Context context;

    @Override
    public void onReceive(Context context, Intent i) {
        this.context = context;
        if (i.getExtras() == null) return;
        if (i.getExtras().getParcelable(NotificationReceiver.class.getName()) == null) return;
        appNotification = i.getExtras().getParcelable(NotificationReceiver.class.getName());
        switch (i.getAction()) {
            case "accept":
                changeTaskStatus(appNotification.getJob_id(), Constants.TaskStatus.ACCEPTED.value, null);
                break;

            case "decline":
                changeTaskStatus(appNotification.getJob_id(), Constants.TaskStatus.DECLINED.value, null);
                break;

            case "acknowledge":
                changeTaskStatus(appNotification.getJob_id(), Constants.TaskStatus.ACKNOWLEDGED.value, null);
                break;

            case "ok":
                changeTaskStatus(appNotification.getJob_id(), Constants.TaskStatus.OK.value, null);
                break;

            default:
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(appNotification.getJob_id());
                Intent iClose = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(iClose);
                Intent iHome = new Intent(context, HomeActivity.class);
                iHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(iHome);
                break;
        }
    }

    private void changeTaskStatus(int jobId, int intendedStatus, String reason) {
        Log.e("changeTaskStatus: ", intendedStatus + "");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(appNotification.getJob_id());
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(context))
                .add("job_status", intendedStatus)
                .add("job_id", jobId)
                .add("reason", reason)
                .add("lat", LocationUtils.getLATITUDE(context))
                .add("version", "v2")
                .add("lng", LocationUtils.getLONGITUDE(context))
                .build();
        RestClient.getApiInterface(context).changeJobStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(null, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {

            }

            @Override
            public void failure(APIError error) {
                Log.e("FAILURE", error.getStatusCode() + "\t" + error.getMessage());
                Toast.makeText(NotificationReceiver.this.context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
