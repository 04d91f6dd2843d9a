/*
 * Shows a labelled group of Stripe address inputs: render clears the container, sets the label and
 * appends one StripeCustomFieldAddressField view per entry in list order, returning the same root
 * view on every call.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.model.kycdetails.StripeCustomField;

public class StripeCustomFieldAddress {

    private View view;
    private Activity activity;
    private TextView tvCustomFieldLabel;
    private LinearLayout llStripeAddressFields;
    private ArrayList<StripeCustomField> stripeFields;

    public StripeCustomFieldAddress(Activity activity) {
        this.activity = activity;
        this.view = LayoutInflater.from(activity).inflate(R.layout.custom_tkn_field_stripe_address, null);
        this.tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        this.llStripeAddressFields = (LinearLayout) view.findViewById(R.id.llStripeAddressFields);
    }

    public View render(String label, ArrayList<StripeCustomField> stripeFields) {
        // Clearing first keeps repeated render calls from stacking old rows under the label.
        llStripeAddressFields.removeAllViews();
        tvCustomFieldLabel.setText(label);
        this.stripeFields = stripeFields;

        for (StripeCustomField stripeCustomField : stripeFields) {
            // Each entry gets a new StripeCustomFieldAddressField; only its rendered view is kept,
            // by adding it to the container.
            View customView = new StripeCustomFieldAddressField(activity).render(stripeCustomField);
            llStripeAddressFields.addView(customView);
        }

        return view;
    }
}
