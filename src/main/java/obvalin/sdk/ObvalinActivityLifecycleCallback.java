package obvalin.sdk;

import android.app.Activity;
import android.content.Context;

import obvalin.appdata.AppManager;

/**
 * Holds the host application's context for SDK code that runs outside an activity
 */
public class ObvalinActivityLifecycleCallback {
    /**
     * true once the SDK's last shown screen has been destroyed (kept by BaseActivity)
     */
    public static boolean isKillState;
    private static Context context;

    private ObvalinActivityLifecycleCallback() {
    }

    /**
     * @return the application context, kept from the first SDK activity it was asked with
     */
    public static Context get() {
        if (context == null) {
            Activity activity = AppManager.getInstance().getActivity();
            if (activity != null) context = activity.getApplicationContext();
        }
        return context;
    }
}
