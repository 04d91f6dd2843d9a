/*
 * Shows and edits the items of a checklist custom field. init reads the CustomField, Task and edit
 * flag from saved state or launch extras, parses the field's checklist JSON into items and hands
 * that list to CheckListAdapter in a RecyclerView. On back, unless the adapter reports that it is
 * busy, the list is serialized to JSON into the field's data, and the field is returned as the
 * activity result. onSaveInstanceState writes the same three keys that init reads, so a recreated
 * screen restores its state.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import obvalin.adapter.CheckListAdapter;
import obvalin.agent.sdk.R;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.model.Task;
import obvalin.structure.BaseActivity;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class CheckListActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = CheckListActivity.class.getName();
    private final int iBack = R.id.llBack;// back
    /**
     * The list parsed in setAdapter; the same reference is given to the adapter and is serialized
     * in performBackAction. It is null when parsing yields nothing.
     */
    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private CustomField customField;
    private RecyclerView rvCheckList;
    private CheckListAdapter checkListAdapter;
    private boolean isEditTask;
    private Task currentTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_check_list);
        init(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == iBack) {
            performBackAction();
        }
    }

    private void init(final Bundle savedInstanceState) {
        Log.e(TAG, "init");
        // Saved state takes priority over the launch extras, so a recreated activity uses what
        // onSaveInstanceState stored.
        final Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        if (bundle != null) {
            customField = bundle.getParcelable(CustomField.class.getName());
            currentTask = bundle.getParcelable(Task.class.getName());
            isEditTask = bundle.getBoolean("is_edit_task");
        }

        final TextView tvTitle = findViewById(R.id.tvTitle);
        findViewById(iBack).setOnClickListener(this);
        rvCheckList = findViewById(R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        setAdapter();
        tvTitle.setText(customField.getLabelName(this));
    }

    public void performBackAction() {
        // While the adapter's status is true, leaving is refused and a "please wait" snackbar is
        // shown instead.
        if (checkListAdapter != null && checkListAdapter.getStatus()) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
        } else {
            // The TypeToken keeps the generic element type so Gson writes the list as
            // CustomFieldCheckListItem objects.
            final String  customFieldData = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
            }.getType());
            // The serialized list replaces the field's data before the field goes back to the
            // caller under its class-name key.
            customField.setData(customFieldData);
            Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putParcelable(CustomField.class.getName(), customField);
            Log.e(TAG, "CustomField Sent: " + customField.toString());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Transition.exit(this);
        }
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void setAdapter() {
        // Malformed checklist JSON makes Gson throw; it is caught here, no adapter is set and a
        // parse-problem snackbar is shown.
        try {
            checkListItems = getChecklist(customField);
            // Gson returns null for null or empty JSON; in that case no adapter is attached.
            if (checkListItems != null) {
                checkListAdapter = new CheckListAdapter(this, checkListItems, isEditTask, customField);
                rvCheckList.setAdapter(checkListAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, getString(R.string.parse_problem), findViewById(R.id.rlParent), 0);
        }
    }

    private ArrayList<CustomFieldCheckListItem> getChecklist(final CustomField customField) {
        Log.e(TAG, "CustomField: " + customField.toString());
        Log.e(TAG, "CustomField Data: " + customField.getData());
        // fleet_data is parsed only when it is non-null and non-empty; otherwise data is parsed.
        // For example, a fleet_data of "" falls through to data.
        if (customField.getFleet_data() == null) {
            return new Gson().fromJson(customField.getData(),
                    new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                    }.getType());
        } else if (customField.getFleet_data().equalsIgnoreCase("")) {
            return new Gson().fromJson(customField.getData(),
                    new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                    }.getType());
        } else {
            return new Gson().fromJson(customField.getFleet_data(),
                    new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
                    }.getType());
        }
    }

    public CustomField getCurrentTaskCustomField() {
        return customField;
    }

    public Task getCurrentTask() {
        return currentTask;
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        outBundle.putParcelable(Task.class.getName(), currentTask);
        outBundle.putParcelable(CustomField.class.getName(), customField);
        outBundle.putBoolean("is_edit_task", isEditTask);
        super.onSaveInstanceState(outBundle);
    }
}
