/*
 * Base class for the SDK's activities. Creation is split into the init and render hooks, and
 * resume and pause are reported to the shared AppManager. A static field records which activity
 * class was resumed last, and onDestroy sets the lifecycle callback's kill-state flag only when
 * that same class is destroyed. Touch dispatch blocks touches of unknown tool type while the fleet
 * settings ask for overlay blocking and shows a reusable snackbar instead. The first event after a
 * push flag is set passes unchecked. checkInternet pairs a connectivity check with a message.
 */
package obvalin.structure;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.sdk.ObvalinActivityLifecycleCallback;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

abstract public class BaseActivity extends AppCompatActivity {
    private final String TAG = BaseActivity.class.getName();
    /**
     * Built on the first blocked touch and reused after that, so the styling runs once per
     * activity instance.
     */
    private Snackbar snackbar;
    /**
     * Static, so it holds the class name of the last resumed activity of any subclass.
     */
    private static String currentClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init(0) sets no layout; a subclass sets its layout by calling init with a real resource
        // id. render runs last and receives the saved state.
        init(0);
        render(savedInstanceState);
    }

    protected void render(Bundle savedInstanceState) {
    }

    protected void init(int resource) {
        // Only positive ids are applied, so 0 leaves the content view unset.
        if (resource > 0)
            setContentView(resource);
    }

    public AppManager getAppManager() {
        return AppManager.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming any subclass clears the kill-state flag and records this class as the current
        // one.
        ObvalinActivityLifecycleCallback.isKillState = false;
        currentClass = getComponentName().getClassName();
        getAppManager().resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getAppManager().pause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying an activity other than the last resumed one leaves the flag alone. The match
        // is by class name, so two instances of the same class count as the same.
        if (currentClass != null
                && currentClass.equals(getComponentName().getClassName())) {
            ObvalinActivityLifecycleCallback.isKillState = true;
        }
    }

    void onFragmentInitialized() {

    }


    /////////////////////////////////////////////////////////////////
    ////////////////////Overlay Listener//////////////////////
    ///////////////////////////////////////////////////////////////
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The push flag lets one event through unchecked and then clears itself, so the next event
        // is checked again.
        if (AppManager.getInstance().isFirebasePush()) {
            AppManager.getInstance().setFirebasePush(false);
            return super.dispatchTouchEvent(event);
        }
        // All we do here is block the propagation if we are at the right time.
        if (getAppManager().getFleetInfo() != null
                && getAppManager().getFleetInfo().isBlockOverlay()
                && event.getToolType(0) == MotionEvent.TOOL_TYPE_UNKNOWN) {
            // Reached only when fleet info exists, its overlay-blocking flag is on, and pointer 0
            // reports TOOL_TYPE_UNKNOWN.
            Log.e(TAG, "Overlay Touch");
            if (snackbar == null) {
                // Occurrences of the agent_en text in the message are replaced with the name from
                // getCallFleetAs; replaceAll reads that text as a regular expression. The 2000 ms
                // duration overrides LENGTH_LONG.
                snackbar = Snackbar.make(getWindow().getDecorView(),
                        Restring.getString(this, R.string.please_disable_external_overlay_apps)
                                .replaceAll(getString(R.string.agent_en),
                                        getAppManager().getFleetInfo()
                                                .getCallFleetAs(this)),
                        Snackbar.LENGTH_LONG)
                        .setDuration(2000);
                View view = snackbar.getView();
                // The material snackbar_text view is restyled to up to 3 centred lines of white,
                // light-style text on the error background.
                TextView tv = view.findViewById(com.google.android.material.R.id.snackbar_text);
                tv.setMaxLines(3);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                // setTextAlignment exists only from API 17.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                tv.setTextAppearance(this, R.style.CustomTextAppearance_Light);
                tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_bg_color_error));
            }
            // Further blocked touches do not re-show the snackbar while it is still visible.
            if (!snackbar.isShown()) {
                snackbar.show();
            }
            // Consume the event.
            return false;
        }
        // Let the event go forth.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Use this method to check Internet Connectivity
     *
     * @return true if connected else false
     */
    public boolean checkInternet() {
        // On no connection a snackbar tells the user before false is returned.
        boolean isInternet = NetworkUtils.isDeviceOnline(this);
        if (!isInternet) {
            Utils.snackBar(this, R.string.not_connected_to_internet_text);
        }
        return isInternet;
    }


}
