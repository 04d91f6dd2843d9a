/*
 * Declares getter and setter pairs for twelve custom-field properties. All are strings except
 * conditionalLevel, which is an int, and parentCustomField, which holds another RealmCustomFields.
 */
package io.realm;

import obvalin.model.offlinedatabase.RealmCustomFields;

public interface obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxyInterface {
    public String realmGet$label();
    public void realmSet$label(String value);
    public String realmGet$jobId();
    public void realmSet$jobId(String value);
    public String realmGet$data();
    public void realmSet$data(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$insertId();
    public void realmSet$insertId(String value);
    public String realmGet$serverInsertId();
    public void realmSet$serverInsertId(String value);
    public String realmGet$caption();
    public void realmSet$caption(String value);
    public String realmGet$parentLabel();
    public void realmSet$parentLabel(String value);
    public String realmGet$childLabel();
    public void realmSet$childLabel(String value);
    /**
     * This is the only accessor pair typed as a model class instead of a value, so one custom
     * field can refer to another of the same type.
     */
    public RealmCustomFields realmGet$parentCustomField();
    public void realmSet$parentCustomField(RealmCustomFields value);
    public String realmGet$data_type();
    public void realmSet$data_type(String value);
    public int realmGet$conditionalLevel();
    public void realmSet$conditionalLevel(int value);
}
