/*
 * Receives the fused location broadcasts requested by FusedLocationFetcherBackgroundHigh and keeps
 * only the newest location of each batch. That location is stored through LocationUtils and passed
 * to the GpsDistanceCalculator listener when one is set.
 */
package obvalin.metering;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import java.util.List;

import obvalin.location.LocationUtils;

public class FusedLocationReceiverBackgroundHigh extends BroadcastReceiver {
	private static final String TAG = FusedLocationReceiverBackgroundHigh.class.getSimpleName();

	public void onReceive(Context context, Intent intent) {
		if ("obvalin.location_fused".equals(intent.getAction())) {
			if (LocationResult.hasResult(intent)) {
				LocationResult locationResult = LocationResult.extractResult(intent);
				if (locationResult != null) {
					List<Location> locations = locationResult.getLocations();
					// getLocations lists fixes from oldest to newest, so the last one is the most
					// recent.
					Location recent = locations.get(locations.size() - 1);
					LocationUtils.saveLocation(context, recent);

					// The listener is a static field and may be null; the location has already
					// been saved either way.
					if (GpsDistanceCalculator.gpsLocationUpdate != null) {
						GpsDistanceCalculator.gpsLocationUpdate.onGPSLocationChanged(recent);
					}
				}
			} else {
				if (LocationAvailability.hasLocationAvailability(intent)) {
					LocationAvailability locationAvailability =
							LocationAvailability.extractLocationAvailability(intent);
					if (!locationAvailability.isLocationAvailable()) {

					}
				}
			}
		}
	}
}
