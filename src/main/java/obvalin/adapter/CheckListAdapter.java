/*
 * Lists a checklist-type custom field's items as checkboxes and saves the whole checklist whenever
 * one is toggled. A click flips the item's check flag, then performSaveAction serialises the full
 * list to JSON with Gson. It stores the JSON on the activity's current custom field when editing a
 * task, in the local Realm store when caching is required, and through the update-custom-fields
 * API otherwise. hitCount counts saves still pending so getStatus can report them; event holds the
 * latest save state. The activity must be a CheckListActivity with a current task.
 */
package obvalin.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import obvalin.activities.CheckListActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.database.RealmOperations;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParamJson;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {
    private final String TAG = CheckListAdapter.class.getSimpleName();
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private CheckListActivity activity;
    /**
     * Raised on each click and lowered when a database save or request completes; the edit-task
     * path resets it to zero.
     */
    private int hitCount;
    /**
     * When true, a toggle only updates the activity's custom field, with no request or database
     * write.
     */
    private boolean isEditTask;
    private CustomField customField;
    private Constants.ActionEvent event;

    /**
     * this adapter will hold data corresponding to the checklist type custom fields
     *
     * @param activity
     * @param checkListItems
     */
    public CheckListAdapter(Activity activity, @NonNull ArrayList<CustomFieldCheckListItem> checkListItems, boolean isEditTask, CustomField customField) {
        this.checkListItems = checkListItems;
        // The cast throws ClassCastException unless the activity is a CheckListActivity.
        this.activity = (CheckListActivity) activity;
        this.isEditTask = isEditTask;
        this.customField = customField;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View taskItem;
        Context context = parent.getContext();
        // With a null parent, layout parameters from the item XML's root are not applied.
        taskItem = LayoutInflater.from(context).inflate(R.layout.layout_tkn_checklist_item, null);
        return new ViewHolder(taskItem);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final CustomFieldCheckListItem checkListItem = checkListItems.get(position);
        viewHolder.cbCheckListItem.setText(checkListItem.getValue());
        // The check flag is stored through setCheck as the string "true" or "false", while
        // getCheck feeds setChecked directly.
        viewHolder.cbCheckListItem.setChecked(checkListItem.getCheck());
        Log.i("getCheck", "==" + position + " " + checkListItem.getCheck());
        // Enabled only when the current task allows editing this field in the current mode.
        viewHolder.cbCheckListItem.setEnabled(activity.getCurrentTask().isEditable(customField, isEditTask));
        viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("onClick", "==" + viewHolder.cbCheckListItem.isChecked());
                hitCount++;
                // The box has already toggled when onClick runs, so its new state is written to
                // the item before the list is serialised.
                checkListItem.setCheck("" + viewHolder.cbCheckListItem.isChecked());
                performSaveAction(v, viewHolder.pbCheckList, viewHolder.cbCheckListItem, checkListItem);

            }
        });

    }


    @Override
    public int getItemCount() {
        return checkListItems.size();
    }

    /**
     * the viewholder encapsulates the view definitions holding information about the list items
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatCheckBox cbCheckListItem;
        private ProgressBar pbCheckList;

        ViewHolder(View itemView) {
            super(itemView);
            cbCheckListItem = itemView.findViewById(R.id.cbCheckListItem);
            pbCheckList = itemView.findViewById(R.id.pbCheckList);
        }


    }

    private void performSaveAction(View v, ProgressBar progressbar, AppCompatCheckBox checkBox, CustomFieldCheckListItem checkListItem) {
        // Serialises every item, not only the one just toggled, so each save carries the complete
        // checklist.
        final String data = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());
        Log.e(TAG, "performSaveAction: " + data);
        if (isEditTask) {
            // Edit path: reported successful at once and the pending count is cleared.
            event = Constants.ActionEvent.SUCCESSFUL;
            CustomField customField = activity.getCurrentTaskCustomField();
            customField.setFleet_data(data);
            customField.setUpdatedValue(data );
            customField.setNeedsUpdate(false);
            hitCount = 0;
        } else {
            if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
                updateDatabase(data);
            } else {
                event = Constants.ActionEvent.UPDATING;
                // The spinner shows and the clicked box is disabled until the response, so that
                // box can't be toggled again mid-request.
                progressbar.setVisibility(View.VISIBLE);
                v.setEnabled(false);
                CommonParamJson.Builder builder = new CommonParamJson.Builder();
                // Field-specific parameters come from the custom field's level, then the token,
                // job id and location are added.
                builder = customField.getParamsAccordingToLevel(builder, data);
                builder.add("access_token", Dependencies.getAccessToken(activity))
                        .add("job_id", activity.getCurrentTask().getJob_id())
                        .add("lat", LocationUtils.getLATITUDE(activity))
                        .add("lng", LocationUtils.getLONGITUDE(activity));
                RestClient.getApiInterface(activity).updateCustomFields(builder.build().getMap())
                        .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {


                            @Override
                            public void success(CommonResponse commonResponse) {
                                event = Constants.ActionEvent.SUCCESSFUL;
                                CustomField customField = activity.getCurrentTaskCustomField();
                                customField.setFleet_data(data);
                                customField.setUpdatedValue(data );
                                customField.setNeedsUpdate(false);
                                hitCount--;
                                progressbar.setVisibility(View.GONE);
                                v.setEnabled(true);
                                // After success, the stored copy of the task is refreshed if one
                                // exists.
                                RealmOperations.updateTaskIfExist(activity, activity.getCurrentTask());

                            }

                            @Override
                            public void failure(APIError error) {
                                progressbar.setVisibility(View.GONE);
                                v.setEnabled(true);
                                hitCount--;
                                // On failure, a network error with caching required saves locally
                                // instead, and any other error reverts the toggle.
                                if (AppManager.getInstance().isCachingRequiredForTask(activity) && Codes.StatusCode.get(error.getStatusCode()) == Codes.StatusCode.NETWORK_ERROR) {
                                    updateDatabase(data);
                                } else {
                                    // Reverts both sides, e.g. a box left checked after the click
                                    // stores "false" and becomes unchecked.
                                    checkListItem.setCheck("" + !checkBox.isChecked());
                                    checkBox.setChecked(!checkBox.isChecked());
                                }

                            }
                        });
            }
        }
    }


    /**
     * True while at least one toggle's save is pending.
     */
    public boolean getStatus() {
        return hitCount > 0;
    }

    /**
     * Offline save: marks the field as needing sync and stamps it with the local time formatted as
     * yyyy-MM-dd HH:mm:ss before writing the task to Realm.
     */
    private void updateDatabase(String data) {
        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = activity.getCurrentTaskCustomField();
        customField.setFleet_data(data);
        customField.setUpdatedValue(data);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(true);
        String updateTime = DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss");
        customField.setUpdatedTimestamp(updateTime);

        hitCount--;
        ArrayList<CustomField> fieldArrayList = activity.getCurrentTask().getFields().getCustom_field();
        for(int i=0;i<fieldArrayList.size();i++){
            CustomField customField1 = fieldArrayList.get(i);
            // Matches by label, replacing the first field whose label equals this one.
            if(customField1.getLabel().equals(customField.getLabel())){
                fieldArrayList.set(i, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());


    }
}
