/*
 * Shows a grid of availability for the next NO_OF_DAYS days, with one row per hour and one column
 * per day, beside a date header and an hour column that scroll in step with it. onCreate restores
 * fleet info and any availability already held. init builds the three recycler views, then either
 * fetches availability from the server or rebuilds the grid from the data it already has. A
 * background task fills the shared cell list and date labels, then hands them to the adapters on
 * the UI thread. Edit results patch one day and rebuild the grid, and every exit returns RESULT_OK
 * with an is_view_scheduled flag.
 */
package obvalin.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import obvalin.adapter.AvailabilityAdapter;
import obvalin.adapter.DateViewAdapter;
import obvalin.adapter.HourViewAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.HorizontalScrollViewForCalander;
import obvalin.customview.HorizontalScrollViewForDateView;
import obvalin.customview.ScrollViewForCalander;
import obvalin.customview.ScrollViewForHoursView;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.model.FleetInfo;
import obvalin.model.availability.AvailabilityCustomData;
import obvalin.model.availability.AvailabilityData;
import obvalin.model.availability.DateData;
import obvalin.model.availability.Day;
import obvalin.model.availability.Slot;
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

public final class ScheduleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Number of day columns, taken from the fleet's availability days limit. It sets the grid
     * span, the header width and every loop count in createAvailabityArraylist, so it must be set
     * before init runs.
     */
    public int NO_OF_DAYS;
    private AvailabilityAdapter availabilityAdapter;
    private ScrollViewForCalander scrollViewForCalander;
    private ScrollViewForHoursView hoursScrollView;
    private HorizontalScrollViewForCalander horizontalScrollViewForCalander;
    private HorizontalScrollViewForDateView datesScrollView;
    /**
     * The grid and the hour column scroll each other vertically, so hour labels stay level with
     * grid rows whichever view the user drags.
     */
    private ScrollViewForCalander.OnScrollChangedListener ScrollViewForCalander_mOnScrollChangedListener = new ScrollViewForCalander.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(ScrollViewForCalander who, int l, int t, int oldl, int oldt) {
            hoursScrollView.scrollTo(l, t);
        }
    };
    private ScrollViewForHoursView.OnScrollChangedListener ScrollViewForHoursView_mOnScrollChangedListener = new ScrollViewForHoursView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            scrollViewForCalander.scrollTo(l, t);
        }

    };

    /**
     * Horizontal counterpart pair: the grid and the date header scroll each other sideways, so
     * each date label stays above its day column.
     */
    private HorizontalScrollViewForCalander.OnScrollChangedListener HorizontalScrollViewForCalander_mOnScrollChangedListener = new HorizontalScrollViewForCalander.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(HorizontalScrollViewForCalander who, int l, int t, int oldl, int oldt) {
            datesScrollView.scrollTo(l, t);
        }
    };
    private HorizontalScrollViewForDateView.OnScrollChangedListener HorizontalScrollViewForDateView_mOnScrollChangedListener = new HorizontalScrollViewForDateView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(HorizontalScrollViewForDateView who, int l, int t, int oldl, int oldt) {
            horizontalScrollViewForCalander.scrollTo(l, t);
        }
    };

    private FleetInfo fleetInfo;
    private AvailabilityData availabilityData;
    /**
     * Flat cell list filled hour by hour, with one cell per day inside each hour, so a cell's
     * index is hour * NO_OF_DAYS + day. The same instance is given to availabilityAdapter and is
     * rewritten on the background thread.
     */
    private ArrayList<AvailabilityCustomData> avaibilityArraylist = new ArrayList<>();
    private final int iBack = R.id.llBack;
    private ShimmerFrameLayout shimmerFrameLayout;
    private RecyclerView dateRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, saved state wins over the launch intent; both use the class-name keys
        // written by onSaveInstanceState. availabilityData stays null when the bundle lacks it,
        // which makes init fetch it.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        if (bundle != null) {
            fleetInfo = bundle.getParcelable(FleetInfo.class.getName());
            availabilityData = (AvailabilityData) bundle.getSerializable(AvailabilityData.class.getName());
        } else {
            // With no bundle at all, fleet info comes from the AppManager singleton and
            // availabilityData stays null.
            fleetInfo = AppManager.getInstance().getFleetInfo();
        }
        NO_OF_DAYS = fleetInfo.getAvailability_days_limit();
        init();
        setStrings();
    }

    private void setStrings(){
        ((TextView) findViewById(R.id.tvBusyLabel)).setText(Restring.getString(this, R.string.busy));
        ((TextView) findViewById(R.id.tvAvailableLabel)).setText(Restring.getString(this, R.string.available));
        ((TextView) findViewById(R.id.tvUnavailableLabel)).setText(Restring.getString(this, R.string.unavailable));
    }

    private void init() {
        init(R.layout.activity_tkn_schedule);

        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        // The shimmer placeholder repeats without end until the finally block in
        // createAvailabityArraylist hides it.
        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);
        shimmerFrameLayout.startShimmerAnimation();

        //creating availability recycler view
        RecyclerView rcvAvailability = findViewById(R.id.availability_recycler_view);
        // The height is 24 hourly rows of 60dp each. The hour column below uses the same 1440dp so
        // both columns line up row for row.
        rcvAvailability.getLayoutParams().height = Utils.dpToPx(this, 1440);
        rcvAvailability.setHasFixedSize(true);
        rcvAvailability.setNestedScrollingEnabled(false);
        // A span of NO_OF_DAYS wraps the flat cell list into one row per hour. With 7 days, items
        // 0 to 6 form hour 0 and items 7 to 13 form hour 1.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), NO_OF_DAYS);
        rcvAvailability.setLayoutManager(mLayoutManager);
        availabilityAdapter = new AvailabilityAdapter(this, avaibilityArraylist);
        rcvAvailability.setAdapter(availabilityAdapter);

        //creating date view Recycler view to show Dates
        dateRecyclerView = findViewById(R.id.date_recycler_view);
        // Each day column is 60dp wide; for example, 7 days gives a 420dp header. No adapter is
        // set here, because DateViewAdapter is attached only once the date labels are built.
        dateRecyclerView.getLayoutParams().width = Utils.dpToPx(this, (NO_OF_DAYS * 60));
        dateRecyclerView.setHasFixedSize(true);
        dateRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        dateRecyclerView.setLayoutManager(linearLayoutManager);

        RecyclerView hourRecyclerView = findViewById(R.id.hour_recycler_view);
        hourRecyclerView.getLayoutParams().height = Utils.dpToPx(this, 1440);
        hourRecyclerView.setHasFixedSize(true);
        hourRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager hourlayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        hourRecyclerView.setLayoutManager(hourlayoutManager);
        HourViewAdapter hourViewAdapter = new HourViewAdapter(this);
        hourRecyclerView.setAdapter(hourViewAdapter);

        Utils.setOnClickListener(this, findViewById(iBack));
        // Links the four scroll views before any data arrives, so they move together as soon as
        // content appears.
        setupScrollingSystem();

        // Data restored from the intent or from saved state is reused without a network call.
        if (this.availabilityData == null) {
            getWeekAvailability();
        } else {
            new CreateAvailabilityArrayList().execute();
        }
    }

    private void getWeekAvailability() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("local_date_time", DateUtils.getInstance().getTodaysDate())
                .add("blank_array_check", 1)
                .build();
        RestClient.getApiInterface(this).getWeekAvailability(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // A status-changed reply shows the server message instead of a grid, and
                // dismissing it leaves with is_view_scheduled false. The shimmer keeps running
                // behind the dialog.
                if (Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.AVAIBALITY_STATUS_CHANGED) {
                    try {
                        new AlertDialog.Builder(ScheduleActivity.this)
                                .message(commonResponse.getMessage())
                                .listener((purpose, backpack) -> performBackAction(false))
                                .build()
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other status is parsed as availability data and turned into grid cells
                    // off the main thread.
                    availabilityData = commonResponse.toResponseModel(AvailabilityData.class);
                    new CreateAvailabilityArrayList().execute();
                }
            }

            @Override
            public void failure(APIError error) {
                // A request failure offers retry, which repeats this request, or cancel, which
                // leaves the screen.
                showRetryDialog(error.getMessage());
            }
        });
    }

    /**
     * Runs the grid build off the main thread. Its result is unused, because
     * createAvailabityArraylist posts its own UI update.
     */
    private class CreateAvailabilityArrayList extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            createAvailabityArraylist(availabilityData);
            return null;
        }
    }

    private void showRetryDialog(String message) {
        // The positive button refetches availability. The negative button exits with
        // is_view_scheduled true, so the caller is told the schedule was viewed.
        new OptionsDialog.Builder(this).message(message).positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle backpack) {
                getWeekAvailability();
            }

            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {
                performBackAction(true);
            }
        }).build().show();
    }


    /**
     * Builds one label per day starting today. Each grid cell is made from four consecutive slots
     * of a day for one hour: hour 9, for example, reads slots 36 to 39. A day list shorter than
     * NO_OF_DAYS, or a day with fewer than 96 slots, throws into the catch. The finally block
     * still hides the shimmer and pushes whatever was built so far.
     */
    private void createAvailabityArraylist(AvailabilityData availabilityData) {
        ArrayList<DateData> arrayListDates = new ArrayList<>();
        try {
            List<Day> daysList = availabilityData.getDays();
            int daysLength = daysList.size();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            for (int i = 0; i < NO_OF_DAYS; i++) {
                boolean isDayBlocked = false;
                // With an empty days list, every date label is marked not blocked.
                if (daysLength > 0) {
                    isDayBlocked = daysList.get(i).getIsDayBlocked();
                }
                // The label holds the day of month and the short weekday on two lines, for example
                // "05\nMon". The calendar then moves forward one day per pass.
                String after7DaysMonthName = (String) DateFormat.format("dd\nEEE", calendar.getTime());
                arrayListDates.add(new DateData(after7DaysMonthName, isDayBlocked));
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            if (daysLength > 0) {
                // Clearing first lets a rebuild after an edit replace the old cells rather than
                // append to them.
                avaibilityArraylist.clear();
                for (int hours = 0; hours < 24; hours++) {
                    for (int i = 0; i < NO_OF_DAYS; i++) {
                        List<Slot> slots = daysList.get(i).getSlots();
                        ArrayList<AvailabilityCustomData> arrayListPerHourStatus = new ArrayList<>();
                        for (int j = hours * 4; j < hours * 4 + 4; j++) {
                            arrayListPerHourStatus.add(new AvailabilityCustomData(slots.get(j).getAvailableStatus()));
                        }
                        avaibilityArraylist.add(new AvailabilityCustomData(arrayListPerHourStatus));
                    }
                }
            } else {
                // With no days from the server, fills 24 * NO_OF_DAYS cells, each holding four
                // zero statuses, so the grid still has its full shape.
                for (int hours = 0; hours < 24 * NO_OF_DAYS; hours++) {
                    ArrayList<AvailabilityCustomData> arrayListPerHourStatus = new ArrayList<>();
                    for (int j = 0; j < 4; j++) {
                        arrayListPerHourStatus.add(new AvailabilityCustomData(0));
                    }
                    avaibilityArraylist.add(new AvailabilityCustomData(arrayListPerHourStatus));
                }
            }
        } catch (Exception e) {
            // Any failure in parsing or indexing ends here: an error snackbar is shown and the
            // trace is printed.
            Utils.snackBar(this, Restring.getString(this, R.string.some_error_occurred), 0);
            e.printStackTrace();
        } finally {
            // View and adapter changes must run on the UI thread, so they are posted from this
            // worker. This happens whether the build succeeded or failed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shimmerFrameLayout.setVisibility(View.GONE);
                    DateViewAdapter dateViewAdapter = new DateViewAdapter(ScheduleActivity.this, arrayListDates);
                    dateRecyclerView.setAdapter(dateViewAdapter);
                    // The adapter already holds this same list instance. updateList is how it
                    // learns the contents were refilled.
                    availabilityAdapter.updateList(avaibilityArraylist);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == iBack) {
            performBackAction(true);
        }
    }

    /**
     * Always reports RESULT_OK. The is_view_scheduled extra is true for the back button, the
     * system back and retry-cancel, and false after a status-changed notice. Transition.exit then
     * closes the screen.
     */
    private void performBackAction(boolean isView) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_view_scheduled" , isView);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction(true);
    }
    /**
     * Returns null until the data has been restored or fetched.
     */
    public AvailabilityData getAvailabilityData() {
        return availabilityData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("requestCode", "==" + requestCode);
        // Cancelled results are ignored, and only the edit-availability request code is handled.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case Codes.Request.OPEN_EDIT_AVAILABILITY_ACTIVITY:
                // The edit screen can ask for a full refetch instead of returning a single changed
                // day.
                if (data.getBooleanExtra("reload_availability", false)) {
                    getWeekAvailability();
                } else {
                    // The returned day is matched by its date-time string, ignoring case. Only the
                    // first match is updated, and then the loop breaks.
                    Day updatedDay = (Day) data.getSerializableExtra(Day.class.getName());
                    for (Day day : availabilityData.getDays()) {
                        if (!day.getDateTime().equalsIgnoreCase(updatedDay.getDateTime())) continue;
                        // If the edit changed the availability status, the screen either leaves at
                        // once with false, skipping the rebuild, or records only the edit status.
                        // In that second case the day's slots are left as they were.
                        if (updatedDay.isAvailableStatusChanged()) {
                            if (!updatedDay.isView()) {
                                performBackAction(false);
                                return;
                            } else {
                                availabilityData.setEditStatus(updatedDay.isEdit() ? 1 : 0);
                            }
                        } else {
                            // Otherwise copies the edited slots and converts the blocked boolean
                            // to 1 or 0 for the model.
                            day.setSlots(updatedDay.getSlots());
                            day.setIsDayBlocked(updatedDay.getIsDayBlocked() ? 1 : 0);
                        }
                        break;
                    }
                    // The grid is rebuilt even when no day matched, which redraws the unchanged
                    // data.
                    new CreateAvailabilityArrayList().execute();
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving both objects lets onCreate rebuild the grid after recreation without another
        // request.
        outState.putParcelable(FleetInfo.class.getName(), this.fleetInfo);
        outState.putSerializable(AvailabilityData.class.getName(), this.availabilityData);
        super.onSaveInstanceState(outState);
    }

    private void setupScrollingSystem() {
        // Each view gets the listener that scrolls its partner. Without these, the header, hour
        // column and grid would drift apart.
        scrollViewForCalander = (ScrollViewForCalander) findViewById(R.id.scrollViewForCalander);
        scrollViewForCalander.setOnScrollChangedListener(ScrollViewForCalander_mOnScrollChangedListener);
        horizontalScrollViewForCalander = (HorizontalScrollViewForCalander) findViewById(R.id.horizontalScrollViewForCalander);
        horizontalScrollViewForCalander.setOnScrollChangedListener(HorizontalScrollViewForCalander_mOnScrollChangedListener);
        datesScrollView = (HorizontalScrollViewForDateView) findViewById(R.id.datesScrollView);
        datesScrollView.setOnScrollChangedListener(HorizontalScrollViewForDateView_mOnScrollChangedListener);
        hoursScrollView = (ScrollViewForHoursView) findViewById(R.id.hoursScrollView);
        hoursScrollView.setOnScrollChangedListener(ScrollViewForHoursView_mOnScrollChangedListener);
    }
}
