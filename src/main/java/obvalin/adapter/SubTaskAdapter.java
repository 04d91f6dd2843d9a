/*
 * Renders the rows of a table-type custom field on the subtask screen. Each row is a list of Body
 * cells matched by index to the Head column definitions. Ordinary columns are drawn by TableField,
 * and the "status" column drives the complete, cancel and undo controls. Status values are "0" for
 * initial, "1" for completed and "2" for canceled. A click sets the new status locally first. In
 * edit mode it is then only mirrored into the activity's TableData JSON. Otherwise
 * performSaveAction caches it in Realm or sends it to the server, and restores the old value on a
 * non-cached failure. hitCount tracks saves still pending, and getStatus reports them.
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

public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {
    private final String TAG = SubTaskAdapter.class.getSimpleName();
    private Context context;
    private SubTaskActivity activity;
    /**
     * Column definitions; cell i of every row is paired with head.get(i), so head needs at least
     * as many entries as the longest row.
     */
    private final List<Head> head;
    private boolean isEditTask = false;
    private List<BodyList> bodyList;
    /**
     * Number of status saves started but not yet finished; raised in performSaveAction and lowered
     * on success, on a non-cached failure, or inside updateDatabase.
     */
    private int hitCount;
    /**
     * Save state set to UPDATING when a save starts, then SUCCESSFUL or FAILED as it ends.
     */
    private Constants.ActionEvent event;
    /**
     * Map passed on to TableField when it renders cells; it stays null until upDateAdapter
     * supplies one.
     */
    private LinkedTreeMap<String, String> linkedTreeMap;

    /**
     * The activity must be a SubTaskActivity, or the cast throws ClassCastException.
     */
    public SubTaskAdapter(Activity activity, @NonNull List<BodyList> bodyList, @NonNull List<Head> head, boolean isEditTask) {
        this.bodyList = bodyList;
        this.head = head;
        this.isEditTask = isEditTask;
        this.activity = (SubTaskActivity) activity;
    }

    /**
     * Replaces the row list and the field map, then rebinds only the given row.
     */
    public void upDateAdapter(Activity activity, List<BodyList> bodyList, LinkedTreeMap<String, String> linkedTreeMap, int position) {
        this.bodyList = bodyList;
        this.linkedTreeMap = linkedTreeMap;
        notifyItemChanged(position);
    }

    @Override
    public SubTaskAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Stored here because onBindViewHolder uses it for button labels, and a holder is always
        // created before it is bound.
        this.context = parent.getContext();

        View taskItem = LayoutInflater.from(context).
                inflate(R.layout.layout_subtask_item, null);
        return new SubTaskAdapter.ViewHolder(taskItem);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(ViewHolder holder, int position) {
        List<Body> bodies = bodyList.get(position);
        // In edit mode each cell is stamped with its row index, so later code can find the row a
        // cell belongs to.
        if (isEditTask) {
            for (int i = 0; i < bodies.size(); i++) {
                bodies.get(i).setPosition(position);
            }
        }
        // Recycled holders still contain the previous row's field views, so they are cleared
        // before new ones are added.
        holder.llTableFields.removeAllViews();
        holder.btnComplete.setText(Restring.getString(context, R.string.complete));
        holder.btnCancel.setText(Restring.getString(context, R.string.cancel));
        for (int i = 0; i < bodies.size(); i++) {
            // The status column is recognised by a head type of "status", compared without regard
            // to case; it gets controls instead of a rendered field.
            if (!Utils.assign(head.get(i).getType()).equalsIgnoreCase("status")) {
                View customFieldView = new TableField(activity).render(bodies.get(i), head.get(i), isEditTask, linkedTreeMap);
                holder.llTableFields.addView(customFieldView);
            } else {
                // In edit mode "1" shows the completed badge and "2" the canceled badge, with the
                // buttons hidden; any other value shows the complete and cancel buttons.
                if (isEditTask) {
                    switch (bodies.get(i).getVal("")) {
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
                } else {
                    // For a task that cannot be edited both control groups are hidden. Only a
                    // completed task then shows a badge, without undo, for "1" or "2".
                    if (!activity.getCurrentTask().isEditable(activity.getCurrentTaskCustomField(), isEditTask)) {
                        holder.llCompleteCancel.setVisibility(View.GONE);
                        holder.linearTaskCompleted.setVisibility(View.GONE);
                        if (activity.getCurrentTask().isCompleted()) {
                            holder.rlUndo.setVisibility(View.GONE);
                            holder.linearTaskCompleted.setVisibility(View.VISIBLE);
                            switch (bodies.get(i).getVal("")) {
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
                        // An editable task uses the same value mapping as edit mode.
                        switch (bodies.get(i).getVal("")) {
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
            }
            // Runs after every column, so an editable cell hides the controls set by its own or
            // earlier columns, while a status column later in the row can show them again.
            if (bodies.get(i).isEditable()) {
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
     * Click listeners are attached once per holder; onClick reads the current adapter position
     * instead of the one captured at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout llTableFields, linearTaskCompleted, llCompleteCancel;
        private final Button btnComplete, btnCancel, btnAction;
        private final RelativeLayout rlUndo;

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
            // NO_POSITION means the row is no longer bound to an item, so there is no row to
            // update.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The previous status is saved so performSaveAction can restore it if the server
            // rejects the change.
            String actionBefore = bodyList.get(position).get(getStatusPosition(bodyList.get(position))).getVal("");
            Bundle firbaseParams = new Bundle();
            int viewId = view.getId();
            if (viewId == R.id.rlRevert) {
                try {
                    firbaseParams.putString("action", "INITIAL");
                    // The row's status is changed locally first, so the rebind below shows the new
                    // state at once.
                    bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("0");
                    // Edit mode only mirrors the value into the activity's TableData and its
                    // fleet_data JSON, then returns without a server save or an analytics event.
                    // If that mirror throws, control falls through to performSaveAction.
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
                    // Arguments are the status column index, the row, the new value "0", and the
                    // prior value.
                    performSaveAction(getStatusPosition(bodyList.get(position)), position, "0", actionBefore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewId == R.id.btnComplete) {
                // Same flow as undo, with the value "1" and the COMPLETED action label.
                try {
                    firbaseParams.putString("action", "COMPLETED");
                    bodyList.get(position).get(getStatusPosition(bodyList.get(position))).setVal("1");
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
                    performSaveAction(getStatusPosition(bodyList.get(position)), position, "1", actionBefore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewId == R.id.btnCancel) {
                // Same flow as undo, with the value "2" and the CANCELLED action label.
                try {
                    firbaseParams.putString("action", "CANCELLED");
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
                    performSaveAction(getStatusPosition(bodyList.get(position)), position, "2", actionBefore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only outside edit mode, or when the edit-mode mirror failed; it logs which
            // status action was taken.
            AppManager.getInstance().logFirebaseEvent("custom_field_table_status", firbaseParams);
            notifyDataSetChanged();
        }
    }

    /**
     * The position parameter is the column index and row is the row index. The caching check
     * decides whether the value goes straight to local storage or to the updateTableFields call.
     * Each call adds one to hitCount, and every path that finishes removes it again.
     */
    private void performSaveAction(int position, int row, String value, String actionBefore) {
        hitCount += 1;
        event = Constants.ActionEvent.UPDATING;
        // When caching is required the value is written to the in-memory task and to Realm, and no
        // request is sent.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateDatabase(value, row, position);
            RealmOperations.updateSubTask(activity, activity.getCurrentTaskCustomField().getLabel(), activity.getCurrentTask().getJob_id(), value, row + "", position + "");
            return;
        } else {
            // The request carries the field label, the job, the row and column, the new value, and
            // the device location.
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", activity.getCurrentTaskCustomField().getLabel())
                    .add("data", value)
                    .add("job_id", activity.getCurrentTask().getJob_id())
                    .add("row", row)
                    .add("col", position)
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("lng", LocationUtils.getLONGITUDE(activity))
                    .build();
            RestClient.getApiInterface(activity).updateTableFields(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    // On success the value is copied into the activity's TableData, so the
                    // serialized fleet_data matches what the server holds.
                    event = Constants.ActionEvent.SUCCESSFUL;
                    try {
                        TableData tableData = activity.getSubTasks();
                        tableData.getBody().get(row).get(position).setVal(value);
                        activity.getCurrentTaskCustomField().setFleet_data(new Gson().toJson(tableData));
                        Log.e(TAG, "performSaveAction: " + tableData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hitCount -= 1;
                }

                @Override
                public void failure(APIError error) {
                    // A failure whose status code still calls for caching is stored locally like
                    // the offline path; updateDatabase lowers hitCount in that case.
                    if (AppManager.getInstance().
                            isCachingRequiredForTask(activity, error.getStatusCode())) {
                        updateDatabase(value, row, position);
                        RealmOperations.updateSubTask(activity, activity.getCurrentTaskCustomField().getLabel(), activity.getCurrentTask().getJob_id(), value, row + "", position + "");
                    } else {
                        // Any other failure marks the save FAILED, restores the prior status in
                        // the adapter row, and rebinds so the UI shows the old value.
                        event = Constants.ActionEvent.FAILED;
                        bodyList.get(row).get(position).setVal(actionBefore);
                        notifyDataSetChanged();
                        hitCount -= 1;
                    }
                }
            });
        }

    }

    /**
     * Writes the value into TableData and re-serializes it into the current custom field. It then
     * swaps that field into the task's custom field list at the first entry with the same label,
     * and persists the whole task through Realm. It also completes one pending save by lowering
     * hitCount.
     */
    private void updateDatabase(String value, int row, int position) {
        event = Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = activity.getCurrentTaskCustomField();
        try {
            TableData tableData = activity.getSubTasks();
            tableData.getBody().get(row).get(position).setVal(value);
            customField.setFleet_data(new Gson().toJson(tableData));
            Log.e(TAG, "performSaveAction: " + tableData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hitCount -= 1;
        ArrayList<CustomField> customFieldArrayList = activity.getCurrentTask().getFields().getCustom_field();
        for (int i = 0; i < customFieldArrayList.size(); i++) {
            CustomField customField1 = customFieldArrayList.get(i);
            if (customField1.getLabel().equals(customField.getLabel())) {
                customFieldArrayList.set(i, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
    }

    /**
     * True while at least one save is still pending.
     */
    public boolean getStatus() {
        return (hitCount > 0);
    }

    /**
     * Returns the index of the first column whose head type is "status". If there is none it
     * returns 0, so column 0 is then treated as the status cell.
     */
    private int getStatusPosition(List<Body> subtask) {
        int position = 0;
        for (int i = 0; i < subtask.size(); i++) {
            if (Utils.assign(head.get(i).getType()).equalsIgnoreCase("status")) {
                position = i;
                break;
            }
        }
        return position;
    }
}
