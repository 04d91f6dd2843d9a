package obvalin.metering.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import obvalin.agent.sdk.R;
import obvalin.utility.apis.ApiCallBack;

/**
 * Distance, reverse geocoding and polyline helpers
 */
public class MapUtils {
    private static final double METERS_IN_MILE = 1609.344;

    private MapUtils() {
    }

    public static double distanceInMeters(LatLng source, LatLng destination) {
        float[] results = new float[1];
        Location.distanceBetween(source.latitude, source.longitude, destination.latitude, destination.longitude, results);
        return results[0];
    }

    public static double distanceInKM(LatLng source, LatLng destination) {
        return distanceInMeters(source, destination) / 1000;
    }

    public static double distanceInMiles(LatLng source, LatLng destination) {
        return distanceInMeters(source, destination) / METERS_IN_MILE;
    }

    /**
     * Reverse geocodes latLng off the main thread; the callback is called on the main thread
     */
    public static void getGAPIAddress(Context context, LatLng latLng, ApiCallBack<String> callBack) {
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String address = null;
            String error = appContext.getString(R.string.no_data_found);
            try {
                List<Address> addresses = new Geocoder(appContext).getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address result = addresses.get(0);
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i <= result.getMaxAddressLineIndex(); i++) {
                        if (i > 0) builder.append(", ");
                        builder.append(result.getAddressLine(i));
                    }
                    if (builder.length() > 0) address = builder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage() != null) error = e.getMessage();
            }
            final String found = address, message = error;
            mainHandler.post(() -> {
                if (found != null) callBack.onDataObtained(found);
                else callBack.onFailure(message);
            });
        }).start();
    }

    /**
     * Decodes an encoded polyline (Google's polyline algorithm, precision 5)
     */
    public static List<LatLng> decodeDirectionsPolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0, result = 0, b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }
}
