package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.CustomFieldAudioView;
import obvalin.customview.CustomFieldCalendarView;
import obvalin.customview.CustomFieldCheckBox;
import obvalin.customview.CustomFieldCheckList;
import obvalin.customview.CustomFieldConditionalView;
import obvalin.customview.CustomFieldDocumentView;
import obvalin.customview.CustomFieldDropDownView;
import obvalin.customview.CustomFieldImageView;
import obvalin.customview.CustomFieldTextView;
import obvalin.customview.CustomFieldVerifyBarcodeView;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.AppOptionalField;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParamJson;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.DocumentUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * Edits the custom fields of a task. TaskDetailsActivity starts it for Codes.Request.OPEN_EDIT_TASK_ACTIVITY (551)
 * with extra "job_id". The field views run in their edit-task branch and only change the fields; Save sends each
 * changed field with updateCustomFields, makes the edited task AppManager's current task and returns RESULT_OK
 * (with boolean extra "task_deleted" when the server says the task was removed). Back discards: RESULT_CANCELED.
 */
public class EditTaskActivity extends BaseActivity implements View.OnClickListener, CustomViewListener {

    private final int iBack = R.id.llBack, iSave = R.id.btnSave;
    // an editable copy of the current task: nothing changes for TaskDetailsActivity until it is saved
    private Task task;
    private CustomField selectedCustomField;
    private View barcodeView;
    private int barcodeRequestCode;
    // uploads in progress (unique id -> message shown when Save is tried meanwhile)
    private final HashMap<String, String> pendingHits = new HashMap<>();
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

