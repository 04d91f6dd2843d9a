package obvalin.model.subtask;

import obvalin.utility.Utils;

/** A column of a "Table" custom field. */
public final class Head {
    private String label;
    private String type;
    private boolean editable;
    private boolean mandatory;
    private String app_side;

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public int getApp_side() {
        return Utils.toInt(app_side);
    }
}
