package obvalin.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder (a platform service, absent here): every position has the address "Near <lat>, <lng>".
 * Use with {@code @Config(shadows = DeviceGeocoder.class)}.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    public static String addressOf(double latitude, double longitude) {
        return String.format(Locale.US, "Near %.4f, %.4f", latitude, longitude);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, addressOf(latitude, longitude));
        return Collections.singletonList(address);
    }
}
