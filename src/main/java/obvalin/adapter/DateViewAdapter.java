/*
 * Lists the dates of a schedule as tappable labels and opens an editor for the matching day.
 * Binding reads the hosting ScheduleActivity's availability data both to enable the labels and to
 * pick the day to edit, so the adapter works only inside that activity.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import obvalin.activities.EditScheduleActivity;
import obvalin.activities.ScheduleActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.model.availability.DateData;
import obvalin.model.availability.Day;
import obvalin.utility.Transition;

public class DateViewAdapter extends RecyclerView.Adapter<DateViewAdapter.ViewHolder> {

    private ArrayList<DateData> arrayListDates;
    private Activity activity;
    private Locale mLocale;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;

        ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }

    /**
     * Accepts any Activity, but binding casts it to ScheduleActivity and throws ClassCastException
     * for any other host.
     */
    public DateViewAdapter(Activity activity, ArrayList<DateData> arrayListDates) {
        this.activity = activity;
        this.arrayListDates = arrayListDates;
        mLocale = Dependencies.getLocale(activity);
    }

    @Override
    public DateViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.tkn_date_view_item,
                parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(DateViewAdapter.ViewHolder viewHolder, int position) {
        DateData dateData = arrayListDates.get(position);
        viewHolder.tvDate.setText(dateData.getDate());
        ScheduleActivity activityScheduleActivity = (ScheduleActivity) activity;
        // Labels respond to taps only while the availability data is in edit mode.
        viewHolder.tvDate.setEnabled(activityScheduleActivity.getAvailabilityData().isEdit());
        viewHolder.tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getInstance().logFirebaseEvent("sched_date_selected");
                Bundle extras = new Bundle();
                // The day is chosen by the same position as the date, so the dates list and the
                // availability days must match in order and length. The day must be Serializable
                // or the cast fails. The editor starts for a result under the edit-availability
                // request code, so ScheduleActivity receives the outcome.
                extras.putSerializable(Day.class.getName(), (Serializable) activityScheduleActivity.getAvailabilityData().getDays().get(position));
                Transition.transitForResult(activityScheduleActivity, EditScheduleActivity.class, Codes.Request.OPEN_EDIT_AVAILABILITY_ACTIVITY, extras);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayListDates.size();
    }
}
