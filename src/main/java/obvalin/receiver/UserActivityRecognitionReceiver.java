package obvalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.concurrent.TimeUnit;

import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.utility.Log;

public class UserActivityRecognitionReceiver extends BroadcastReceiver {

    private static final String TAG = "UserActivityRecognitionReceiver";
    public static final String UNIQUE_KEY = "709";
    private static final int INITIAL_DELAY = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            Log.e(TAG, "onReceive:: Activity Recognition");
            if (AppManager.getInstance().isLoggedIn(context) && result != null && result.getTransitionEvents() != null && result.getTransitionEvents().size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                    stringBuilder.append(getEventName(event)).append(event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER ? "-Enter," : "-Exit,");
                }
                ActivityTransitionEvent event = result.getTransitionEvents().get(result.getTransitionEvents().size() - 1);

                // If still.
                if (event.getActivityType() == DetectedActivity.STILL && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                    scheduleWorkerToStopTracking();

                    // Remember the still status.
                    Dependencies.saveActivityStillStatus(context, true);
                } else {
                    Log.e(TAG, "onReceive:: Cancel Unique Work");
                    WorkManager.getInstance().cancelUniqueWork(UNIQUE_KEY);
                    Dependencies.saveActivityStillStatus(context, false);
                    AppManager.getInstance().setFleetStatus(context, AppManager.getInstance().getFleetStatus(context));
                }
            }
        }
    }

    private void scheduleWorkerToStopTracking() {
        Log.e(TAG, "Schedule Worker to stop Tracking");
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(StillEnterWorker.class).setInitialDelay(INITIAL_DELAY, TimeUnit.MINUTES).build();
        WorkManager.getInstance().enqueueUniqueWork(UNIQUE_KEY, ExistingWorkPolicy.KEEP, oneTimeWorkRequest);
    }

    private String getEventName(ActivityTransitionEvent activityTransitionEvent) {
        switch (activityTransitionEvent.getActivityType()) {
            case DetectedActivity.STILL:
                return "Still";
            case DetectedActivity.IN_VEHICLE:
                return "Vehicle";
            case DetectedActivity.ON_BICYCLE:
                return "Cycle";
            case DetectedActivity.RUNNING:
                return "Running";
            case DetectedActivity.WALKING:
                return "Walking";
            case DetectedActivity.ON_FOOT:
                return "Foot";
            default:
                return "Unknown";
        }
    }
}
