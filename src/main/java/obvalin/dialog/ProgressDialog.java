package obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import obvalin.utility.Log;

/**
 * Purpose: One global loader shown while a request runs; dismiss() is safe when nothing shows
 */
public class ProgressDialog {
    private static final String TAG = ProgressDialog.class.getSimpleName();
    private static Dialog progressDialog;
    private static Activity dialogActivity;

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        if (progressDialog != null && progressDialog.isShowing() && dialogActivity == activity) return;
        dismiss();
        try {
            progressDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            FrameLayout frame = new FrameLayout(activity);
            frame.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            progressDialog.setContentView(frame);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            dialogActivity = activity;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "show: " + e.getMessage());
            progressDialog = null;
            dialogActivity = null;
        }
    }

    public static void dismiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
        dialogActivity = null;
    }
}
