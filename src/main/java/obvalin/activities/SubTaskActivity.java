/*
 * Shows a task's table-type custom field as a list of rows, lets the user switch the rows into
 * edit mode, and saves or discards the edits. The field and task come as parcelables from the
 * launch intent or the saved state. The table is parsed from the field's fleet data when that is
 * non-empty, otherwise from its plain data. Saving checks each cell against its column header,
 * commits pending values and writes the table back into the field as JSON. It then returns the
 * field as the result, or sends the rows to Realm or the table-update API while the event field
 * blocks leaving.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import obvalin.adapter.SubTaskAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.database.RealmOperations;
import obvalin.location.LocationUtils;
import obvalin.model.BodyList;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldTableValue;
import obvalin.model.Task;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.TableData;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class SubTaskActivity extends BaseActivity implements View.OnClickListener
{

    private final String TAG = SubTaskActivity.class.getName();
    private final int iBack = R.id.llBack;
    private static final int iEdit = R.id.llEdit;
    private static final int iSave = R.id.llSave;
    private static final int iCancel = R.id.llCancel;
    private CustomField customField;
    private Task currentTask;
    private RecyclerView rvCheckList;
    private SubTaskAdapter subTaskAdapter;
    /**
     * Parsed table rebuilt by every setAdapter call; the adapter gets this table's body and head
     * lists, so editable flags and values changed here show after notifyDataSetChanged.
     */
    private TableData subTasks;
    private RelativeLayout rlParent;
    private LinearLayout llEdit, llSave, llCancel, llBack;
    private ImageView imgNoData;
    /**
     * Null until the first save, UPDATING while a save is in flight, then SUCCESSFUL;
     * performBackAction refuses to leave while it is UPDATING.
     */
    private Constants.ActionEvent event;
    /**
     * Read from the "is_edit_task" extra; it picks the save path in sendData and whether Cancel
     * forces cells read-only.
     */
    private boolean isEditTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_check_list);
        init(savedInstanceState);
    }

    @Override
    public void onClick(View view)
    {
        final int id = view.getId();
        if (id == iBack)
        {
            performBackAction();
        }
        else if (id == iEdit)
        {
            getAppManager().logFirebaseEvent("custom_field_table_edit");
            // Shows Save and Cancel in place of Edit and Back, then marks every cell editable and
            // refreshes the list.
            toggleEditMode(true);
            toggleView(true);
        }
        else if (id == iSave)
        {
            sendData();
        }
        else if (id == iCancel)
        {
            toggleEditMode(false);
            // Re-parsing from the custom field drops unsaved pending values, because fresh Body
            // objects replace the edited ones.
            setAdapter();
            // In an edit-task launch the freshly parsed cells are not forced read-only.
            if (!isEditTask) toggleView(false);
        }
    }

    private void init(Bundle savedInstanceState)
    {
        Log.e(TAG, "init");
        // After recreation the saved state holds the same three keys onSaveInstanceState writes;
        // on first launch the intent extras are used instead.
        final Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        customField = bundle.getParcelable(CustomField.class.getName());
        currentTask = bundle.getParcelable(Task.class.getName());
        isEditTask = bundle.getBoolean("is_edit_task");
        rlParent = (RelativeLayout) findViewById(R.id.rlParent);
        final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        llBack = (LinearLayout) findViewById(iBack);
        llCancel = (LinearLayout) findViewById(iCancel);
        llEdit = (LinearLayout) findViewById(iEdit);
        // Edit is offered only when the task allows editing this field and the field's app_side is
        // 3; otherwise the button stays hidden.
        llEdit.setVisibility(currentTask.isEditable(customField, isEditTask) && customField.getApp_side() == 3 ? View.VISIBLE : View.GONE);
        llSave = (LinearLayout) findViewById(iSave);
        rvCheckList = (RecyclerView) findViewById(R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        imgNoData = (ImageView) findViewById(R.id.imgNoData);
        // Must run after rlParent, rvCheckList and imgNoData are assigned, since setAdapter
        // touches all three.
        setAdapter();
        tvTitle.setText(customField.getLabelName(this));
        Utils.setOnClickListener(this, llBack, llEdit, llSave, llCancel);
    }

    public void performBackAction()
    {
        getAppManager().logFirebaseEvent("custom_field_table_back");
        // Leaving is refused while the adapter's status flag is true or a save started by
        // performSaveAction has not finished; a snackbar is shown instead.
        if ((subTaskAdapter != null && subTaskAdapter.getStatus()) || event == obvalin.appdata.Constants.ActionEvent.UPDATING)
        {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), rlParent, 2);
        }
        else
        {
            // Hands back the custom field, including any fleet data written by sendData, so the
            // caller gets the latest table.
            final Intent data = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), customField);
            Log.e(TAG, "CustomField Sent: " + customField.toString());
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            Transition.exit(this);
        }
    }

    @Override
    public void onBackPressed()
    {
        performBackAction();
    }

    private void setAdapter()
    {
        try
        {
            subTasks = getSubTasks();
            // A null table or body (for example when getSubTasks parsed a null string) throws here
            // and lands in the catch below, which shows the parse_problem snackbar.
            if (subTasks.getBody().size() > 0)
            {
                rlParent.setBackgroundResource(R.color.list_background);
                rvCheckList.setAdapter(subTaskAdapter = new SubTaskAdapter(this, subTasks.getBody(), subTasks.getHead(), isEditTask));
                rvCheckList.setVisibility(View.VISIBLE);
                imgNoData.setVisibility(View.GONE);
            }
            else
            {
                // With no rows the list is hidden and the empty image shown; an earlier adapter,
                // if any, stays in subTaskAdapter.
                rlParent.setBackgroundResource(R.color.white);
                rvCheckList.setVisibility(View.GONE);
                imgNoData.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utils.snackBar(this, getString(R.string.parse_problem), rlParent, 0);
        }
    }

    public TableData getSubTasks() throws Exception
    {
        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());
        // Fleet data wins over plain data when it is neither null nor empty; for example a fleet
        // data of "" falls back to parsing getData().
        if (customField.getFleet_data() == null)
            return new Gson().fromJson(customField.getData(), TableData.class);
        else
        {
            if (customField.getFleet_data().equalsIgnoreCase(""))
                return new Gson().fromJson(customField.getData(), TableData.class);
            else
            {
                Log.e(TAG, "CustomField fleet Data: " + customField.getFleet_data());
                return new Gson().fromJson(customField.getFleet_data(), TableData.class);
            }
        }

    }

    public CustomField getCurrentTaskCustomField()
    {
        return customField;
    }

    public Task getCurrentTask()
    {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the task, field and flag are kept; unsaved cell edits are lost on recreation
        // because init re-parses the table from the field.
        outState.putParcelable(Task.class.getName(), currentTask);
        outState.putParcelable(CustomField.class.getName(), customField);
        outState.putBoolean("is_edit_task", isEditTask);
        super.onSaveInstanceState(outState);
    }

    private void toggleEditMode(boolean edit)
    {
        Utils.hideSoftKeyboard(this);
        // Edit mode shows Save and Cancel and hides Edit and Back; leaving edit mode does the
        // reverse. The system back key still reaches performBackAction either way.
        llSave.setVisibility(edit ? View.VISIBLE : View.GONE);
        llCancel.setVisibility(edit ? View.VISIBLE : View.GONE);
        llEdit.setVisibility(edit ? View.GONE : View.VISIBLE);
        llBack.setVisibility(edit ? View.GONE : View.VISIBLE);
    }

    private void sendData()
    {
        Utils.hideSoftKeyboard(this);
        // i is the column index, reset per row so cell i is checked against header i; each row
        // must have no more cells than the head has columns.
        int i;
        boolean cont;
        for (List<Body> bodies : subTasks.getBody())
        {
            i = 0;
            for (Body b : bodies)
            {
                // Every visited cell is locked before its value is checked.
                b.setEditable(false);
                final String value = Utils.assign(b.getUpdatedValue());
                // a mandatory, editable column left empty blocks saving
                cont = (subTasks.getHead().get(i).isMandatory() && subTasks.getHead().get(i).isEditable()) && (b.getUpdatedValue() == null ? b.getVal("").isEmpty() : b.getUpdatedValue().isEmpty());
                // A pending value takes precedence over the stored one: updatedValue "" with
                // stored "x" still blocks, and updatedValue null with stored "" blocks too.
                if (cont)
                {
                    Utils.snackBar(this, getString(R.string.please_fill_all_mandatory_fields), rlParent, 0);
                    return;
                }
                else if (b.getUpdatedValue() != null)
                {
                    b.setVal(value);
                    b.setUpdatedValue(null);
                }
                i++;
            }
        }
        // The whole table, head included, becomes the field's fleet data, which getSubTasks
        // prefers on the next parse.
        getCurrentTaskCustomField().setFleet_data(new Gson().toJson(subTasks));
        Log.i("body", "==" + new Gson().toJson(subTasks.getBody()));
        toggleEditMode(false);
        // An edit-task launch returns the updated field to the caller without touching Realm or
        // the network.
        if (isEditTask)
        {
            final Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), getCurrentTaskCustomField());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Transition.exit(this);
        }
        else
        {
            // Only the body rows are sent; the adapter refresh then shows the now-locked cells.
            performSaveAction(new Gson().toJson(subTasks.getBody()));
            if (subTaskAdapter != null) subTaskAdapter.notifyDataSetChanged();
        }
    }

    private void toggleView(boolean b)
    {
        // Sets the same editable flag on every cell of every row.
        for (List<Body> bodies : subTasks.getBody())
            for (Body body : bodies)
                body.setEditable(b);
        if (subTaskAdapter != null) subTaskAdapter.notifyDataSetChanged();
    }

    private void performSaveAction(final String value)
    {
        // Set first so back is blocked until one of the branches below sets SUCCESSFUL.
        event = obvalin.appdata.Constants.ActionEvent.UPDATING;
        if (getAppManager().isCachingRequiredForTask(this))
        {
            // In the caching path updateDatabase sets SUCCESSFUL synchronously before the table
            // row is written to Realm.
            updateDatabase();
            RealmOperations.updateSubTask(this, getCurrentTaskCustomField().getLabel(), getCurrentTask().getJob_id(), value, "", "");
        }
        else
        {
            // The table-update request carries the field label, the body JSON, the job id, flag 1
            // and the current latitude and longitude.
            final CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("custom_field_label", getCurrentTaskCustomField().getLabel())
                    .add("data", value)
                    .add("job_id", getCurrentTask().getJob_id())
                    .add("flag", 1)
                    .add("lat", LocationUtils.getLATITUDE(this))
                    .add("lng", LocationUtils.getLONGITUDE(this))
                    .build();
            RestClient.getApiInterface(this).updateTableFields(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true)
            {
                @Override
                public void success(final CommonResponse commonResponse)
                {
                    event = obvalin.appdata.Constants.ActionEvent.SUCCESSFUL;
                }

                @Override
                public void failure(final APIError error)
                {
                    // A failure whose status code calls for caching stores the change locally
                    // instead; any other failure still ends UPDATING so the user can leave.
                    if (SubTaskActivity.this.getAppManager().isCachingRequiredForTask(SubTaskActivity.this, error.getStatusCode()))
                    {
                        updateDatabase();
                        RealmOperations.updateSubTask(SubTaskActivity.this, getCurrentTaskCustomField().getLabel(), getCurrentTask().getJob_id(), value, "", "");
                    }
                    else
                    {
                        event = obvalin.appdata.Constants.ActionEvent.SUCCESSFUL;
                    }
                }
            });
        }
    }

    private void updateDatabase()
    {
        // Marks the save finished up front, before writing anything.
        event = obvalin.appdata.Constants.ActionEvent.SUCCESSFUL;
        CustomField customField = getCurrentTaskCustomField();
        try
        {
            // A serialization failure is only logged; the field then keeps its previous fleet data
            // and is still written below.
            customField.setFleet_data(new Gson().toJson(subTasks));
            Log.e(TAG, "performSaveAction: " + subTasks);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        final ArrayList<CustomField> customFieldArrayList = getCurrentTask().getFields().getCustom_field();
        CustomField customField1;
        // Replaces only the first task field whose label matches; if none matches, the task's list
        // is unchanged but still persisted.
        for (int i = 0; i < customFieldArrayList.size(); i++)
        {
            customField1 = customFieldArrayList.get(i);
            if (customField1.getLabel().equals(customField.getLabel()))
            {
                customFieldArrayList.set(i, customField);
                Log.e(TAG, "CustomField Changed");
                break;
            }
        }
        RealmOperations.updateRealmDatabase(this, getCurrentTask());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK is handled; cancelled results are ignored.
        if (resultCode == RESULT_OK)
        {
            int position = 0;
            final LinkedTreeMap<String, String> listCurrentMarker = new LinkedTreeMap<>();
            switch (requestCode)
            {
                case Codes.Request.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE:
                    // The overlay-permission result is checked but leads to no further action.
                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        if (Settings.canDrawOverlays(this))
                        {
                        }
                    }
                    break;
                case Codes.Request.OPEN_GET_ADDRESS_ACTIVITY:
                    // address picked for the location column of a table row
                    if (data != null)
                    {
                        final Bundle extras = data.getExtras();
                        // position is the row index the address was picked for.
                        position = extras.getInt("position");
                        String add = extras.getString("selected_address");
                        LatLng latLng = extras.getParcelable("selected_latlng");
                        String lat = "", lng = "";
                        // Without a LatLng, lat and lng stay empty strings.
                        if (latLng != null)
                        {
                            lat = String.valueOf(latLng.latitude);
                            lng = String.valueOf(latLng.longitude);
                        }
                        if (extras != null)
                        {
                            // Searches only row position for the first cell whose head is
                            // "location", ignoring case. It stores the address and coordinates as
                            // CustomFieldTableValue JSON in val and the address in loc. For
                            // example, a null address at 12.5, 77.1 gives add "", lat "12.5", lng
                            // "77.1".
                            for (int i1 = 0; i1 < subTasks.getBody().get(position).size(); i1++)
                            {
                                if (subTasks.getBody().get(position).get(i1).getHead().equalsIgnoreCase("location"))
                                {
                                    try
                                    {
                                        if (add != null)
                                            listCurrentMarker.put("add", add);
                                        else
                                            listCurrentMarker.put("add", "");

                                        listCurrentMarker.put("lat", lat);
                                        listCurrentMarker.put("lng", lng);
                                        String Address = listCurrentMarker.get("add");
                                        String Latitude = listCurrentMarker.get("lat");
                                        String Longitude = listCurrentMarker.get("lng");
                                        CustomFieldTableValue customFieldTableValue = new CustomFieldTableValue(Address, Latitude, Longitude);
                                        String i = new Gson().toJson(customFieldTableValue, CustomFieldTableValue.class);
                                        subTasks.getBody().get(position).get(i1).setVal(i);
                                        subTasks.getBody().get(position).get(i1).setLoc(Address);
                                        break;
                                    }
                                    catch (Exception e)
                                    {
                                        // Exceptions are swallowed here and the search moves on to
                                        // the next cell.
                                        String s = subTasks.getBody().get(position).get(i1).getVal().toString();
                                    }
                                }
                            }
                        }
                    }
                    // Runs even when data is null, then with position 0 and an empty marker map;
                    // the map is also empty when the row has no location cell.
                    subTaskAdapter.upDateAdapter(this, subTasks.getBody(), listCurrentMarker, position);

                    break;

            }
        }
    }

}
