package obvalin.mapfiles;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.GoogleApiAvailability;

import obvalin.agent.sdk.R;
import obvalin.dialog.AlertDialog;
import obvalin.location.LocationAccess;
import obvalin.location.LocationUtils;

/**
 * Alerts shown before using the map: Google Play services missing, location services off
 */
public class LocationDialogs {
    private static final int PLAY_SERVICES_REQUEST_CODE = 16061;

    public void showGooglePlayErrorAlert(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        Dialog errorDialog = googleApiAvailability.isUserResolvableError(resultCode)
                ? googleApiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_REQUEST_CODE) : null;
        if (errorDialog != null) {
            errorDialog.show();
        } else {
            new AlertDialog.Builder(activity)
                    .message(R.string.please_install_google_play_services_text)
                    .build()
                    .show();
        }
    }

    /**
     * asks the user to turn on location services when no location provider is enabled
     */
    public void showLocationSettingsAlert(Activity activity) {
        if (!LocationUtils.isGPSEnabled(activity) && !LocationUtils.isNetworkEnabled(activity)) {
            LocationAccess.showImproveAccuracyDialog(activity);
        }
    }
}
