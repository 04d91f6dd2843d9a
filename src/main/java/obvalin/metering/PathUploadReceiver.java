/*
 * Uploads recorded path points to the fleet-location endpoint, either when the upload alarm
 * broadcast arrives or when a task screen calls retrievePaths directly. The upload is skipped when
 * caching is on and the device is offline, or while an earlier upload is still flagged in
 * progress. Otherwise a background thread reads pending items from the database, turns each
 * non-Google item into a JSON record and posts them with the access token and fleet id. A 200
 * reply marks every read item acknowledged. The "hit_in_progress" preference serves as a lock
 * across calls and expires through a stored send timestamp, and changeTaskStatus hands results
 * back to task screens on their UI thread.
 */
package obvalin.metering;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.metering.datastructure.CurrentPathItem;
import obvalin.metering.utils.MapUtils;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;

public class PathUploadReceiver extends BroadcastReceiver {

    private static final String TAG = PathUploadReceiver.class.getSimpleName();

    /**
     * isPositive and reason are only passed through to changeTaskStatus. Each early exit still
     * calls it with noNetwork false, so a caller's status change goes ahead without an upload.
     */
    public static void retrievePaths(Context context, boolean isPositive, String reason) {
        try {
            if ((AppManager.getInstance().isCachingEnable(context) && !NetworkUtils.isDeviceOnline(context))) {
                changeTaskStatus(context, isPositive, reason, false);
                return;
            }
            if (Prefs.with(context).getBoolean("hit_in_progress",
                    false)) {
                // Clear a stale in-progress flag after 80 seconds
                long lastTimeStamp = getLastLocationUpdated(context);
                // For example, a send 90000 ms ago is over the 80000 ms limit, so the flag is
                // cleared for the next call; this call still returns without uploading.
                if (System.currentTimeMillis() - lastTimeStamp > 80 * 1000) {
                    Prefs.with(context).save("hit_in_progress", false);
                }
                changeTaskStatus(context, isPositive, reason, false);
                return;
            }

            // Database reads and the request are started off the caller's thread, which may be an
            // activity's main thread.
            new Thread(() -> {
                try {
                    // Set before reading, so calls arriving meanwhile take the in-progress exit
                    // above until an outcome clears it.
                    Prefs.with(context).save("hit_in_progress",
                            true);
                    final ArrayList<CurrentPathItem> validCurrentPathItems = new ArrayList<>();
                    validCurrentPathItems.addAll(DatabaseMM.getInstance(context).getCurrentPathItemsToUpload());
                    JSONArray locationdataarr = new JSONArray();
                    Log.e(TAG, "Locations" + validCurrentPathItems.size());
                    // Uploads only when items exist and isAccessTokenEnabled returns false;
                    // otherwise the status change goes ahead at once.
                    if (validCurrentPathItems.size() > 0 && !Dependencies.isAccessTokenEnabled(context)) {
                        LatLng pathSource = null;
                        for (int i = 0; i < validCurrentPathItems.size(); i++) {
                            LatLng latLng = null;
                            final CurrentPathItem currentPathItem = validCurrentPathItems.get(i);
                            // Items whose googlePath is 1 get no record, but they stay in
                            // validCurrentPathItems and are still acknowledged on success.
                            if (1 != currentPathItem.googlePath) {
                                try {
                                    JSONObject locationData = null;
                                    if (pathSource == null) {
                                        pathSource = currentPathItem.sLatLng;
                                        latLng = currentPathItem.sLatLng;
                                    }

                                    // latLng only feeds pathSource for the next item; the record
                                    // itself always holds the item's source point. If this
                                    // destination is within 2 m of the next source, it is kept
                                    // only when at least 50 m from pathSource. If the gap is 2 m
                                    // or more, the next source is used, and the last item uses its
                                    // own destination.
                                    if (i < validCurrentPathItems.size() - 1) {
                                        if (MapUtils.distanceInMeters(currentPathItem.dLatLng, validCurrentPathItems
                                                .get(i + 1).sLatLng) < 2) {
                                            if (!(MapUtils.distanceInMeters(pathSource, currentPathItem.dLatLng) < 50)) {
                                                latLng = currentPathItem.dLatLng;
                                            }
                                        } else {
                                            latLng = validCurrentPathItems.get(i + 1).sLatLng;
                                        }
                                    } else {
                                        latLng = currentPathItem.dLatLng;
                                    }
                                    locationData = new JSONObject();
                                    locationData.put("lat", currentPathItem.sLatLng.latitude);
                                    locationData.put("lng", currentPathItem.sLatLng.longitude);
                                    locationData.put("tm_stmp", currentPathItem.colTimestamp);
                                    locationData.put("acc", currentPathItem.colAccuracy);
                                    locationData.put("alt", currentPathItem.colAltitude);
                                    locationData.put("spd", currentPathItem.colSpeed);
                                    locationData.put("mock", currentPathItem.colIsMock);
                                    locationData.put("gps", currentPathItem.colIsHighAccuracy);
                                    locationData.put("net", currentPathItem.colInternetAvailable);
                                    locationData.put("bat_lvl", currentPathItem.colBatteryLevels);
                                    // Always sent as the constant 1, unlike the other fields,
                                    // which come from the item.
                                    locationData.put("d_acc", 1);
                                    locationData.put("bearing", currentPathItem.colBearings);
                                    locationdataarr.put(locationData);
                                    // When latLng stayed null, e.g. a destination 30 m from
                                    // pathSource, the next included item reseeds pathSource from
                                    // its own source.
                                    pathSource = latLng;
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                }
                            }
                        }
                        Log.e(TAG, "Locations" + locationdataarr);
                        // Stored before the request, so the 80-second stale check counts from send
                        // time.
                        setLastLocationUpdated(context, System.currentTimeMillis());
                        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(context)).add("location", locationdataarr).add("fleet_id", Dependencies.getFleetId(context)).build();
                        // enqueue returns at once; the callback runs later, after this thread has
                        // logged and ended.
                        RestClient.getApiInterfaceForLocationUpdate(context).updateFleetLocation(commonParams.getMap()).enqueue(new Callback<CommonResponse>() {
                            @Override
                            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                                try {
                                    CommonResponse response1 = response.body();
                                    int status = response1.getStatus();
                                    if (status == 200) {
                                        ArrayList<Long> rowIds = new ArrayList<>();
                                        // Every item read is acknowledged, including items that
                                        // were skipped or failed while building the array.
                                        for (CurrentPathItem currentPathItem : validCurrentPathItems) {
                                            rowIds.add(currentPathItem.id);
                                        }
                                        DatabaseMM.getInstance(context).updateCurrentPathItemAcknowledgedForArray(rowIds, 1);
                                        changeTaskStatus(context, isPositive, reason, false);
                                    } else if (status == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
                                        AppManager appManager = AppManager.getInstance();
                                        if (appManager != null) {
                                            Activity activity = appManager.getActivity();
                                            if (activity != null) {
                                                appManager.invalidateSession(activity, true);
                                            }
                                        }
                                    } else {
                                        // Any other status is only logged; the caller gets no
                                        // status change.
                                        logLocationAPIFail("status:" + status);
                                    }
                                    // Cleared after each status branch, so the next alarm or call
                                    // can upload again.
                                    Prefs.with(context).save("hit_in_progress", false);
                                } catch (Exception e) {
                                    // Any exception while handling the reply still clears the lock
                                    // and lets the status change go ahead.
                                    e.printStackTrace();
                                    logLocationAPIFail("status:" + e.getMessage());
                                    changeTaskStatus(context, isPositive, reason, false);
                                    Prefs.with(context).save("hit_in_progress", false);
                                }
                            }

                            @Override
                            public void onFailure(Call<CommonResponse> call, Throwable t) {
                                // Only transport failures and exceptions in the thread report
                                // noNetwork as true.
                                changeTaskStatus(context, isPositive, reason, true);
                                logLocationAPIFail(t.toString());
                                Prefs.with(context).save("hit_in_progress", false);
                            }
                        });
                        logLocationSend(locationdataarr);

                    } else {
                        changeTaskStatus(context, isPositive, reason, false);
                        Prefs.with(context).save("hit_in_progress", false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    changeTaskStatus(context, isPositive, reason, true);
                    Prefs.with(context).save("hit_in_progress", false);

                }
            }).start();
        } catch (Exception e) {
            // Reached only if starting the thread fails; the lock is cleared but changeTaskStatus
            // is not called.
            Prefs.with(context)
                    .save("hit_in_progress", false);
            e.printStackTrace();
        } catch (OutOfMemoryError out) {
            Prefs.with(context)
                    .save("hit_in_progress", false);
            out.fillInStackTrace();

        }
    }

