package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.CustomFieldCheckList;
import obvalin.customview.CustomFieldTextView;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.location.LocationUtils;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParamJson;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Edits the custom fields of a task. TaskDetailsActivity starts it for Codes.Request.OPEN_EDIT_TASK_ACTIVITY (551)
 * with extra "job_id". The field views run in their edit-task branch and only change the fields; Save sends each
 * changed field with updateCustomFields, makes the edited task AppManager's current task and returns RESULT_OK
 * (with boolean extra "task_deleted" when the server says the task was removed). Back discards: RESULT_CANCELED.
 */
public class EditTaskActivity extends CustomFieldHostActivity implements View.OnClickListener {

    private final int iBack = R.id.llBack, iSave = R.id.btnSave;
    // an editable copy of the current task: nothing changes for TaskDetailsActivity until it is saved
    private Task task;
    // field -> value it had when shown (or last sent)
    private final IdentityHashMap<CustomField, String> savedValues = new IdentityHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_edit_task);

        Bundle extras = getIntent().getExtras();
        Task currentTask = getAppManager().getCurrentTask(this, Utils.assign(extras == null ? null : extras.getString("job_id")));
        if (currentTask == null) {
            finish();
            return;
        }
        task = new Gson().fromJson(currentTask.toString(), Task.class);

        ((TextView) findViewById(R.id.tvHeader)).setText(Restring.getString(this, R.string.edit) + " "
                + getAppManager().callTaskas(this) + " " + task.getJob_id());
        Button btnSave = findViewById(iSave);
        btnSave.setText(Restring.getString(this, R.string.save));
        Utils.setOnClickListener(this, findViewById(iBack), btnSave);

        renderCustomFields(findViewById(R.id.llCustomFields));
        if (task.hasCustomFields()) {
            rememberValues(task.getFields().getCustom_field());
        }
    }

    private static String valueOf(CustomField customField) {
        return Utils.assign(customField.getFleet_data());
    }

    private void rememberValues(ArrayList<CustomField> fields) {
        for (CustomField field : fields) {
            savedValues.put(field, valueOf(field));
            for (ChildItem childItem : field.getChildItemList()) {
                rememberValues(childItem.getItems());
            }
        }
    }

    /**
     * Adds the fields (conditional children included) whose value changed since shown.
     *
     * @return false when a text field refuses the text typed in it (its own check shows why)
     */
    private boolean collectChanges(ArrayList<CustomField> fields, ArrayList<CustomField> changed) {
        for (CustomField field : fields) {
            if (field.getListener() instanceof CustomFieldTextView) {
                // text typed but not yet confirmed: confirm it through the field's own save, which validates it
                View itemView = field.getListener().getItemView();
                View vSave = itemView.findViewById(R.id.vSave);
                if (vSave.getVisibility() == View.VISIBLE) {
                    itemView.findViewById(R.id.llEditSave).performClick();
                    if (vSave.getVisibility() == View.VISIBLE) return false;
                }
            }
            String savedValue = savedValues.get(field);
            if (savedValue != null && !savedValue.equals(valueOf(field))) {
                changed.add(field);
            }
            for (ChildItem childItem : field.getChildItemList()) {
                if (!collectChanges(childItem.getItems(), changed)) return false;
            }
        }
        return true;
    }

    private void saveTask() {
        if (isUploading()) {
            return;
        }
        ArrayList<CustomField> changed = new ArrayList<>();
        if (task.hasCustomFields() && !collectChanges(task.getFields().getCustom_field(), changed)) {
            return;
        }
        if (changed.isEmpty()) {
            leave();
            return;
        }
        if (getAppManager().isCachingRequiredForTask(this)) {
            // offline: keep the changes for the sync, as the field views do
            for (CustomField field : changed) {
                field.setNeedsUpdate(false);
                field.setNeedsSync(true);
                field.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
            }
            RealmOperations.updateRealmDatabase(this, task);
            onTaskSaved(false);
            return;
        }
        if (checkInternet()) {
            sendChanges(changed, 0);
        }
    }

    /**
     * Sends the changed fields one by one, as the field views send theirs.
     */
    private void sendChanges(final ArrayList<CustomField> changed, final int index) {
        if (index >= changed.size()) {
            onTaskSaved(false);
            return;
        }
        final CustomField field = changed.get(index);
        final String data = valueOf(field);
        CommonParamJson.Builder builder = field.getParamsAccordingToLevel(new CommonParamJson.Builder(), data);
        builder.add("access_token", Dependencies.getAccessToken(this))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(this))
                .add("lng", LocationUtils.getLONGITUDE(this));
        RestClient.getApiInterface(this).updateCustomFields(builder.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        field.setNeedsUpdate(false);
                        field.setNeedsSync(false);
                        savedValues.put(field, data);
                        sendChanges(changed, index + 1);
                    }

                    @Override
                    public void failure(APIError error) {
                        UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                        if (universalPojo != null && universalPojo.isJobRemoved()) {
                            onTaskDeleted(error.getMessage());
                        }
                    }
                });
    }

    private void onTaskSaved(boolean isTaskDeleted) {
        if (!isTaskDeleted) {
            getAppManager().setCurrentTask(task);
        }
        setResult(RESULT_OK, new Intent().putExtra("task_deleted", isTaskDeleted));
        Transition.exit(this);
    }

    private void leave() {
        setResult(RESULT_CANCELED);
        Transition.exit(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == iBack) {
            leave();
        } else if (id == iSave) {
            saveTask();
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CheckListActivity / SubTaskActivity hand back the field; take its values if the field may be edited here
        if ((requestCode == Codes.Request.OPEN_CHECKLIST_ACTIVITY || requestCode == Codes.Request.OPEN_SUBTASK_ACTIVITY)
                && resultCode == RESULT_OK && data != null && data.getExtras() != null && selectedCustomField != null
                && task.isEditable(selectedCustomField, true)) {
            CustomField updatedField = data.getExtras().getParcelable(CustomField.class.getName());
            if (updatedField != null) {
                selectedCustomField.setFleet_data(updatedField.getFleet_data());
                selectedCustomField.setData(updatedField.getData());
                if (selectedCustomField.getListener() instanceof CustomFieldCheckList) {
                    ((CustomFieldCheckList) selectedCustomField.getListener()).updateCustomField(selectedCustomField);
                }
            }
        }
    }

    @Override
    public Task getCurrentTask() {
        return task;
    }

    @Override
    public void onTaskDeleted(String message) {
        new AlertDialog.Builder(this).message(Utils.assign(message)).button(R.string.ok_text)
                .listener((purpose, backpack) -> onTaskSaved(true)).build().show();
    }
}
