/*
 * Declares getter and setter pairs for six pending-action fields. intendedStatus is the only int;
 * jobId, timeStamp, reason, latitude and longitude are strings.
 */
package io.realm;

public interface obvalin_model_offlinedatabase_PendingActionsRealmProxyInterface {
    public String realmGet$jobId();
    public void realmSet$jobId(String value);
    public int realmGet$intendedStatus();
    public void realmSet$intendedStatus(int value);
    public String realmGet$timeStamp();
    public void realmSet$timeStamp(String value);
    public String realmGet$reason();
    public void realmSet$reason(String value);
    public String realmGet$latitude();
    public void realmSet$latitude(String value);
    public String realmGet$longitude();
    public void realmSet$longitude(String value);
}
