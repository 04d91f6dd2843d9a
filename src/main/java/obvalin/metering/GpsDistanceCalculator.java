package obvalin.metering;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import obvalin.appdata.AppManager;
import obvalin.location.LocationUtils;
import obvalin.metering.interfaces.GPSLocationUpdate;
import obvalin.model.AppLocation;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

/**
 * keeps the fused location fetcher running while metering and records every move as a
 * path segment (last point -> new point) with its distance into {@link DatabaseMM}
 */
public class GpsDistanceCalculator implements GPSLocationUpdate {

	private static final String TAG = GpsDistanceCalculator.class.getSimpleName();
	/* 1 while the last point saved by saveState() belongs to the running session */
	private static final String SP_TRACKING = "gps_tracking";

	public static GPSLocationUpdate gpsLocationUpdate;
	private static GpsDistanceCalculator instance;

	private final Context context;
	private FusedLocationFetcherBackgroundHigh fusedLocationFetcher;
	private AppLocation lastPoint;
	private double totalDistance;

	private GpsDistanceCalculator(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GpsDistanceCalculator getInstance(Context context) {
		if (instance == null) {
			instance = new GpsDistanceCalculator(context);
		}
		return instance;
	}

	/**
	 * 0 starts a new session: the saved last point and the total distance are dropped
	 */
	public static void saveTrackingToSP(Context context, int tracking) {
		Prefs.with(context).save(SP_TRACKING, tracking);
		if (tracking == 0) {
			DatabaseMM.getInstance(context).updateTotalDistance(0);
			if (instance != null) {
				instance.lastPoint = null;
				instance.totalDistance = 0;
			}
		}
	}

	public void start() {
		Log.e(TAG, "start");
		if (lastPoint == null && Prefs.with(context).getInt(SP_TRACKING, 0) == 1) {
			lastPoint = AppLocation.fromSharedPreferences(context);
		}
		totalDistance = DatabaseMM.getInstance(context).getTotalDistance();
		gpsLocationUpdate = this;
		refreshLocationFetchers(context);
	}

	public void stop() {
		Log.e(TAG, "stop");
		gpsLocationUpdate = null;
		if (fusedLocationFetcher != null) {
			fusedLocationFetcher.destroy();
			fusedLocationFetcher = null;
		}
		lastPoint = null;
	}

	/**
	 * keeps the last point so that a restarted service continues the path from it
	 */
	public void saveState() {
		if (lastPoint != null) {
			lastPoint.saveToSharedPreferences(context);
			Prefs.with(context).save(SP_TRACKING, 1);
		}
	}

	@Override
	public void refreshLocationFetchers(Context context) {
		if (fusedLocationFetcher != null) {
			fusedLocationFetcher.destroy();
		}
		fusedLocationFetcher = new FusedLocationFetcherBackgroundHigh(context);
		fusedLocationFetcher.connect();
	}

	@Override
	public void onGPSLocationChanged(Location location) {
		AppManager.getInstance().updateTaskStatus(new LatLng(location.getLatitude(), location.getLongitude()));
		AppLocation point = new AppLocation(location);
		point.setIsMock(LocationUtils.isMockLocation(context, location));
		point.setIsHighAccuracy(LocationUtils.isGPSEnabled(context));
		point.setIsInternetAvailable(NetworkUtils.isDeviceOnline(context));
		point.setBatteryLevel(Utils.getBatteryLevel(context));
		if (lastPoint == null) {
			lastPoint = point;
			saveState();
			return;
		}
		double distance = lastPoint.distanceTo(point);
		// a move within the accuracy of the fix is GPS jitter
		if (distance < point.getAccuracy()) {
			return;
		}
		Location source = new Location("SOURCE");
		source.setLatitude(lastPoint.getLatitude());
		source.setLongitude(lastPoint.getLongitude());

		// the row carries the readings of its source point, which is the one uploaded
		DatabaseMM db = DatabaseMM.getInstance(context);
		db.insertCurrentPathItem(-1, lastPoint.getLatitude(), lastPoint.getLongitude(),
				point.getLatitude(), point.getLongitude(), distance, 0, 0, lastPoint.getTimestamp(),
				lastPoint.getMock(), lastPoint.getAccuracy(), lastPoint.getGps(), lastPoint.getSpeed(),
				lastPoint.getAltitude(), lastPoint.getInternet(), lastPoint.getBatteryLevel(),
				source.bearingTo(location));
		totalDistance += distance;
		db.updateTotalDistance(totalDistance);
		lastPoint = point;
		saveState();
	}
}
