/*
 * Asks the fused location provider for high-accuracy updates that arrive as broadcasts to
 * FusedLocationReceiverBackgroundHigh. connect first calls destroy to remove any earlier request,
 * and goes on only when the GPS or network provider is enabled and location permission is granted.
 * It then builds the request from the app's location mode and registers it with a broadcast
 * PendingIntent. destroy removes the updates using an equal PendingIntent, which getPendingIntent
 * rebuilds from the same request code, component and action.
 */
package obvalin.metering;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import obvalin.appdata.AppManager;
import obvalin.utility.Log;

public class FusedLocationFetcherBackgroundHigh {

	private FusedLocationProviderClient fusedLocationProviderClient;
	private Context context;
	private LocationRequest locationrequest;

	private static final String TAG = FusedLocationFetcherBackgroundHigh.class.getSimpleName();
	/**
	 * Request code shared by connect and destroy; removing updates only matches the registration
	 * when the PendingIntent has the same code, component and action.
	 */
	private static final int LOCATION_PI_ID = 6981;

	FusedLocationFetcherBackgroundHigh(Context context) {
		this.context = context;
	}

	/**
	 * True when either the GPS or the network provider is enabled in system settings; false when
	 * both are off or the check throws.
	 */
	private boolean isLocationEnabled(Context context) {
		Log.e(TAG, "isLocationEnabled");
		try {
			ContentResolver contentResolver = context.getContentResolver();
			boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(
					contentResolver,
					LocationManager.GPS_PROVIDER);
			boolean netStatus = Settings.Secure.isLocationProviderEnabled(
					contentResolver,
					LocationManager.NETWORK_PROVIDER);
			return gpsStatus || netStatus;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Requests location updates delivered to {@link FusedLocationReceiverBackgroundHigh}
	 */
	public void connect() {
		Log.e(TAG, "connect");
		// Removes the request made by an earlier connect before a new one is made.
		destroy();

		if (isLocationEnabled(context)) {
			if (ContextCompat.checkSelfPermission(
					context,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				createLocationRequest();

				fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

				// Both fine and coarse permission must be granted at this point, or no updates are
				// requested.
				if (ActivityCompat.checkSelfPermission(
						context,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(
								context,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}

				fusedLocationProviderClient
						.requestLocationUpdates(locationrequest, getPendingIntent())
						.addOnFailureListener(e -> Log.w(
								TAG,
								String.valueOf(((ApiException) e).getStatusCode())));
			}
		}
	}

	/**
	 * Does nothing until a connect call has created the client; failures are logged and not
	 * rethrown.
	 */
	void destroy() {
		Log.e(TAG, "destroy");
		try {
			if (fusedLocationProviderClient != null) {
				fusedLocationProviderClient.removeLocationUpdates(getPendingIntent());
			}
		} catch (Exception e) {
			Log.e("e", "=" + e.toString());
		}
	}

	/**
	 * Set up the location request.
	 */
	private void createLocationRequest() {
		Log.e(TAG, "createLocationRequest");
		// Interval and fastest interval come from the current location mode, in milliseconds as
		// LocationRequest expects.
		locationrequest = LocationRequest.create();

		locationrequest
				.setInterval(AppManager.getInstance().getLocationMode(context)
								.getLocationRefreshFrequency());
		locationrequest
				.setFastestInterval(AppManager.getInstance().getLocationMode(context)
								.getMinRefreshRate());
		locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	private PendingIntent getPendingIntent() {
		Intent serviceIntent = new Intent(context, FusedLocationReceiverBackgroundHigh.class);
		// The action must match the one FusedLocationReceiverBackgroundHigh checks, or the
		// receiver ignores the results.
		serviceIntent.setAction("obvalin.location_fused");
		return PendingIntent
				.getBroadcast(context, LOCATION_PI_ID, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
