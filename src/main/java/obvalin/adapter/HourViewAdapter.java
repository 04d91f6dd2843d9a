/*
 * Fills a fixed list of 24 rows with hour labels for a full day, one per hour, formatted by
 * DateUtils in 12-hour form. It holds no data of its own; each row's text comes only from its
 * position, so the rows stay the same for every day.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import obvalin.agent.sdk.R;
import obvalin.utility.DateUtils;

/**
 * <p>
 * This class implements the adapter for showing the full day cycle. This adapter is a child adapter of
 * @{@link RecyclerView.Adapter}.
 * </p>
 */

public class HourViewAdapter extends RecyclerView.Adapter<HourViewAdapter.ViewHolder> {
    private Activity activity;


    public HourViewAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public HourViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskItem = inflater.inflate(R.layout.tkn_hour_view_item, parent, false);
        return new HourViewAdapter.ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(final HourViewAdapter.ViewHolder viewHolder, int position) {
        viewHolder.tvTime.setText(interpretTime(position));
    }

    @Override
    public int getItemCount() {
        return 24;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tvTime);
        }

    }

    /**
     * Turns a row index into hours and minutes at 60 minutes per row. For example, index 13 gives
     * 780 minutes, which is minute 0 of hour 13, before being passed to getTimeIn12Hours. With
     * 60-minute slots the minute part is always 0.
     */
    private String interpretTime(int indexPath ) {
        int slotMinutes = 60;
        int slotMinutesAtIndex = slotMinutes * indexPath;
        int slotTimeMinutesPart = slotMinutesAtIndex % 60;
        int slotTimeHoursPart = slotMinutesAtIndex / 60;
        return DateUtils.getInstance().getTimeIn12Hours(slotTimeHoursPart, slotTimeMinutesPart);
    }

}
