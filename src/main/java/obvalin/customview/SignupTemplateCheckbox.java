/*
 * Renders a signup template field as a tappable row and toggles its checked state. render builds
 * the label, adding a red asterisk for mandatory fields, and sets the checkbox icon from the field
 * data. Tapping the row flips the state and writes "true" or "false" to both data and fleet data.
 * The icon's tag holds the current drawable id, and it is the state onClick reads. For dropdown
 * fields a tap opens the spinner instead, and onItemSelected maps the chosen position to a
 * dropdown value.
 */
package obvalin.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldDropDownItem;
import obvalin.utility.Utils;

public class SignupTemplateCheckbox implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final String TAG = SignupTemplateCheckbox.class.getSimpleName();
    private final VerificationActivity activity;
    private CustomField customField;
    private View view;
    private TextView tvPlaceHolder;
    private String dataType;
    private int lastPosition = 0;
    private Context context;

    private ImageView vCustomFieldIcon;
    private Spinner spnCustomFieldValues;

    public SignupTemplateCheckbox(Context context) {
        this.context = context;
        // The context must be a VerificationActivity, or the cast throws. A null context returns
        // before inflating, leaving the views null.
        this.activity = (VerificationActivity) context;
        if (activity == null) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.layout_signup_template_checkbox, null);
        tvPlaceHolder = (TextView) view.findViewById(R.id.tvPlaceHolder);
        vCustomFieldIcon = (ImageView) view.findViewById(R.id.vCustomFieldIcon);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
    }

    public View render(CustomField customField) {
        this.customField = customField;
        // Utils.assign is given "text" as its last argument. Only "Checkbox" and, in onClick,
        // "Dropdown" lead to any behaviour below.
        dataType = Utils.assign(customField.getData_type(), "", "text");

        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(customField.getLabelName(activity));
        if (customField.isMandatory()) {
            String mandatory = "*";
            // The span covers only the asterisk. For a label "Terms", start is 5 and end is 6.
            int startColorIndex = str.length();
            str.append(mandatory);
            int endColorIndex = str.length();
            str.setSpan(new ForegroundColorSpan(Color.RED), startColorIndex, endColorIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        switch (dataType) {
            case "Checkbox":
                // Only the text "true", in any case, counts as checked. The same drawable id goes
                // into the tag and the background, so onClick can read the state back from the
                // tag.
                boolean checked = customField.getData().equalsIgnoreCase("true");
                vCustomFieldIcon.setTag(checked ? R.drawable.custom_field_check_icon : R.drawable.custom_field_uncheck_icon);
                vCustomFieldIcon.setBackgroundResource(checked ? R.drawable.custom_field_check_icon : R.drawable.custom_field_uncheck_icon);
                tvPlaceHolder.setTextColor(ContextCompat.getColor(context, checked ? R.color.black : R.color.black_30));
                tvPlaceHolder.setText(str);
                break;
        }

        // Read-only fields get no click listener, so they can't be toggled or opened.
        if (!customField.isReadOnly()) {
            Utils.setOnClickListener(this, view.findViewById(R.id.rlParent));
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlParent) {
            switch (dataType) {
                case "Dropdown":
                    spnCustomFieldValues.performClick();
                    break;
                case "Checkbox":

                    // render() tags a checked field with custom_field_check_icon
                    if (vCustomFieldIcon.getTag().equals(R.drawable.ic_icon_checkbox_ticked)
                            || vCustomFieldIcon.getTag().equals(R.drawable.custom_field_check_icon)) {
                        // Unchecking greys the text and stores "false" in both data and fleet
                        // data, so the two values stay equal.
                        vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_unticked);
                        vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_unticked);
                        tvPlaceHolder.setTextColor(ContextCompat.getColor(context, R.color.black_30));
                        customField.setData("false");
                        customField.setFleet_data("false");

                        Log.e("onClick: ", customField.getData() + "");
                    } else {
                        vCustomFieldIcon.setTag(R.drawable.ic_icon_checkbox_ticked);
                        vCustomFieldIcon.setBackgroundResource(R.drawable.ic_icon_checkbox_ticked);
                        tvPlaceHolder.setTextColor(ContextCompat.getColor(context, R.color.black));
                        customField.setData("true");
                        customField.setFleet_data("true");

                        Log.e("onClick: ", customField.getData() + "");
                    }
                    break;

            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder and stores an empty string. Any other position maps to
        // dropdown index position minus one; for example, position 3 stores the value of item 2.
        customField.setData(position == 0 ? "" : customField.getDropdown().get(position - 1).getValue());

        // An empty value shows the "select" prompt in place of a value.
        tvPlaceHolder.setText(customField.getData().toString().isEmpty() ? Restring.getString(activity, R.string.select_text):customField.getData().toString());
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
