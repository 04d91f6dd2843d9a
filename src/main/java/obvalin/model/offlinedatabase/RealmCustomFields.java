/*
 * Holds one custom field value tied to a job as a Realm object and turns it into request
 * parameters on a CommonParamJson builder. Getters and setters route through realmGet$/realmSet$
 * accessors, so a Realm proxy can back them with the database. A field can link to another
 * RealmCustomFields through parentCustomField. In getParamsAccordingToLevel, conditionalLevel and
 * data_type together decide whether the output is flat, carries parent and child labels, or nests
 * the value under the parent field's labels.
 */
package obvalin.model.offlinedatabase;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxyInterface;

import obvalin.retrofit2.CommonParamJson;

public class RealmCustomFields extends RealmObject
        implements obvalin_model_offlinedatabase_RealmCustomFieldsRealmProxyInterface {

    /**
     * label, parentLabel and childLabel are copied into the request under custom_field_label,
     * child_label and item_label, depending on the effective level; data_type is compared
     * case-insensitively against the two conditional types.
     */
    private String label, jobId, data, type, insertId, serverInsertId, caption, parentLabel, childLabel, data_type;
    private int conditionalLevel;
    /**
     * Link to another stored field; it is dereferenced only at effective level 2, where it must be
     * non-null.
     */
    private RealmCustomFields parentCustomField;

    public RealmCustomFields() {
        // A proxy subclass needs its Realm context injected here before any accessor is used.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getServerInsertId() {
        return realmGet$serverInsertId();
    }

    public void setServerInsertId(String serverInsertId) {
        this.realmSet$serverInsertId(serverInsertId);
    }

    public String getInsertId() {
        return realmGet$insertId();
    }

    public void setInsertId(String insertId) {
        this.realmSet$insertId(insertId);
    }

    public String getLabel() {
        return realmGet$label();
    }

    public void setLabel(String label) {
        this.realmSet$label(label);
    }

    public String getJobId() {
        return realmGet$jobId();
    }

    public void setJobId(String jobId) {
        this.realmSet$jobId(jobId);
    }

    public String getData() {
        return realmGet$data();
    }

    public void setData(String data) {
        this.realmSet$data(data);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        this.realmSet$type(type);
    }

    public String getCaption() {
        return realmGet$caption();
    }

    public void setCaption(String caption) {
        this.realmSet$caption(caption);
    }

    public String getChildLabel() {
        return realmGet$childLabel();
    }

    public void setChildLabel(String childLabel) {
        this.realmSet$childLabel(childLabel);
    }

    public String getParentLabel() {
        return realmGet$parentLabel();
    }

    public void setParentLabel(String parentLabel) {
        this.realmSet$parentLabel(parentLabel);
    }

    public RealmCustomFields getParentCustomField() {
        return realmGet$parentCustomField();
    }
    public void setParentCustomField(RealmCustomFields parentCustomField) {
        this.realmSet$parentCustomField(parentCustomField);
    }

    public int getConditionalLevel() {
        return realmGet$conditionalLevel();
    }

    public void setConditionalLevel(int conditionalLevel) {
        this.realmSet$conditionalLevel(conditionalLevel);
    }

    public String getData_type() {
        return realmGet$data_type();
    }

    public void setData_type(String data_type) {
        this.realmSet$data_type(data_type);
    }

    public String realmGet$label() {
        return label;
    }

    public void realmSet$label(String v) {
        label = v;
    }

    public String realmGet$jobId() {
        return jobId;
    }

    public void realmSet$jobId(String v) {
        jobId = v;
    }

    public String realmGet$data() {
        return data;
    }

    public void realmSet$data(String v) {
        data = v;
    }

    public String realmGet$type() {
        return type;
    }

    public void realmSet$type(String v) {
        type = v;
    }

    public String realmGet$insertId() {
        return insertId;
    }

    public void realmSet$insertId(String v) {
        insertId = v;
    }

    public String realmGet$serverInsertId() {
        return serverInsertId;
    }

    public void realmSet$serverInsertId(String v) {
        serverInsertId = v;
    }

    public String realmGet$caption() {
        return caption;
    }

    public void realmSet$caption(String v) {
        caption = v;
    }

    public String realmGet$parentLabel() {
        return parentLabel;
    }

    public void realmSet$parentLabel(String v) {
        parentLabel = v;
    }

    public String realmGet$childLabel() {
        return childLabel;
    }

    public void realmSet$childLabel(String v) {
        childLabel = v;
    }

    public RealmCustomFields realmGet$parentCustomField() {
        return parentCustomField;
    }

    public void realmSet$parentCustomField(RealmCustomFields v) {
        parentCustomField = v;
    }

    public String realmGet$data_type() {
        return data_type;
    }

    public void realmSet$data_type(String v) {
        data_type = v;
    }

    public int realmGet$conditionalLevel() {
        return conditionalLevel;
    }

    public void realmSet$conditionalLevel(int v) {
        conditionalLevel = v;
    }

    /**
     * Adds this field's labels and the given value to paramJson and returns that same builder, so
     * calls can be chained. At effective level 0 it adds custom_field_label and data; level 1 adds
     * the parent label plus the child and item labels. Level 2 puts this field's child, item and
     * data into a nested map under the parent field's labels. Any other effective level adds
     * nothing and returns the builder unchanged.
     */
    public CommonParamJson.Builder getParamsAccordingToLevel(CommonParamJson.Builder paramJson, Object data) {
        // When the stored level is above zero, data_type must be non-null because equalsIgnoreCase
        // is called on it; at level 0 the check short-circuits before data_type is read.
        int level = getConditionalLevel();
        // Conditional checkbox and dropdown fields use the level below their own
        if (level > 0 && (getData_type().equalsIgnoreCase("Conditional-Checkbox") || getData_type().equalsIgnoreCase("Conditional-Dropdown")))
            level = level - 1;
        // Example: a Conditional-Dropdown stored at level 2 becomes level 1 and is sent flat,
        // while a plain field at level 2 takes the nested case; a conditional field stored at 4
        // becomes 3 and falls through every case.
        switch (level) {
            case 0:
                paramJson.add("custom_field_label", getLabel());
                paramJson.add("data", data);
                break;
            case 1:
                paramJson.add("custom_field_label", getParentLabel());
                paramJson.add("child_label", getChildLabel());
                paramJson.add("item_label", getLabel());
                paramJson.add("data", data);
                break;
            case 2:
                // The inner builder holds this field's own child label, item label and value;
                // build().getMap() turns it into the map sent as the outer data entry, while the
                // outer labels come from the parent field.
                CommonParamJson.Builder innerParamJson = new CommonParamJson.Builder();
                innerParamJson.add("child_label", getChildLabel());
                innerParamJson.add("item_label", getLabel());
                innerParamJson.add("data", data);
                paramJson.add("custom_field_label", getParentCustomField().getParentLabel());
                paramJson.add("child_label", getParentCustomField().getChildLabel());
                paramJson.add("item_label", getParentCustomField().getLabel());
                paramJson.add("data", innerParamJson.build().getMap());
                break;
        }
        return paramJson;
    }

}
