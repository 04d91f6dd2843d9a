/*
 * Shows one custom field from a single inflated template, either as a dropdown (when the field has
 * a dropdown list) or as a checkbox (when it does not), and under it renders the nested child
 * fields tied to the current value. render must run first because it sets customField, which every
 * other method reads. A change is saved in one of three ways: only on the field object inside
 * EditTaskActivity, straight to the local Realm database when caching is required, or through the
 * updateCustomFields API with rollback on failure. lastPosition, lastData and event carry state
 * between the UI callbacks and the asynchronous responses.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Constants.ActionEvent;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldDropDownItem;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParamJson;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

/**
 * It handles functionality related to the Dropdown and Checkbox Custom Fields
 */
public class CustomFieldConditionalView implements CustomField.Listener, AdapterView.OnItemSelectedListener {
    private final String TAG = CustomFieldConditionalView.class.getSimpleName();
    private Spinner spnCustomFieldValues;
    private TextView tvDropDownValue;
    private View view;
    private RelativeLayout rlDropDownParent;
    private Activity activity;
    private CustomField customField;
    private Task task;
    /**
     * Reported by getStatus: null until a save starts, UPDATING while a request is in flight, then
     * SUCCESSFUL or FAILED; a failure that falls back to caching counts as SUCCESSFUL.
     */
    private ActionEvent event;
    private CustomViewListener customViewListener;
    /**
     * Spinner index of the stored value; index 0 is the "select" placeholder, so dropdown item j
     * sits at index j + 1.
     */
    private int lastPosition = 0;
    private TextView tvConditionalDropDownLabel, tvConditionalCheckBoxLabel, tvConditionalDropdownRequired, tvConditionalCheckboxRequired;
    private LinearLayout llDropDown;
    /**
     * True when hosted by EditTaskActivity; then changes stay on the field object and no request
     * or database write is made.
     */
    private boolean isEditTask = false;
    private View vDownArrow;
    private ProgressBar vConditionalDropDownProgress, vConditionalCheckboxProgress;
    private ImageView ivConditionalCheckbox, imgLock;
    private LinearLayout llConditionalFields;
    private RelativeLayout rlConditionalCheckboxParent, rlConditionalCustomFieldHeader;
    /**
     * Last checkbox value stored, as "true" or "false"; it is compared with new values to set
     * needsUpdate and needsSync and is only assigned on checkbox paths.
     */
    private String lastData;

    /**
     * The listener must also be the Activity that hosts the view; if it is null, construction
     * stops here, nothing is inflated and every view field stays null.
     */
    public CustomFieldConditionalView(CustomViewListener customViewListener) {
        this.activity = (Activity) customViewListener;
        if (activity == null) {
            return;
        }
        task = customViewListener.getCurrentTask();
        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        view = LayoutInflater.from(this.activity).inflate(R.layout.layout_tkn_custom_field_template, null);

        vConditionalDropDownProgress = view.findViewById(R.id.vDropDownProgress);
        vConditionalCheckboxProgress = view.findViewById(R.id.vConditionalCheckboxProgress);

        imgLock = view.findViewById(R.id.imgLock);
        tvConditionalDropDownLabel = view.findViewById(R.id.tvConditionalDropDownLabel);
        tvConditionalCheckBoxLabel = view.findViewById(R.id.tvConditionalCheckBoxLabel);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);

        rlDropDownParent = view.findViewById(R.id.rlDropDownParent);
        // Tapping the whole row forwards the click to the spinner so its popup opens.
        rlDropDownParent.setOnClickListener(view -> spnCustomFieldValues.performClick());

        llDropDown = view.findViewById(R.id.llDropDown);
        tvDropDownValue = view.findViewById(R.id.tvDropDownValue);
        tvConditionalDropdownRequired = view.findViewById(R.id.tvConditionalDropDownRequired);
        tvConditionalCheckboxRequired = view.findViewById(R.id.tvConditionalCheckBoxRequired);

