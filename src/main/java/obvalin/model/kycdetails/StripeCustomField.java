/*
 * Describes one form entry: a key, a label resource id, a required flag, a default value and the
 * value entered. A listener can supply the view that shows the entry. The class is not Parcelable
 * and has no JSON mapping. The value starts as null until setValue is called, and getView defers
 * to the listener.
 */
package obvalin.model.kycdetails;

public class StripeCustomField {
    private String key, value, defaultValue;
    private int labelRes;
    private boolean isRequired;
    private StripeCustomFieldListener listener;

    public StripeCustomField(){

    }

    public StripeCustomField(String key, String defaultValue, int labelRes, boolean isRequired) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.labelRes = labelRes;
        this.isRequired = isRequired;
    }

    public void setLabelRes(int labelRes) {
        this.labelRes = labelRes;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public StripeCustomFieldListener getListener() {
        return listener;
    }

    public void setListener(StripeCustomFieldListener listener) {
        this.listener = listener;
    }

    /**
     * Returns whatever the listener builds, or null when no listener has been set, so callers must
     * handle a null view.
     */
    public Object getView(){
        if (listener != null){
            return listener.getView();
        }
        return null;
    }

    public interface StripeCustomFieldListener{
        Object getView();
    }
}