        LinearLayout llCustomFields = findViewById(R.id.llCustomFields);
        if (task.hasCustomFields()) {
            for (CustomField customField : task.getFields().getCustom_field()) {
                View view = customField.isShow() ? getCustomFieldView(customField) : null;
                if (view != null) {
                    llCustomFields.addView(view);
                }
            }
            rememberValues(task.getFields().getCustom_field());
        }
    }

    private View getCustomFieldView(CustomField customField) {
        switch (customField.getData_type()) {
            case "Text":
            case "Number":
            case "Email":
            case "Barcode":
            case "URL":
            case "Telephone":
                return new CustomFieldTextView(this).render(customField);
            case "Checkbox":
                return new CustomFieldCheckBox(this).render(customField);
            case "Dropdown":
                return new CustomFieldDropDownView(this).render(customField);
            case "Date":
            case "Date-Today":
            case "Date-Future":
            case "Date-Past":
            case "Date-Time":
            case "Datetime-Future":
            case "Datetime-Past":
                return new CustomFieldCalendarView(this).render(customField);
            case "Image":
                return new CustomFieldImageView(this).render(customField);
            case "Document":
                return new CustomFieldDocumentView(this).render(customField);
            case "Audio":
                return new CustomFieldAudioView(this).render(customField);
            case "Checklist":
            case "Table":
                return new CustomFieldCheckList(this).render(customField);
            case "BarcodeVerification":
                return new CustomFieldVerifyBarcodeView(this).render(customField);
            case "Conditional-Dropdown":
            case "Conditional-Checkbox":
                return new CustomFieldConditionalView(this).render(customField);
            default:
                return null;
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
        if (!pendingHits.isEmpty()) {
            Utils.snackBar(this, pendingHits.values().iterator().next());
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
        Object fieldView = selectedCustomField == null ? null : selectedCustomField.getListener();
        switch (requestCode) {
            case Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE:
            case Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE:
                if (resultCode == RESULT_OK && fieldView instanceof CustomFieldImageView
                        && (data != null || requestCode == Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE)) {
                    CustomFieldImageView imageView = (CustomFieldImageView) fieldView;
                    try {
                        if (requestCode == Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE) {
                            imageView.imageUtils.copyFileFromUri(data.getData());
                        }
                        imageView.compressAndSaveImageBitmap();
                    } catch (IOException e) {
                        Utils.snackBar(this, R.string.could_not_read_from_source_text);
                    }
                }
                break;
            case Codes.Request.OPEN_EDIT_IMAGE_ACTIVITY_CUSTOM_FIELD:
                if (resultCode == RESULT_OK && data != null && fieldView instanceof CustomFieldImageView) {
                    ((CustomFieldImageView) fieldView).updateAndSaveCustomField(data.getStringExtra("image"), data.getStringExtra("captions"));
                }
                break;
            case Codes.Request.OPEN_DOCUMENT_PICKER:
                if (resultCode == RESULT_OK && data != null && fieldView instanceof CustomFieldDocumentView) {
                    String filePath = DocumentUtils.getFilePath(this, data.getData());
                    if (Utils.hasData(filePath)) {
                        ((CustomFieldDocumentView) fieldView).uploadCustomFieldDocument(filePath, "");
                    } else {
                        Utils.snackBar(this, R.string.unsupported_documented_added);
                    }
                }
                break;
            case Codes.Request.OPEN_CHECKLIST_ACTIVITY:
            case Codes.Request.OPEN_SUBTASK_ACTIVITY:
                // CheckListActivity / SubTaskActivity hand back the field; take its values if the field may be edited here
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null && selectedCustomField != null
                        && task.isEditable(selectedCustomField, true)) {
                    CustomField updatedField = data.getExtras().getParcelable(CustomField.class.getName());
                    if (updatedField != null) {
                        selectedCustomField.setFleet_data(updatedField.getFleet_data());
                        selectedCustomField.setData(updatedField.getData());
                        if (fieldView instanceof CustomFieldCheckList) {
                            ((CustomFieldCheckList) fieldView).updateCustomField(selectedCustomField);
                        }
                    }
                }
                break;
            case Codes.Request.OPEN_SCANNER_ADD_BARCODE:
            case Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE:
            case Codes.Request.VERIFY_BARCODE_REQUEST:
                IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                if (result == null || result.getContents() == null) {
                    break;
                }
                if (requestCode == Codes.Request.OPEN_SCANNER_ADD_BARCODE && barcodeView != null) {
                    ((EditText) barcodeView.findViewById(R.id.etCustomFieldValue)).setText(result.getContents());
                    barcodeView.findViewById(R.id.llSaveDelete).performClick();
                } else if (requestCode == Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE && fieldView instanceof CustomFieldTextView) {
                    ((CustomFieldTextView) fieldView).addBarcode(result.getContents());
                } else if (requestCode == Codes.Request.VERIFY_BARCODE_REQUEST && fieldView instanceof CustomFieldVerifyBarcodeView) {
                    ((CustomFieldVerifyBarcodeView) fieldView).verifyBarCodeAndUpdate(result.getContents());
                }
                break;
        }
    }

    @Override
    public Task getCurrentTask() {
        return task;
    }

    @Override
    public void openAddCaptionsActivity(String image, int requestCode) {
        AppOptionalField captionField = task.getAppOptionalField("images_caption");
        Bundle extras = new Bundle();
        extras.putString("image", image);
        extras.putBoolean("required", captionField != null && captionField.isMandatory());
        Transition.transitForResult(this, EditImageActivity.class, requestCode, extras);
    }

    @Override
    public void deleteCustomFieldDocument(int position) {
        if (selectedCustomField != null && selectedCustomField.getListener() instanceof CustomFieldDocumentView) {
            ((CustomFieldDocumentView) selectedCustomField.getListener()).deleteDocument(position);
        }
    }

    @Override
    public void deleteCustomFieldImage(int position) {
        if (selectedCustomField != null && selectedCustomField.getListener() instanceof CustomFieldImageView) {
            ((CustomFieldImageView) selectedCustomField.getListener()).deleteImage(position);
        }
    }

    @Override
    public void setBarcodeView(View view) {
        barcodeView = view;
    }

    @Override
    public void setBarcodeRequestCode(int barcodeRequestCode) {
        this.barcodeRequestCode = barcodeRequestCode;
    }

    @Override
    public void scanBarcodePopup(String message) {
        Utils.hideSoftKeyboard(this);
        new OptionsDialog.Builder(this).message(message).positiveButton(R.string.scan).negativeButton(R.string.manually).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle backpack) {
                new IntentIntegrator(EditTaskActivity.this)
                        .setRequestCode(barcodeRequestCode)
                        .setOrientationLocked(false)
                        .setCaptureActivity(CustomScannerActivity.class)
                        .initiateScan();
            }

            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {
                if (selectedCustomField != null && selectedCustomField.getListener() instanceof CustomFieldTextView) {
                    ((CustomFieldTextView) selectedCustomField.getListener()).addBarcodeManually();
                }
            }
        }).build().show();
    }

    @Override
    public void setCustomFieldPosition(CustomField customField) {
        selectedCustomField = customField;
    }

    /**
     * Stops the players of the other audio fields before one starts.
     */
    @Override
    public void stopPlayer() {
        if (!task.hasCustomFields()) return;
        for (CustomField customField : task.getFields().getCustom_field()) {
            if (customField != selectedCustomField && customField.getListener() instanceof CustomFieldAudioView) {
                ((CustomFieldAudioView) customField.getListener()).stopAudioPlayer(true);
            }
        }
    }

    @Override
    public void increaseHitCount(String message, String uniqueId, int fieldType) {
        pendingHits.put(uniqueId, message);
    }

    @Override
    public void decreaseHitCount(String uniqueId) {
        pendingHits.remove(uniqueId);
    }

    @Override
    public void onTaskDeleted(String message) {
        new AlertDialog.Builder(this).message(Utils.assign(message)).button(R.string.ok_text)
                .listener((purpose, backpack) -> onTaskSaved(true)).build().show();
    }
}
