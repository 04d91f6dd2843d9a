/*
 * Builds one text input for a Stripe custom field, reconfigures its label and keyboard for the
 * given field key, and reports every edit to the hosting activity as a key/value pair. The
 * constructor inflates the layout and attaches the text watcher. render() then stores the field,
 * so it must run before any edit reaches afterTextChanged. The text watcher and render() share the
 * stored field, which supplies the key sent with each update.
 */
package obvalin.customview;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.listener.OnStripListener;
import obvalin.model.kycdetails.StripeCustomField;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.Utils;

public class StripeCustomFieldAddressField implements TextWatcher, StripeCustomField.StripeCustomFieldListener {
    private View view;
    private Activity activity;
    private OnStripListener listener;
    private MaterialEditText metAddressField;
    private StripeCustomField stripeField;

    public StripeCustomFieldAddressField(Activity activity) {
        this.activity = activity;
        // The host activity must implement OnStripListener, or this cast throws ClassCastException
        // while the view is being built.
        listener = (OnStripListener) activity;
        view = LayoutInflater.from(activity).inflate(R.layout.custom_tkn_field_stripe_address_field, null);
        metAddressField = view.findViewById(R.id.metAddressField);
        metAddressField.addTextChangedListener(this);
    }

    public View render(StripeCustomField stripeFields) {
        stripeField = stripeFields;
        if (stripeFields.isRequired()) {
            // Required fields get the asterisk markup appended to the hint only, and the floating
            // label shows the plain label text in both branches.
            metAddressField.setHint(Html.fromHtml(activity.getString(stripeFields.getLabelRes()) + Utils.getAsterisk()));
            metAddressField.setFloatingLabelText(activity.getString(stripeFields.getLabelRes()));

        } else {
            metAddressField.setHint(activity.getString(stripeFields.getLabelRes()));
            metAddressField.setFloatingLabelText(activity.getString(stripeFields.getLabelRes()));
        }
        // Each key check is independent. For the SSN-last-4 key, both the visible counter and a
        // LengthFilter cap input at four characters, and setFilters replaces any filters set
        // before.
        if (stripeFields.getKey().equals(Constants.StripeField.SSN_LAST_4.id)) {
            metAddressField.setMaxCharacters(4);
            metAddressField.setInputType(InputType.TYPE_CLASS_NUMBER);
            metAddressField.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(4)
            });
        }
        if (stripeFields.getKey().equals(Constants.StripeField.PERSONAL_ID_NUMBER.id)) {
            metAddressField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (stripeFields.getKey().equals(Constants.StripeField.EMAIL.id)) {
            metAddressField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        if (stripeFields.getKey().equals(Constants.StripeField.PHONE_NUMBER.id)) {
            metAddressField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Setting the default text fires afterTextChanged, so the default value is reported to the
        // listener during render, before the user types anything.
        metAddressField.setText(Utils.assign(stripeFields.getDefaultValue()));
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Sends the whole current text on each change, keyed by the field's key; stripeField is
        // null until render has run.
        listener.onCustomFieldUpdated(stripeField.getKey(), s.toString());

    }

    @Override
    public Object getView() {
        // Returns this helper object, not the inflated View; render() is what returns the View.
        return this;
    }

}
