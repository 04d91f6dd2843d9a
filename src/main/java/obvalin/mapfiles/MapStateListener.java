package obvalin.mapfiles;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Tells when the map is touched or released by the user, and when its camera starts moving (unsettled)
 * or comes to rest with no finger on it (settled).
 */
public abstract class MapStateListener {
    private boolean mapTouched = false;
    private boolean mapSettled = false;
    private boolean cameraMoving = false;

    /**
     * @param activity kept for the callers' signature: map and touch events already arrive on the UI thread
     */
    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                cameraMoving = true;
                unsettleMap();
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                cameraMoving = false;
                if (!mapTouched) {
                    settleMap();
                }
            }
        });
        touchableMapFragment.setTouchListener(new TouchableMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                touchMap();
                unsettleMap();
            }

            @Override
            public void onRelease() {
                releaseMap();
                if (!cameraMoving) {
                    settleMap();
                }
            }
        });
    }

    private void touchMap() {
        if (!mapTouched) {
            mapTouched = true;
            onMapTouched();
        }
    }

    private void releaseMap() {
        if (mapTouched) {
            mapTouched = false;
            onMapReleased();
        }
    }

    private void unsettleMap() {
        if (mapSettled) {
            mapSettled = false;
            onMapUnsettled();
        }
    }

    private void settleMap() {
        if (!mapSettled) {
            mapSettled = true;
            onMapSettled();
        }
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
