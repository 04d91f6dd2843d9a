/*
 * Labels 96 rows with quarter-hour times that cover one day. Each row's text comes only from its
 * position, through DateUtils' 12-hour formatting, so nothing needs refreshing.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;

import obvalin.agent.sdk.R;
import obvalin.utility.DateUtils;

/**
 * <p>
 * This class implements the adapter for showing the the each hours of the day. This adapter is a child
 * adapter of @{@link androidx.recyclerview.widget.RecyclerView}
 * </p>
 */

public class HourViewAdapterForEdit extends RecyclerView.Adapter<HourViewAdapterForEdit.ViewHolder> {

    private Activity activity;
    private final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm\na");

    public HourViewAdapterForEdit(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.tkn_hour_view_item_edit, parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        viewHolder.tvTime.setText(interpretTime(position));

    }

    @Override
    public int getItemCount() {
        // 24 hours times four quarter-hours per hour.
        return 96;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTime);
        }

    }

    /**
     * Works in 15-minute steps. For example, index 37 gives 555 minutes, which is hour 9 and
     * minute 15, and the last index, 95, gives 1425 minutes, which is hour 23 and minute 45.
     */
    private String interpretTime(int indexPath ) {
        int slotMinutes = 15;
        int slotMinutesAtIndex = slotMinutes * indexPath;
        int slotTimeMinutesPart = slotMinutesAtIndex % 60;
        int slotTimeHoursPart = slotMinutesAtIndex / 60;
        return DateUtils.getInstance().getTimeIn12Hours(slotTimeHoursPart, slotTimeMinutesPart);
    }

}
