/*
 * Shared location helpers built on static fields and preferences. Coordinates are persisted as raw
 * bit patterns with doubleToRawLongBits and read back with longBitsToDouble, so a double survives
 * long storage exactly; a missing key reads as 0, which decodes to 0.0. There are two separate key
 * pairs. The obvalin_* pair is written by saveLocation together with the LATITUDE/LONGITUDE
 * statics and is loaded back into them by init. The good_* pair is written only by
 * saveGoodLocation. Until init or saveLocation runs, the statics stay 0.0.
 */
package obvalin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import obvalin.appdata.AppManager;
import obvalin.appdata.Config;
import obvalin.appdata.Constants;
import obvalin.utility.Prefs;

public class LocationUtils {

    public static double LATITUDE = 0.0;
    public static double LONGITUDE = 0.0;
    public static double LAST_FILTERED_LAT = 0.0;
    public static double LAST_FILTERED_LONG = 0.0;

    /**
     * Returns the cached latitude as text only in FOREGROUND_MODE; in any other mode it returns an
     * empty string.
     */
    public static String getLATITUDE(Context context) {
        return AppManager.getInstance().getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE ? Double.toString(LocationUtils.LATITUDE) : "";
    }

    public static String getLONGITUDE(Context context) {
        return AppManager.getInstance().getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE ? Double.toString(LocationUtils.LONGITUDE) : "";
    }

    /**
     * Loads the obvalin_* bits into the statics; on any exception it deletes both keys and calls
     * itself again, so the retry reads the 0 defaults.
     */
    public static void init(Context context) {
        try {
            long lat = Prefs.with(context).getLong("obvalin_latitude", 0);
            long longi = Prefs.with(context).getLong("obvalin_longitude", 0);
            LATITUDE = Double.longBitsToDouble(lat);
            LONGITUDE = Double.longBitsToDouble(longi);
        } catch (Exception ex) {
            Prefs.with(context).remove("obvalin_latitude");
            Prefs.with(context).remove("obvalin_longitude");
            init(context);
        }
    }

    /**
     * Null or mocked fixes are ignored, so the statics and stored values keep the previous fix.
     */
    public static void saveLocation(Context context, Location location) {
        if (location != null && !isMockLocation(context, location)) {
            LocationUtils.LATITUDE = location.getLatitude();
            LocationUtils.LONGITUDE = location.getLongitude();
            Prefs.with(context).save("obvalin_latitude", Double.doubleToRawLongBits(LATITUDE));
            Prefs.with(context).save("obvalin_longitude", Double.doubleToRawLongBits(LONGITUDE));
        }
    }

    /**
     * Unlike saveLocation, this stores under the good_* keys with no mock check and leaves the
     * statics untouched.
     */
    public static void saveGoodLocation(Context context, Location location) {
        if (location == null) {
            return;
        }
        Prefs.with(context).save("good_latitude", Double.doubleToRawLongBits(location.getLatitude()));
        Prefs.with(context).save("good_longitude", Double.doubleToRawLongBits(location.getLongitude()));
    }

    /**
     * Rebuilds a Location from the good_* keys; before any saveGoodLocation call it sits at 0.0,
     * 0.0. The provider string is only a label.
     */
    public static Location getLastGoodLocation(Context mContext) {
        long lat = Prefs.with(mContext).getLong("good_latitude", 0);
        long longi = Prefs.with(mContext).getLong("good_longitude", 0);
        double latitude = Double.longBitsToDouble(lat);
        double longitude = Double.longBitsToDouble(longi);
        Location previousLocation = new Location("LAST_LOCATION");
        previousLocation.setLatitude(latitude);
        previousLocation.setLongitude(longitude);
        return previousLocation;
    }

    public static LatLng getLastGoodLatLng(Context context) {
        Location location = getLastGoodLocation(context);
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * When Config.isRelease returns false, this always returns false without inspecting the fix.
     */
    public static boolean isMockLocation(Context mContext, Location location) {
        boolean isMocked = false;
        if (!Config.isRelease()) {
            return isMocked;
        }
        try {
            // On API 23+ with a Location, the fix itself is asked. Otherwise the global
            // ALLOW_MOCK_LOCATION setting is read, and any value other than "0", e.g. "1", counts
            // as mocked. A null setting throws inside the try and leaves the result false.
            if (location != null && Build.VERSION.SDK_INT >= 23) {
                isMocked = location.isFromMockProvider();
            } else {
                String mock_location = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
                isMocked = !mock_location.equals("0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isMocked;
    }


    /**
     * Any exception from the LocationManager query is treated as the provider being disabled.
     */
    private static boolean isProviderEnabled(Context context, String provider) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isGPSEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Uses the same keys and decoding as init, but returns a new Location without touching the
     * statics.
     */
    public static Location getLastLocation(Context mContext) {
        long lat = Prefs.with(mContext).getLong("obvalin_latitude", 0);
        long longi = Prefs.with(mContext).getLong("obvalin_longitude", 0);
        double latitude = Double.longBitsToDouble(lat);
        double longitude = Double.longBitsToDouble(longi);
        Location previousLocation = new Location("LAST_LOCATION");
        previousLocation.setLatitude(latitude);
        previousLocation.setLongitude(longitude);
        return previousLocation;
    }

    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    private static Location toLocation(double lat, double lng) {
        Location location = new Location("Location");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /**
     * A null LatLng maps to a Location at 0.0, 0.0 rather than to null.
     */
    public static Location toLocation(LatLng locationLatLng) {
        if (locationLatLng == null) {
            return LocationUtils.toLocation(0.0, 0.0);
        }
        return LocationUtils.toLocation(locationLatLng.latitude, locationLatLng.longitude);
    }

    /**
     * LatLng form of getLastLocation, read straight from preferences rather than from the statics.
     */
    public static LatLng getLastLatLng(Context context) {
        long lat = Prefs.with(context).getLong("obvalin_latitude", 0);
        long longi = Prefs.with(context).getLong("obvalin_longitude", 0);
        double latitude = Double.longBitsToDouble(lat);
        double longitude = Double.longBitsToDouble(longi);
        return new LatLng(latitude, longitude);
    }

    /**
     * Unlike toLocation, this tags the result with the GPS provider name, and latLng must not be
     * null.
     */
    public static Location getLocationFromLatLng(LatLng latLng) {
        Location temp = new Location(LocationManager.GPS_PROVIDER);
        temp.setLatitude(latLng.latitude);
        temp.setLongitude(latLng.longitude);
        return temp;
    }

}
