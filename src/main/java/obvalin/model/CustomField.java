/*
 * Models one configurable form field that Gson fills from JSON and that Android passes between
 * components as a Parcelable. Raw values sit in the untyped data, fleet_data and input fields.
 * parseValue turns them back into text, or into JSON text for the Table, Checklist and
 * BarcodeVerification types, so isInComplete can parse them again when it decides whether a
 * required field still blocks completion. A bound Listener supplies the view and the processing
 * status at runtime. Conditional fields form a chain through parentCustomField and
 * conditionalLevel, and getParamsAccordingToLevel reads that chain to nest the submitted value one
 * or two levels deep.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.TableData;
import obvalin.model.verifybarcode.Datum;
import obvalin.retrofit2.CommonParamJson;
import obvalin.utility.Utils;

@SuppressWarnings("unused")
public class CustomField implements Parcelable {

    private ArrayList<CustomFieldDropDownItem> dropdown;
    private ArrayList<Caption> caption;
    /**
     * Gson reads the JSON key child_items into this list, while the other fields use their own
     * names as keys.
     */
    @SerializedName("child_items")
    private ArrayList<ChildItem> childItemList;
    private ArrayList<ImageListItem> imageListItems;
    private String label;
    private String display_name;
    private String value;
    private String required;
    private String data_type;
    /**
     * data, fleet_data, input and appCheck are typed Object because Gson may give either a plain
     * string or a parsed list or map for them; the getters pass them through parseValue.
     */
    private Object data;
    private Object fleet_data;
    private String app_side;
    private String template_id;
    private String updatedTimestamp;
    private int attribute;
    private boolean isReadableFromProfile;
    private Object input;
    private boolean needsUpdate;
    private boolean needsSync;
    private Object appCheck;
    /**
     * transient keeps the edited value and the listener out of Gson serialization; neither is
     * written to the Parcel either, so a field rebuilt from a Parcel has no listener until
     * setListener is called again.
     */
    private transient String updatedValue;
    private transient Listener listener;
    private String expiry_date;
    private String parentLabel;
    /**
     * setConditionalValues stores a detached copy here that holds only the parent's labels and
     * level, not the parent instance itself.
     */
    private CustomField parentCustomField;
    private String childLabel;
    /**
     * Stays 0 unless setConditionalLevel, setConditionalValues or the Parcel set it;
     * getParamsAccordingToLevel uses it to choose how deep to nest the value.
     */
    private int conditionalLevel;
    private String before_start;

    public CustomField() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must go at
     * the same position in the other, or every later field is read from the wrong bytes.
     */
    protected CustomField(Parcel in) {
        label = in.readString();
        display_name = in.readString();
        value = in.readString();
        required = in.readString();
        data_type = in.readString();
        app_side = in.readString();
        template_id = in.readString();
        updatedTimestamp = in.readString();
        attribute = in.readInt();
        isReadableFromProfile = in.readByte() != 0;
        dropdown = in.createTypedArrayList(CustomFieldDropDownItem.CREATOR);
        caption = in.createTypedArrayList(Caption.CREATOR);
        needsUpdate = in.readByte() != 0;
        needsSync = in.readByte() != 0;
        before_start = in.readString();
        // readValue pairs with writeValue, which stores a type tag, so a String comes back as a
        // String and a parsed list or map comes back as a collection of the same kind.
        input = in.readValue(getClass().getClassLoader());
        data = in.readValue(getClass().getClassLoader());
        fleet_data = in.readValue(getClass().getClassLoader());
        appCheck = in.readValue(getClass().getClassLoader());
        expiry_date = in.readString();
        childItemList = in.createTypedArrayList(ChildItem.CREATOR);
        parentLabel = in.readString();
        // The parent is read as a whole CustomField through its CREATOR, so a chain of parents is
        // rebuilt recursively.
        parentCustomField = in.readParcelable(Fields.class.getClassLoader());
        conditionalLevel = in.readInt();
        childLabel = in.readString();
        imageListItems = in.createTypedArrayList(ImageListItem.CREATOR);
    }

    /**
     * Parcelable requires this static CREATOR; Android uses it to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<CustomField> CREATOR = new Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel in) {
            return new CustomField(in);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };

    @SuppressWarnings("unused")
    public String getRequired() {
        return required;
    }

    @SuppressWarnings("unused")
    public String getTemplate_id() {
        return template_id;
    }

    @SuppressWarnings("unused")
    public ArrayList<CustomFieldDropDownItem> getDropdown() {
        return dropdown;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public boolean isNeedsSync() {
        return needsSync;
    }

    public void setNeedsSync(boolean needsSync) {
        this.needsSync = needsSync;
    }

    public String getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public String getExpiry_date() {
        return expiry_date;
    }

    public void setExpiry_date(String expiryDate) {
        this.expiry_date = expiryDate;
    }

    public void setUpdatedTimestamp(String updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    public String getLabel() {
        return Utils.assign(label);
    }

    @SuppressWarnings("unused")
    public String getDisplayName() {
        // Falls back to the label only when display_name is null or an empty string.
        return display_name != null && !display_name.isEmpty() ? display_name : Utils.assign(label);
    }

    /**
     * Picks a readable name in this order: display_name first, then the label with underscores
     * turned into spaces (so "fuel_tank" becomes "fuel tank"), and last the localized generic
     * field text when both are empty.
     */
    public String getLabelName(Context mContext) {
        if (!Utils.isEmpty(display_name)) {
            return display_name;
        } else {
            if (!Utils.isEmpty(label)) {
                return label.replace('_', ' ');
            }
        }
        return Restring.getString(mContext, R.string.custom_field_text);
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getData_type() {
        return data_type;
    }

    @SuppressWarnings("unused")
    public void setData(String data) {
        this.data = data;
    }

    public boolean isBeforeStart() {
        // before_start and required arrive as strings; only a value that Utils.toInt turns into 1
        // counts as set, so "0" or any other number means false.
        return Utils.toInt(before_start) == 1;
    }

    public boolean isMandatory() {
        return Utils.toInt(required) == 1;
    }

    @SuppressWarnings("unused")
    public String getValue() {
        return value;
    }

    /**
     * Read-only when app_side is exactly "Read Only" or "0", or when the value comes from the
     * profile; the text comparison is case-sensitive.
     */
    public boolean isReadOnly() {
        String value = Utils.assign(app_side);
        return value.equals("Read Only") || value.equals("0") || isReadableFromProfile;
    }

    @SuppressWarnings("unused")
    public String getTemplateName() {
        return template_id;
    }

    public void setFleet_data(String fleet_data) {
        this.fleet_data = fleet_data;
    }

    /**
     * app_side 2 hides the field; every other value keeps it shown, including values that make
     * isReadOnly true.
     */
    public boolean isShow() {
        return Utils.toInt(app_side) != 2;
    }

    /**
     * This method, render and getStatus pass the call to the bound Listener; with no listener set,
     * as right after unparceling, they return null or do nothing.
     */
    public Object getView() {
        return listener != null ? listener.getView() : null;
    }

    public void render(CustomField instance) {
        if (listener != null)
            listener.render(instance);
    }

    public Constants.ActionEvent getStatus() {
        if (listener != null)
            return listener.getStatus();
        return null;
    }

    /**
     * Returns true when this field should block completion. A status that is still processing
     * always counts as incomplete. So does a mandatory field flagged needsUpdate that has no
     * edited value. Otherwise the data type decides, and its check only counts when the field is
     * shown, mandatory and editable.
     */
    public boolean isInComplete() {
        Constants.ActionEvent status = getStatus();
        if (status != null && status.isProcessing())
            return true;
        if (isMandatory() && needsUpdate && Utils.assign(updatedValue).isEmpty())
            return true;
        boolean show = isShow();
        boolean required = isMandatory();
        boolean editable = !isReadOnly();

        // data_type must be non-null here, since a switch on a null String throws
        // NullPointerException.
        switch (data_type) {
            case "Table":
                boolean isAllSubTaskCompleted = true;
                try {
                    TableData tableData;
                    // fleet_data is used whenever it is non-empty and data otherwise; the
                    // Checklist case uses the same order.
                    if (getFleet_data() != null && !getFleet_data().isEmpty()) {
                        tableData = new Gson().fromJson(getFleet_data(), TableData.class);
                    } else {
                        tableData = new Gson().fromJson(getData(), TableData.class);
                    }
                    int status_index = 0;
                    // Walks the table column by column; status_index is the column position shared
                    // by the head list and each row's cell list.
                    for (Head head : tableData.getHead()) {
                        boolean isMandatory = head.isMandatory() && head.isEditable();

                        for (List<Body> body : tableData.getBody()) {
                            // An app-side status column fails on any row whose cell is "0" or
                            // empty; any other column fails only if it is mandatory and editable
                            // and a cell is empty. Example: heads [status, notes] with rows
                            // [["1","a"],["0","b"]] fail on the second row of the status column.
                            if (head.getApp_side() == Utils.toInt("1") && head.getType().equalsIgnoreCase("status")) {
                                if (body.get(status_index).getVal("").equalsIgnoreCase("0") || body.get(status_index).getVal("").equalsIgnoreCase("")) {
                                    isAllSubTaskCompleted = false;
                                    break;
                                }
                            } else if (isMandatory && body.get(status_index).getVal("").isEmpty()) {
                                isAllSubTaskCompleted = false;
                            }
                            // The first failure stops the row scan; later columns are still
                            // visited but cannot set the flag back to true.
                            if (!isAllSubTaskCompleted) {
                                break;
                            }

                        }
                        status_index++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return show && required && editable && !isAllSubTaskCompleted;
            case "Checklist":
                boolean isCheckListCompleted = false;
                try {
                    List<CustomFieldCheckListItem> checkListItems;
                    if (getFleet_data() != null && !getFleet_data().isEmpty()) {
                        checkListItems = new Gson().fromJson(getFleet_data(), new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType());
                    } else {
                        checkListItems = new Gson().fromJson(data != null ? data.toString() : "", new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                        }.getType());
                    }
                    // The checklist counts as complete once any single item is checked, and the
                    // loop stops at the first true; checks [false, true, false] give complete.
                    for (CustomFieldCheckListItem item : checkListItems) {
                        isCheckListCompleted = item.getCheck();
                        if (isCheckListCompleted) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return show && required && editable && !isCheckListCompleted;
            case "BarcodeVerification":
                boolean isBeforeStartFields = true;
                String jsonTemp = "";
                // Uses fleet_data if it is valid JSON, else data if that is; if neither is,
                // jsonTemp stays empty and the field counts as verified.
                if (Utils.isJSONValid(getFleet_data())) {
                    jsonTemp = getFleet_data();
                } else if (Utils.isJSONValid(getData())) {
                    jsonTemp = getData();
                }
                // An empty array "[]" is likewise treated as nothing to verify.
                if (!Utils.isEmpty(jsonTemp) && !jsonTemp.equalsIgnoreCase("[]")) {
                    ArrayList<Datum> data = new Gson().fromJson(jsonTemp, new TypeToken<List<Datum>>() {
                    }.getType());
                    if (Utils.isEmpty(data)) {
                        isBeforeStartFields = false;
                    }
                    // Every barcode entry needs isVerified above 0, and a single entry at 0 or
                    // below makes the field incomplete; the local list named data hides the field
                    // of the same name.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getIsVerified() <= 0) {
                            isBeforeStartFields = false;
                            break;
                        }
                    }
                }
                return show && required && editable && !isBeforeStartFields;

            default:
                // For all other types the field is incomplete only when data, fleet_data and the
                // edited value are all empty, so any one of them being filled satisfies a required
                // field.
                boolean isDataEmpty = Utils.assign(data != null ? data.toString() : "").isEmpty();
                boolean isFleetDataEmpty = Utils.assign(getFleet_data()).isEmpty();
                boolean isUpdatedValuesEmpty = Utils.assign(updatedValue).isEmpty();
                return show && required && editable && isDataEmpty && isFleetDataEmpty && isUpdatedValuesEmpty;
        }
    }

    @Override
    @NotNull
    public String toString() {
        // display_name, template_id and the conditional fields are left out of this text.
        return "label: " + label + ", value: " + value + ", required: " + required + ", data_type: " + data_type
                + ", data: " + data + ", fleet_data: " + fleet_data
                + ", app_side: " + app_side + ", dropdown: " + (dropdown == null ? null : dropdown.toString()) + ", updatedValue: " + updatedValue + ", needsUpdate: " + needsUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Never returns null: a null or empty list is replaced by a new empty list, and items added to
     * that returned list are not kept on this field.
     */
    public ArrayList<ChildItem> getChildItemList() {
        if (Utils.isEmpty(childItemList)) {
            return new ArrayList<>();
        } else {
            return childItemList;
        }
    }

    public ArrayList<ImageListItem> getImageListItems() {
        return imageListItems;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout that the Parcel constructor reads back.
        dest.writeString(label);
        dest.writeString(display_name);
        dest.writeString(value);
        dest.writeString(required);
        dest.writeString(data_type);
        dest.writeString(app_side);
        dest.writeString(template_id);
        dest.writeString(updatedTimestamp);
        dest.writeInt(attribute);
        dest.writeByte((byte) (isReadableFromProfile ? 1 : 0));
        dest.writeTypedList(dropdown);
        dest.writeTypedList(caption);
        dest.writeByte((byte) (needsUpdate ? 1 : 0));
        dest.writeByte((byte) (needsSync ? 1 : 0));
        dest.writeString(before_start);
        dest.writeValue(input);
        dest.writeValue(data);
        dest.writeValue(fleet_data);
        dest.writeValue(appCheck);
        dest.writeString(expiry_date);
        dest.writeTypedList(childItemList);
        dest.writeString(parentLabel);
        // Writes the whole parent field, so a chain of parents is written recursively.
        dest.writeParcelable(parentCustomField, flags);
        dest.writeInt(conditionalLevel);
        dest.writeString(childLabel);
        dest.writeTypedList(imageListItems);
    }

    /**
     * Numeric view of app_side through Utils.toInt; getApp_sideString returns the raw text, such
     * as "Read Only".
     */
    public int getApp_side() {
        return Utils.toInt(app_side);
    }

    public String getApp_sideString() {
        return app_side;
    }

    public void setApp_side(String app_side) {
        this.app_side = app_side;
    }

    @SuppressWarnings("unused")
    public ArrayList<Caption> getCaption() {
        return caption;
    }

    @SuppressWarnings("unused")
    public int getAttribute() {
        return attribute;
    }

    @SuppressWarnings("unused")
    public boolean isReadableFromProfile() {
        return isReadableFromProfile;
    }

    public void setReadableFromProfile(boolean readableFromProfile) {
        this.isReadableFromProfile = readableFromProfile;
    }

    public String getInput() {
        return parseValue(input);
    }

    public void setInput(Object input) {
        this.input = input;
    }

    public String getFleet_data() {
        return parseValue(fleet_data);
    }

    public String getData() {
        return parseValue(data);
    }

    public Object getAppCheck() {
        return appCheck;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getParentLabel() {
        return parentLabel;
    }

    private void setParentLabel(String parentLabel) {
        this.parentLabel = parentLabel;
    }

    public String getChildLabel() {
        return childLabel;
    }

    private void setChildLabel(String childLabel) {
        this.childLabel = childLabel;
    }

    public void setImageListItems(ArrayList<ImageListItem> imageListItems) {
        this.imageListItems = imageListItems;
    }

    /**
     * Turns a raw Object value into text. For ordinary types, "[]" becomes "" and anything else
     * goes through toString. For Table, BarcodeVerification and Checklist, strings pass through
     * unchanged and parsed lists or maps are written back as JSON with Gson, so isInComplete can
     * parse them again. null gives "" in both branches, and data_type must be set.
     */
    private String parseValue(Object value) {
        if (!getData_type().equalsIgnoreCase("Table")
                && !getData_type().equalsIgnoreCase("BarcodeVerification")
                && !getData_type().equalsIgnoreCase("Checklist")
        ) {
            // equals("[]") can only match when value is a String.
            if (value != null && value.equals("[]")) {
                value = "";
            }
            return value != null ? value.toString() : "";
        } else {
            if (value instanceof String) {
                return value.toString();
            }
            Gson gson = new Gson();
            return value != null ? gson.toJson(value) : "";

        }
    }

    public CustomField getParentCustomField() {
        return parentCustomField;
    }

    public int getConditionalLevel() {
        return conditionalLevel;
    }

    /*Storing the parent item label*/
    public void setConditionalLevel() {
        // With no parent this field becomes the root of a chain at level 1, storing its own label
        // as parentLabel and its fleet_data as childLabel.
        if (getParentCustomField() == null) {
            /*This makes sure that the item holding the parent field label is being recorded.
              So that we can access the parent field label and data to send with the proper arrangement of the data
            */
            setParentLabel(Utils.assign(getLabel()));
            setChildLabel(Utils.assign(getFleet_data()));
            conditionalLevel = 1;
        } else {
            /*This makes sure that the next child field item is being recorded
             */
            getParentCustomField().conditionalLevel = (getParentCustomField().getConditionalLevel() + 1);
            parentCustomField = getParentCustomField();
            // Copies the parent's level after the increment above has changed the shared parent
            // itself; a parent at 1 becomes 2 and this field takes 2, and a second child calling
            // this would push the parent to 3.
            conditionalLevel = getParentCustomField().getConditionalLevel();
        }
    }

    /*
     * This helps in sync the parent value when adding a parent to the item
     * */
    public void setConditionalValues(CustomField parentItem, String parentLabel, String childLabel) {
        // Builds a detached copy that carries only the parent's labels and level, so later changes
        // to parentItem are not seen through parentCustomField.
        CustomField customField = new CustomField();
        customField.setParentLabel(Utils.assign(parentItem.getParentLabel()));
        customField.setChildLabel(Utils.assign(parentItem.getChildLabel()));
        customField.setLabel(Utils.assign(parentItem.getLabel()));
        customField.conditionalLevel = parentItem.getConditionalLevel();
        parentCustomField = customField;
        // This field takes the parent's level, and the given labels replace its own parentLabel
        // and childLabel.
        conditionalLevel = parentItem.getConditionalLevel();
        this.setParentLabel(parentLabel);
        this.setChildLabel(childLabel);
    }

    /*this function returns the level in which the params have to be set
    in the JSON*/
    public obvalin.retrofit2.CommonParamJson.Builder getParamsAccordingToLevel(obvalin.retrofit2.CommonParamJson.Builder paramsBuilder, Object updatedValue) {
        // Conditional checkbox and dropdown fields above level 0 are shifted down by one: a
        // Conditional-Dropdown at level 1 is sent flat as level 0, while a plain field at level 1
        // is nested.
        int level = getConditionalLevel() > 0 && (getData_type().equalsIgnoreCase("Conditional-Checkbox")
                || getData_type().equalsIgnoreCase("Conditional-Dropdown")) ? getConditionalLevel() - 1 : getConditionalLevel();
        // Level 0 sends the label and the value directly. Level 1 names the parent, the child
        // choice and this item. Level 2 wraps those three inside data and puts the parent copy's
        // labels outside, so parentCustomField must be set. Any other level adds nothing and
        // returns the builder unchanged.
        switch (level) {
            case 0:
                paramsBuilder.add("custom_field_label", getLabel()).add("data", updatedValue);
                break;
            case 1:
                paramsBuilder.add("custom_field_label", getParentLabel()).add("child_label",
                        getChildLabel()).add("item_label", getLabel()).add("data", updatedValue);
                break;
            case 2:
                obvalin.retrofit2.CommonParamJson.Builder dataJson = new obvalin.retrofit2.CommonParamJson.Builder();
                dataJson.add("child_label", getChildLabel());
                dataJson.add("item_label", getLabel());
                dataJson.add("data", updatedValue);
                paramsBuilder.add("custom_field_label", getParentCustomField().getParentLabel())
                        .add("child_label", getParentCustomField().getChildLabel())
                        .add("item_label", getParentCustomField().getLabel())
                        .add("data", dataJson.build().getMap());
                break;
        }

        return paramsBuilder;
    }

    /*this function returns the level in which the params have to be set
    in the JSON*/
    public JSONObject getParamsAccordingToLevel(JSONObject jsonObject, Object updatedValue) {
        // Uses the same level rule and key layout as the builder overload but writes into an
        // org.json object; JSONObject.put returns the same object, which allows the chained calls.
        int level = getConditionalLevel() > 0 && (getData_type().equalsIgnoreCase("Conditional-Checkbox")
                || getData_type().equalsIgnoreCase("Conditional-Dropdown")) ? getConditionalLevel() - 1 : getConditionalLevel();
        try {
            switch (level) {
                case 0:
                    jsonObject.put("custom_field_label", getLabel()).put("data", updatedValue);
                    break;
                case 1:
                    jsonObject.put("custom_field_label", getParentLabel()).put("child_label",
                            getChildLabel()).put("item_label", getLabel()).put("data", updatedValue);
                    break;
                case 2:
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("child_label", getChildLabel());
                    dataJson.put("item_label", getLabel());
                    dataJson.put("data", updatedValue);
                    jsonObject.put("custom_field_label", getParentCustomField().getParentLabel())
                            .put("child_label", getParentCustomField().getChildLabel())
                            .put("item_label", getParentCustomField().getLabel())
                            .put("data", dataJson);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Implemented by the view layer and bound through setListener; this class calls getView,
     * getStatus and render on it.
     */
    public interface Listener {
        Object getView();

        Constants.ActionEvent getStatus();

        void reflect(CustomField instance);

        View render(CustomField instance);

        View getItemView();
    }
}
