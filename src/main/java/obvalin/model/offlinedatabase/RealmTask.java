/*
 * Stores a task as a Realm object keyed by taskId, with its text, a date string, a pickup/delivery
 * relationship string and a pending flag. The public setters write through the realmSet$ accessors
 * so a managed proxy can persist the values; an unmanaged instance keeps them in its own fields.
 */
package obvalin.model.offlinedatabase;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;
import io.realm.obvalin_model_offlinedatabase_RealmTaskRealmProxyInterface;

@RealmClass
public class RealmTask extends RealmObject implements obvalin_model_offlinedatabase_RealmTaskRealmProxyInterface {
    private String task;
    @PrimaryKey
    @Required
    private String taskId;
    private String date;

    private String pickupDeliveryRelationship;
    /**
     * setPending writes this flag through realmSet$isPending; on a new unmanaged instance it
     * starts as false.
     */
    private boolean isPending;

    public RealmTask() {
        // Only a Realm proxy subclass passes this check, and it needs its object context injected
        // before its accessors are used.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getPickupDeliveryRelationship() {
        return realmGet$pickupDeliveryRelationship();
    }

    public void setPickupDeliveryRelationship(String pickupDeliveryRelationship) {
        this.realmSet$pickupDeliveryRelationship(pickupDeliveryRelationship);
    }


    public void setPending(boolean pending) {
        this.realmSet$isPending(pending);
    }

    public String getTask() {
        return realmGet$task();
    }

    public void setTask(String task) {
        this.realmSet$task(task);
    }

    public void setTaskId(String taskId) {
        this.realmSet$taskId(taskId);
    }

    public void setDate(String date) {
        this.realmSet$date(date);
    }

    public String realmGet$task() {
        return task;
    }

    public void realmSet$task(String v) {
        task = v;
    }

    public String realmGet$taskId() {
        return taskId;
    }

    public void realmSet$taskId(String v) {
        taskId = v;
    }

    public String realmGet$date() {
        return date;
    }

    public void realmSet$date(String v) {
        date = v;
    }

    public String realmGet$pickupDeliveryRelationship() {
        return pickupDeliveryRelationship;
    }

    public void realmSet$pickupDeliveryRelationship(String v) {
        pickupDeliveryRelationship = v;
    }

    public boolean realmGet$isPending() {
        return isPending;
    }

    public void realmSet$isPending(boolean v) {
        isPending = v;
    }
}
