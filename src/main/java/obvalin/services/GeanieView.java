/*
 * Shows a draggable floating widget over other apps, and a single tap on it brings the user back
 * into the app. onCreate inflates the layout, places it at the left edge halfway down the screen
 * and adds it to the WindowManager. The touch listener shares the same LayoutParams object: it
 * moves the widget on drag and snaps it back to the left edge on release. A confirmed tap stops
 * the service and starts the recorded activity, or the launcher activity when none is recorded.
 * onDestroy removes the view that onCreate added.
 */
package obvalin.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import obvalin.activities.LauncherActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Config;

/**
 * This is Used to create and give the service for Floating Widget
 */
public class GeanieView extends Service {

    /**
     * Both fields are set in onCreate and used again in onDestroy to remove the overlay.
     */
    private WindowManager windowManager;
    private View convertView;

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.layout_floating_widget, null);
        // Every touch event goes to this detector first, before the drag handling below.
        final GestureDetector gestureDetector = new GestureDetector(this, new SingleTapConfirm());

        float scale = getResources().getDisplayMetrics().density;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // The width is 88dp converted to pixels with rounding, e.g. density 2.75 gives (int)(242 +
        // 0.5) = 242. Android O and later need TYPE_APPLICATION_OVERLAY for a window over other
        // apps; earlier levels use TYPE_PHONE.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                (int) (88 * scale + 0.5f),
                WindowManager.LayoutParams.WRAP_CONTENT,
                Config.DEVICE_API_LEVEL >= Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = display.getHeight() / 2;

        convertView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onSingleTapUp returns true, so the ACTION_UP that completes a tap is handled
                // here and never reaches the snap-back branch.
                if (gestureDetector.onTouchEvent(event)) {
                    try {
                        // stopSelf ends the service, and its onDestroy removes the overlay.
                        // NEW_TASK is needed because the activity is started from a Service
                        // context.
                        stopSelf();
                        Activity activity = AppManager.getInstance().getActivity();
                        Intent intent = new Intent(GeanieView.this,
                                activity != null ? activity.getClass() : LauncherActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        AppManager.getInstance().logFirebaseEvent("back_using_floating_widget");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // These saved positions are the base that each MOVE adds the finger's
                        // displacement to.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Only x is reset on release, so the widget snaps to the left edge but
                        // keeps the height it was dragged to.
                        params.x = 0;
                        windowManager.updateViewLayout(convertView, params);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // E.g. a window at (0, 1000), with the finger down at raw (40, 1050) and
                        // moved to (200, 900), lands at (160, 850).
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(convertView, params);
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(convertView, params);
    }

    @Override
    public void onDestroy() {
        stopSelf();
        windowManager.removeViewImmediate(convertView);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reports every single tap as handled, which makes onTouchEvent return true for it.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
