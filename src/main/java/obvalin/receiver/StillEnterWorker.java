package obvalin.receiver;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.utility.Log;

/**
 * Runs after the agent has been still for 5 minutes ({@link UserActivityRecognitionReceiver}):
 * stops location tracking while staying on duty. Any movement cancels this work or, once it ran,
 * restarts tracking through setFleetStatus.
 */
public class StillEnterWorker extends Worker {

    private static final String TAG = "StillEnterWorker";

    public StillEnterWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (Dependencies.getActivityStillStatus(context) && AppManager.getInstance().isLoggedIn(context)) {
            Log.e(TAG, "Agent still: stop tracking");
            AppManager.getInstance().stopFleetTracker(context);
        }
        return Result.success();
    }
}
