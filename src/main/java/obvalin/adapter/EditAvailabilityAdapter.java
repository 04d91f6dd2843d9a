/*
 * Shows a day's time slots as tappable cells whose background and centre image come from each
 * slot's availability status. Tapping a slot toggles it between a plain and a selected state. The
 * adapter keeps its own list of slots and compares it against the day stored under
 * "current_day_slots" in Prefs, telling EditScheduleActivity to show or hide the reset and save
 * controls whenever any status differs. updateDay reloads that stored baseline, and reset or
 * resetOnError replace the working slots.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import obvalin.activities.EditScheduleActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.model.availability.Day;
import obvalin.model.availability.Slot;
import obvalin.utility.Prefs;

/**
 * <p>
 * This class implements the adapter for showing the the time slots of task which can load into the
 * @{@link androidx.recyclerview.widget.RecyclerView} by rendering it's view content according to the slots saved in the {@link ArrayList<Slot>}.
 * This adapter extends the Parent interface @{@link RecyclerView.Adapter}
 * </p>
 */
public final class EditAvailabilityAdapter extends RecyclerView.Adapter<EditAvailabilityAdapter.ViewHolder> {

    /* Week day time slots. */
    private List<Slot> slots = new ArrayList<>();
    private EditScheduleActivity activity;
    private Day day;

    /**
     * addAll copies references only, so the list is separate but the Slot objects are shared, and
     * toggling a slot also changes the caller's objects.
     */
    public EditAvailabilityAdapter(EditScheduleActivity activity, ArrayList<Slot> slots) {
        this.activity = activity;
        this.slots.addAll(slots);
        day = Prefs.with(activity).getObject("current_day_slots", Day.class);
    }

    public void reset(ArrayList<Slot> actualSlots) {
        slots.clear();
        slots.addAll(actualSlots);
        notifyDataSetChanged();
    }

    /**
     * Same replacement as reset, but without notifying, so the cells show the new statuses only
     * after the next rebind.
     */
    public void resetOnError(ArrayList<Slot> actualSlots) {
        slots.clear();
        slots.addAll(actualSlots);
    }

    public void updateDay() {
        day = Prefs.with(activity).getObject("current_day_slots", Day.class);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.tkn_edit_availability_item, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final Slot slot = slots.get(position);

        viewHolder.rlChild.setBackgroundResource(Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus()).background);
        viewHolder.imgLock.setBackgroundResource(Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus()).centreImageBackground);

        viewHolder.rlChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle: AVAILABLE and UNAVAILABLE become their SELECTED forms, and a second tap
                // reverts them. A status outside these four cases leaves the slot unchanged.
                switch (Constants.AvailableStatus.getStatusByCode(slot.getAvailableStatus())) {
                    case AVAILABLE:
                        slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE_SELECTED.status);
                        notifyDataSetChanged();
                        compare();
                        break;
                    case UNAVAILABLE:
                        slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE_SELECTED.status);
                        notifyDataSetChanged();
                        compare();
                        break;
                    case AVAILABLE_SELECTED:
                        slot.setAvailableStatus(Constants.AvailableStatus.AVAILABLE.status);
                        notifyDataSetChanged();
                        compare();
                        break;
                    case UNAVAILABLE_SELECTED:
                        slot.setAvailableStatus(Constants.AvailableStatus.UNAVAILABLE.status);
                        notifyDataSetChanged();
                        compare();
                        break;
                }
            }
        });
    }

    /**
     * Walks the stored day's slots by index against the working list and stops at the first
     * differing status. For example, if only slot 3 went from AVAILABLE to AVAILABLE_SELECTED,
     * equal becomes false and the reset and save controls are shown. The working list must hold at
     * least as many slots as the stored day.
     */
    private void compare() {
        Boolean equal = true;
        for (int i = 0; i < day.getSlots().size(); i++) {
            if (((Slot) day.getSlots().get(i)).getAvailableStatus() != slots.get(i).getAvailableStatus()) {
                equal = false;
                break;
            }
        }
        activity.setResetSaveVisibility(!equal);
    }


    @Override
    public int getItemCount() {
        return slots.size();
    }


    public final class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlChild;
        private ImageView imgLock;

        ViewHolder(View itemView) {
            super(itemView);
            rlChild = itemView.findViewById(R.id.rlChild);
            imgLock = itemView.findViewById(R.id.imgLock);
        }

    }


}
