/*
 * Builds and drives a drop-down row for one custom field of a task, letting the user pick one of
 * the field's dropdown values. The constructor inflates the layout, and render fills a spinner
 * with a "select" prompt followed by the field's values, preselecting the stored one. When a new
 * item is picked, performSaveAction stores it in one of three ways. In edit-task mode it only
 * updates the field in memory. When caching is required, it writes the field to the local database
 * for later sync. Otherwise it sends an update request and reverts the shown choice if the request
 * fails. lastPosition and event carry state between selections, requests and the host's status
 * checks.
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
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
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
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * Acts both as the custom field's listener, which the host calls through render, reflect and
 * getStatus, and as the spinner's own selection listener.
 */
public class CustomFieldDropDownView implements CustomField.Listener, AdapterView.OnItemSelectedListener {

    private final String TAG = CustomFieldDropDownView.class.getSimpleName();
    private Activity activity;
    private View view;
    private CustomField customField;
    /**
     * Stays null until the first network save or cache write, so getStatus returns null before any
     * selection is saved.
     */
    private Constants.ActionEvent event;
    private ProgressBar vProgress;
    private View vDownArrow;
    private ImageView imgLock;
    private TextView tvRequired;
    private TextView tvCustomFieldLabel;
    private Spinner spnCustomFieldValues;
    private TextView tvDropDownValue;
    /**
     * Spinner position of the last committed value, where 0 means the prompt or no value. It is
     * used to skip re-saving the same item and to restore the selection after a failed request.
     */
    private int lastPosition = 0;
    private LinearLayout llDropDown;
    private RelativeLayout rlDropDownParent;
    private Task task;
    private CustomViewListener customViewListener;
    /**
     * Set when the host is EditTaskActivity, which makes saves update the field in memory only.
     */
    private boolean isEditTask = false;


