/*
 * Renders a dropdown custom field as a Spinner whose position 0 is a "select" placeholder,
 * followed by each dropdown value trimmed, with a TextView showing the current choice. render
 * preselects the entry matching fleet data and flags an empty mandatory field as needing update.
 * onItemSelected writes each choice back into the field's fleet data and updated value. Read-only
 * fields get a lock icon and a disabled spinner.
 */
package obvalin.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldDropDownItem;
import obvalin.utility.Utils;

public class SignupTemplateDropDown implements CustomField.Listener, AdapterView.OnItemSelectedListener {

    private View view;
    private CustomField customField;
    private RelativeLayout rlDropDownParent;
    private TextView tvDropDownValue;
    private Spinner spnCustomFieldValues;
    /**
     * Spinner index of the current choice, where 0 is the placeholder. render does not reset it
     * before matching, so a field with no match keeps the earlier index.
     */
    private int lastPosition = 0;
    private VerificationActivity activity;
    private ImageView vDownArrow;

    private SpannableStringBuilder builder;

    private TextView tvLabel;


    public SignupTemplateDropDown(Activity activity) {
        this.activity = (VerificationActivity) activity;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_signup_template_dropdown, null);
        rlDropDownParent = view.findViewById(R.id.rlDropDownParent);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        tvDropDownValue = view.findViewById(R.id.tvDropDownValue);
        vDownArrow = view.findViewById(R.id.vDownArrow);
        tvLabel = view.findViewById(R.id.tvLabel);
    }

    @Override
    public View render(CustomField customFieldObj) {
        this.customField = customFieldObj;
        this.customField.setListener(this);

        // The data type defaults to "text"; only "Dropdown" swaps the arrow icon.
        String dataType = Utils.assign(customField.getData_type(), "text");
        String fleetData = Utils.assign(customField.getFleet_data());
        builder = new SpannableStringBuilder();
        builder.append(customFieldObj.getLabelName(activity));
        if (customField.isMandatory()) {
            String colored = "*";
            int start = builder.length();
            builder.append(colored);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        tvLabel.setText(builder);

        tvDropDownValue.setText(Restring.getString(activity,R.string.select_text));
        switch (dataType) {
            case "Dropdown":
                vDownArrow.setImageResource(R.drawable.custom_field_dropdown);
                break;
        }


        ArrayList<CustomFieldDropDownItem> dropDownList = customField.getDropdown();
        if (dropDownList != null) {
            int size = dropDownList.size();
            // The array is one longer than the dropdown list to hold the placeholder. Values " A "
            // and "B" with fleet data "a" give Select, A, B and a lastPosition of 1, because the
            // match ignores case.
            String[] dropDownItems = new String[size + 1];
            dropDownItems[0] = Restring.getString(activity,R.string.select_text);
            for (int i = 0; i < size; i++) {
                String dropDownListItem = dropDownList.get(i).getValue().trim();
                dropDownItems[i + 1] = dropDownListItem;
                if (fleetData.trim().equalsIgnoreCase(dropDownListItem.trim())) {
                    lastPosition = i + 1;
                }
            }

            // A mandatory field with no stored value starts flagged for update with an empty
            // updated value.
            if (fleetData.equalsIgnoreCase("") && customField.isMandatory()) {
                customField.setNeedsUpdate(true);
                customField.setUpdatedValue("");
            }
            ArrayAdapter dataAdapter = new ArrayAdapter(activity,
                    R.layout.layout_tkn_custom_field_drop_down_list_item, dropDownItems);
            spnCustomFieldValues.setAdapter(dataAdapter);
            spnCustomFieldValues.setOnItemSelectedListener(this);
            spnCustomFieldValues.setSelection(lastPosition);
            tvDropDownValue.setHint(Restring.getString(activity,R.string.select_text));
            // Tapping the row opens the spinner only for editable fields.
            rlDropDownParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!customField.isReadOnly()) {
                        spnCustomFieldValues.performClick();
                    }
                }
            });
        }
        // The display text comes from Utils.assign over fleet data, data and the updated value,
        // replacing the placeholder text set earlier.
        tvDropDownValue.setText(Utils.assign(
                Utils.assign(customField.getFleet_data(), customField.getData()), customField.getUpdatedValue()));
        // Read-only fields disable the spinner and show the lock icon. Both the text and the hint
        // carry the stored value.
        if (customFieldObj.isReadOnly()) {
            tvDropDownValue.setFocusableInTouchMode(false);
            tvDropDownValue.setOnClickListener(null);
            spnCustomFieldValues.setEnabled(false);
            vDownArrow.setImageResource(R.drawable.ic_icon_lock_field);
            tvDropDownValue.setText(Utils.assign(Utils.assign(customField.getFleet_data(),
                    customField.getData()), "", customField.getUpdatedValue()));
            tvDropDownValue.setHint(Utils.assign(Utils.assign(customField.getFleet_data(),
                    customField.getData()), "", customField.getUpdatedValue()));
        }
        return view;
    }

    @Override
    public View getItemView() {
        return view;
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return null;
    }

    @Override
    public void reflect(CustomField updatedCustomField) {
        customField = updatedCustomField;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            lastPosition = position;
            customField.setFleet_data("");
            customField.setUpdatedValue("");
            tvDropDownValue.setText(Restring.getString(activity,R.string.select_text));
            customField.setNeedsUpdate(true);
        } else {
            customField.setNeedsUpdate(false);
            tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue().trim());
            customField.setFleet_data(customField.getDropdown().get(position - 1).getValue());
            customField.setUpdatedValue(customField.getDropdown().get(position - 1).getValue());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
