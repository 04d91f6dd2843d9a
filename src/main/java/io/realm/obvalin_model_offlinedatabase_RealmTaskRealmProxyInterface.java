/*
 * Declares getter and setter pairs for five task fields: four strings and the boolean isPending,
 * whose accessor names keep the "is" prefix after realmGet$ and realmSet$.
 */
package io.realm;

public interface obvalin_model_offlinedatabase_RealmTaskRealmProxyInterface {
    public String realmGet$task();
    public void realmSet$task(String value);
    public String realmGet$taskId();
    public void realmSet$taskId(String value);
    public String realmGet$date();
    public void realmSet$date(String value);
    public String realmGet$pickupDeliveryRelationship();
    public void realmSet$pickupDeliveryRelationship(String value);
    public boolean realmGet$isPending();
    public void realmSet$isPending(boolean value);
}
