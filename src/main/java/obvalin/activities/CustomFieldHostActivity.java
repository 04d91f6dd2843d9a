package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.util.HashMap;

import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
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
import obvalin.dialog.OptionsDialog;
import obvalin.listener.CustomViewListener;
import obvalin.model.AppOptionalField;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.structure.BaseActivity;
import obvalin.utility.DocumentUtils;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 * A screen hosting (as their CustomViewListener) the custom field views of its task (getCurrentTask()):
 * TaskDetailsActivity and EditTaskActivity. Builds the views by field type, keeps the selected field, the barcode
 * row and scan request, counts the uploads in progress and routes the scanner, image and document results.
 */
public abstract class CustomFieldHostActivity extends BaseActivity implements CustomViewListener {

    protected CustomField selectedCustomField;
    private View barcodeView;
    private int barcodeRequestCode;
    // uploads in progress (unique id -> message shown when the task's change is tried meanwhile)
    private final HashMap<String, String> pendingHits = new HashMap<>();

    /**
     * Shows the views of the task's shown custom fields in llCustomFields (emptied first).
     */
    protected void renderCustomFields(LinearLayout llCustomFields) {
        llCustomFields.removeAllViews();
        Task task = getCurrentTask();
        if (task.hasCustomFields()) {
            for (CustomField customField : task.getFields().getCustom_field()) {
                View view = customField.isShow() ? getCustomFieldView(customField) : null;
                if (view != null) {
                    llCustomFields.addView(view);
                }
            }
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
                // no view to fill it in: it can't be required
                customField.setRequired("0");
                return null;
        }
    }

    /**
     * @return true (after showing why) while an upload of a field is in progress
     */
    protected boolean isUploading() {
        if (pendingHits.isEmpty()) return false;
        Utils.snackBar(this, pendingHits.values().iterator().next());
        return true;
    }

    /**
     * Hands the camera, gallery, image editor, document picker and scanner results to the selected field
     * (or the new barcode row); the screens handle their other requests after calling this.
     */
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
            case Codes.Request.OPEN_SCANNER_ADD_BARCODE:
            case Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE:
            case Codes.Request.VERIFY_BARCODE_REQUEST:
                IntentResult result = data == null ? null : IntentIntegrator.parseActivityResult(resultCode, data);
                if (result == null || result.getContents() == null) {
                    break;
                }
                if (requestCode == Codes.Request.OPEN_SCANNER_ADD_BARCODE && barcodeView != null) {
                    // fill the new barcode row and save it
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

    public void openScanner() {
        new IntentIntegrator(this)
                .setRequestCode(barcodeRequestCode)
                .setOrientationLocked(false)
                .setCaptureActivity(CustomScannerActivity.class)
                .initiateScan();
    }

    @Override
    public void openAddCaptionsActivity(String image, int requestCode) {
        AppOptionalField captionField = getCurrentTask().getAppOptionalField("images_caption");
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
                openScanner();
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
        Task task = getCurrentTask();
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
}
