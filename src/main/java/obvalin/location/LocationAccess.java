package obvalin.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import obvalin.agent.sdk.R;
import obvalin.dialog.AlertDialog;
import obvalin.utility.Utils;

/**
 * asks the agent to turn on the location services the current location mode needs
 */
public class LocationAccess {

    private static AlertDialog improveAccuracyDialog;

    public static void showImproveAccuracyDialog(final Activity activity) {
        // validatePreRequisites runs on every resume: one dialog at a time
        if (improveAccuracyDialog != null && improveAccuracyDialog.isShowing()) {
            return;
        }
        improveAccuracyDialog = new AlertDialog.Builder(activity)
                .message(R.string.gps_disabled_text)
                .button(R.string.go_to_settings_text)
                .listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (Exception e) {
                            Utils.snackBar(activity, e.getMessage());
                        }
                    }
                })
                .build();
        improveAccuracyDialog.show();
    }
}
