/*
 * Renders one row per schedule entry, colouring up to four status dots from that entry's nested
 * slot data, and opens the edit screen for the tapped day. The nested list's first four entries
 * map, in order, to vStatus, vStatus2, vStatus3 and vStatus4. A click assumes the activity is a
 * ScheduleActivity, checks edit permission through AccessControl, and passes the matching Day from
 * the activity's availability data. updateList swaps the backing list and redraws every row.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;

import obvalin.activities.EditScheduleActivity;
import obvalin.activities.ScheduleActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.model.availability.AvailabilityCustomData;
import obvalin.model.availability.Day;
import obvalin.utility.Transition;

public final class AvailabilityAdapter extends RecyclerView.Adapter<AvailabilityAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<AvailabilityCustomData> availabilityList;

    public AvailabilityAdapter(Activity activity, ArrayList<AvailabilityCustomData> list) {
        this.activity = activity;
        this.availabilityList = list;
    }


    @Override
    public AvailabilityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching; setMinimumWidth takes pixels, so rows are
        // at least 600 px wide.
        View taskItem = ((LayoutInflater) (activity).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tkn_availability_item, parent, false);
        taskItem.setMinimumWidth(600);
        return new AvailabilityAdapter.ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final AvailabilityAdapter.ViewHolder viewHolder, final int position) {
        final AvailabilityCustomData availabilityCustomData = availabilityList.get(position);
        // The cast requires the nested collection to be an ArrayList at runtime; any other List
        // type throws ClassCastException here.
        ArrayList<AvailabilityCustomData> arrayListHourData = (ArrayList<AvailabilityCustomData>) availabilityCustomData.getAvailabilityCustomDatas();

        View  view = null;
        for (int k = 0; k < arrayListHourData.size(); k++) {

            // Entries past the fourth leave view pointing at vStatus4, so the last such entry sets
            // that dot's colour.
            switch (k) {
                case 0:
                    view = viewHolder.vStatus;
                    break;
                case 1:
                    view = viewHolder.vStatus2;
                    break;
                case 2:
                    view = viewHolder.vStatus3;
                    break;
                case 3:
                    view = viewHolder.vStatus4;
                    break;
            }

            // Statuses other than these three leave the dot's background unchanged.
            switch(Constants.AvailableStatus.getStatusByCode(arrayListHourData.get(k).getAvailableStatus())){
                case AVAILABLE:
                    view.setBackgroundResource(R.drawable.available_oval);
                    break;

                case UNAVAILABLE:
                    view.setBackgroundResource(R.drawable.unavailable_oval);
                    break;

                case BUSY:
                    view.setBackgroundResource(R.drawable.busy_oval);
                    break;
            }


        }
        viewHolder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleActivity scheduleActivity = (ScheduleActivity) activity;
                // Permission depends on the availability data's edit flag; without it the tap does
                // nothing.
                if (AccessControl.isUpdateSchedule(activity,scheduleActivity.getAvailabilityData().isEdit())) {
                    AppManager.getInstance().logFirebaseEvent("sched_date_selected");
                    final Bundle extras = new Bundle();
                    int temp;
                    // Positions map to a day index modulo NO_OF_DAYS, e.g. with NO_OF_DAYS 7,
                    // position 9 selects day 2, while position 4 is used directly.
                    if (position < scheduleActivity.NO_OF_DAYS) {
                        temp = position;
                    } else {
                        temp = position % scheduleActivity.NO_OF_DAYS;
                    }
                    // The Day travels as a Serializable keyed by Day's class name, and the result
                    // returns under OPEN_EDIT_AVAILABILITY_ACTIVITY.
                    extras.putSerializable(Day.class.getName(), (Serializable) scheduleActivity.getAvailabilityData().getDays().get(temp));
                    Transition.transitForResult(activity, EditScheduleActivity.class, Codes.Request.OPEN_EDIT_AVAILABILITY_ACTIVITY, extras);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return availabilityList.size();
    }


    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout llParent;
        View vStatus,vStatus4,vStatus2,vStatus3;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        ViewHolder(View itemView) {
            super(itemView);
            llParent = itemView.findViewById(R.id.llParent);
            vStatus = itemView.findViewById(R.id.vStatus);
            vStatus4 = itemView.findViewById(R.id.vStatus4);
            vStatus2 = itemView.findViewById(R.id.vStatus2);
            vStatus3 = itemView.findViewById(R.id.vStatus3);
        }
    }

    /**
     * Keeps the given list reference rather than a copy, then rebinds all rows.
     */
    public void updateList(ArrayList<AvailabilityCustomData> list) {
        this.availabilityList = list;
        notifyDataSetChanged();

    }


}
