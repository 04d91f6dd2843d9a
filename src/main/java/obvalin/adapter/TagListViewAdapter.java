/*
 * Lists tag strings as checkboxes and remembers which ones the user checked. The checked state
 * lives in a SparseBooleanArray keyed by adapter position. Binding restores that state, and a
 * click records it, so checks survive row recycling.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;

/**
 * The type Tag list adapter.
 */
public class TagListViewAdapter extends RecyclerView.Adapter<TagListViewAdapter.ViewHolder> {

    private ArrayList<String> tagsList;
    private VerificationActivity activity;
    /**
     * Keyed by row position, not by tag text; positions never touched read as false, which means
     * unchecked.
     */
    private final SparseBooleanArray checkedItems = new SparseBooleanArray();

    /**
     * Instantiates a new Tag list adapter.
     *
     * @param activity the activity
     */
    public TagListViewAdapter(Activity activity, ArrayList<String> tagsList) {
        this.tagsList = tagsList;
        // The activity must be a VerificationActivity, or the cast throws ClassCastException.
        this.activity = (VerificationActivity) activity;
    }

    @Override
    public TagListViewAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View taskItem = LayoutInflater.from(context).
                inflate(R.layout.layout_tkn_checklist_item, null);

        return new TagListViewAdapter.ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.cbCheckListItem.setText(tagsList.get(position));
        // Recycled checkboxes keep the previous row's state, so it is reset from the stored map on
        // every bind.
        viewHolder.cbCheckListItem.setChecked(checkedItems.get(position));
        viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time the click handler runs the checkbox has already toggled, so its
                // current state is stored for this row.
                checkedItems.put(position, ((AppCompatCheckBox) view).isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tagsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatCheckBox cbCheckListItem;

        ViewHolder(View itemView) {
            super(itemView);
            cbCheckListItem = itemView.findViewById(R.id.cbCheckListItem);
        }
    }

}
