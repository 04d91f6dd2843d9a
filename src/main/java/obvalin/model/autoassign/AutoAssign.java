/*
 * Holds auto-assignment settings that Gson fills from JSON through the @SerializedName keys, and
 * passes them between Android components as a Parcelable. Most values are kept as raw strings, and
 * a few getters turn them into ints through Utils.toInt; the three shortest-time fields are plain
 * ints. writeToParcel and the Parcel constructor must handle the fields in the same order and with
 * the same types, because a Parcel stores no field names. Geofence and teams travel as Gson JSON
 * text because neither is Parcelable.
 */
package obvalin.model.autoassign;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import obvalin.utility.Utils;

public class AutoAssign implements Parcelable {

    /**
     * A second AutoAssign nested under the auto_assign key, so this type can hold a copy of
     * itself; it is parcelled recursively with writeParcelable and readParcelable.
     */
    @SerializedName("auto_assign")
    private AutoAssign autoAssign;

    @SerializedName("startingRadius")
    private String startingRadius;

    @SerializedName("geofence")
    private Geofence geofence;
    @SerializedName("acceptTime")
    private String acceptTime;
    @SerializedName("attemptLimit")
    private String attemptLimit;
    @SerializedName("retryLimit")
    private String retryLimit;
    @SerializedName("broadcast_type")
    private String broadcastType;
    @SerializedName("batchTime")
    private String batchTime;
    @SerializedName("is_enabled")
    private String isEnabled;
    @SerializedName("radiusLimit")
    private String radiusLimit;
    @SerializedName("offline_agents")
    private String offlineAgents;
    @SerializedName("batchSize")
    private String batchSize;
    @SerializedName("radius")
    private String radius;
    @SerializedName("expires_in")
    private String expiresIn;
    @SerializedName("tasks")
    private String tasks;
    @SerializedName("incRadius")
    private String incRadius;
    /**
     * Declared as Object, so Gson fills it with its own generic maps, lists, numbers or strings,
     * whatever shape the JSON has; that is why it is parcelled as JSON text.
     */
    @SerializedName("teams")
    private Object teams;

    /**
     * Carried as an int flag; isShortestTime() treats only 1 as true, so 0, 2 or any other value
     * reads as false.
     */
    @SerializedName("isShortestTime")
    private int isShortestTime;

    @SerializedName("is_shortest_time_pool_enabled")
    private int is_shortest_time_pool_enabled;


    @SerializedName("shortest_same_pickup_radius")
    private int shortest_same_pickup_radius;

    /**
     * Reads in exactly the order writeToParcel writes: the nested object, fifteen strings, the
     * teams JSON, then three ints. A field added to one method and not the other shifts every
     * later read onto the wrong value.
     */
    protected AutoAssign(Parcel in) {
        autoAssign = in.readParcelable(AutoAssign.class.getClassLoader());
        startingRadius = in.readString();
        // Rebuilt from the JSON string written by writeToParcel, because Geofence cannot be put
        // into a Parcel directly.
        geofence = new Gson().fromJson(in.readString(), Geofence.class);
        acceptTime = in.readString();
        attemptLimit = in.readString();
        retryLimit = in.readString();
        broadcastType = in.readString();
        batchTime = in.readString();
        isEnabled = in.readString();
        radiusLimit = in.readString();
        offlineAgents = in.readString();
        batchSize = in.readString();
        radius = in.readString();
        expiresIn = in.readString();
        tasks = in.readString();
        incRadius = in.readString();
        teams = new Gson().fromJson(in.readString(), Object.class);

        // The three ints come last, matching the final three writeInt calls.
        isShortestTime = in.readInt();
        is_shortest_time_pool_enabled = in.readInt();
        shortest_same_pickup_radius = in.readInt();

    }

    public static final Creator<AutoAssign> CREATOR = new Creator<AutoAssign>() {
        @Override
        public AutoAssign createFromParcel(Parcel in) {
            return new AutoAssign(in);
        }

        @Override
        public AutoAssign[] newArray(int size) {
            return new AutoAssign[size];
        }
    };

    public void setAutoAssign(AutoAssign autoAssign) {
        this.autoAssign = autoAssign;
    }

    public AutoAssign getAutoAssign() {
        return autoAssign;
    }

    public void setStartingRadius(String startingRadius) {
        this.startingRadius = startingRadius;
    }

    /**
     * Converted on every call through Utils.toInt; the raw string is what gets parcelled, so it
     * round-trips unchanged.
     */
    public int getStartingRadius() {
        return Utils.toInt(startingRadius);
    }

    public void setGeofence(Geofence geofence) {
        this.geofence = geofence;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public String getAttemptLimit() {
        return attemptLimit;
    }

    public String getRetryLimit() {
        return retryLimit;
    }

    /**
     * Falls back to 1 when Utils.isEmpty reports the stored string empty; otherwise Utils.toInt
     * converts it, so "2" gives 2.
     */
    public int getBroadcastType() {
        return Utils.isEmpty(broadcastType) ? 1 : Utils.toInt(broadcastType);
    }

    public String getBatchTime() {
        return batchTime;
    }

    /**
     * Returns the converted is_enabled string, not a boolean, so callers compare the number
     * themselves.
     */
    public int getIsEnabled() {
        return Utils.toInt(isEnabled);
    }

    public String getRadiusLimit() {
        return radiusLimit;
    }

    public String getOfflineAgents() {
        return offlineAgents;
    }

    public String getBatchSize() {
        return batchSize;
    }

    public String getRadius() {
        return radius;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getTasks() {
        return tasks;
    }

    public String getIncRadius() {
        return incRadius;
    }

    public Object getTeams() {
        return teams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isShortestTime() {
        return isShortestTime == 1;
    }

    /**
     * As with isShortestTime(), only the value 1 counts as enabled.
     */
    public boolean is_shortest_time_pool_enabled() {
        return is_shortest_time_pool_enabled == 1;
    }

    public int getShortest_same_pickup_radius() {
        return shortest_same_pickup_radius;
    }

    /**
     * The write order here is the read order of the Parcel constructor; keep the two in step.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(autoAssign, i);
        parcel.writeString(startingRadius);
        // A fresh Gson turns the geofence into JSON text; a null geofence becomes the text null,
        // which fromJson reads back as null.
        parcel.writeString(new Gson().toJson(geofence));
        parcel.writeString(acceptTime);
        parcel.writeString(attemptLimit);
        parcel.writeString(retryLimit);
        parcel.writeString(broadcastType);
        parcel.writeString(batchTime);
        parcel.writeString(isEnabled);
        parcel.writeString(radiusLimit);
        parcel.writeString(offlineAgents);
        parcel.writeString(batchSize);
        parcel.writeString(radius);
        parcel.writeString(expiresIn);
        parcel.writeString(tasks);
        parcel.writeString(incRadius);
        // teams is written as JSON for the same reason, since an arbitrary Object cannot be
        // parcelled.
        parcel.writeString(new Gson().toJson(teams));

        parcel.writeInt(isShortestTime);
        parcel.writeInt(is_shortest_time_pool_enabled);
        parcel.writeInt(shortest_same_pickup_radius);


    }


}
