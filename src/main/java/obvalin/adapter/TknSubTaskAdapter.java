/*
 * Renders each row of a subtask table and saves changes to its status column. Each row is a list
 * of Body cells, paired by index with the Head column definitions. Columns of any type other than
 * "status" are drawn by TableField. The status cell decides which of two panels shows: the
 * complete/cancel buttons, or the final-state label with undo. Clicks write "1", "2" or "0" into
 * the status cell. In edit mode the value goes only into the activity's serialized table.
 * Otherwise performSaveAction stores it locally or sends it to the server, rolling back on a
 * non-cached failure, while hitCount tracks saves that are still pending.
 */
package obvalin.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import obvalin.activities.SubTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.TableField;
import obvalin.database.RealmOperations;
import obvalin.location.LocationUtils;
import obvalin.model.BodyList;
import obvalin.model.CustomField;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.TableData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class TknSubTaskAdapter extends RecyclerView.Adapter<TknSubTaskAdapter.ViewHolder> {
    private final String TAG = TknSubTaskAdapter.class.getSimpleName();

    /**
     * Column definitions, indexed in parallel with each row's cells; onBindViewHolder and
     * getStatusPosition look up head by cell index, so head needs at least as many entries as any
     * row has cells.
     */
    private final List<Head> head;
    /**
     * One entry per table row, each a list of cells; replaced wholesale by upDateAdapter and
     * changed in place by clicks before any save completes.
     */
    private List<BodyList> bodyList;
    private SubTaskActivity activity;
    /**
     * Set only in onCreateViewHolder, so it stays null until the first holder is created;
     * onBindViewHolder relies on it for the button labels.
     */
    private Context context;
    private boolean isEditTask = false;
    /**
     * Null until upDateAdapter supplies it; passed unchanged to every TableField.render call.
     */
    private LinkedTreeMap<String, String> linkedTreeMap;
    /**
     * Stage of the latest save: UPDATING when performSaveAction starts, then SUCCESSFUL or FAILED
     * when it resolves.
     */
    private Constants.ActionEvent event;
    /**
     * Number of saves started but not yet resolved: performSaveAction adds one, and exactly one of
     * success, non-cached failure or updateDatabase removes it again.
     */
    private int hitCount;

    /**
     * The activity is cast to SubTaskActivity, so any other Activity type throws
     * ClassCastException here; both lists are kept by reference, not copied.
     */
    public TknSubTaskAdapter(Activity activity, @NonNull List<BodyList> bodyList,
                             @NonNull List<Head> description, boolean isEditTask) {
        this.bodyList = bodyList;
        this.head = description;
        this.isEditTask = isEditTask;
        this.activity = (SubTaskActivity) activity;
    }

    /**
     * Only the row at pos is rebound, so the new linkedTreeMap reaches other rows only when they
     * are next bound.
     */
    public void upDateAdapter(Activity activity, List<BodyList> bodyLists, LinkedTreeMap<String, String> linkedTreeMap, int pos) {
        this.bodyList = bodyLists;
        this.linkedTreeMap = linkedTreeMap;
        notifyItemChanged(pos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because onBindViewHolder has no parent to take a context from.
        context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_subtask_item, null);
        return new ViewHolder(taskItem);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(ViewHolder holder, int itemPosition) {
        // A row's cells; cell i belongs to column head.get(i).
        List<Body> bodies = bodyList.get(itemPosition);
        // In edit mode each cell is stamped with its current row index on every bind, so the index
        // stays current after rows are rebound.
        if (isEditTask) {
            for (int index = 0; index < bodies.size(); index++) {
                bodies.get(index).setPosition(itemPosition);
            }
        }

        // Recycled holders still hold the field views of the row they showed before; without
        // clearing, the fields of several rows would pile up.
        holder.llTableFields.removeAllViews();
        holder.btnComplete.setText(Restring.getString(context, R.string.complete));
        holder.btnCancel.setText(Restring.getString(context, R.string.cancel));
        for (int posBodies = 0; posBodies < bodies.size(); posBodies++) {
            // The column type is matched case-insensitively, so "Status" and "STATUS" also count
            // as the status column.
            if (!Utils.assign(head.get(posBodies).getType()).equalsIgnoreCase("status")) {
                TableField tableField = new TableField(activity);
                View parentViewOfItem = tableField.render(bodies.get(posBodies), head.get(posBodies), isEditTask, linkedTreeMap);
                holder.llTableFields.addView(parentViewOfItem);
            } else {
                // Edit mode shows the current status alone: "1" shows the completed label, "2" the
                // cancelled label, and any other value shows the complete/cancel buttons.
                if (isEditTask) {
                    switch (bodies.get(posBodies).getVal("")) {
                        case "1":
                            holder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            holder.llCompleteCancel.setVisibility(View.GONE);
                            holder.btnAction.setBackgroundResource(R.drawable.table_action_completed_button_background);
                            holder.btnAction.setText(Restring.getString(activity, R.string.completed));
                            break;
                        case "2":
                            holder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            holder.llCompleteCancel.setVisibility(View.GONE);
                            holder.btnAction.setBackgroundResource(R.drawable.table_action_button_background);
                            holder.btnAction.setText(Restring.getString(activity, R.string.canceled_text));
                            break;
                        default:
                            holder.llCompleteCancel.setVisibility(View.VISIBLE);
                            holder.linearTaskCompleted.setVisibility(View.GONE);
                            break;
                    }
                } else if (!activity.getCurrentTask().isEditable(activity.getCurrentTaskCustomField(), isEditTask)) {
                    holder.llCompleteCancel.setVisibility(View.GONE);
                    holder.linearTaskCompleted.setVisibility(View.GONE);
                    if (activity.getCurrentTask().isCompleted()) {
                        holder.rlUndo.setVisibility(View.GONE);
                        holder.linearTaskCompleted.setVisibility(View.VISIBLE);
                        // A completed task whose status is neither "1" nor "2" hides the label
                        // again, so the row shows no status controls.
                        switch (bodies.get(posBodies).getVal("")) {
                            case "1":
                                holder.btnAction.setBackgroundResource(R.drawable.table_action_completed_button_background);
                                holder.btnAction.setText(Restring.getString(activity, R.string.completed));
                                break;
                            case "2":
                                holder.btnAction.setBackgroundResource(R.drawable.table_action_button_background);
                                holder.btnAction.setText(Restring.getString(activity, R.string.canceled_text));
                                break;
                            default:
                                holder.linearTaskCompleted.setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    // For an editable task the same three-way choice applies as in edit mode.
                    switch (bodies.get(posBodies).getVal("")) {
                        case "1":
                            holder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            holder.llCompleteCancel.setVisibility(View.GONE);
                            holder.btnAction.setBackgroundResource(R.drawable.table_action_completed_button_background);
                            holder.btnAction.setText(Restring.getString(activity, R.string.completed));
                            break;
                        case "2":
                            holder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            holder.llCompleteCancel.setVisibility(View.GONE);
                            holder.btnAction.setBackgroundResource(R.drawable.table_action_button_background);
                            holder.btnAction.setText(Restring.getString(activity, R.string.canceled_text));
                            break;
                        default:
                            holder.llCompleteCancel.setVisibility(View.VISIBLE);
                            holder.linearTaskCompleted.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            // Checked for every cell after the status handling, so any editable cell in the row
            // hides both status panels, whatever the status value.
            if (bodies.get(posBodies).isEditable()) {
                holder.llCompleteCancel.setVisibility(View.GONE);
                holder.linearTaskCompleted.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return bodyList.size();
    }

    /**
     * One click listener serves complete, cancel and undo; each writes its status code into the
     * row's status cell.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout linearTaskCompleted;
        private LinearLayout llCompleteCancel;

        private final RelativeLayout rlUndo;
        private final Button btnComplete;
        private final Button btnCancel;
        private final Button btnAction;
        private LinearLayout llTableFields;

        ViewHolder(View itemView) {
            super(itemView);
            llTableFields = itemView.findViewById(R.id.llTablesItems);
            linearTaskCompleted = itemView.findViewById(R.id.linearTaskCompleted);
            llCompleteCancel = itemView.findViewById(R.id.llCompleteCancel);
            btnComplete = itemView.findViewById(R.id.btnComplete);
            btnCancel = itemView.findViewById(R.id.btnCancel);
            btnAction = itemView.findViewById(R.id.btnAction);
            rlUndo = itemView.findViewById(R.id.rlRevert);
            btnComplete.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            rlUndo.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick " + getAdapterPosition() + " ");
            int position = getAdapterPosition();
            // NO_POSITION is returned while the holder is being removed or laid out; indexing
            // bodyList with it would throw.
            if (position == RecyclerView.NO_POSITION) return;
            // Captured before the cell is changed so a failed server save can restore it.
            String prevStatus = bodyList.get(position).get(getStatusPosition(bodyList.get(position))).getVal("");
            Bundle firbaseParams = new Bundle();
            int viewId = view.getId();
            if (viewId == R.id.btnComplete) {
                try {
                    firbaseParams.putString("action", "COMPLETED");
                    // The local cell is updated first, so the row redraws with the new status
                    // before the server answers.
                    bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("1");
                    // In edit mode the value is written into the activity's TableData, which is
                    // serialized back into the custom field; the return skips the server save and
                    // the analytics event. If that step throws, control falls through to
                    // performSaveAction.
                    if (isEditTask) {
                        try {
                            TableData tableData = activity.getSubTasks();
                            tableData.getBody().get(position).get(getStatusPosition(bodyList.get(position))).setVal("1");
                            activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                            notifyDataSetChanged();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    performSaveAction(getStatusPosition(bodyList.get(position)), position, "1", prevStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewId == R.id.btnCancel) {
                try {
                    firbaseParams.putString("action", "CANCELLED");
                    // Same flow as complete, with "2" as the cancelled code.
                    bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("2");
                    if (isEditTask) {
                        try {
                            TableData tableData = activity.getSubTasks();
                            tableData.getBody().get(position).get(getStatusPosition(bodyList.get(position))).setVal("2");
                            activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                            notifyDataSetChanged();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    performSaveAction(getStatusPosition(bodyList.get(position)), position, "2", prevStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewId == R.id.rlRevert) {
                try {
                    firbaseParams.putString("action", "INITIAL");
                    // Undo resets the status to "0", which binds as the complete/cancel buttons
                    // again.
                    bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("0");
                    if (isEditTask) {
                        try {
                            TableData tableData = activity.getSubTasks();
                            tableData.getBody().get(position).get(getStatusPosition(bodyList.get(position))).setVal("0");
                            activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                            notifyDataSetChanged();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    performSaveAction(getStatusPosition(bodyList.get(position)), position, "0", prevStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only on the non-edit path, or when the edit-mode write threw.
            AppManager.getInstance().logFirebaseEvent("custom_field_table_status", firbaseParams);
            // Redraws every row, since the status panels of the clicked row depend on the new
            // value.
            notifyDataSetChanged();
        }
    }

    /**
     * Saves one status cell at row itemPosition and column statusPosition. Example: completing row
     * 3 whose status column is at index 2 sends row=3, col=2, data="1".
     */
    private void performSaveAction(int statusPosition, final int itemPosition, final String data, final String prevStatus) {
        hitCount++;
        event = Constants.ActionEvent.UPDATING;
        // When caching is required, the change is applied to the task and recorded in Realm, and
        // no network call is made.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateDatabase(data, itemPosition, statusPosition);
            // Row and column are passed as strings, built by concatenating each int with an empty
            // string.
            RealmOperations.updateSubTask(activity, activity.getCurrentTaskCustomField().getLabel(), activity.getCurrentTask().getJob_id(), data, itemPosition + "", statusPosition + "");
        } else {
            // The request carries the access token, the field label, the job, the cell coordinates
            // and the current location.
            final CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", activity.getCurrentTaskCustomField().getLabel())
                    .add("data", data)
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("row", itemPosition)
                    .add("col", statusPosition)
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            RestClient.getApiInterface(activity).updateTableFields(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(final CommonResponse commonResponse) {
                    // On success the same value is written into the activity's TableData and
                    // serialized into the custom field, matching the change already made to
                    // bodyList.
                    event = Constants.ActionEvent.SUCCESSFUL;
                    try {
                        TableData tableData = activity.getSubTasks();
                        tableData.getBody().get(itemPosition).get(statusPosition).setVal(data);
                        activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                        Log.e(TAG, "performSaveAction: " + tableData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hitCount--;
                }

                @Override
                public void failure(APIError error) {
                    // Status codes that call for caching are treated like offline mode: the change
                    // is kept locally, and updateDatabase does the hitCount decrement.
                    if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                        updateDatabase(data, itemPosition, statusPosition);
                        RealmOperations.updateSubTask(activity, activity.getCurrentTaskCustomField().getLabel(), activity.getCurrentTask().getJob_id(), data, itemPosition + "", statusPosition + "");
                    } else {
                        // Any other failure restores the status from before the click and redraws,
                        // so the row shows what the server still holds.
                        event = Constants.ActionEvent.FAILED;
                        bodyList.get(itemPosition).get(statusPosition).setVal(prevStatus);
                        notifyDataSetChanged();
                        hitCount--;
                    }
                }
            });
        }
    }

    /**
     * Applies a status change to the task held by the activity and persists that task to Realm. It
     * serves both the caching path and the cached-failure path of performSaveAction.
     */
    private void updateDatabase(String data , final int itemPosition, int statusPosition) {
        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = activity.getCurrentTaskCustomField();
        try {
            TableData tableData = activity.getSubTasks();
            tableData.getBody().get(itemPosition).get(statusPosition).setVal(data);
            customField.setFleet_data(new Gson().toJson(tableData));
            Log.e(TAG, "performSaveAction: " + tableData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Balances the increment in performSaveAction on both paths that reach this method.
        hitCount--;

        // Replace custom field in task
        ArrayList<CustomField> customFields = activity.getCurrentTask().getFields().getCustom_field();
        // Only the first custom field with a matching label is replaced. If none matches, the list
        // is unchanged but the task is still written below.
        for (int index = 0; index < customFields.size(); index++) {
            CustomField cF = customFields.get(index);
            if (cF.getLabel().equals(customField.getLabel())) {
                customFields.set(index, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
    }


    /**
     * True while any save is pending. Example: two quick taps raise hitCount to 2; after one
     * success it is 1, so this still returns true.
     */
    public boolean getStatus() {
        return hitCount > 0;
    }

    /**
     * Returns the index of the first column typed "status", scanning only as many columns as the
     * row has cells. If none is found it returns 0, so clicks would then write into the first
     * column.
     */
    private int getStatusPosition(List<Body> body) {
        int position = 0;
        for (int index = 0; index < body.size(); index++) {
            if (Utils.assign(head.get(index).getType()).equalsIgnoreCase("status")) {
                position = index;
                break;
            }
        }
        return position;
    }
}
