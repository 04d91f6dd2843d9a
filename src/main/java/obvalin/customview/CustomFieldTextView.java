/*
 * Builds and drives one custom-field row that shows and edits a text-like value (plain text,
 * number, email, telephone, URL or barcode) for a task. The constructor inflates the layout and
 * finds its widgets, and render binds a CustomField, picks hint, input type and icon by data type,
 * and wires the click, focus and text listeners. Typing flows through onTextChanged into the field
 * model, while the edit/save control switches modes through resolveEditSaveAction and
 * enableControls. Saving goes through performSaveAction, which validates and then keeps the value
 * locally, caches it to the database or sends it to the server. lastData holds the last committed
 * value and event holds the status reported by getStatus; render must run first because it sets
 * customField and dataType.
 */
package obvalin.customview;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants.ActionEvent;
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
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldTextView implements TextWatcher, CustomField.Listener {

    private Activity activity;
    private CustomViewListener customViewListener = null;
    private View view;
    private CustomField customField;
    private ImageView imgLock;
    private RelativeLayout rlEdit;
    private LinearLayout llEditSave;
    private View vEdit;
    private View vSave;
    private ProgressBar vProgress;
    private TextView tvCustomFieldLabel;
    private TextView tvRequired;
    private TextView tvCustomFieldValue;
    private EditText etCustomFieldValue;
    private ImageView vCustomFieldIcon;
    private ActionEvent event;
    private String lastData, dataType;
    private Task task;
    private boolean isEditTask;

    public CustomFieldTextView(CustomViewListener listener) {
        // The listener must also be an Activity, because it is cast and then used as the context
        // for inflation, strings and the keyboard.
        this.activity = (Activity) listener;
        // A null listener returns here with no layout or widgets assigned.
        if (activity == null) {
            return;
        }

        this.task = listener.getCurrentTask();
        this.view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_text, null);
        this.customViewListener = listener;
        // On the edit-task screen this flag changes the required and editable rules asked of the
        // task, and makes saving commit locally without any network call.
        this.isEditTask = (customViewListener instanceof EditTaskActivity);
        this.imgLock = view.findViewById(R.id.imgLock);
        this.rlEdit = view.findViewById(R.id.rlEdit);
        this.llEditSave = view.findViewById(R.id.llEditSave);
        this.vEdit = view.findViewById(R.id.vEdit);
        this.vSave = view.findViewById(R.id.vSave);
        this.vProgress = view.findViewById(R.id.vProgress);
        this.tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        this.tvRequired = view.findViewById(R.id.tvRequired);
        this.tvCustomFieldValue = view.findViewById(R.id.tvCustomFieldValue);
        this.etCustomFieldValue = view.findViewById(R.id.etCustomFieldValue);
        this.vCustomFieldIcon = view.findViewById(R.id.vCustomFieldsIcon);
        setStrings();
    }

    private void setStrings() {
        tvRequired.setText(Restring.getString(activity, R.string.required));
        etCustomFieldValue.setHint(Restring.getString(activity, R.string.add_text_here_text));
    }

    @Override
    public View render(CustomField customField) {
        this.customField = customField;
        this.customField.setListener(this);
        tvCustomFieldLabel.setText(customField.getLabelName(activity));

        // Clear any text watchers left on the edit text from earlier renders
        try {
            Field field = TextView.class.getDeclaredField("mListeners");
            field.setAccessible(true);
            field.set(etCustomFieldValue, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        this.dataType = Utils.assign(customField.getData_type(), "", "text");
        // For the data type "Email" the hint reads add_text + " Email " + here_text; Barcode
        // replaces it with the manual-entry prompt.
        String hint = Restring.getString(activity, R.string.add_text) + " " + dataType + " " + Restring.getString(activity, R.string.here_text);
        if (dataType.equals("Barcode")) {
            hint = Restring.getString(activity, R.string.enter_manually_here);
        }

        // lastData is the committed baseline that onTextChanged and performSaveAction compare
        // typed text against; it is also copied into updatedValue so the model starts in step with
        // the view.
        lastData = Utils.assign(Utils.assign(customField.getFleet_data(), customField.getData()), customField.getUpdatedValue());
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        etCustomFieldValue.setText(lastData);
        this.customField.setUpdatedValue(lastData);
        etCustomFieldValue.setHint(hint);
        tvCustomFieldValue.setHint(hint);
        Utils.adjustCursor(etCustomFieldValue);
        Utils.bindFocusChangeListener(etCustomFieldValue);

        // Data types with no case here keep the layout's default input type and icon; URL and
        // Barcode change only the icon.
        switch (dataType) {
            case "Number":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_display_number);
                break;
            case "Email":
                etCustomFieldValue.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_email_icon);
                break;
            case "Telephone":
                etCustomFieldValue.setInputType(InputType.TYPE_CLASS_PHONE);
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_call_icon);
                break;
            case "URL":
                vCustomFieldIcon.setBackgroundResource(R.drawable.custom_field_url_icon);
                break;
            case "Barcode":
                vCustomFieldIcon.setBackgroundResource(R.drawable.scanner);
                break;
        }

        //redirect user to the url, email or call the phone number
        tvCustomFieldValue.setOnClickListener(v -> {
            try {
                // Uses lastData, the committed value, so unsaved typed text is never opened; any
                // exception from the launch is printed and swallowed.
                if (lastData.isEmpty()) {
                    return;
                }
                switch (dataType) {
                    case "URL":
                        Utils.redirectUserToUrl(activity, lastData);
                        break;
                    case "Email":
                        Utils.openEmailApp(activity, "", lastData, "");
                        break;
                    case "Telephone":
                        Utils.openCallDialer(activity, lastData);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        llEditSave.setOnClickListener(v -> resolveEditSaveAction());

        boolean isEditable = task.isEditable(customField, isEditTask);
        // Starts in display mode. This reads dataType, so it has to come after dataType is
        // assigned above.
        enableControls(false);

        if (isEditable) {
            imgLock.setVisibility(View.GONE);
            boolean isDataEmpty = lastData.isEmpty();
            // An editable field with no value reports NONE, and anything else reports SUCCESSFUL;
            // read-only fields always report SUCCESSFUL.
            event = isDataEmpty ? ActionEvent.NONE : ActionEvent.SUCCESSFUL;
        } else {
            event = ActionEvent.SUCCESSFUL;
            imgLock.setVisibility(View.VISIBLE);
            llEditSave.setVisibility(View.GONE);

            // The "-" placeholder is set while no watcher is attached, so it never reaches the
            // model as data.
            if (lastData.trim().isEmpty()) {
                etCustomFieldValue.setText("-");
                tvCustomFieldValue.setHint("-");
            }
        }
        // Added last so none of the setText calls above fire onTextChanged and mark the field as
        // changed.
        etCustomFieldValue.addTextChangedListener(this);

        if (task.isEditable(customField, isEditTask)) {
            rlEdit.setEnabled(true);
            rlEdit.setOnClickListener(view -> {
                Log.i("Click", "Click");
                resolveEditSaveAction();
            });
        } else {
            rlEdit.setEnabled(false);
        }


        etCustomFieldValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                Utils.hideSoftKeyboard(activity, etCustomFieldValue);
            }
        });

        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit shows the save control, so the next tap in resolveEditSaveAction is treated as
        // a save. Whitespace-only text is stored as "": typing "  " over an empty lastData gives
        // needsUpdate false. Every keystroke writes the value into the model before any save.
        vSave.setVisibility(View.VISIBLE);
        String newValue = "";
        if (!s.toString().trim().equalsIgnoreCase("")) {
            newValue = s.toString();
        }
        customField.setNeedsUpdate(!newValue.equals(lastData));
        customField.setFleet_data(newValue);
        customField.setData(newValue);
        customField.setUpdatedValue(newValue);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Stamps every change with the current time in yyyy-MM-dd HH:mm:ss form.
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
    }

    private void resolveEditSaveAction() {
        // While a save request is in flight the progress bar is visible, and taps are ignored.
        if (vProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        // The save control's visibility is the mode flag: visible means save, hidden means enter
        // edit mode.
        boolean isSave = vSave.getVisibility() == View.VISIBLE;
        if (isSave) {
            performSaveAction();
        } else {
            enableControls(true);
            // Link-like types swap the clickable TextView for the EditText while editing.
            switch (dataType) {
                case "URL":
                case "Email":
                case "Telephone":
                    etCustomFieldValue.setVisibility(View.VISIBLE);
                    tvCustomFieldValue.setVisibility(View.GONE);
                    break;
                // Barcode opens the scanner through the listener, passing the request code and
                // this field, and keeps typing disabled; addBarcode and addBarcodeManually below
                // carry the flow on.
                case "Barcode":
                    customViewListener.setBarcodeRequestCode(Codes.Request.OPEN_SCANNER_CUSTOMFIELD_BARCODE);
                    customViewListener.setCustomFieldPosition(customField);
                    customViewListener.scanBarcodePopup(Restring.getString(activity, R.string.add_barcode));
                    etCustomFieldValue.setEnabled(false);
                    break;
            }
        }
    }

    /**
     * Both modes hide the progress bar. Edit mode enables typing, puts the cursor at the end,
     * shows save and opens the keyboard. Display mode shows the edit control and hides the
     * keyboard.
     */
    private void enableControls(boolean editMode) {
        etCustomFieldValue.setEnabled(editMode);
        vProgress.setVisibility(View.GONE);
        if (editMode) {
            etCustomFieldValue.setVisibility(View.VISIBLE);
            etCustomFieldValue.requestFocus();
            etCustomFieldValue.setSelection(etCustomFieldValue.getText().length());

            vEdit.setVisibility(View.GONE);
            vSave.setVisibility(View.VISIBLE);
            rlEdit.setVisibility(View.GONE);
            Utils.showSoftKeyboard(activity, etCustomFieldValue);
        } else {
            // URL, Email and Telephone show their value as a clickable TextView. Other types keep
            // the EditText, which is disabled above.
            switch (dataType) {
                case "URL":
                case "Email":
                case "Telephone":
                    etCustomFieldValue.setVisibility(View.GONE);
                    tvCustomFieldValue.setText(etCustomFieldValue.getText().toString());
                    tvCustomFieldValue.setVisibility(View.VISIBLE);

                    // For link-like types the edit region is made visible only when the value is
                    // empty, so a tap on a filled value goes to the TextView's link action.
                    if (task.isEditable(customField, isEditTask) && etCustomFieldValue.getText().toString().isEmpty()) {
                        rlEdit.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    if (task.isEditable(customField, isEditTask)) {
                        rlEdit.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            vSave.setVisibility(View.GONE);
            vEdit.setVisibility(View.VISIBLE);
            Utils.hideSoftKeyboard(activity, etCustomFieldValue);
        }
    }

    /**
     * Steps run in order: an unchanged value just leaves edit mode; an invalid one stays in edit
     * mode and shows a snackbar; the edit-task screen commits locally; caching commits to the
     * database; anything else goes to the server.
     */
    private void performSaveAction() {
        final String data = Utils.get(etCustomFieldValue);
        if (data.equals(lastData)) {
            enableControls(false);
            return;
        }
        if (!isValid(data)) {
            return;
        }
        if (isEditTask) {
            // On the edit-task screen the value is only committed to the model and lastData, with
            // no request and no database write.
            lastData = data;
            customField.setFleet_data(data);
            customField.setData(data);
            customField.setNeedsUpdate(false);
            enableControls(false);
            return;
        }

        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateCustomFieldAndDb(data);
            return;
        }

        // Hiding save and showing progress makes resolveEditSaveAction ignore taps until the
        // request finishes; the status becomes UPDATING.
        vSave.setVisibility(View.GONE);
        vProgress.setVisibility(View.VISIBLE);
        etCustomFieldValue.setEnabled(false);
        event = ActionEvent.UPDATING;
        CommonParamJson.Builder builder = new CommonParamJson.Builder();
        // Level-specific parameters come from the field, then the token, job id and current
        // coordinates are added.
        builder = customField.getParamsAccordingToLevel(builder, data);
        builder.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity));

        RestClient.getApiInterface(activity).updateCustomFields(builder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Commits the value to lastData and the model, clears both update flags, refreshes
                // the required marker and persists the task if it is already stored.
                event = ActionEvent.SUCCESSFUL;
                lastData = data;
                customField.setFleet_data(data);
                customField.setData(data);
                customField.setNeedsUpdate(false);
                customField.setNeedsSync(false);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                enableControls(false);
                RealmOperations.updateTaskIfExist(activity, task);
            }

            @Override
            public void failure(APIError error) {
                // First marked FAILED and returned to display mode. If caching applies to this
                // status code, the value is cached locally and the status becomes SUCCESSFUL
                // instead.
                event = ActionEvent.FAILED;
                enableControls(false);
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                    event = ActionEvent.SUCCESSFUL;
                    updateCustomFieldAndDb(data);
                }
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                // If the error body parses and reports the job as removed, the listener is told
                // the task was deleted.
                if (universalPojo != null) {
                    if (activity != null && universalPojo.isJobRemoved()) {
                        customViewListener.onTaskDeleted(error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Commits locally and writes the task to the database. needsSync is computed before lastData
     * is overwritten: with lastData "a" and data "b" it is true, but with the order swapped it
     * would always be false.
     */
    private void updateCustomFieldAndDb(String data) {
        enableControls(false);
        customField.setFleet_data(data);
        customField.setData(data);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(!data.equals(lastData));
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        lastData = data;
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateRealmDatabase(activity, task);
    }

    /**
     * @param value is the entered text in the corresponding custom view
     * @return true if the entered text is valid according to the data type
     */
    private boolean isValid(String value) {
        // An empty value always passes, so a field can be cleared whatever its type.
        if (value.isEmpty()) {
            return true;
        }
        String msg = null;
        boolean isValid;
        // This local dataType shadows the field and uses "Text" as its fallback; any type without
        // a case passes.
        String dataType = Utils.assign(customField.getData_type(), "Text");
        switch (dataType) {
            case "Number":
                isValid = Utils.isNumeric(value);
                msg = isValid ? null : Restring.getString(activity, R.string.enter_numeric_values_only);
                break;
            case "Email":
                isValid = Utils.isEmailValid(value);
                msg = isValid ? null : Restring.getString(activity, R.string.please_enter_valid_email_text);
                break;
            case "URL":
                isValid = Utils.isUrlValid(value);
                msg = isValid ? null : Restring.getString(activity, R.string.url_is_not_valid);
                break;
            case "Telephone":
                isValid = Utils.isValidPhoneNumber(value);
                msg = isValid ? null : Restring.getString(activity, R.string.invalid_phone_number);
                break;
            default:
                isValid = true;
        }
        if (!isValid) {
            Utils.snackBar(activity, msg, 0);
        }
        return isValid;
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public ActionEvent getStatus() {
        return event;
    }

    @Override
    public void reflect(CustomField customField) {
        this.customField = customField;
    }

    public void addBarcode(String barcode) {
        // setText fires onTextChanged, which shows save and updates the model; performSaveAction
        // then compares the scanned value with lastData.
        etCustomFieldValue.setText(barcode);
        etCustomFieldValue.setSelection(etCustomFieldValue.getText().length());
        performSaveAction();
    }

    /**
     * Opens typing for a barcode without going through enableControls, and shows save so the next
     * tap on the edit/save control saves.
     */
    public void addBarcodeManually() {
        etCustomFieldValue.setEnabled(true);
        etCustomFieldValue.requestFocus();
        vEdit.setVisibility(View.GONE);
        vSave.setVisibility(View.VISIBLE);
        Utils.showSoftKeyboard(activity, etCustomFieldValue);
    }

    @Override
    public View getItemView() {
        return view;
    }
}
