/*
 * Records, as a Realm object, a status string for a task together with latitude, longitude and a
 * timestamp, all kept as strings. It offers only the realmGet$/realmSet$ accessor pairs, so
 * callers read and write through those. The constructor injects the Realm context when the
 * instance is a proxy.
 */
package obvalin.model.offlinedatabase;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxyInterface;

public class RealmTaskStatuses extends RealmObject
        implements obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxyInterface {

    /**
     * The fields have package access and no initial values, so each stays null until its realmSet$
     * accessor is called.
     */
    String taskId, status, latitude, longitude, timestamp;

    public RealmTaskStatuses() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String realmGet$taskId() {
        return taskId;
    }

    public void realmSet$taskId(String v) {
        taskId = v;
    }

    public String realmGet$status() {
        return status;
    }

    public void realmSet$status(String v) {
        status = v;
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

    public String realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(String v) {
        timestamp = v;
    }

}
