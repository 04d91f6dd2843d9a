/*
 * Lets the agent page through seven-day windows of incentive history and shows the reports for the
 * current window. onCreateView sets up the list and the first window, which ends now and starts at
 * midnight six days earlier. The previous and next buttons shift the window by whole days and ask
 * the hosting AgentIncentivesActivity to fetch the report for it. Data is applied through
 * refreshData, which fills the adapter created in onViewCreated and totals the incentives. The
 * window bounds are static, so every instance shares them.
 */
package obvalin.fragment.incentive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import obvalin.activities.AgentIncentivesActivity;
import obvalin.adapter.IncentiveHistoryAdapter;
import obvalin.agent.sdk.R;
import obvalin.model.incentive.IncentiveData;
import obvalin.model.incentive.WeeklyReport;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public class IncentiveHistoryFragment extends Fragment implements View.OnClickListener {

    private boolean loading = false;
    private RecyclerView rvWeekReport;
    private IncentiveHistoryAdapter incentiveHistoryAdapter;
    /**
     * Static, so the range is shared by every instance of this fragment; onCreateView resets it
     * whenever a new view is built.
     */
    private static Date startDate, endDate;
    private ImageView tvPreWeek, tvNextWeek;
    private TextView tvCurrentWeek, tvTotalIncentives, tvNoHistoryFound;
    /**
     * Days subtracted from the end to get the start, so each window spans seven calendar days
     * counting both ends.
     */
    private int numberOfDays = 6;
    /**
     * Scratch calendar reused for every date computation; each use first sets its time, so its
     * earlier value does not matter.
     */
    Calendar now = Calendar.getInstance();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tkn_incentive_history, container, false);
        tvPreWeek = (ImageView) view.findViewById(R.id.tvPreWeek);// previous weeks week button
        tvNextWeek = (ImageView) view.findViewById(R.id.tvNextWeek);//next week button
        tvCurrentWeek = (TextView) view.findViewById(R.id.tvCurrentWeek);// Current week label
        tvTotalIncentives = (TextView) view.findViewById(R.id.tvTotalIncentives);// Total incentives of the week
        tvNoHistoryFound = (TextView) view.findViewById(R.id.tvNoHistoryFound);// no history found the week
        rvWeekReport = (RecyclerView) view.findViewById(R.id.rvWeekReport);// recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvWeekReport.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        rvWeekReport.setLayoutManager(linearLayoutManager);

        Utils.setOnClickListener(this, tvPreWeek, tvNextWeek);
        // Initial window: end is the current moment, and start is midnight six days back. For
        // example, an afternoon on day 7 gives day 1 00:00:00 to day 7 at the current time.
        now = Calendar.getInstance();
        endDate = now.getTime();
        now.add(Calendar.DAY_OF_MONTH, -numberOfDays);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        startDate = now.getTime();
        tvCurrentWeek.setText(parseDate(startDate).concat(" - ").concat(parseDate(endDate)));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        incentiveHistoryAdapter = new IncentiveHistoryAdapter(getActivity(), new ArrayList<>());
        rvWeekReport.setAdapter(incentiveHistoryAdapter);
    }

    /**
     * it will call the get history API
     * get the history of the incentive according to the start and end date
     */
    private void getIncentiveReport() {
        // The request is sent only when the host is AgentIncentivesActivity. Both bounds go out as
        // yyyy-MM-dd HH:mm:ss strings built from the shared static dates.
        if (getActivity() instanceof AgentIncentivesActivity) {
            String start_date = DateUtils.getInstance().getFormattedDate(startDate, "yyyy-MM-dd HH:mm:ss");
            String end_date = DateUtils.getInstance().getFormattedDate(endDate, "yyyy-MM-dd HH:mm:ss");
            ((AgentIncentivesActivity) getActivity()).getIncentiveReport(start_date, end_date);
        }
    }

    /**
     * return date according to the format dd MMM
     */
    private static String parseDate(Date date) {
        // English locale keeps month abbreviations independent of the device language.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        return formatter.format(new Date(date.getTime()));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvPreWeek) {// previous week button handling
            loading = true;
            // The previous window ends at 23:59:59 on the day before the current start and begins
            // at 00:00:00 six days earlier, so windows meet without overlap. A start on day 8
            // gives day 1 to day 7.
            now.setTime(startDate);
            now.add(Calendar.DATE, -1);
            now.set(Calendar.HOUR_OF_DAY, 23);
            now.set(Calendar.MINUTE, 59);
            now.set(Calendar.SECOND, 59);
            endDate = now.getTime();
            now.add(Calendar.DATE, -numberOfDays);
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            startDate = now.getTime();
            tvCurrentWeek.setText(parseDate(startDate).concat(" - ").concat(parseDate(endDate)));
            getIncentiveReport();//calling an incentive API to get the report of all previous
        } else if (id == R.id.tvNextWeek) { //Next week button handing
            loading = true;
            // The next window starts at 00:00:00 on the day after the current end and ends at
            // 23:59:59 six days later. An end on day 7 gives day 8 to day 14.
            now.setTime(endDate);
            now.add(Calendar.DATE, 1);
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            startDate = now.getTime();
            now.add(Calendar.DATE, numberOfDays);
            now.set(Calendar.HOUR_OF_DAY, 23);
            now.set(Calendar.MINUTE, 59);
            now.set(Calendar.SECOND, 59);
            endDate = now.getTime();
            tvCurrentWeek.setText(parseDate(startDate).concat(" - ").concat(parseDate(endDate)));
            getIncentiveReport();
        }
    }

    /**
     * Needs the adapter from onViewCreated. A null or empty weekly report clears the list, shows
     * the no-history label and leaves the total at 0. Otherwise the total is the sum of each
     * report's incentives, shown with the currency in front.
     */
    public void refreshData(IncentiveData incentiveData) {
        int totalWeekIncentive = 0;
        if (incentiveData.getWeeklyReport() != null && incentiveData.getWeeklyReport().size() > 0) {
            tvNoHistoryFound.setVisibility(View.GONE);
            for (WeeklyReport weeklyReport : incentiveData.getWeeklyReport()) {
                totalWeekIncentive += weeklyReport.getIncentives();
            }
            incentiveHistoryAdapter.refreshAdapterDataSet(incentiveData.getWeeklyReport());
        } else {
            incentiveHistoryAdapter.refreshAdapterDataSet(new ArrayList<>());
            tvNoHistoryFound.setVisibility(View.VISIBLE);
        }
        tvTotalIncentives.setText(incentiveData.getCurrency().concat(String.valueOf(totalWeekIncentive)));
    }
}
