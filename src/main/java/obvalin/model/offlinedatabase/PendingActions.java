/*
 * Stores one job action as a Realm object: a job id, an int target status, a reason, a timestamp
 * string and a latitude/longitude pair kept as strings. Every public getter and setter goes
 * through a realmGet$/realmSet$ accessor instead of touching the field. That lets a managed Realm
 * proxy that overrides those accessors read and write the database, while an unmanaged instance
 * just uses its own fields.
 */
package obvalin.model.offlinedatabase;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;
import io.realm.obvalin_model_offlinedatabase_PendingActionsRealmProxyInterface;

@RealmClass
public class PendingActions extends RealmObject
        implements obvalin_model_offlinedatabase_PendingActionsRealmProxyInterface {

    /**
     * The timestamp is a plain string, so its format is whatever the caller writes; nothing here
     * parses or checks it.
     */
    private String jobId, timeStamp, reason;
    private int intendedStatus;
    /**
     * Coordinates are stored as strings, not numbers, so no range check happens when they are set.
     */
    private String latitude, longitude;

    public PendingActions() {
        // Only a Realm proxy subclass passes this check, and it needs its object context injected
        // before any accessor runs; a plain new instance skips this and works on its own fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(String latitude) {
        this.realmSet$latitude(latitude);
    }

    public String getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(String longitude) {
        this.realmSet$longitude(longitude);
    }

    public void setJobId(String jobId) {
        this.realmSet$jobId(jobId);
    }

    public int getIntendedStatus() {
        return realmGet$intendedStatus();
    }

    public void setIntendedStatus(int intendedStatus) {
        this.realmSet$intendedStatus(intendedStatus);
    }

    public String getTimeStamp() {
        return realmGet$timeStamp();
    }

    public void setTimeStamp(String timeStamp) {
        this.realmSet$timeStamp(timeStamp);
    }

    public String getReason() {
        return realmGet$reason();
    }

    public void setReason(String reason) {
        this.realmSet$reason(reason);
    }

    public String realmGet$jobId() {
        return jobId;
    }

    public void realmSet$jobId(String v) {
        jobId = v;
    }

    public int realmGet$intendedStatus() {
        return intendedStatus;
    }

    public void realmSet$intendedStatus(int v) {
        intendedStatus = v;
    }

    public String realmGet$timeStamp() {
        return timeStamp;
    }

    public void realmSet$timeStamp(String v) {
        timeStamp = v;
    }

    public String realmGet$reason() {
        return reason;
    }

    public void realmSet$reason(String v) {
        reason = v;
    }

    public String realmGet$latitude() {
        return latitude;
    }

    public void realmSet$latitude(String v) {
        latitude = v;
    }

    public String realmGet$longitude() {
        return longitude;
    }

    public void realmSet$longitude(String v) {
        longitude = v;
    }

}
