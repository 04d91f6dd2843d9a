/*
 * Lists weekly incentive reports, showing each report's creation day of the month, its month and
 * year, its completed-task count and its incentive total in dollars. The creation timestamp is
 * parsed with the same UTC pattern twice, once for the day label and once for the month-and-year
 * label. refreshAdapterDataSet replaces the contents in place and redraws every row.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.incentive.WeeklyReport;
import obvalin.utility.DateUtils;

public class IncentiveHistoryAdapter extends RecyclerView.Adapter<IncentiveHistoryAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<WeeklyReport> weeklyReports;

    public IncentiveHistoryAdapter(Context context, ArrayList<WeeklyReport> weeklyReports) {
        this.weeklyReports = weeklyReports;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_tkn_incentive_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        // Reads the holder's adapter position instead of the pos argument; during a normal bind
        // the two are the same.
        int position = holder.getAdapterPosition();
        WeeklyReport weeklyReport = weeklyReports.get(position);
        // The input pattern expects milliseconds and a literal Z suffix; the "dd" output gives a
        // two-digit day of the month.
        holder.dateTV.setText(DateUtils.getInstance().parseDateAs(weeklyReport.getCreationDatetime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd"));
        holder.monthTV.setText(DateUtils.getInstance().parseDateAs(weeklyReport.getCreationDatetime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MMM yyyy"));
        holder.tasksCountTV.setText(Restring.getString(mContext, R.string.task_nextgoal).concat(" ").concat(String.valueOf(weeklyReport.getTaskCompletedToday())));
        // Puts a dollar sign before the plain string form of the incentive value; no rounding or
        // grouping is applied here.
        holder.totalIncentiveTV.setText("$".concat(String.valueOf(weeklyReport.getIncentives())));
    }

    @Override
    public int getItemCount() {
        return weeklyReports.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView dateTV;
        private TextView monthTV;
        private TextView tasksCountTV;
        private TextView totalIncentiveTV;


        ViewHolder(View itemView) {
            super(itemView);
            dateTV = itemView.findViewById(R.id.dateTV);
            monthTV = itemView.findViewById(R.id.monthTV);
            tasksCountTV = itemView.findViewById(R.id.tasksCountTV);
            totalIncentiveTV = itemView.findViewById(R.id.totalIncentiveTV);
        }
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's list changes as well.
     * Passing that same list instance would empty it before addAll copies from it.
     */
    public void refreshAdapterDataSet(ArrayList<WeeklyReport> weeklyReports) {
        this.weeklyReports.clear();
        this.weeklyReports.addAll(weeklyReports);
        notifyDataSetChanged();
    }

}
