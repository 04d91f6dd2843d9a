package obvalin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import obvalin.appdata.AppManager;

/**
 * Holds the host application's context for SDK code that runs outside an activity
 */
public class ObvalinActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * true once the SDK's last shown screen has been destroyed (kept by BaseActivity)
     */
    public static boolean isKillState;
    private static Context context;

    private ObvalinActivityLifecycleCallback() {
    }

    /**
     * Registers the callbacks with the host application and keeps its context
     */
    public static synchronized void register(Application application) {
        if (context != null || application == null) return;
        context = application.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new ObvalinActivityLifecycleCallback());
    }

    /**
     * @return the application context; taken from the SDK's current activity when nothing registered it yet
     */
    public static Context get() {
        if (context == null) {
            Activity activity = AppManager.getInstance().getActivity();
            if (activity != null) register(activity.getApplication());
        }
        return context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