        tvConditionalDropdownRequired.setText(Restring.getString(activity, R.string.required));
        tvConditionalCheckboxRequired.setText(Restring.getString(activity, R.string.required));

        vDownArrow = view.findViewById(R.id.vDownArrow);
        llConditionalFields = view.findViewById(R.id.llConditionalFields);
        rlConditionalCheckboxParent = view.findViewById(R.id.rlConditionalCheckboxParent);
        ivConditionalCheckbox = view.findViewById(R.id.ivConditionalCheckbox);
        rlConditionalCustomFieldHeader = view.findViewById(R.id.rlConditionalCustomFieldHeader);
    }

    @Override
    public View render(CustomField customField1) {
        this.customField = customField1;
        // The conditional level is computed only outside edit-task mode; getParamsAccordingToLevel
        // later reads it to build the request.
        if (!isEditTask) {
            customField.setConditionalLevel();
        }
        customField.setListener(this);
        // A stored value containing a comma is discarded, so it can never match a single option.
        if (customField.getFleet_data() != null && customField.getFleet_data().contains(",")) {
            customField.setFleet_data("");
        }

        // If the task says the field is not editable, both rows are disabled and the lock icon
        // replaces the dropdown arrow area.
        boolean disableListener = !task.isEditable(customField, isEditTask);
        rlDropDownParent.setEnabled(!disableListener);
        rlConditionalCheckboxParent.setEnabled(!disableListener);

        imgLock.setVisibility(disableListener ? View.VISIBLE : View.GONE);
        llDropDown.setVisibility(disableListener ? View.GONE : View.VISIBLE);

        String data = Utils.assign(customField.getFleet_data(), customField.getData());
        // Same comma rule for the merged value: "A,B" becomes "" and is shown as the placeholder.
        if (data.contains(",")) {
            data = "";
        }

        tvConditionalDropDownLabel.setText(customField1.getLabelName(activity));
        tvConditionalCheckBoxLabel.setText(customField1.getLabelName(activity));

        // A non-null dropdown list selects dropdown mode; null selects checkbox mode.
        ArrayList<CustomFieldDropDownItem> cfList = customField.getDropdown();
        if (cfList != null) {
            int len = cfList.size();
            // One extra slot for the placeholder at index 0.
            String[] dropdownItems = new String[len + 1];
            dropdownItems[0] = Restring.getString(activity, R.string.select_text);
            for (int j = 0; j < len; j++) {
                String item = cfList.get(j).getValue();
                dropdownItems[j + 1] = item;
                // Matching trims both sides and ignores case, and a later duplicate wins; e.g.
                // options [Red, Blue, Green] with data " blue" give lastPosition 2. If nothing
                // matches, lastPosition keeps its prior value, 0 on a new instance.
                if (data.trim().equalsIgnoreCase(item.trim())) {
                    lastPosition = j + 1;
                }
            }

            // An empty mandatory value is flagged as needing an update with an empty updated
            // value.
            if (data.equalsIgnoreCase("") && customField.isMandatory()) {
                customField.setNeedsUpdate(true);
                customField.setUpdatedValue("");
            }
            tvDropDownValue.setText(data.equalsIgnoreCase("") ? Restring.getString(activity, R.string.select_text) : data);
            //To keep the details of child items
            if (!data.isEmpty()) {
                // Child fields for the stored value are built before the adapter is attached.
                setDropDownChildAdapter(data);
            }

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                    activity,
                    R.layout.layout_tkn_custom_field_drop_down_list_item,
                    dropdownItems);
            // In edit-task mode the spinner is hidden and no selection listener is set, so the
            // dropdown cannot be changed here.
            if (isEditTask) {
                llDropDown.setVisibility(View.GONE);
                spnCustomFieldValues.setVisibility(View.GONE);
            } else {
                spnCustomFieldValues.setAdapter(spinnerArrayAdapter);
                // If the spinner reports this initial selection to the listener, position equals
                // lastPosition, so onItemSelected only sets the text and sends no save.
                spnCustomFieldValues.setSelection(lastPosition);
                spnCustomFieldValues.setVisibility(View.VISIBLE);
                spnCustomFieldValues.setOnItemSelectedListener(this);
            }
        } else {
            // Checkbox mode hides the dropdown header and row and shows the checkbox row instead.
            rlConditionalCustomFieldHeader.setVisibility(View.GONE);
            rlConditionalCheckboxParent.setVisibility(View.VISIBLE);
            rlDropDownParent.setVisibility(View.GONE);
            if (data.equalsIgnoreCase("") && customField.isMandatory()) {
                customField.setNeedsUpdate(true);
                customField.setUpdatedValue("");
            }
            // Read again from the field, so it holds the stored value before the "false" default
            // below is written.
            lastData = Utils.assign(customField.getFleet_data(), customField.getData());
            // Only "true", in any case, counts as checked; any other value, empty included, is
            // rewritten to "false" in fleet data, data and the updated value.
            if (lastData.equalsIgnoreCase("true")) {
                ivConditionalCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                // The drawable id kept in the tag is the checked state that the click handler and
                // the failure rollback read back.
                ivConditionalCheckbox.setTag(R.drawable.custom_field_check_icon);
                setCheckBoxChildAdapter("true");
            } else {
                setCheckBoxChildAdapter("false");
                ivConditionalCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                ivConditionalCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                customField.setFleet_data("false");
                customField.setData("false");
                customField.setUpdatedValue("false");
            }

            if (!isEditTask) {
                rlConditionalCheckboxParent.setOnClickListener(view -> {
                    final boolean isChecked;
                    // Toggles by reading the tag, not the image, and swaps both so they stay in
                    // step.
                    if (ivConditionalCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                        ivConditionalCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                        ivConditionalCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                        isChecked = false;
                    } else {
                        ivConditionalCheckbox.setTag(R.drawable.custom_field_check_icon);
                        ivConditionalCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                        isChecked = true;
                    }
                    // The new state is recorded before the save starts; child fields are then
                    // rebuilt at once for the new state, without waiting for the response.
                    customField.setNeedsUpdate(lastData.equals("" + isChecked));
                    customField.setUpdatedValue("" + isChecked);
                    performSaveActionForCheckbox(isChecked);
                    if (isChecked) {
                        setCheckBoxChildAdapter("true");
                    } else {
                        setCheckBoxChildAdapter("false");
                    }
                });
            }
        }
        // Required labels are refreshed from the task after the value and flags set above.
        tvConditionalDropdownRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvConditionalCheckboxRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public View getItemView() {
        return view;
    }

    /**
     * Saves a dropdown choice; position is the spinner index, kept as lastPosition only once the
     * server accepts the value.
     */
    private void performSaveActionForDropDown(final String data, final int position) {
        // In edit-task mode the value is only stored on the field; needsUpdate stays true only for
        // an empty value.
        if (isEditTask) {
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setUpdatedValue(data);
            customField.setNeedsUpdate(data.isEmpty());
            vConditionalDropDownProgress.setVisibility(View.GONE);
            vDownArrow.setVisibility(View.VISIBLE);
            rlDropDownParent.setEnabled(true);
            return;
        }
        // When caching is required, the value goes to the local database and no request is made.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateCfAndDb(data);
            return;
        }
        // Arrow hidden, progress shown and row disabled until the response, so no second choice
        // can start while the first is pending.
        vDownArrow.setVisibility(View.GONE);
        vConditionalDropDownProgress.setVisibility(View.VISIBLE);
        rlDropDownParent.setEnabled(false);
        event = ActionEvent.UPDATING;
        // Taken before onItemSelected overwrites lastPosition, so it still holds the previous
        // choice for rollback.
        final int previousPosition = lastPosition;
        CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
        // The field adds its own parameters for its level and the new value; token, job id and
        // location are added on top.
        paramsBuilder = customField.getParamsAccordingToLevel(paramsBuilder, data);
        paramsBuilder.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity));
        RestClient.getApiInterface(activity).updateCustomFields(paramsBuilder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                event = ActionEvent.SUCCESSFUL;
                customField.setFleet_data(data);
                customField.setData(data);
                customField.setUpdatedValue(data);
                customField.setNeedsUpdate(data.isEmpty());
                vConditionalDropDownProgress.setVisibility(View.GONE);
                vDownArrow.setVisibility(View.VISIBLE);
                rlDropDownParent.setEnabled(true);
                lastPosition = position;
                // Updates the task in Realm through updateTaskIfExist after a server-confirmed
                // save.
                RealmOperations.updateTaskIfExist(activity, task);
                tvConditionalDropdownRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                tvConditionalCheckboxRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                setDropDownChildAdapter(data);
            }

            @Override
            public void failure(APIError error) {
                event = ActionEvent.FAILED;
                // For status codes that call for caching, the value is stored locally and the save
                // counts as successful.
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                    updateCfAndDb(data);
                    event = ActionEvent.SUCCESSFUL;
                } else if (previousPosition != 0) {
                    // Restores the previous label; e.g. previousPosition 3 shows
                    // getDropdown().get(2), and 0 shows the placeholder.
                    tvDropDownValue.setText(customField.getDropdown().get(previousPosition - 1).getValue());
                } else {
                    tvDropDownValue.setText(Restring.getString(activity, R.string.select_text));
                }
                // Only a real failure resets the spinner; the restored index equals lastPosition,
                // so onItemSelected just sets the text and sends nothing.
                if (event == ActionEvent.FAILED) {
                    lastPosition = previousPosition;
                    spnCustomFieldValues.setSelection(previousPosition);
                }
                vConditionalDropDownProgress.setVisibility(View.GONE);
                vDownArrow.setVisibility(View.VISIBLE);
                rlDropDownParent.setEnabled(true);
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                // If the error body marks the job as removed, the host is told the task was
                // deleted.
                if (universalPojo != null && activity != null) {
                    if (universalPojo.isJobRemoved()) {
                        customViewListener.onTaskDeleted(error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same three-way save as the dropdown, for the checkbox value sent as "true" or "false".
     */
    private void performSaveActionForCheckbox(final boolean isChecked) {
        final String data = "" + isChecked;
        // Edit-task mode stores the value, clears needsUpdate and moves lastData, with no request.
        if (isEditTask) {
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setUpdatedValue(data);
            customField.setNeedsUpdate(false);
            lastData = data;
            return;
        }
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateCustomFieldAndUpdateDb(isChecked);
            return;
        }
        // Both rows are disabled and the icon is swapped for progress until the response arrives.
        enableControls(false);
        vConditionalCheckboxProgress.setVisibility(View.VISIBLE);
        ivConditionalCheckbox.setVisibility(View.GONE);
        event = ActionEvent.UPDATING;
        CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
        paramsBuilder = customField.getParamsAccordingToLevel(paramsBuilder, isChecked + "");

        paramsBuilder.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity));
        RestClient.getApiInterface(activity).updateCustomFields(paramsBuilder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse profileResponse) {
                event = ActionEvent.SUCCESSFUL;
                customField.setFleet_data(data);
                customField.setData(data);
                customField.setUpdatedValue(data);
                customField.setNeedsUpdate(false);
                vConditionalCheckboxProgress.setVisibility(View.GONE);
                ivConditionalCheckbox.setVisibility(View.VISIBLE);
                lastData = data;
                // Controls are re-enabled and children rebuilt from the confirmed value.
                enableControls(true);
                tvConditionalCheckboxRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                RealmOperations.updateTaskIfExist(activity, task);
                setCheckBoxChildAdapter(lastData);
            }

            @Override
            public void failure(APIError error) {
                // Controls are re-enabled on every failure path, before the cache or rollback
                // decision.
                enableControls(true);
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                    event = ActionEvent.SUCCESSFUL;
                    updateCustomFieldAndUpdateDb(isChecked);
                } else {
                    event = ActionEvent.FAILED;
                    // On a real failure the tag and image flip back, and the updated value is set
                    // to the opposite of the attempted state.
                    if (ivConditionalCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                        ivConditionalCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                        ivConditionalCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                    } else {
                        ivConditionalCheckbox.setTag(R.drawable.custom_field_check_icon);
                        ivConditionalCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                    }
                    customField.setUpdatedValue("" + !isChecked);
                }
                vConditionalCheckboxProgress.setVisibility(View.GONE);
                ivConditionalCheckbox.setVisibility(View.VISIBLE);
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && activity != null) {
                    if (universalPojo.isJobRemoved()) {
                        customViewListener.onTaskDeleted(error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * To load all the Child Items according to the selected Dropdown item
     *
     * @param input Input
     */
    private boolean setDropDownChildAdapter(String input) {
        // Returns true whenever the field has child items, even with no match; false only when it
        // has none.
        if (Utils.hasData(customField.getChildItemList())) {
            ChildItem childItem = null;
            for (ChildItem childItem1 : customField.getChildItemList()) {
                // The value is matched ignoring case, and the last matching child wins.
                if (childItem1.getValue().equalsIgnoreCase(input)) {
                    childItem = childItem1;
                }
            }
            if (childItem != null) {
                setView(childItem.getItems(), customField.getLabel(), input);
            } else {
                // No matching child clears any children shown for an earlier value.
                llConditionalFields.removeAllViews();
            }
            return true;
        }
        return false;
    }

    /**
     * To load all the Child Items according to the selected Checkbox item
     *
     * @param isChecked It will identify the Checkbox state, whether the CheckBox is checked or unchecked
     */
    private void setCheckBoxChildAdapter(String isChecked) {
        // Uses the first child item if its value matches the state, otherwise the second; e.g.
        // first "false" with state "true" renders the second's items, so two child items are
        // needed whenever the first does not match.
        if (Utils.hasData(customField.getChildItemList())) {
            if (customField.getChildItemList().get(0).getValue().equalsIgnoreCase(isChecked)) {
                setView(customField.getChildItemList().get(0).getItems(), customField.getLabel(), isChecked);
            } else {
                setView(customField.getChildItemList().get(1).getItems(), customField.getLabel(), isChecked);
            }
        }
    }

    /**
     * To update the details of the Custom Field into its corresponding object and Update it in the database
     *
     * @param data String
     */
    private void updateCfAndDb(String data) {
        // Local save for a dropdown value, used when caching is required before or after a
        // request.
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(false);
        // In dropdown mode lastData is never assigned, so comparing against null makes needsSync
        // true here.
        customField.setNeedsSync(!data.equals(lastData));
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        // Writes through updateRealmDatabase, unlike the updateTaskIfExist call after a
        // server-confirmed save.
        RealmOperations.updateRealmDatabase(activity, task);
        tvConditionalDropdownRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvConditionalCheckboxRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        setDropDownChildAdapter(data);
    }

    @Override
    public Object getView() {
        // Returns this handler, not the inflated layout; getItemView returns the layout.
        return this;
    }

    @Override
    public ActionEvent getStatus() {
        return event;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The placeholder is ignored, so choosing it never clears a stored value.
        if (position == 0) {
            return;
        }
        String value = customField.getDropdown().get(position - 1).getValue();
        // Re-selecting the current index only refreshes the label, with no save.
        if (position == lastPosition) {
            tvDropDownValue.setText(value);
        } else {
            // The save starts first, then children and label update at once; a failed request
            // rolls the label and spinner back.
            performSaveActionForDropDown(customField.getDropdown().get(position - 1).getValue(), position);
            setDropDownChildAdapter(value);
            tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
        }
        // Set right away so a repeat of this index skips the save; success and failure reset it
        // from position and previousPosition.
        lastPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void reflect(CustomField customField) {
        // Only swaps the field reference; nothing is redrawn until render or a child rebuild runs.
        this.customField = customField;
    }

    /**
     * To show the Child Items associated with the selected item
     *
     * @param items            CustomFields will be passed in this parameter
     * @param customFieldLabel Custom Field  label
     * @param childLabel       Child label
     */
    private void setView(ArrayList<CustomField> items, String customFieldLabel, String childLabel) {
        // Clears the container first, so each call replaces rather than adds to the shown
        // children.
        llConditionalFields.removeAllViews();
        for (CustomField customField1 : items) {
            // Each child gets this field, its label and the selected value before isShow is
            // checked.
            customField1.setConditionalValues(customField, customFieldLabel, childLabel);
            if (customField1.isShow()) {
                View customFieldView = null;
                // Chooses a view by data type; a nested conditional type builds another instance
                // of this class, so children can nest to any depth.
                switch (customField1.getData_type()) {
                    case "BarcodeVerification":
                        customFieldView = new CustomFieldVerifyBarcodeView(customViewListener).render(customField1);
                        break;
                    case "Checkbox":
                        customFieldView = new CustomFieldCheckBox(customViewListener).render(customField1);
                        break;
                    case "Dropdown":
                        customFieldView = new CustomFieldDropDownView(customViewListener).render(customField1);
                        break;
                    case "Date":
                    case "Date-Today":
                    case "Date-Future":
                    case "Date-Past":
                    case "Date-Time":
                    case "Datetime-Future":
                    case "Datetime-Past":
                        customFieldView = new CustomFieldCalendarView(customViewListener).render(customField1);
                        break;
                    case "Text":
                    case "Number":
                    case "Email":
                    case "Barcode":
                    case "URL":
                    case "Telephone":
                        customFieldView = new CustomFieldTextView(customViewListener).render(customField1);
                        break;
                    case "Image":
                        customFieldView = new CustomFieldImageView(customViewListener).render(customField1);
                        break;
                    case "Document":
                        customFieldView = new CustomFieldDocumentView(customViewListener).render(customField1);
                        break;
                    case "Audio":
                        customFieldView = new CustomFieldAudioView(customViewListener).render(customField1);
                        break;
                    case "Conditional-Dropdown":
                    case "Conditional-Checkbox":
                        customFieldView = new CustomFieldConditionalView(customViewListener).render(customField1);
                        break;
                    default:
                        // An unknown type is marked not required ("0") and no view is added.
                        customField1.setRequired("0");
                }
                if (customFieldView != null) {
                    llConditionalFields.addView(customFieldView);
                }
            }
        }
    }

    /**
     * To update the Custom Field, which is using as a parent and update it in the database as well
     *
     * @param isChecked true if checked
     */
    private void updateCustomFieldAndUpdateDb(boolean isChecked) {
        // Local save for the checkbox, the counterpart of updateCfAndDb.
        final String data = "" + isChecked;
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(false);
        // needsSync is computed before lastData moves to the new value; reversing these lines
        // would always make it false.
        customField.setNeedsSync(!data.equals(lastData));
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        lastData = "" + isChecked;
        tvConditionalCheckboxRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateRealmDatabase(activity, task);
        setCheckBoxChildAdapter("" + isChecked);
    }

    /**
     * Enables or disables both rows, even though only one of them is visible in a given mode.
     */
    private void enableControls(boolean isEnabled) {
        rlConditionalCheckboxParent.setEnabled(isEnabled);
        rlDropDownParent.setEnabled(isEnabled);
    }
}
