/*
 * Snapshot of a position fix plus device status: coordinates, accuracy, altitude, speed, a capture
 * time, byte flags for mock, GPS and internet, and a battery level. It can be built from an
 * Android Location, written to and read from a Parcel, or stored to and restored from shared
 * preferences through Prefs under fixed keys. distanceTo compares two snapshots by turning each
 * back into a Location.
 */
package obvalin.model;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import obvalin.utility.Prefs;

public final class AppLocation implements Parcelable {

    public static final Creator<AppLocation> CREATOR = new Creator<AppLocation>() {
        @Override
        public AppLocation createFromParcel(Parcel in) {
            return new AppLocation(in);
        }

        @Override
        public AppLocation[] newArray(int size) {
            return new AppLocation[size];
        }
    };

    /**
     * Capture time in milliseconds, taken from System.currentTimeMillis when the snapshot is built
     * from a Location.
     */
    private long tm_stmp;
    private double lat;
    private double lng;
    /**
     * transient only keeps speed out of Java serialization and serializers that honour the
     * modifier; it is still parceled and saved to preferences.
     */
    private transient float spd;
    private float acc;
    private double alt;
    /**
     * Flags hold 1 for true and 0 for false; the is-getters treat every value other than 1 as
     * false.
     */
    private byte mock;
    private byte gps;
    private byte net;
    private int bat_lvl;

    private AppLocation(Parcel in) {
        tm_stmp = in.readLong();
        lat = in.readDouble();
        lng = in.readDouble();
        spd = in.readFloat();
        acc = in.readFloat();
        alt = in.readDouble();
        mock = in.readByte();
        gps = in.readByte();
        net = in.readByte();
        bat_lvl = in.readInt();
    }

    /**
     * Only coordinates, accuracy, altitude and speed are copied. The time is the current wall
     * clock rather than the Location's own fix time, and the flags and battery level stay 0 until
     * their setters run.
     */
    public AppLocation(Location location) {
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
        this.acc = location.getAccuracy();
        this.alt = location.getAltitude();
        this.tm_stmp = System.currentTimeMillis();
        this.spd = location.getSpeed();
    }

    public AppLocation() {
    }

    public static AppLocation fromSharedPreferences(Context context) {
        AppLocation l = new AppLocation();
        l.tm_stmp = Prefs.with(context).getLong("location_timestamp", 0);
        // Doubles are kept as their raw 64-bit pattern in long preferences and decoded here; a
        // missing key gives 0L, which decodes to 0.0.
        l.lat = Double.longBitsToDouble(Prefs.with(context).getLong("location_latitude", 0));
        l.lng = Double.longBitsToDouble(Prefs.with(context).getLong("location_longitude", 0));
        l.spd = Prefs.with(context).getFloat("location_speed", 0);
        l.acc = Prefs.with(context).getFloat("location_accuracy", 0);
        l.alt = Double.longBitsToDouble(Prefs.with(context).getLong("location_altitude", 0));
        // Flags are read as ints and narrowed back to byte.
        l.mock = (byte) Prefs.with(context).getInt("location_mock", 0);
        l.gps = (byte) Prefs.with(context).getInt("location_gps", 0);
        l.net = (byte) Prefs.with(context).getInt("location_internet", 0);
        l.bat_lvl = Prefs.with(context).getInt("battery_level", 0);
        return l;
    }

    public void saveToSharedPreferences(Context context) {
        Prefs.with(context).save("location_timestamp", this.tm_stmp);
        // doubleToRawLongBits keeps the exact bit pattern, so longBitsToDouble in
        // fromSharedPreferences returns the same double.
        Prefs.with(context).save("location_latitude", Double.doubleToRawLongBits(this.lat));
        Prefs.with(context).save("location_longitude", Double.doubleToRawLongBits(this.lng));
        Prefs.with(context).save("location_speed", this.spd);
        Prefs.with(context).save("location_accuracy", this.acc);
        Prefs.with(context).save("location_altitude", Double.doubleToRawLongBits(this.alt));
        Prefs.with(context).save("location_mock", this.mock);
        Prefs.with(context).save("location_gps", this.gps);
        Prefs.with(context).save("location_internet", this.net);
        Prefs.with(context).save("battery_level", this.bat_lvl);
    }

    public boolean isInternetAvailable() {
        return this.net == 1;
    }

    public void setIsInternetAvailable(boolean isInternetAvailable) {
        this.net = (byte) (isInternetAvailable ? 1 : 0);
    }

    public int getBatteryLevel() {
        return bat_lvl;
    }

    public void setBatteryLevel(int batteryLevel) {
        bat_lvl = batteryLevel;
    }

    /**
     * Speed, timestamp and flags are not copied; the Location gets only position, accuracy and
     * altitude.
     */
    private Location toLocation(String provider_name) {
        Location l = new Location(provider_name);
        l.setLatitude(this.lat);
        l.setLongitude(this.lng);
        l.setAccuracy(this.acc);
        l.setAltitude(this.alt);
        return l;
    }

    public boolean isHighAccuracy() {
        return gps == 1;
    }

    public void setIsHighAccuracy(boolean bool) {
        this.gps = (byte) (bool ? 1 : 0);
    }

    public float getAccuracy() {
        return this.acc;
    }

    public void setAccuracy(float accuracy) {
        this.acc = accuracy;
    }

    public long getTimestamp() {
        return this.tm_stmp;
    }

    public void setTimestamp(long timestamp) {
        this.tm_stmp = timestamp;
    }

    public double getLatitude() {
        return this.lat;
    }

    public void setLatitude(double latitude) {
        this.lat = latitude;
    }

    public double getLongitude() {
        return this.lng;
    }

    public void setLongitude(double longitude) {
        this.lng = longitude;
    }

    public boolean isMock() {
        return mock == 1;
    }

    public void setIsMock(boolean bool) {
        this.mock = (byte) (bool ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field; speed is included despite
        // being transient.
        dest.writeLong(tm_stmp);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeFloat(spd);
        dest.writeFloat(acc);
        dest.writeDouble(alt);
        dest.writeByte(mock);
        dest.writeByte(gps);
        dest.writeByte(net);
        dest.writeInt(bat_lvl);
    }

    /**
     * Distance in metres, computed by Location.distanceTo from the two latitude and longitude
     * pairs; the provider names are only labels.
     */
    public double distanceTo(AppLocation appNewLocation) {
        Location source = toLocation("SOURCE");
        Location dest = appNewLocation.toLocation("DESTINATION");
        return source.distanceTo(dest);
    }

    public float getSpeed() {
        return spd;
    }

    public void setSpeed(float speed) {
        spd = speed;
    }

    public double getAltitude() {
        return alt;
    }

    public void setAltitude(double altitude) {
        this.alt = altitude;
    }

    public byte getMock() {
        return mock;
    }

    public byte getGps() {
        return gps;
    }

    /**
     * Returns the stored flag widened to int rather than a boolean like isInternetAvailable.
     */
    public int getInternet() {
        return net;
    }
}
