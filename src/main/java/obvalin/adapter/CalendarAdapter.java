package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.listener.CalenderListener;
import obvalin.model.DateInfo;
import obvalin.model.DateItem;
import obvalin.model.DateTasks;
import obvalin.utility.DateUtils;

/**
 * Grid of the 42 day cells of a month (with the padding days of the months around it);
 * a tap on a day of the month selects it and reports it to the {@link CalenderListener}.
 */
public class CalendarAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<DateInfo> dateInfoList;
    private final CalenderListener listener;
    private View selectedView;

    public CalendarAdapter(Context context, ArrayList<DateInfo> dateInfoList) {
        this.context = context;
        this.dateInfoList = dateInfoList;
        this.listener = (CalenderListener) context;
    }

    @Override
    public int getCount() {
        return dateInfoList.size();
    }

    @Override
    public DateInfo getItem(int position) {
        return dateInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_tkn_calendar_day, parent, false);
        final TextView tvDay = view.findViewById(R.id.tvDay);
        final TextView tvTaskCount = view.findViewById(R.id.tvTaskCount);
        final DateInfo dateInfo = dateInfoList.get(position);
        final DateItem dateItem = dateInfo.getDateItem();
        final DateTasks dateTasks = dateInfo.getDateTasks();

        tvDay.setText(String.valueOf(dateItem.getDay()));
        if (!dateInfo.isExtra() && dateTasks != null && !"0".equals(dateTasks.getTotal_tasks())) {
            tvTaskCount.setText(dateTasks.getTotal_tasks());
            tvTaskCount.setVisibility(View.VISIBLE);
        } else {
            tvTaskCount.setVisibility(View.INVISIBLE);
        }

        if (view == selectedView) selectedView = null;
        if (dateInfo.isExtra()) {
            setSelected(view, false);
            tvDay.setTextColor(ContextCompat.getColor(context, R.color.app_text_color_99));
            view.setOnClickListener(null);
            view.setClickable(false);
            return view;
        }
        if (listener.isDateSelected(dateItem)) {
            selectedView = view;
            setSelected(view, true);
        } else {
            setSelected(view, false);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedView != null) setSelected(selectedView, false);
                selectedView = v;
                setSelected(v, true);
                listener.onDateSelected(DateUtils.getInstance().getFormattedDate(new GregorianCalendar(dateItem.getYear(),
                        dateItem.getMonth(), dateItem.getDay()).getTime(), Constants.DateFormat.HISTORY_DATE_FORMAT));
                if (dateTasks != null) listener.updateCalender(dateTasks);
            }
        });
        return view;
    }

    // The selected day is drawn on the accent colour
    private void setSelected(View view, boolean selected) {
        view.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.accent : R.color.transparent));
        final int textColor = ContextCompat.getColor(context, selected ? R.color.white : R.color.app_text_color);
        ((TextView) view.findViewById(R.id.tvDay)).setTextColor(textColor);
        ((TextView) view.findViewById(R.id.tvTaskCount)).setTextColor(textColor);
    }
}
