/*
 * Shows a custom field as a labelled row that opens a separate screen for its content. The
 * constructor inflates the layout, render and updateCustomField bind a field and refresh the
 * required marker, and a click packs the field, task and edit flag into a Bundle and starts
 * SubTaskActivity for "Table" fields or CheckListActivity otherwise, expecting a result. No value
 * is saved here, and event is never assigned, so getStatus returns null.
 */
package obvalin.customview;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obvalin.activities.CheckListActivity;
import obvalin.activities.EditTaskActivity;
import obvalin.activities.SubTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.listener.CustomViewListener;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.utility.Transition;

public class CustomFieldCheckList implements View.OnClickListener, CustomField.Listener {
    private final String TAG = getClass().getSimpleName();
    private Activity activity;
    private boolean isEditTask = false;

    private View view;
    private TextView tvCustomFieldLabel;
    private TextView tvRequired;
    private RelativeLayout rlCheckList;
    private CustomField customField;
    private Constants.ActionEvent event;
    private CustomViewListener customViewListener;
    private Task task;

    public CustomFieldCheckList(CustomViewListener customViewListener) {
        // The listener must be an Activity; with a null listener the views stay null and render
        // must not be called.
        this.activity = (Activity) customViewListener;
        if (activity == null)
            return;

        this.customViewListener = customViewListener;
        if (customViewListener instanceof EditTaskActivity)
            this.isEditTask = true;

        task = customViewListener.getCurrentTask();
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_checklist, null);
        tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = (TextView) view.findViewById(R.id.tvRequired);
        // The required text is set once here, unlike the checkbox view, which sets it on each
        // render.
        tvRequired.setText(Restring.getString(activity, R.string.required));
        rlCheckList = (RelativeLayout) view.findViewById(R.id.rlCheckList);
    }

    @Override
    public View render(CustomField instance) {
        this.customField = instance;
        customField.setListener(this);
        tvCustomFieldLabel.setText(instance.getLabelName(activity));
        setRequiredField();
        rlCheckList.setOnClickListener(this);
        return view;
    }

    /**
     * Replaces the bound field and refreshes only the required marker; the label and click
     * listener stay as render set them.
     */
    public void updateCustomField(CustomField instance) {
        this.customField = instance;
        setRequiredField();
    }

    private void setRequiredField() {
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        return event;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // The receiving activity must read these exact keys: the two class names and
        // "is_edit_task".
        bundle.putParcelable(CustomField.class.getName(), customField);
        bundle.putBoolean("is_edit_task", isEditTask);
        bundle.putParcelable(Task.class.getName(), task);
        // The listener learns which field opened the screen before the activity starts.
        customViewListener.setCustomFieldPosition(customField);
        // The match is exact and case-sensitive, so only "Table" opens the subtask screen; a null
        // data type throws here.
        if (customField.getData_type().equals("Table")) {
            Transition.transitForResult(activity, SubTaskActivity.class, Codes.Request.OPEN_SUBTASK_ACTIVITY, bundle);
        } else {
            Transition.transitForResult(activity, CheckListActivity.class, Codes.Request.OPEN_CHECKLIST_ACTIVITY, bundle);
        }
    }

    @Override
    public View getItemView() {
        return view;
    }
}
