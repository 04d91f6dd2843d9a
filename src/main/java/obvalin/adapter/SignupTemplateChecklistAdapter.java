package obvalin.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.model.CustomField;
import obvalin.model.CustomFieldCheckListItem;
import obvalin.utility.Log;

/**
 * adapter for signup templates checklist items
 */
public final class SignupTemplateChecklistAdapter extends RecyclerView.Adapter<SignupTemplateChecklistAdapter.ViewHolder> {

    private ArrayList<CustomFieldCheckListItem> checkListItems;
    private VerificationActivity activity;
    private CustomField customField;

    /**
     * user constructor
     *
     * @param activity   Activity containing the recyclerview
     * @param checkListItems check item data
     */
    public SignupTemplateChecklistAdapter(Activity activity, @NonNull ArrayList<CustomFieldCheckListItem> checkListItems, CustomField customField) {
        this.checkListItems = checkListItems;
        // The activity must be a VerificationActivity, or this cast throws ClassCastException.
        this.activity = (VerificationActivity) activity;
        this.customField = customField;
    }

    /**
     * called when a view holder item is to be instantiated.
     *
     * @param parent   Parent viewgroup of inflated view
     * @param viewType type of view in recycler view
     * @return returns viewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflating with a null root drops the layout_* attributes of the item's root view.
        // RecyclerView then gives it default layout params.
        @SuppressLint("InflateParams") View taskItem = LayoutInflater.from(context).inflate(R.layout.layout_tkn_checklist_item, null);
        ViewHolder viewHolder = new ViewHolder(taskItem);
        return viewHolder;
    }

    /**
     * set the data values to display in the views in recycler view item
     *
     * @param viewHolder viewHolder
     * @param position   position of item
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        CustomFieldCheckListItem checkListItem = checkListItems.get(position);
        viewHolder.cbCheckListItem.setText(checkListItem.getValue().trim());
        viewHolder.cbCheckListItem.setChecked(checkListItem.getCheck());
        // For read-only fields the checkbox is disabled so the user cannot change the stored
        // state.
        if(customField.isReadOnly()){
            viewHolder.cbCheckListItem.setEnabled(false);
        }
        Log.i("getCheck","=="+position+" "+ checkListItem.getCheck());
        // The click listener runs after the checkbox toggles, so isChecked already holds the new
        // state.
        viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("onClick","=="+viewHolder.cbCheckListItem.isChecked());
                // The boolean is stored as the string "true" or "false".
                checkListItem.setCheck(viewHolder.cbCheckListItem.isChecked() + "");

                performSaveAction();

            }
        });
    }

    /**
     * Serialises the whole checklist on every click, so the field always holds the complete
     * current state. The TypeToken keeps the generic list type for Gson.
     */
    private void performSaveAction(){
        Gson gson = new Gson();

        String json = gson.toJson(checkListItems,new TypeToken<ArrayList<CustomFieldCheckListItem>>(){}.getType());
        customField.setFleet_data(json);
    }
    /**
     * getting the count of item in recycler view
     *
     * @return item count
     */
    @Override
    public int getItemCount() {
        return checkListItems.size();
    }

    /**
     * view holder instance for the item of recycler view
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox cbCheckListItem;

        /**
         * user constructor for view holder
         *
         * @param itemView item view
         */
        ViewHolder(View itemView) {
            super(itemView);
            cbCheckListItem = (AppCompatCheckBox) itemView.findViewById(R.id.cbCheckListItem);
        }
    }
}
