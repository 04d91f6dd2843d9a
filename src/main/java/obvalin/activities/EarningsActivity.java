/*
 * Shows earnings for one week as a seven-bar chart above a paged list of tasks, loaded from the
 * weekly job report API. Every load goes through getWeekData. Its success callback adds the
 * returned tasks to the list shared with the adapter. For seven-day requests it also fills the bar
 * labels, axis range and week title, then animates the bars when asked to. The week buttons and
 * bar taps reset the shared state (offset, bar values, range, tags, task list) before requesting
 * again. The loading flag keeps scroll paging and taps from starting a second request while one is
 * still pending.
 */
package obvalin.activities;

import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import obvalin.adapter.EarningAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.earnings.Earnings;
import obvalin.model.earnings.WeekReport;
import obvalin.model.earnings.WeekTask;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

public final class EarningsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Back button id, kept in a field because onClick compares each clicked view's id against it.
     */
    private final int iBack = R.id.llBack;
    /**
     * Read from the layout manager on every downward scroll to decide whether the last row is
     * visible.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * The same list instance is handed to the adapter, so clearing or filling it here and then
     * calling notifyDataSetChanged is how the visible rows change.
     */
    private ArrayList<WeekTask> weekTaskList = new ArrayList<>();
    private EarningAdapter earningAdapter;
    private TextView tvTotalEarnings;
    private ProgressBar progressBar;
    private ShimmerFrameLayout shimmerFrameLayout;
    private FrameLayout frameNoTask;
    /**
     * Each bar view's tag is 0 while unselected and 1 while selected; updateList reads it to
     * choose between selecting the bar and reloading the week.
     */
    private View vBar0, vBar1, vBar2, vBar3, vBar4, vBar5, vBar6;
    private ArrayList<TextView> barDateList;
    private TextView tvBarValue0, tvBarValue1, tvBarValue2, tvBarValue3,
            tvBarValue4, tvBarValue5, tvBarValue6;
    private TextView tvBarDate0, tvBarDate1, tvBarDate2, tvBarDate3
            , tvBarDate4, tvBarDate5, tvBarDate6, tvBarRange1, tvBarRange2, tvBarRange3, tvBarRange4;
    private LinearLayout llBar0, llBar1, llBar2, llBar3, llBar4, llBar5, llBar6;
    private ImageView tvPreWeek;
    private TextView tvCurrentWeek, tvCurrentMonth;
    private ImageView tvNextWeek;
    /**
     * Daily totals of the current week, in bar order, filled during seven-day responses and
     * cleared whenever a full-week reload starts.
     */
    private ArrayList<Double> barValueList;
    /**
     * Start date of the week last loaded in seven-day mode; empty until the first week response
     * succeeds, and the base that week navigation and bar selection count from.
     */
    private String currentMondayDate = "";
    /**
     * Date of the selected bar, set by getSelectedDate so that scroll paging in one-day mode keeps
     * asking for that day.
     */
    private String currentSelectedDate = "";
    private CoordinatorLayout layoutEarnings;
    /**
     * 7 means the whole week is requested and the chart is refreshed; 1 means only the tapped
     * bar's day is requested.
     */
    private int numberOfDays = 7;
    private AppBarLayout appBarLayout;
    private ShimmerFrameLayout shimmerFrameLayoutRecycle;
    private RecyclerView recyclerView;

    /**
     * True while a request is pending; blocks further paging and bar taps until success or failure
     * resets it.
     */
    private boolean loading = false;
    /**
     * Paging cursor sent with each request; 0 starts a fresh list and also lets the response set
     * the total, and the value the server returns replaces it.
     */
    private int offset = 0;
    private List<WeekReport> weekReportList;
    /**
     * Axis step: the week's largest total rounded up to a multiple of 100, then divided by 4, so
     * four steps span the chart's full height.
     */
    private double range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_earnings);
        // The back view is looked up before initId, but the listener is only attached at the end
        // of onCreate, together with the other clickable views.
        LinearLayout llBack = (LinearLayout) findViewById(iBack);
        // initId has to run before initBarUi, setViewTags and the listeners, since they all use
        // the views it looks up.
        initId();
        initBarUi();
        setViewTags();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        earningAdapter = new EarningAdapter(this, weekTaskList);
        recyclerView.setAdapter(earningAdapter);

        // Loads the next page when scrolling down reaches the last item, as long as no request is
        // pending.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                Log.v("...", "Last Item Wow !");
                // Only downward scrolls count, so scrolling back up never starts a page load.
                if (dy > 0) {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                    // Example: with 5 rows on screen, the first visible at position 15 and 20
                    // items in total, 5 + 15 >= 20 and the next page is requested.
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // an offset of -1 means there is no more data to load
                        if (offset == -1) {
                            return;
                        }
                        loading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        // In one-day mode the selected day is paged, so the list keeps showing the
                        // tapped bar's tasks rather than the whole week.
                        if (numberOfDays == 1 && !currentSelectedDate.isEmpty()) {
                            // updateGraph 0 leaves the bars as they are while more rows are
                            // appended.
                            getWeekData(currentSelectedDate, numberOfDays, 0);
                        } else {
                            getWeekData(currentMondayDate, numberOfDays, 0);
                        }

                    }
                }
            }
        });

        // When the bar fully collapses (absolute offset equals the total scroll range) and there
        // are no tasks, it is expanded again, so the chart stays visible over an empty list.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.e("onOffsetChanged: ", Math.abs(verticalOffset) + "");
                if ((Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0)
                        && weekTaskList != null
                        && weekTaskList.isEmpty()) {
                    appBarLayout.setExpanded(true);
                }
            }
        });

        frameNoTask = (FrameLayout) findViewById(R.id.frameNoTask);
        TextView tvNoTaskMessage = (TextView) findViewById(R.id.tvNoTaskMessage);
        tvNoTaskMessage.setText(Restring.getString(this, R.string.no_earnings_message));

        // The shimmer placeholder covers the screen until the first response hides it.
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        layoutEarnings.setVisibility(View.GONE);

        // Bars start at zero height so the first animation grows them from the bottom.
        clearHeight();
        numberOfDays = 7;
        // The first load asks for the week containing today and animates the graph (updateGraph
        // 1).
        getWeekData(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate()), numberOfDays, 1);

        setStrings();

        Utils.setOnClickListener(this, llBack, tvPreWeek, tvNextWeek, llBar0, llBar1,
                llBar2, llBar3, llBar4, llBar5, llBar6);
    }

    private void setStrings() {
        ((TextView) findViewById(R.id.tvTitle)).setText(Restring.getString(this, R.string.earnings));
        ((TextView) findViewById(R.id.tvTotalPayout)).setText(Restring.getString(this, R.string.total_payout));
        ((TextView) findViewById(R.id.tvAllClear)).setText(Restring.getString(this, R.string.all_clear));
    }

    /**
     * Looks up every view used later and collects the seven date labels in bar order, so that
     * barDateList index i matches week report entry i.
     */
    private void initId() {
        shimmerFrameLayoutRecycle = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container_recycler);
        barDateList = new ArrayList<>();
        barValueList = new ArrayList<>();
        layoutEarnings = (CoordinatorLayout) findViewById(R.id.coordinator_layout_earnings);
        vBar0 = findViewById(R.id.vBar0);
        vBar1 = findViewById(R.id.vBar1);
        vBar2 = findViewById(R.id.vBar2);
        vBar3 = findViewById(R.id.vBar3);
        vBar4 = findViewById(R.id.vBar4);
        vBar5 = findViewById(R.id.vBar5);
        vBar6 = findViewById(R.id.vBar6);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        llBar0 = (LinearLayout) findViewById(R.id.llBar0);
        llBar1 = (LinearLayout) findViewById(R.id.llBar1);
        llBar2 = (LinearLayout) findViewById(R.id.llBar2);
        llBar3 = (LinearLayout) findViewById(R.id.llBar3);
        llBar4 = (LinearLayout) findViewById(R.id.llBar4);
        llBar5 = (LinearLayout) findViewById(R.id.llBar5);
        llBar6 = (LinearLayout) findViewById(R.id.llBar6);
        tvCurrentMonth = (TextView) findViewById(R.id.tvCurrentMonth);

        tvBarDate0 = (TextView) findViewById(R.id.tvBarDate0);
        tvBarDate1 = (TextView) findViewById(R.id.tvBarDate1);
        tvBarDate2 = (TextView) findViewById(R.id.tvBarDate2);
        tvBarDate3 = (TextView) findViewById(R.id.tvBarDate3);
        tvBarDate4 = (TextView) findViewById(R.id.tvBarDate4);
        tvBarDate5 = (TextView) findViewById(R.id.tvBarDate5);
        tvBarDate6 = (TextView) findViewById(R.id.tvBarDate6);

        barDateList.add(tvBarDate0);
        barDateList.add(tvBarDate1);
        barDateList.add(tvBarDate2);
        barDateList.add(tvBarDate3);
        barDateList.add(tvBarDate4);
        barDateList.add(tvBarDate5);
        barDateList.add(tvBarDate6);

        tvBarValue0 = (TextView) findViewById(R.id.tvBarValue0);
        tvBarValue1 = (TextView) findViewById(R.id.tvBarValue1);
        tvBarValue2 = (TextView) findViewById(R.id.tvBarValue2);
        tvBarValue3 = (TextView) findViewById(R.id.tvBarValue3);
        tvBarValue4 = (TextView) findViewById(R.id.tvBarValue4);
        tvBarValue5 = (TextView) findViewById(R.id.tvBarValue5);
        tvBarValue6 = (TextView) findViewById(R.id.tvBarValue6);
        tvBarRange1 = (TextView) findViewById(R.id.tvBarRange1);
        tvBarRange2 = (TextView) findViewById(R.id.tvBarRange2);
        tvBarRange3 = (TextView) findViewById(R.id.tvBarRange3);
        tvBarRange4 = (TextView) findViewById(R.id.tvBarRange4);
        tvPreWeek = (ImageView) findViewById(R.id.tvPreWeek);
        tvCurrentWeek = (TextView) findViewById(R.id.tvCurrentWeek);
        tvNextWeek = (ImageView) findViewById(R.id.tvNextWeek);
        tvTotalEarnings = (TextView) findViewById(R.id.tvTotalEarnings);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        shimmerFrameLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
    }

    /**
     * Restores every bar to the default color and every date label to half-black, which undoes a
     * bar selection. It also configures both shimmer placeholders to repeat forever (-1) in
     * one-second restarting cycles and starts them.
     */
    private void initBarUi() {
        int color = ContextCompat.getColor(this, R.color.status_bar_color);
        int black50 = ContextCompat.getColor(this, R.color.black_50);

        vBar0.setBackgroundColor(color);
        vBar1.setBackgroundColor(color);
        vBar2.setBackgroundColor(color);
        vBar3.setBackgroundColor(color);
        vBar4.setBackgroundColor(color);
        vBar5.setBackgroundColor(color);
        vBar6.setBackgroundColor(color);
        tvBarDate0.setTextColor(black50);
        tvBarDate1.setTextColor(black50);
        tvBarDate2.setTextColor(black50);
        tvBarDate3.setTextColor(black50);
        tvBarDate4.setTextColor(black50);
        tvBarDate5.setTextColor(black50);
        tvBarDate6.setTextColor(black50);

        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(-1);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);
        shimmerFrameLayout.startShimmerAnimation();

        shimmerFrameLayoutRecycle.setAutoStart(false);
        shimmerFrameLayoutRecycle.setDuration(1000);
        shimmerFrameLayoutRecycle.setRepeatCount(-1);
        shimmerFrameLayoutRecycle.setRepeatDelay(0);
        shimmerFrameLayoutRecycle.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayoutRecycle.setBaseAlpha(0.1f);
        shimmerFrameLayoutRecycle.startShimmerAnimation();
    }

    /**
     * Marks every bar as unselected (tag 0) and gives each bar container its day index 0 to 6.
     * onSelectBar adds that index to the week start to get the tapped day.
     */
    private void setViewTags() {
        vBar0.setTag(0);
        vBar1.setTag(0);
        vBar2.setTag(0);
        vBar3.setTag(0);
        vBar3.setTag(0);
        vBar4.setTag(0);
        vBar5.setTag(0);
        vBar6.setTag(0);
        vBar2.setTag(0);

        llBar0.setTag(0);
        llBar1.setTag(1);
        llBar2.setTag(2);
        llBar3.setTag(3);
        llBar4.setTag(4);
        llBar5.setTag(5);
        llBar6.setTag(6);
    }

    @Override
    public void onClick(final View v) {
        int i = v.getId();
        if (i == iBack) {
            performBackAction();

        } else if (i == R.id.tvPreWeek) {
            // offset is reset so the response replaces the total and starts a new page sequence.
            loading = true; // do not call any other week data for a while, let first week data to come
            offset = 0;
            setViewTags();
            barValueList.clear();
            range = 0;
            // Resetting heights, values and range before the request keeps the new week's chart
            // from starting at the old bars and old scale.
            clearHeight();
            numberOfDays = 7;
            initBarUi();
            appBarLayout.setExpanded(true);
            weekTaskList.clear();
            layoutEarnings.setVisibility(View.GONE);
            frameNoTask.setVisibility(View.GONE);
            shimmerFrameLayout.setVisibility(View.VISIBLE);
            if (!currentMondayDate.isEmpty()) {
                // Moves from the week currently shown; before any week has loaded it starts from
                // the week containing today.
                getWeekData(DateUtils.getInstance().getPreSevenDate(currentMondayDate), numberOfDays, 1);
            } else {
                getWeekData(DateUtils.getInstance().getPreSevenDate(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate())), numberOfDays, 1);
            }

        } else if (i == R.id.tvNextWeek) {
            // Same reset as the previous-week branch, then it moves through getPostSevenDate
            // instead.
            offset = 0;
            setViewTags();
            numberOfDays = 7;
            loading = true;
            barValueList.clear();
            range = 0;
            appBarLayout.setExpanded(true);
            initBarUi();
            clearHeight();
            weekTaskList.clear();
            frameNoTask.setVisibility(View.GONE);
            layoutEarnings.setVisibility(View.GONE);
            shimmerFrameLayout.setVisibility(View.VISIBLE);

            if (!currentMondayDate.isEmpty()) {
                getWeekData(DateUtils.getInstance().getPostSevenDate(currentMondayDate), numberOfDays, 1);
            } else {
                getWeekData(DateUtils.getInstance().getPostSevenDate(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate())), numberOfDays, 1);
            }

        } else if (i == R.id.llBar0) {
            updateList(vBar0);

        } else if (i == R.id.llBar1) {
            updateList(vBar1);

        } else if (i == R.id.llBar2) {
            updateList(vBar2);

        } else if (i == R.id.llBar3) {
            updateList(vBar3);

        } else if (i == R.id.llBar4) {
            updateList(vBar4);

        } else if (i == R.id.llBar5) {
            updateList(vBar5);

        } else if (i == R.id.llBar6) {
            updateList(vBar6);

        }
    }

    /**
     * Requests one page of tasks starting at date for numberOfDays days, using the current offset.
     * updateGraph 1 animates the bars from barValueList after a success, and 0 leaves them
     * unchanged.
     */
    private void getWeekData(String date, int numberOfDays, final int updateGraph) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("start_date", date)
                .add("offset", offset)
                .add("num_of_days", numberOfDays)
                .build();

        // The callback runs on the shared fields (offset, lists, loading), so whatever the last
        // response writes is what the next request sends.
        RestClient.getApiInterface(this).getWeeklyJobReport(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                shimmerFrameLayout.setVisibility(View.GONE);
                Earnings earnings = commonResponse.toResponseModel(Earnings.class);
                // Only the first page carries the total that is shown; later pages leave it as it
                // is.
                if (offset == 0) {
                    tvTotalEarnings.setText(earnings.getWeek_total());
                }
                offset = earnings.getOffset();
                // Tasks arrive as groups. Each task's linking status depends on its place in its
                // group: with three tasks the first gets FIRST_TASK, the last LAST_TASK and the
                // middle keeps its own status, while a task alone in its group gets ONLY_TASK.
                for (List<WeekTask> weekTasks : earnings.getWeek_tasks()) {
                    for (int i = 0; i < weekTasks.size(); i++) {
                        WeekTask weekTask = weekTasks.get(i);
                        if (weekTasks.size() == 1) {
                            weekTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                        } else if (i == 0) {
                            weekTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                        } else if (i == weekTasks.size() - 1) {
                            weekTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                        }

                        weekTaskList.add(weekTasks.get(i));
                    }
                }
                // Week-level labels, chart values and currentMondayDate change only for seven-day
                // responses; one-day responses only add list rows.
                if (numberOfDays == 7) {
                    String currentMonth = DateUtils.getInstance().getMonthByDate(date);
                    String nextMonth = DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().addDays(date, 6));
                    // When the seven days cross a month boundary, both month names are shown,
                    // split over two lines.
                    if (!currentMonth.equals(nextMonth)) {
                        tvCurrentMonth.setText(DateUtils.getInstance().getMonthByDate(date) + "/\n" + DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().addDays(date, 6)));
                    } else {
                        tvCurrentMonth.setText(DateUtils.getInstance().getMonthByDate(date));
                    }
                    weekReportList = earnings.getWeek_report();
                    for (int i = 0; i < weekReportList.size(); i++) {
                        // Each date label is the day text, a line break and the date; the bold
                        // span covers only the first character.
                        SpannableStringBuilder str = new SpannableStringBuilder(weekReportList.get(i).getDay() + "\n" + weekReportList.get(i).getDate());
                        str.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        barDateList.get(i).setText(str);
                        // Values are appended in report order while the running maximum is tracked
                        // in range.
                        barValueList.add(Double.valueOf(weekReportList.get(i).getTotal()));
                        if (range < barValueList.get(i)) {
                            range = barValueList.get(i);
                        }
                    }
                    // Example: a maximum of 237.4 rounds to 237, the loop raises it to 300, and
                    // dividing by 4 gives a step of 75, so the axis reads 75, 150, 225, 300. A
                    // maximum of 0 stays 0 and gives a step of 0.
                    range = Math.round(range);

                    // round the maximum up to the next multiple of 100
                    while (range % 100 != 0) {
                        range++;
                    }

                    range = range / (double) 4;
                    setRange(range);
                    // The title uses the first and seventh report dates plus the month and year of
                    // date + 6, so the report must have seven entries.
                    tvCurrentWeek.setText(weekReportList.get(0).getDate() + "-" + weekReportList.get(6).getDate() + " " +
                            DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().addDays(date, 6)) + " " + DateUtils.getInstance().getYearByDate(DateUtils.getInstance().addDays(date, 6)));
                    // An empty list after a week load shows the no-earnings panel instead of the
                    // list.
                    if (weekTaskList.isEmpty()) {
                        frameNoTask.setVisibility(View.VISIBLE);
                        layoutEarnings.setVisibility(View.GONE);
                    } else {
                        frameNoTask.setVisibility(View.GONE);
                        layoutEarnings.setVisibility(View.VISIBLE);
                    }
                    int currentDate = DateUtils.getInstance().getCurrentDay();
                    currentMonth = DateUtils.getInstance().getMonthForInt(DateUtils.getInstance().getCurrentMonth());
                    // Each label's text is read from its third character on; with a one-character
                    // day and the line break, that leaves the date. The date is compared with
                    // today's day number to darken today's label.
                    for (int i = 0; i < barDateList.size(); i++) {
                        String setDate = barDateList.get(i).getText().toString().substring(2);
                        // When neither the year test nor the month test passes, the loop stops and
                        // the labels keep the colors set earlier.
                        if ((DateUtils.getInstance().getYearByDate(date).equals(DateUtils.getInstance().getYearByDate(DateUtils.getInstance().getTodaysDate())) ||
                                DateUtils.getInstance().getYearByDate(DateUtils.getInstance().getPostSevenDate(date)).equals(DateUtils.getInstance().getYearByDate(DateUtils.getInstance().getTodaysDate())))
                                && currentMonth.contains(DateUtils.getInstance().getMonthByDate(DateUtils.getInstance().getTodaysDate()))) {
                            if (setDate.equals(String.valueOf(currentDate))) {
                                barDateList.get(i).setTextColor(ContextCompat.getColor(EarningsActivity.this, R.color.black));
                            } else {
                                barDateList.get(i).setTextColor(ContextCompat.getColor(EarningsActivity.this, R.color.black_50));
                            }

                        } else {
                            break;
                        }
                    }
                    // Stored only after a successful week load, so a failed request leaves
                    // navigation counting from the last week shown.
                    currentMondayDate = date;
                }
                if (updateGraph == 1) {
                    setValue(barValueList);
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
                // The recycled view pool is cleared so recycled rows don't keep layouts from the
                // old linking statuses.
                recyclerView.getRecycledViewPool().clear();
                earningAdapter.notifyDataSetChanged();
                shimmerFrameLayoutRecycle.setVisibility(View.GONE);
                // Re-enables touches that onSelectBar or updateList blocked while the day or week
                // was loading.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            public void failure(APIError error) {
                loading = false;
                progressBar.setVisibility(View.GONE);
                shimmerFrameLayout.setVisibility(View.GONE);
                if (weekTaskList.isEmpty()) {
                    frameNoTask.setVisibility(View.VISIBLE);
                    layoutEarnings.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    shimmerFrameLayoutRecycle.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Sets the stored height of every bar to 0 through its layout params; animate later grows each
     * bar from 0 again.
     */
    private void clearHeight() {
        vBar0.getLayoutParams().height = 0;
        vBar1.getLayoutParams().height = 0;
        vBar2.getLayoutParams().height = 0;
        vBar3.getLayoutParams().height = 0;
        vBar4.getLayoutParams().height = 0;
        vBar5.getLayoutParams().height = 0;
        vBar6.getLayoutParams().height = 0;
    }

    /**
     * A tap on an unselected bar (tag 0) clears all tags, highlights that bar, loads its day and
     * marks it 1. A tap on the selected bar sets it back to 0 and reloads the whole week with the
     * graph. Taps are ignored while a request is pending.
     */
    private void updateList(View view) {
        if (!loading) {
            loading = true;
            if ((int) view.getTag() == 0) {
                setViewTags();
                setBarUI(view);
                view.setTag(1);
            } else {
                offset = 0;
                loading = true;
                barValueList.clear();
                range = 0;
                clearHeight();
                // Touches are blocked until the week reload reaches a callback that clears the
                // flag.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                view.setTag(0);
                numberOfDays = 7;
                initBarUi();
                weekTaskList.clear();
                if (!currentMondayDate.isEmpty()) {
                    getWeekData(currentMondayDate, numberOfDays, 1);
                } else {
                    getWeekData(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate()), numberOfDays, 1);
                }
            }
        }
    }

    /**
     * Greys every bar and date label with the unselected colors, then lets onSelectBar highlight
     * the tapped one and start its load.
     */
    private void setBarUI(View view) {
        loading = true;
        int color = ContextCompat.getColor(this, R.color.bar_graph_unselected_color);
        int black50 = ContextCompat.getColor(this, R.color.black_50);
        vBar0.setBackgroundColor(color);
        vBar1.setBackgroundColor(color);
        vBar2.setBackgroundColor(color);
        vBar3.setBackgroundColor(color);
        vBar4.setBackgroundColor(color);
        vBar5.setBackgroundColor(color);
        vBar6.setBackgroundColor(color);
        tvBarDate0.setTextColor(black50);
        tvBarDate1.setTextColor(black50);
        tvBarDate2.setTextColor(black50);
        tvBarDate3.setTextColor(black50);
        tvBarDate4.setTextColor(black50);
        tvBarDate5.setTextColor(black50);
        tvBarDate6.setTextColor(black50);
        onSelectBar(view);
    }

    private void onSelectBar(View view) {
        int color = ContextCompat.getColor(this, R.color.action_bar_color);
        view.setBackgroundColor(color);
        LinearLayout barParentLayout = (LinearLayout) view.getParent();
        // The bar's third child in its container is its date label, which takes the same highlight
        // color as the bar.
        TextView barTextView = (TextView) barParentLayout.getChildAt(2);
        barTextView.setTextColor(color);
        // A fresh offset and an empty list start a new page sequence for the selected day; the
        // recycler shimmer covers the list meanwhile.
        offset = 0;
        shimmerFrameLayoutRecycle.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        weekTaskList.clear();
        if (!currentMondayDate.isEmpty()) {
            numberOfDays = 1;
            // The container's tag (0 to 6) is added to the week start, so the fourth bar asks for
            // the week start plus three days.
            getWeekData(getSelectedDate(currentMondayDate, (int) barParentLayout.getTag()), numberOfDays, 0);
        } else {
            numberOfDays = 7;
            getWeekData(DateUtils.getInstance().getMondayDate(DateUtils.getInstance().getTodaysDate()), numberOfDays, 0);
        }
    }

    /**
     * Reports RESULT_OK to the caller before leaving through the shared exit transition; the
     * system back button takes the same path.
     */
    private void performBackAction() {
        setResult(RESULT_OK);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Expects at least seven values in bar order; index i drives bar i and its value label.
     */
    private void setValue(ArrayList<Double> barValue) {
        animate(barValue.get(0), vBar0, tvBarValue0);
        animate(barValue.get(1), vBar1, tvBarValue1);
        animate(barValue.get(2), vBar2, tvBarValue2);
        animate(barValue.get(3), vBar3, tvBarValue3);
        animate(barValue.get(4), vBar4, tvBarValue4);
        animate(barValue.get(5), vBar5, tvBarValue5);
        animate(barValue.get(6), vBar6, tvBarValue6);
    }

    private void animate(Double targetValue, final View barView, TextView barValue) {
        // A zero total hides its value label but still animates the bar, to a height of 0.
        if (targetValue == 0) {
            barValue.setVisibility(View.INVISIBLE);
        } else {
            barValue.setVisibility(View.VISIBLE);
            barValue.setText(String.valueOf(targetValue));
        }
        int height = getHeight(targetValue);
        // Heights are capped at 147 dp, the chart's full height.
        if (height > Utils.dpToPx(this, 147)) {
            height = Utils.dpToPx(this, 147);
        }
        // Animates the bar height in pixels from 0 to the target over 500 ms after a 200 ms delay,
        // applying each frame's value to the bar's layout params.
        ValueAnimator anim = ValueAnimator.ofInt(0, height);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
                layoutParams.height = val;
                barView.setLayoutParams(layoutParams);
            }
        });
        anim.setStartDelay(200);
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Writes the four axis labels as 1 to 4 times the step. Steps below 5, including the 0 of an
     * all-zero week, are shown as 5 so the labels read 5, 10, 15, 20. This only changes the
     * labels, not the range field.
     */
    private void setRange(double range) {
        if (range < 5) {
            range = 5;
        }
        // The step is cut to a whole number; a step of 75 gives labels 75, 150, 225 and 300.
        int i = ((Double) range).intValue();
        tvBarRange1.setText(String.valueOf(i));
        tvBarRange2.setText(String.valueOf(i * 2));
        tvBarRange3.setText(String.valueOf(i * 3));
        tvBarRange4.setText(String.valueOf(i * 4));
    }

    /**
     * Converts a day's total into a bar height: its share of the top axis value (range × 4) times
     * 147 dp, then converted to pixels. Example: 150 with a step of 75 gives 150 × 100 / 300 × 147
     * / 100 = 73.5 dp.
     */
    private int getHeight(double earning) {
        if (earning > 0) {
            float height = (float) ((earning * 100) / (range * 4) * 147 / 100);
            height = Utils.dpToPx(this, height);
            return (int) height;
        } else {
            return 0;
        }
    }

    /**
     * Parses date with the pattern yyyy-MM-dd hh:mm aa, adds value days and formats the result
     * with the same pattern. If parsing fails it falls back to today's date from DateUtils. In
     * both cases the result is also stored in currentSelectedDate, which scroll paging uses.
     */
    private String getSelectedDate(String date, int value) {
        String newDate = DateUtils.getInstance().getTodaysDate();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
            Date d = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH).parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.DATE, value);
            newDate = simpleDateFormat.format(cal.getTime());
        } catch (ParseException p) {
            p.printStackTrace();
        }
        currentSelectedDate = newDate;
        return newDate;
    }
}
