/*
 * Declares paired get/set accessors for six String properties of a subtask record, keyed by row,
 * column and job.
 */
package io.realm;

public interface obvalin_model_subtask_RealmSubTasksRealmProxyInterface {
    public String realmGet$row();
    public void realmSet$row(String value);
    public String realmGet$col();
    public void realmSet$col(String value);
    public String realmGet$jobId();
    public void realmSet$jobId(String value);
    public String realmGet$value();
    public void realmSet$value(String value);
    public String realmGet$label();
    public void realmSet$label(String value);
    public String realmGet$timestamp();
    public void realmSet$timestamp(String value);
}
