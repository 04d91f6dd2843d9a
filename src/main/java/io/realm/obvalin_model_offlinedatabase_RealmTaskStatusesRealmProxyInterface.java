/*
 * Declares getter and setter pairs for five string fields of a task status entry. Here timestamp
 * is all lower case, unlike timeStamp in the pending-action accessors.
 */
package io.realm;

public interface obvalin_model_offlinedatabase_RealmTaskStatusesRealmProxyInterface {
    public String realmGet$taskId();
    public void realmSet$taskId(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public String realmGet$latitude();
    public void realmSet$latitude(String value);
    public String realmGet$longitude();
    public void realmSet$longitude(String value);
    public String realmGet$timestamp();
    public void realmSet$timestamp(String value);
}
