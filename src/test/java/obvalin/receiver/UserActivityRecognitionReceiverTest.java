package obvalin.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.TimeUnit;

import obvalin.appdata.AppManager;
import obvalin.metering.GpsDistanceCalculator;
import obvalin.metering.TrackingDevice;
import obvalin.testing.BackendTestCase;

public class UserActivityRecognitionReceiverTest extends BackendTestCase {

    private TrackingDevice device;

    /** WorkManager as the app's startup provider initialises it (AAR manifests are not merged here), running work in place. */
    @Before
    public void onDutyWithWorkManager() {
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        device = new TrackingDevice(app);
        device.goOnDuty(device.home());
    }

    @After
    public void dropWorkManager() {
        WorkManagerImpl.setDelegate(null);
    }

    /** A transition as Play services' activity recognition delivers it to the receiver AppManager registered. */
    private void transition(int activityType, int transitionType) {
        Intent intent = new Intent(app, UserActivityRecognitionReceiver.class);
        ActivityTransitionEvent event = new ActivityTransitionEvent(activityType, transitionType, SystemClock.elapsedRealtimeNanos());
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(List.of(event)), intent,
                "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        device.deliver(intent);
    }

    private WorkInfo stopWork() throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(UserActivityRecognitionReceiver.UNIQUE_KEY).get();
        return infos.isEmpty() ? null : infos.get(infos.size() - 1);
    }

    /**
     * The stop work's delay passes and WorkManager runs it. (WorkManager times its delays by the JVM's clock, which
     * Robolectric's virtual time doesn't move, so the worker is run here the way WorkManager builds and runs it.)
     */
    private void runStopWork() throws Exception {
        WorkInfo work = stopWork();
        WorkSpec spec = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(work.getId().toString());
        assertEquals(StillEnterWorker.class.getName(), spec.workerClassName);
        assertEquals(TimeUnit.MINUTES.toMillis(5), spec.initialDelay);
        WorkerParameters params = new WorkerParameters(work.getId(), Data.EMPTY, List.of(), new WorkerParameters.RuntimeExtras(),
                0, 0, Runnable::run, new WorkManagerTaskExecutor(Runnable::run), WorkerFactory.getDefaultWorkerFactory(), null, null);
        Worker worker = (Worker) WorkerFactory.getDefaultWorkerFactory().createWorkerWithDefaultFallback(app, spec.workerClassName, params);
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stillForFiveMinutesStopsTrackingUntilTheAgentMoves() throws Exception {
        transition(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        assertEquals(WorkInfo.State.ENQUEUED, stopWork().getState());
        assertNotNull(GpsDistanceCalculator.gpsLocationUpdate);

        runStopWork();
        assertNull(GpsDistanceCalculator.gpsLocationUpdate);
        assertTrue(AppManager.getInstance().getFleetStatus(app)); // still on duty

        transition(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        device.runStartedService();
        assertNotNull(GpsDistanceCalculator.gpsLocationUpdate);
    }

    @Test
    public void movingWithinFiveMinutesCancelsTheStop() throws Exception {
        transition(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        transition(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        assertEquals(WorkInfo.State.CANCELLED, stopWork().getState());
        device.runStartedService(); // tracking goes on
        assertNotNull(GpsDistanceCalculator.gpsLocationUpdate);
    }
}
