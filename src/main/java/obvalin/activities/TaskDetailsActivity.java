package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

import java.util.ArrayList;

import obvalin.adapter.AddedImagesAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.ApiKeys;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.AddBarcodeView;
import obvalin.customview.AddNotesView;
import obvalin.customview.CustomFieldCheckList;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.DialogWithListAndButtons;
import obvalin.dialog.OtpDialog;
import obvalin.dialog.TaskMandatoryFieldsDialog;
import obvalin.listener.OtpListener;
import obvalin.model.AddBarcodeItem;
import obvalin.model.AddImageItem;
import obvalin.model.AddNoteItem;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * One task: its type, time, address, customer, related tasks, custom fields, notes, barcodes and images.
 * Moves the task along its statuses and hosts (as their CustomViewListener) the task's custom field views.
 */
public class TaskDetailsActivity extends CustomFieldHostActivity implements View.OnClickListener {

    private final int iBack = R.id.llBack, iPositive = R.id.btnPositive, iNegative = R.id.btnNegative,
            iChangeStatus = R.id.btnChangeStatus, iEditTask = R.id.btnEditTask, iRelatedTask = R.id.tvRelatedTask,
            iAddNote = R.id.tvAddNote, iAddBarcode = R.id.tvAddBarcode;
    public OtpDialog otpDialog;
    private Task currentTask;
    private boolean isFromHistory, isTaskEditable, isTaskUpdated;
    private TextView tvHeader, tvTaskTypeAndTime, tvTaskAddress, tvCustomerName, tvCustomerPhone, tvCustomerEmail,
            tvDescription, tvRelatedTask, tvAddNote, tvAddBarcode;
    private LinearLayout llCustomFields, llNotes, llBarcodes;
    private RecyclerView rvImages;
    private AddedImagesAdapter imagesAdapter;
    private Button btnPositive, btnNegative, btnChangeStatus, btnEditTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_task_details);

        Bundle extras = getIntent().getExtras();
        String jobId = null;
        if (extras != null) {
            jobId = extras.getString("job_id");
            isFromHistory = extras.getBoolean("isFromHistory");
            isTaskEditable = extras.getBoolean("is_task_editable", true);
        }
        currentTask = getAppManager().getCurrentTask(this, Utils.assign(jobId));
        if (currentTask == null) {
            finish();
            return;
        }

        tvHeader = findViewById(R.id.tvHeader);
        tvTaskTypeAndTime = findViewById(R.id.tvTaskTypeAndTime);
        tvTaskAddress = findViewById(R.id.tvTaskAddress);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvCustomerPhone = findViewById(R.id.tvCustomerPhone);
        tvCustomerEmail = findViewById(R.id.tvCustomerEmail);
        tvDescription = findViewById(R.id.tvDescription);
        tvRelatedTask = findViewById(iRelatedTask);
        tvAddNote = findViewById(iAddNote);
        tvAddBarcode = findViewById(iAddBarcode);
        llCustomFields = findViewById(R.id.llCustomFields);
        llNotes = findViewById(R.id.llNotes);
        llBarcodes = findViewById(R.id.llBarcodes);
        rvImages = findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        btnPositive = findViewById(iPositive);
        btnNegative = findViewById(iNegative);
        btnChangeStatus = findViewById(iChangeStatus);
        btnEditTask = findViewById(iEditTask);
        Utils.setOnClickListener(this, findViewById(iBack), btnPositive, btnNegative, btnChangeStatus, btnEditTask,
                tvRelatedTask, tvAddNote, tvAddBarcode);

        tvAddNote.setText(Restring.getString(this, R.string.add_text) + " " + Restring.getString(this, R.string.notes));
        tvAddBarcode.setText(Restring.getString(this, R.string.add_barcode));
        btnChangeStatus.setText(Restring.getString(this, R.string.task_details_change_status));
        btnEditTask.setText(Restring.getString(this, R.string.edit));
        render();
    }

    private void render() {
        Task task = currentTask;
        tvHeader.setText(getAppManager().callTaskas(this) + " " + task.getJob_id());
        tvTaskTypeAndTime.setText(task.getTimeOfTask(this) + " - " + task.getTaskTypeText(this) + "  "
                + Restring.getString(this, task.getTaskStatusDescription()));
        tvTaskAddress.setText(task.getJobAddress());
        tvCustomerName.setText(task.getCustomerName());
        tvCustomerPhone.setText(task.getPhoneNumber());
        tvCustomerEmail.setText(task.getCustomer_email());
        tvDescription.setText(Utils.assign(task.getJob_description()));
        tvRelatedTask.setVisibility(hasRelatedTasks() ? View.VISIBLE : View.GONE);
        tvRelatedTask.setText(Restring.getString(this, task.getRelatedTaskText()));

        renderCustomFields(llCustomFields);

        llNotes.removeAllViews();
        llBarcodes.removeAllViews();
        ArrayList<AddImageItem> images = new ArrayList<>();
        for (TaskHistory history : task.getTask_history()) {
            switch (Utils.assign(history.getType())) {
                case "text_added":
                case "text_updated":
                    llNotes.addView(new AddNotesView(this).render(new AddNoteItem(history, this)));
                    break;
                case "barcode_added":
                case "barcode_updated":
                    llBarcodes.addView(new AddBarcodeView(this).render(new AddBarcodeItem(history, this)));
                    break;
                case "image_added":
                    images.add(new AddImageItem(history));
                    break;
            }
        }
        rvImages.setAdapter(imagesAdapter = new AddedImagesAdapter(this, images));
        tvAddNote.setVisibility(task.hasNotes() && !task.isCompleted() ? View.VISIBLE : View.GONE);
        tvAddBarcode.setVisibility(task.hasBarcode() && !task.isCompleted() ? View.VISIBLE : View.GONE);

        // sliders: one button per next status; otherwise one button opening the list of next statuses
        Constants.TaskStatus positiveStatus = task.getNextPositiveStatus();
        Constants.TaskStatus negativeStatus = task.getNextNegativeStatus();
        boolean canChangeStatus = !isFromHistory && isTaskEditable && !task.isCompleted();
        boolean hasSliders = task.hasSliders();
        btnPositive.setVisibility(canChangeStatus && hasSliders && positiveStatus != Constants.TaskStatus.NONE ? View.VISIBLE : View.GONE);
        btnPositive.setText(positiveStatus.getActive(this));
        btnNegative.setVisibility(canChangeStatus && hasSliders && task.isNegativeButtonEnable() ? View.VISIBLE : View.GONE);
        btnNegative.setText(negativeStatus.getActive(this));
        btnChangeStatus.setVisibility(canChangeStatus && !hasSliders && !getNextStatuses().isEmpty() ? View.VISIBLE : View.GONE);
        btnEditTask.setVisibility(canChangeStatus && AccessControl.isUpdateTask(this) ? View.VISIBLE : View.GONE);
    }

    private boolean hasRelatedTasks() {
        return Constants.RelatedTaskType.RelatedTaskType(currentTask.getRelated_job_type()) != Constants.RelatedTaskType.SINGLE;
    }

    private ArrayList<Constants.TaskStatus> getNextStatuses() {
        ArrayList<Constants.TaskStatus> statuses = new ArrayList<>();
        if (currentTask.getNextPositiveStatus() != Constants.TaskStatus.NONE) {
            statuses.add(currentTask.getNextPositiveStatus());
        }
        if (currentTask.isNegativeButtonEnable()) {
            statuses.add(currentTask.getNextNegativeStatus());
        }
        return statuses;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == iBack) {
            leave();
        } else if (id == iPositive) {
            onStatusSelected(true);
        } else if (id == iNegative) {
            onStatusSelected(false);
        } else if (id == iChangeStatus) {
            final ArrayList<Constants.TaskStatus> statuses = getNextStatuses();
            DialogWithListAndButtons.with(this).show(Restring.getString(this, R.string.task_details_change_status), statuses, true,
                    (position, status) -> onStatusSelected(statuses.get(position) == currentTask.getNextPositiveStatus()), -1);
        } else if (id == iEditTask) {
            Bundle extras = new Bundle();
            extras.putString("job_id", currentTask.getJob_id());
            Transition.transitForResult(this, EditTaskActivity.class, Codes.Request.OPEN_EDIT_TASK_ACTIVITY, extras);
        } else if (id == iRelatedTask) {
            Bundle extras = new Bundle();
            extras.putString("job_id", currentTask.getJob_id());
            Transition.transitForResult(this, RelatedTaskActivity.class, Codes.Request.OPEN_RELATED_TASK_ACTIVITY, extras);
        } else if (id == iAddNote) {
            llNotes.addView(new AddNotesView(this).render(new AddNoteItem("")));
        } else if (id == iAddBarcode) {
            llBarcodes.addView(new AddBarcodeView(this).render(new AddBarcodeItem("")));
        }
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        setResult(isTaskUpdated ? RESULT_OK : RESULT_CANCELED);
        Transition.exit(this);
    }

    /**
     * Positive: refused while uploads run or while mandatory custom fields are empty (listed in a dialog).
     * Negative: asks for a reason.
     */
    private void onStatusSelected(boolean isPositive) {
        if (isUploading()) {
            return;
        }
        if (!isPositive) {
            TaskStatusChange.askCancelReason(this, reason -> changeStatus(false, reason));
            return;
        }
        ArrayList<String> emptyFields = new ArrayList<>();
        if (currentTask.hasCustomFields()) {
            for (CustomField customField : currentTask.getFields().getCustom_field()) {
                if (!customField.isShow()) continue;
                Constants.ActionEvent event = customField.getStatus();
                if (event != null && event.isProcessing()) {
                    Utils.snackBar(this, R.string.please_wait_while_updating_data_text);
                    return;
                }
                if (currentTask.isShowRequired(customField, false)) {
                    emptyFields.add(customField.getLabelName(this));
                }
            }
        }
        if (!emptyFields.isEmpty()) {
            new TaskMandatoryFieldsDialog.Builder(this)
                    .message(Restring.getString(this, R.string.fields_mandatory_text))
                    .add(Restring.getString(this, R.string.custom_fields_text), emptyFields.toArray(new String[0]), null)
                    .itemBullet('*').subItemBullet('-').build().show();
            return;
        }
        changeStatus(true, "");
    }

    /**
     * Syncs pending offline data, or else uploads the path; both call back
     * {@link #performChangeTaskStatus(boolean, String, boolean)}.
     */
    private void changeStatus(boolean isPositive, String reason) {
        if (getAppManager().isNetworkOrCacheEnableForTask(this)) {
            TaskStatusChange.syncOrUploadPath(this, isPositive, reason);
        }
    }

    public void performChangeTaskStatus(final boolean isPositive, final String reason, final boolean pendingOrNoNetwork) {
        performChangeTaskStatus(isPositive, reason, pendingOrNoNetwork, new OtpListener() {
            @Override
            public void onOtpSuccess(Task data) {
                changeJobStatus(isPositive, reason, pendingOrNoNetwork);
            }

            @Override
            public void onOtpFailure() {
                if (otpDialog != null) {
                    otpDialog.clearOtp();
                }
            }
        });
    }

    /**
     * Asks for the customer's OTP when the fleet verifies it before the task's next status; the listener
     * hears when it is verified (or not needed) and makes the change.
     */
    public void performChangeTaskStatus(boolean isPositive, String reason, boolean pendingOrNoNetwork, final OtpListener otpListener) {
        FleetInfo fleetInfo = getAppManager().getFleetInfo(this);
        Constants.TaskStatus intendedStatus = isPositive ? currentTask.getNextPositiveStatus() : currentTask.getNextNegativeStatus();
        if (isPositive && fleetInfo != null && fleetInfo.isCustomerOtpEnabled() && currentTask.isOtpNotVerified()
                && fleetInfo.getVerify_otp_before_job_status() == intendedStatus.value) {
            otpDialog = new OtpDialog.Builder(this).listener(new OtpDialog.Listener() {
                @Override
                public void performPositiveAction(int purposeCode, Bundle backpack) {
                    verifyCustomerOtp(backpack.getString(OtpDialog.MESSAGE), otpListener);
                }

                @Override
                public void performNegativeAction(int purposeCode, Bundle backpack) {
                }
            }).build();
            otpDialog.show();
        } else {
            otpListener.onOtpSuccess(currentTask);
        }
    }

    private void verifyCustomerOtp(String otp, final OtpListener otpListener) {
        CommonParams commonParams = new CommonParams.Builder()
                .add(ApiKeys.ACCESS_TOKEN, Dependencies.getAccessToken(this))
                .add(ApiKeys.JOB_ID, currentTask.getJob_id())
                .add(ApiKeys.OTP, otp)
                .build();
        RestClient.getApiInterface(this).verifyOTP(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                currentTask.setOtpVerified(0);
                otpDialog.hide();
                otpListener.onOtpSuccess(currentTask);
            }

            @Override
            public void failure(APIError error) {
                otpListener.onOtpFailure();
            }
        });
    }

    private void changeJobStatus(boolean isPositive, String reason, boolean noNetwork) {
        final Constants.TaskStatus intendedStatus = isPositive ? currentTask.getNextPositiveStatus() : currentTask.getNextNegativeStatus();
        if (intendedStatus == Constants.TaskStatus.NONE) return;
        if (getAppManager().isCachingRequiredForTask(this)) {
            keepStatusOffline(intendedStatus, reason);
            return;
        }
        if (noNetwork && !checkInternet()) return;
        CommonParams.Builder builder = TaskStatusChange.statusParams(this, currentTask, intendedStatus, reason);
        // custom field values typed but not saved yet go with the change to successful
        JSONArray customFields = getAppManager().getUpdatableCustomFields(intendedStatus.value, currentTask);
        if (customFields != null) {
            builder.add("custom_fields", customFields);
        }
        CommonParams commonParams = builder.build();
        RestClient.getApiInterface(this).changeJobStatus(commonParams.getMap()).enqueue(new TaskStatusChange.StatusReply(this) {
            @Override
            void onDeleted(String message) {
                onTaskDeleted(message);
            }

            @Override
            void onStatusChanged() {
                currentTask.setJob_status(String.valueOf(intendedStatus.value));
                isTaskUpdated = true;
                getAppManager().setCurrentTask(currentTask);
                getAppManager().refreshHomeData(TaskDetailsActivity.this, "home_refresh_task_details_status");
                FleetInfo fleetInfo = getAppManager().getFleetInfo(TaskDetailsActivity.this);
                if (intendedStatus == Constants.TaskStatus.SUCCESSFUL
                        && ((fleetInfo != null && fleetInfo.isEarningsEnable()) || currentTask.isRatingAndCommentEnable())) {
                    openEarnings();
                } else {
                    render();
                }
            }

            @Override
            public void failure(APIError error) {
                if (getAppManager().isCachingRequiredForTask(TaskDetailsActivity.this, error.getStatusCode())) {
                    keepStatusOffline(intendedStatus, reason);
                }
            }
        });
    }

    /**
     * Offline with caching on: the change (and the unsaved custom fields sent with a completion) waits in Realm
     * until RealmOperations.syncPendingTask posts it.
     */
    private void keepStatusOffline(Constants.TaskStatus intendedStatus, String reason) {
        // with a completion, the values typed but not saved become the fields' data that Realm keeps
        getAppManager().getUpdatableCustomFields(intendedStatus.value, currentTask);
        RealmOperations.insertPendingAction(this, currentTask.getJob_id(), intendedStatus.value, Utils.assign(reason));
        currentTask.setJob_status(String.valueOf(intendedStatus.value));
        isTaskUpdated = true;
        RealmOperations.updateRealmDatabase(this, currentTask);
        getAppManager().setCurrentTask(currentTask);
        render();
    }

    private void openEarnings() {
        Bundle extras = TaskStatusChange.earningsExtras(this, currentTask, false);
        extras.putBoolean("is_next_task_available", getNextTask() != null);
        Transition.transitForResult(this, TaskEarningDetailsActivity.class, Codes.Request.OPEN_EARNING_ACTIVITY, extras);
    }

    /**
     * @return the first incomplete task linked to this one, or null
     */
    private Task getNextTask() {
        ArrayList<Task> relatedTasks = hasRelatedTasks() ? getAppManager().getRelatedTaskList(this, currentTask) : null;
        if (relatedTasks != null) {
            for (Task task : relatedTasks) {
                if (!task.isCompleted() && !task.getJob_id().equals(currentTask.getJob_id())) {
                    return task;
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Codes.Request.OPEN_CHECKLIST_ACTIVITY:
            case Codes.Request.OPEN_SUBTASK_ACTIVITY:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null && selectedCustomField != null) {
                    CustomField updatedField = data.getExtras().getParcelable(CustomField.class.getName());
                    ArrayList<CustomField> customFields = currentTask.getFields().getCustom_field();
                    int index = customFields.indexOf(selectedCustomField);
                    if (updatedField != null && index >= 0) {
                        updatedField.setListener(selectedCustomField.getListener());
                        customFields.set(index, updatedField);
                        selectedCustomField = updatedField;
                        if (updatedField.getListener() instanceof CustomFieldCheckList) {
                            ((CustomFieldCheckList) updatedField.getListener()).updateCustomField(updatedField);
                        }
                        itemAdded("custom_field_updated");
                    }
                }
                break;
            case Codes.Request.OPEN_RELATED_TASK_ACTIVITY:
                getAppManager().setCurrentTask(currentTask);
                isTaskUpdated |= resultCode == RESULT_OK;
                break;
            case Codes.Request.OPEN_EDIT_TASK_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    isTaskUpdated = true;
                    if (data != null && data.getBooleanExtra("task_deleted", false)) {
                        leave();
                    } else {
                        Task editedTask = getAppManager().getCurrentTask(this, currentTask.getJob_id());
                        setCurrentTask(editedTask == null ? currentTask : editedTask);
                    }
                }
                break;
            case Codes.Request.OPEN_EARNING_ACTIVITY:
                Task nextTask = getNextTask();
                if (data != null) {
                    currentTask.setCustomerRating(data.getFloatExtra("customer_rating", 0f));
                }
                if (data != null && data.getBooleanExtra("is_next_task_available", false) && nextTask != null) {
                    getAppManager().setCurrentTask(nextTask);
                    setCurrentTask(nextTask);
                } else {
                    leave();
                }
                break;
        }
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(Task task) {
        currentTask = task;
        render();
    }

    /**
     * Called by the notes, barcodes and images views after the server took a change
     * ("text_added", "text_deleted", "barcode_added", "barcode_deleted", "image_deleted").
     */
    public void itemAdded(String event) {
        isTaskUpdated = true;
        getAppManager().setCurrentTask(currentTask);
        if ("image_deleted".equals(event) && imagesAdapter != null) {
            imagesAdapter.notifyDataSetChanged();
        }
    }

    public void removeBarcode(View view) {
        llBarcodes.removeView(view);
    }

    public void removeNotes(View view) {
        llNotes.removeView(view);
    }

    @Override
    public void onTaskDeleted(String message) {
        isTaskUpdated = true;
        new AlertDialog.Builder(this).message(Utils.assign(message)).button(R.string.ok_text).listener((purpose, backpack) -> leave()).build().show();
    }
}
