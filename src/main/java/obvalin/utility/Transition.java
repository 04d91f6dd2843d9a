package obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import obvalin.agent.sdk.R;

/**
 * Opens and closes the SDK's screens with its slide animations: forward screens come in from the right,
 * closing screens leave to the right.
 */
public class Transition {

    public static void startActivity(Activity activity, Class<?> clazz) {
        transit(activity, clazz);
    }

    public static void transit(Activity activity, Class<?> clazz) {
        transit(activity, clazz, (Bundle) null);
    }

    public static void transit(Activity activity, Class<?> clazz, Bundle extras) {
        activity.startActivity(getIntent(activity, clazz, extras));
        slideForward(activity);
    }

    /**
     * @param clearTop true to go back to an existing instance of the screen (closing every screen above it)
     *                 and close the calling one
     */
    public static void transit(Activity activity, Class<?> clazz, boolean clearTop) {
        Intent intent = getIntent(activity, clazz, null);
        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        if (clearTop) activity.finish();
        slideForward(activity);
    }

    public static void transitForResult(Activity activity, Class<?> clazz, int requestCode, Bundle extras) {
        activity.startActivityForResult(getIntent(activity, clazz, extras), requestCode);
        slideForward(activity);
    }

    /**
     * Closes the screen; the result it set with setResult goes back to the screen that opened it.
     */
    public static void exit(Activity activity) {
        exit(activity, true);
    }

    /**
     * @param backwards true to slide back to the previous screen, false to slide forward (to the screen that
     *                  comes next, e.g. the next task)
     */
    public static void exit(Activity activity, boolean backwards) {
        activity.finish();
        if (backwards) {
            activity.overridePendingTransition(R.anim.tkn_left_in, R.anim.tkn_right_out);
        } else {
            slideForward(activity);
        }
    }

    private static Intent getIntent(Activity activity, Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(activity, clazz);
        if (extras != null) intent.putExtras(extras);
        return intent;
    }

    private static void slideForward(Activity activity) {
        activity.overridePendingTransition(R.anim.tkn_right_in, R.anim.tkn_left_out);
    }
}
