/*
 * Shows a custom field that holds a list of expected barcodes and lets the user scan codes to mark
 * them verified. render parses the list from the field's JSON, builds the adapter and wires the
 * scan button. verifyBarCodeAndUpdate takes a scanned code and flags the first matching unverified
 * entry. updateCustomField then either saves the list locally when the task is cached, or posts it
 * to the server and, if the request fails, restores the list from the snapshot taken just before
 * the change. multiBarcodeList is shared with the adapter, so changes to it are what the list
 * shows.
 */
package obvalin.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import obvalin.activities.CustomScannerActivity;
import obvalin.activities.EditTaskActivity;
import obvalin.adapter.VerifyBarcodeAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.verifybarcode.Datum;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParamJson;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldVerifyBarcodeView implements CustomField.Listener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Completion state returned by getStatus; it is assigned only in render.
     */
    private Constants.ActionEvent event;
    private View view;
    private Activity activity;
    private CustomField customField;
    private Task task;

    private TextView tvCustomFieldLabel;
    private TextView tvRequired;

    /**
     * After render hands this instance to the adapter, it is changed in place (setters, clear and
     * addAll) rather than replaced, so the adapter keeps seeing it.
     */
    private ArrayList<Datum> multiBarcodeList = new ArrayList<>();
    private RecyclerView rvVerifyBarcode;
    private ImageView scanBarCodeIV;

    private VerifyBarcodeAdapter verifyBarcodeAdapter;

    /**
     * True when the host is EditTaskActivity. It is passed to every task.isEditable and
     * task.isShowRequired call, so editability and the required marker depend on the host screen.
     */
    private boolean isEditTask;
    private CustomViewListener customViewListener;
    /**
     * JSON copy of the list taken just before an entry is flagged; the failure callback reads it
     * back to undo that change.
     */
    private String previousBarcodeData;

    public CustomFieldVerifyBarcodeView(CustomViewListener pinConfirmViewInterface) {
        // The listener must itself be an Activity, or the cast throws. A null listener makes the
        // constructor return before inflating, leaving every view field null.
        this.activity = (Activity) pinConfirmViewInterface;
        if (activity == null) {
            return;
        }
        task = pinConfirmViewInterface.getCurrentTask();
        customViewListener = pinConfirmViewInterface;
        isEditTask = pinConfirmViewInterface instanceof EditTaskActivity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_verify_barcode, null);
        rvVerifyBarcode = (RecyclerView) view.findViewById(R.id.rvVerifyBarcode);
        scanBarCodeIV = (ImageView) view.findViewById(R.id.scanBarCodeIV);
        tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = (TextView) view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
    }

    @Override
    public View render(CustomField instance) {
        this.customField = instance;
        customField.setListener(this);
        tvCustomFieldLabel.setText(instance.getLabelName(activity));
        // Built from nested Utils.assign calls over fleet data, data and updated value; only
        // whether it is empty is used below.
        String data = Utils.assign(Utils.assign(customField.getFleet_data(), customField.getData()), customField.getUpdatedValue());
        renderMultipleBarCodeForVerify();
        // A field that can't be edited counts as SUCCESSFUL. An editable field is NONE while data
        // is empty and SUCCESSFUL otherwise.
        if (!task.isEditable(customField, isEditTask)) {
            event = Constants.ActionEvent.SUCCESSFUL;
        } else {
            event = data.isEmpty() ? Constants.ActionEvent.NONE : Constants.ActionEvent.SUCCESSFUL;
        }
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);

        return view;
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

    private void renderMultipleBarCodeForVerify() {
        rvVerifyBarcode.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        Type type = new TypeToken<List<Datum>>() {
        }.getType();
        // Fleet data wins over data: data is parsed only when fleet data is empty. Text that is
        // not valid JSON, or that fails to parse, leaves the list unchanged.
        if (!Utils.isEmpty(customField.getFleet_data())) {
            if (Utils.isJSONValid(customField.getFleet_data())) {
                try {
                    multiBarcodeList = gson.fromJson(customField.getFleet_data(), type);
                } catch (Exception e) {
                }
            }
        } else if (!Utils.isEmpty(customField.getData())) {
            if (Utils.isJSONValid(customField.getData())) {
                try {
                    multiBarcodeList = gson.fromJson(customField.getData(), type);
                } catch (Exception e) {
                }
            }
        }
        // The request code and field are stored on the listener before scanning, because
        // IntentIntegrator delivers the result to the activity's onActivityResult and not to this
        // view. Utils.isClickable gates repeated taps.
        scanBarCodeIV.setOnClickListener(v -> {
            if (!Utils.isClickable()) {
                return;
            }
            customViewListener.setBarcodeRequestCode(Codes.Request.VERIFY_BARCODE_REQUEST);
            customViewListener.setCustomFieldPosition(customField);

            new IntentIntegrator(activity)
                    .setRequestCode(Codes.Request.VERIFY_BARCODE_REQUEST)
                    .setOrientationLocked(false)
                    .setCaptureActivity(CustomScannerActivity.class)
                    .initiateScan();
        });
        scanBarCodeIV.setEnabled(task.isEditable(customField, isEditTask));
        // When data is valid JSON, the button shows a camera icon for editable fields and a lock
        // icon otherwise. When it is not valid JSON, the button is hidden.
        if (Utils.isJSONValid(customField.getData())) {
            scanBarCodeIV.setImageResource(task.isEditable(customField, isEditTask) ? R.drawable.ic_barcode_camera : R.drawable.ic_icon_lock_field);
        } else {
            scanBarCodeIV.setVisibility(View.GONE);
        }
        rvVerifyBarcode.setLayoutManager(new LinearLayoutManager(activity));
        // Gson returns null for JSON "null", so an empty list is put in its place and the adapter
        // always gets a non-null list.
        if (multiBarcodeList == null) {
            multiBarcodeList = new ArrayList<>();
        }
        verifyBarcodeAdapter = new VerifyBarcodeAdapter(activity, multiBarcodeList);
        rvVerifyBarcode.setAdapter(verifyBarcodeAdapter);
    }

    /**
     * Matching ignores case and runs in list order. The first unverified match gets the scanned
     * code as fleet data and isVerified 1, and the loop stops. An already verified match only sets
     * a flag, and the loop keeps going. Example: with entries A(verified) and A(unverified), the
     * second entry is verified and saved. With A(verified) alone, the "already verified" snackbar
     * shows. With no match, "could not read barcode" shows. An empty list returns with no message.
     */
    public void verifyBarCodeAndUpdate(String data) {
        boolean isVerify = false;
        boolean isAlreadyVerified = false;
        if(Utils.isEmpty(multiBarcodeList)){
            return;
        }
        for (int j = 0; j < multiBarcodeList.size(); j++) {
            if (multiBarcodeList.get(j).getData().equalsIgnoreCase(data)) {
                if(multiBarcodeList.get(j).getIsVerified()!=1) {
                    // The snapshot is taken before the entry is changed, so the failure path can
                    // restore its earlier state.
                    previousBarcodeData = new Gson().toJson(multiBarcodeList);
                    multiBarcodeList.get(j).setFleetData(data);
                    multiBarcodeList.get(j).setIsVerified(1);
                    isVerify = true;
                    break;
                } else {
                    isAlreadyVerified = true;
                }
            }
        }
        if(isVerify) {
            updateCustomField();
        } else {
            if(isAlreadyVerified) {
                Utils.snackBar(activity, activity.getString(R.string.already_verified), 0);
            } else {
                Utils.snackBar(activity, activity.getString(R.string.could_not_read_barcode), 0);
            }
        }
    }

    private void updateCustomField() {
        // The whole list is serialized, not just the changed entry. The same JSON is sent to the
        // server and stored as fleet data.
        String parseData = new Gson().toJson(multiBarcodeList);
        JsonArray jsonData = (JsonArray) new JsonParser().parse(parseData);
        // When caching is required, the change goes only to the local database and no request is
        // sent.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            updateCustomFieldAndUpdateDb(parseData);
            return;
        }
        CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
        // Field-specific parameters come from getParamsAccordingToLevel. The access token, job id
        // and current coordinates are then added to the request.
        paramsBuilder = customField.getParamsAccordingToLevel(paramsBuilder, jsonData);
        paramsBuilder.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity));
        RestClient.getApiInterface(activity).updateCustomFields(paramsBuilder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // On success the list is refreshed, the new JSON becomes fleet data, the task is
                // stored if it exists, and the required marker is re-evaluated.
                if (verifyBarcodeAdapter != null) {
                    verifyBarcodeAdapter.notifyDataSetChanged();
                }
                customField.setFleet_data(parseData);
                RealmOperations.updateTaskIfExist(activity, task);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(APIError error) {
                Log.e("--->>>", error != null ? error.getMessage() : "");
                // The list is refilled in place from the snapshot, so the adapter keeps the same
                // instance. If the snapshot parses to null, the list stays as it is.
                List<Datum> previous = new Gson().fromJson(previousBarcodeData, new TypeToken<List<Datum>>() {
                }.getType());
                if (previous != null) {
                    multiBarcodeList.clear();
                    multiBarcodeList.addAll(previous);
                }
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public View getItemView() {
        return view;
    }

    private void updateCustomFieldAndUpdateDb(String parseData) {
        // The field is marked as needing sync and not as needing update, and its update time is
        // stamped as "yyyy-MM-dd HH:mm:ss" before the task is written to Realm.
        if (verifyBarcodeAdapter != null) {
            verifyBarcodeAdapter.notifyDataSetChanged();
        }
        customField.setFleet_data(parseData);
        customField.setNeedsUpdate(false);
        customField.setNeedsSync(true);
        customField.setUpdatedTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        RealmOperations.updateRealmDatabase(activity, task);
    }
}
