/*
 * Handles a location broadcast by taking the Location from the intent extras, or the last
 * persisted one when that is absent, and then recording it twice. LocationUtils.saveLocation
 * updates the shared static coordinates and preferences unless the fix is mocked. An AppLocation
 * tagged with mock, GPS, connectivity and battery state is then stored through LocationOperations.
 * onReceive keeps the Context in a field that resolveAction and getLastTimeStamp read, so those
 * must only run after it.
 */
package obvalin.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import obvalin.database.LocationOperations;
import obvalin.model.AppLocation;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

public class LocationReceiver extends BroadcastReceiver {

    private final String TAG = "LocationReceiver";
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Extract location
        Location location = (Location) intent.getExtras().get("com.google.android.location.LOCATION");

        Log.e(TAG, "Received a Location BroadCast: " + location);

        if (location == null) {
            // The fallback is the coordinates last stored by saveLocation, not a fresh fix; with
            // nothing stored it is 0.0, 0.0.
            location = LocationUtils.getLastLocation(context);
        }

        resolveAction(location);
    }

    private void resolveAction(Location location) {
        LocationUtils.saveLocation(context, location);
        AppLocation appLocation = new AppLocation(location);
        appLocation.setIsMock(LocationUtils.isMockLocation(context, location));
        appLocation.setIsHighAccuracy(LocationUtils.isGPSEnabled(context));
        appLocation.setIsInternetAvailable(NetworkUtils.isDeviceOnline(context));
        appLocation.setBatteryLevel(Utils.getBatteryLevel(context));
        new LocationOperations(context).saveLocation(appLocation);

        long currentTimeStamp = System.currentTimeMillis();
        long minsElapsed = (currentTimeStamp - getLastTimeStamp()) / (1000);

    }

    private long getLastTimeStamp() {
        return Prefs.with(context).getLong("last_location_update_timestamp", 0);
    }
}
