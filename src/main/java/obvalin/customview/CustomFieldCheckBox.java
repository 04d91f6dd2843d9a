/*
 * Renders a custom field as a tappable checkbox image and saves each toggle. The constructor
 * inflates the layout, render binds a CustomField and shows its stored value, and onClick flips
 * the image and passes the new boolean to performSaveAction. That method either keeps the value in
 * memory only (edit-task screen), writes it locally and marks it for sync when caching is
 * required, or posts it to the server and flips the image back if the call fails and caching does
 * not apply. The image's tag records what is shown, lastData the last saved value, and event the
 * save status reported by getStatus.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParamJson;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public class CustomFieldCheckBox implements View.OnClickListener, CustomField.Listener {
    private final String TAG = getClass().getSimpleName();
    private boolean isEditTask;
    private Activity activity;
    private View view;
    private TextView tvCustomFieldLabel;
    private TextView tvRequired;
    private ImageView vCheckbox;
    private CustomField customField;
    private ProgressBar vProgress;
    private String lastData;
    private Constants.ActionEvent event;
    private CustomViewListener customViewListener;
    private Task task;
    private RelativeLayout rlCheckbox;

    public CustomFieldCheckBox(CustomViewListener customViewListener) {
        // The listener must be an Activity, or this cast throws ClassCastException; with a null
        // listener every view stays null, so render must not be called afterwards.
        this.activity = (Activity) customViewListener;
        if (activity == null)
            return;

        // isEditTask decides whether performSaveAction only updates the model in memory instead of
        // saving it.
        if (customViewListener instanceof EditTaskActivity)
            this.isEditTask = true;

        task = customViewListener.getCurrentTask();
        this.customViewListener = customViewListener;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_checkbox, null);
        vProgress = (ProgressBar) view.findViewById(R.id.vProgress);
        rlCheckbox = (RelativeLayout) view.findViewById(R.id.rlCheckbox);
        vCheckbox = (ImageView) view.findViewById(R.id.vCheckbox);


        tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = (TextView) view.findViewById(R.id.tvRequired);
    }

    @Override
    public View render(CustomField instance) {
        customField = instance;
        customField.setListener(this);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        tvCustomFieldLabel.setText(customField.getLabelName(activity));

        lastData = Utils.assign(customField.getFleet_data(), customField.getData());

        // Only the text "true", in any letter case, counts as checked.
        if (lastData.equalsIgnoreCase("true")) {
            vCheckbox.setImageResource(R.drawable.custom_field_check_icon);
            // The tag mirrors the drawable so onClick and the failure callback can read the
            // displayed state without comparing images.
            vCheckbox.setTag(R.drawable.custom_field_check_icon);
        } else {
            vCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
            vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
            // Any other value, such as "false" or empty, is normalised to empty strings, so an
            // unchecked field is stored as empty rather than "false".
            customField.setFleet_data("");
            customField.setData("");
            customField.setUpdatedValue("");
        }
        // Starts as SUCCESSFUL so getStatus reports no pending save until a toggle starts a
        // request.
        event = Constants.ActionEvent.SUCCESSFUL;

        /*Check the Editable*/
        updateEditableStatus();


        rlCheckbox.setOnClickListener(this);
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        return view;
    }

    private void updateEditableStatus() {
        // Uses the same EditTaskActivity test as isEditTask.
        enableControls(task.isEditable(customField, activity instanceof EditTaskActivity));
    }


    private void enableControls(boolean isEnabled) {
        rlCheckbox.setEnabled(isEnabled);
    }

    private void performSaveAction(final boolean isChecked) {
        // data is "true" or "false", and the edit-task path below stores "false" as it is, while
        // the other paths clear the values to empty strings.
        final String data = isChecked + "";
        if (isEditTask) {
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setUpdatedValue(data);
            customField.setNeedsUpdate(false);
            lastData = data;
            return;
        }

        // When caching is required the server is skipped and the value goes straight to the local
        // database.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateCustomFieldAndUpdateDb(isChecked);
            return;
        }

        // Disabling the row and swapping the image for a spinner stops a second toggle while the
        // request runs; both callbacks re-enable it.
        enableControls(false);
        vProgress.setVisibility(View.VISIBLE);
        vCheckbox.setVisibility(View.GONE);
        event = Constants.ActionEvent.UPDATING;
        CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
        // The field adds its own value parameters first; the token, job id and current location
        // are added after them.
        paramsBuilder = customField.getParamsAccordingToLevel(paramsBuilder, isChecked + "");
        paramsBuilder.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity));
        RestClient.getApiInterface(activity).updateCustomFields(paramsBuilder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                event = Constants.ActionEvent.SUCCESSFUL;
                // Only a checked value is kept in fleet data; unchecking clears all three stored
                // values.
                if (isChecked)
                    customField.setFleet_data(data);
                else {
                    customField.setFleet_data("");
                    customField.setData("");
                    customField.setUpdatedValue("");
                }

                customField.setNeedsUpdate(false);
                vProgress.setVisibility(View.GONE);
                vCheckbox.setVisibility(View.VISIBLE);
                lastData = data;
                enableControls(true);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                // Persists the updated task locally once the server has accepted the value.
                RealmOperations.updateTaskIfExist(activity, task);
            }

            @Override
            public void failure(APIError error) {
                enableControls(true);
                // When the error's status code calls for caching, the toggle is treated as saved
                // and kept locally for a later sync.
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                    event = Constants.ActionEvent.SUCCESSFUL;
                    updateCustomFieldAndUpdateDb(isChecked);
                } else {
                    event = Constants.ActionEvent.FAILED;
                    // Otherwise the image is flipped back and the updated value reverts to the
                    // previous boolean; lastData is left unchanged because nothing was saved.
                    if (vCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
                        vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
                        vCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
                    } else {
                        vCheckbox.setTag(R.drawable.custom_field_check_icon);
                        vCheckbox.setImageResource(R.drawable.custom_field_check_icon);
                    }

                    customField.setUpdatedValue(!isChecked + "");

                }
                vProgress.setVisibility(View.GONE);
                vCheckbox.setVisibility(View.VISIBLE);

                // If the error body says the job was removed, the listener is told so it can react
                // to the deleted task.
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                    customViewListener.onTaskDeleted(error.getMessage());
                }
            }
        });
    }

    private void updateCustomFieldAndUpdateDb(boolean isChecked) {
        if (isChecked) {
            customField.setFleet_data(isChecked + "");
        } else {
            customField.setFleet_data("");
            customField.setData("");
            customField.setUpdatedValue("");
        }

        customField.setNeedsUpdate(false);
        // needsSync marks the field for a later upload, stamped with the current local time.
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        lastData = isChecked + "";
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateRealmDatabase(activity, task);
    }

    @Override
    public Object getView() {
        // Returns this object, not the Android view; getItemView returns the inflated layout.
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void onClick(View view) {
        boolean isChecked = false;
        // The new state is the opposite of the tag: a checked icon becomes unchecked and isChecked
        // stays false.
        if (vCheckbox.getTag().equals(R.drawable.custom_field_check_icon)) {
            vCheckbox.setTag(R.drawable.custom_field_uncheck_icon);
            vCheckbox.setImageResource(R.drawable.custom_field_uncheck_icon);
        } else {
            vCheckbox.setTag(R.drawable.custom_field_check_icon);
            vCheckbox.setImageResource(R.drawable.custom_field_check_icon);
            isChecked = true;
        }
        // needsUpdate is true only when the new value's text equals lastData, e.g. lastData "true"
        // and checking again gives "true"; each save path that completes resets it to false.
        customField.setNeedsUpdate(lastData.equals(isChecked + ""));
        customField.setUpdatedValue(isChecked + "");
        performSaveAction(isChecked);
    }

    @Override
    public void reflect(CustomField customField) {
        // Only replaces the model reference; the image and required label are not redrawn.
        this.customField = customField;
    }

    @Override
    public View getItemView() {
        return view;
    }
}