    /**
     * Returns early when the listener is null, leaving every view field unset, so render must not
     * be called on such an instance.
     */
    public CustomFieldDropDownView(CustomViewListener customViewListener) {

        activity = (Activity) customViewListener;
        if (activity == null)
            return;

        task = customViewListener.getCurrentTask();
        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }

        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_drop_down, null);
        vProgress = view.findViewById(R.id.vProgress);
        imgLock = view.findViewById(R.id.imgLock);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        spnCustomFieldValues = view.findViewById(R.id.spnCustomFieldValues);
        rlDropDownParent = view.findViewById(R.id.rlDropDownParent);
        // A click anywhere on the row opens the spinner, so disabling this parent is what blocks
        // new selections.
        rlDropDownParent.setOnClickListener(view -> spnCustomFieldValues.performClick());
        llDropDown = view.findViewById(R.id.llDropDown);
        tvDropDownValue = view.findViewById(R.id.tvDropDownValue);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        vDownArrow = view.findViewById(R.id.vDownArrow);
    }

    @Override
    public View render(CustomField customField) {

        this.customField = customField;
        this.customField.setListener(this);

        // A stored value containing a comma is cleared from both fields before matching, so the
        // row renders as unselected.
        if (this.customField.getFleet_data() != null && this.customField.getFleet_data().contains(",")) {
            this.customField.setFleet_data("");
            this.customField.setData("");
        }

        // A non-editable field shows the lock icon, hides the drop-down area and disables the row.
        boolean disableListener = !task.isEditable(customField, isEditTask);
        rlDropDownParent.setEnabled(!disableListener);
        imgLock.setVisibility(disableListener ? View.VISIBLE : View.GONE);
        llDropDown.setVisibility(disableListener ? View.GONE : View.VISIBLE);
        String data = Utils.assign(customField.getFleet_data());

        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(customField.getLabelName(activity));
        Log.e(TAG, "render: data=" + data);
        ArrayList<CustomFieldDropDownItem> dropdownList = customField.getDropdown();
        if (dropdownList != null) {

            // index 0 holds the "select" prompt, so item i sits at position i + 1
            int size = dropdownList.size();
            String[] dataList = new String[size + 1];
            dataList[0] = Restring.getString(activity, R.string.select_text);
            for (int i = 0; i < size; i++) {
                String value = dropdownList.get(i).getValue();
                dataList[i + 1] = value;
                // Matching trims both sides and ignores case. If the data is "blue " and item 1 is
                // "Blue", lastPosition becomes 2. If several items match, the last match wins.
                if (data.trim().equalsIgnoreCase(value.trim()))
                    lastPosition = i + 1;

            }

            // An empty mandatory field is marked as needing an update, with an empty updated
            // value.
            if(data.equalsIgnoreCase("") && customField.isMandatory()){
                customField.setNeedsUpdate(true);
                customField.setUpdatedValue("");
            }
            tvDropDownValue.setText(data.equalsIgnoreCase("") ? Restring.getString(activity, R.string.select_text) : data);
            ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.layout_tkn_custom_field_drop_down_list_item, dataList);

            spnCustomFieldValues.setAdapter(arrayAdapter);
            spnCustomFieldValues.setOnItemSelectedListener(this);
            // This selection reaches onItemSelected, which only refreshes the text because the
            // position equals lastPosition, or returns at once for position 0.
            spnCustomFieldValues.setSelection(lastPosition);
        }

        return view;
    }

    private void performSaveAction(final String data, final int position) {
        Log.e(TAG, "performSaveAction: " + data);
        if(isEditTask){
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setUpdatedValue(data);
            // needsUpdate ends up true only when the chosen value is empty.
            customField.setNeedsUpdate(data.isEmpty());
            vProgress.setVisibility(View.GONE);
            vDownArrow.setVisibility(View.VISIBLE);
            rlDropDownParent.setEnabled(true);
            lastPosition = position;
            return;
        }
        // Caching mode skips the request and commits the value locally at once.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateCfAndDb(data);
            lastPosition = position;
            return;
        }
        // The row stays disabled while the request is in flight, so a second selection cannot
        // start another update.
        vDownArrow.setVisibility(View.GONE);
        vProgress.setVisibility(View.VISIBLE);
        rlDropDownParent.setEnabled(false);
        event = Constants.ActionEvent.UPDATING;

        CommonParamJson.Builder paramJson = new CommonParamJson.Builder();
        // The field adds its own parameters first, then the token, job id and current coordinates
        // are appended.
        paramJson = customField.getParamsAccordingToLevel(paramJson, data);
        paramJson.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity));

        RestClient.getApiInterface(activity).updateCustomFields(paramJson.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                event = Constants.ActionEvent.SUCCESSFUL;

                customField.setFleet_data(data);
                customField.setData(data);
                customField.setUpdatedValue(data);
                customField.setNeedsUpdate(data.isEmpty());
                vProgress.setVisibility(View.GONE);
                vDownArrow.setVisibility(View.VISIBLE);
                rlDropDownParent.setEnabled(true);
                lastPosition = position;
                // Persists the task only if it already exists in the local database.
                RealmOperations.updateTaskIfExist(activity, task);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);

            }

            @Override
            public void failure(APIError error) {
                event = Constants.ActionEvent.FAILED;

                // For a status code that calls for caching, the failed update is stored locally
                // and still counted as successful.
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                    updateCfAndDb(data);
                    lastPosition = position;
                    event = Constants.ActionEvent.SUCCESSFUL;
                } else {
                    // Restores the last committed value. lastPosition 2 maps back to dropdown item
                    // 1, and 0 shows the prompt.
                    if (lastPosition != 0)
                        tvDropDownValue.setText(customField.getDropdown().get(lastPosition - 1).getValue());
                    else
                        tvDropDownValue.setText(Restring.getString(activity, R.string.select_text));
                    spnCustomFieldValues.setSelection(lastPosition);
                }

                vProgress.setVisibility(View.GONE);
                vDownArrow.setVisibility(View.VISIBLE);
                rlDropDownParent.setEnabled(true);
                // The error body is parsed so the host can be told when the job was removed on the
                // server.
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
     * Besides copying the value, this flags the field for sync and stamps the local time before
     * writing the task to the database.
     */
    private void updateCfAndDb(String data) {
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(data.isEmpty());
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        RealmOperations.updateRealmDatabase(activity, task);
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getItemView() {
        return view;
    }

    /**
     * Only swaps the field reference and does not redraw the row.
     */
    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    /**
     * Spinner positions are offset by the prompt, so position 3 reads dropdown item 2. Choosing
     * the prompt does nothing, and re-picking the committed item only refreshes the text.
     */
    @Override
    public void onItemSelected(final AdapterView<?> adapterView, View view, final int position, long l) {

        Log.e(TAG, "onFleetRightSelected: position=" + position + ", last_position=" + lastPosition);
        if (position == 0)
            return;
        if (position == lastPosition) {
            tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
        } else {
            tvDropDownValue.setText(customField.getDropdown().get(position - 1).getValue());
            performSaveAction(customField.getDropdown().get(position - 1).getValue(), position);
        }
    }

    /**
     * Returns this controller, not the inflated View that getItemView returns.
     */
    @Override
    public Object getView() {
        return this;
    }

    /**
     * Deselection has no effect on the stored value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