    private void logBattery(Context context) {
    }

    private static void logLocationSend(JSONArray locationdataarr) {

    }

    private static void logLocationAPIFail(String s) {

    }


    /**
     * Any other context, such as the receiver's context from onReceive, leaves this call without
     * effect.
     */
    private static void changeTaskStatus(Context context, boolean isPositive, String reason, boolean noNetwork) {
        if (context instanceof TaskDetailsActivity) {
            TaskDetailsActivity taskActivity = (TaskDetailsActivity) context;
            taskActivity.runOnUiThread(() -> {
                taskActivity.performChangeTaskStatus(isPositive, reason, noNetwork);
            });
        } else if (context instanceof TaxiActivity) {
            TaxiActivity taxiAc = (TaxiActivity) context;
            taxiAc.runOnUiThread(() -> {
                taxiAc.performChangeTaskStatus(isPositive, reason, noNetwork);
            });
        }
    }

    private static void setLastLocationUpdated(Context context, long time) {
        Prefs.with(context).save("last_location_update_timestamp", time);
    }

    public static long getLastLocationUpdated(Context context) {
        // Defaults to 0, so with no send ever recorded the elapsed time always exceeds 80 seconds
        // and a set flag is cleared.
        return Prefs.with(context).getLong("last_location_update_timestamp", 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logBattery(context);
        String action = intent.getAction();
        // Only the upload alarm's action triggers an upload; the receiver's context is neither
        // task screen, so no status change follows.
        if (!MeteringService.UPLOAD_PATH.equals(action)) {
            return;
        }
        retrievePaths(context, false, null);
    }
}
