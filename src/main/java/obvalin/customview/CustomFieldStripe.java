/*
 * Holds a checklist-layout view for a custom field shown on a task details screen. The constructor
 * takes the current task from a TaskDetailsActivity and inflates the checklist layout. render
 * returns that view without reading the given field.
 */
package obvalin.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.model.CustomField;
import obvalin.model.Task;

class CustomFieldStripe {

    private final String TAG = getClass().getSimpleName();
    private TaskDetailsActivity activity;
    private Task task;
    private CustomField customField;
    private Constants.ActionEvent event;
    private View view;
    private TextView tvCustomFieldLabel, tvRequired;
    private RelativeLayout rlCheckList;


    public CustomFieldStripe(Context mContext) {
        // Any other Context type throws ClassCastException from the cast; a null context returns
        // with nothing inflated.
        if ((activity = (TaskDetailsActivity) mContext) == null) return;
        task = activity.getCurrentTask();
        // Inflated with no parent, so the caller attaches the view that render returns.
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_tkn_custom_field_checklist, null);
    }

    public View render(CustomField instance) {


        return view;
    }

    /**
     * Enables or disables the checklist controls
     *
     * @param isEnabled true/false
     */
    private void enableControls(boolean isEnabled) {
        rlCheckList.setEnabled(isEnabled);
    }


    public CustomField getCurrentCustomFields() {
        return customField;
    }


}
