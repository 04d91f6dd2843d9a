package obvalin.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AccessControl;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.customview.DynamicSideMenuView;
import obvalin.database.NotificationOperations;
import obvalin.database.RealmOperations;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.location.LocationUtils;
import obvalin.metering.utils.MapUtils;
import obvalin.model.DynamicMenuOptions;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.FullDayTaskData;
import obvalin.model.Task;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Transition;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Utils;

/**
 * Main screen of the SDK: the agent's tasks for a chosen date, the duty switch, the unread
 * notifications badge, the create-task button and the side menu leading to the other screens.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, TaskNotificationDialog.Listener,
        SwipeRefreshLayout.OnRefreshListener {

    // statuses offered by the status filter (Filters.homeTaskStatusList holds their values)
    private static final Constants.TaskStatus[] FILTER_STATUSES = {Constants.TaskStatus.ASSIGNED,
            Constants.TaskStatus.ACCEPTED, Constants.TaskStatus.STARTED, Constants.TaskStatus.ARRIVED,
            Constants.TaskStatus.SUCCESSFUL, Constants.TaskStatus.FAILED, Constants.TaskStatus.DECLINED,
            Constants.TaskStatus.CANCELED};
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    // the case number of each constant of the enums that the screen switches on
    static final int[] TASK_LINKING_STATUS_SWITCH_MAP;
    static final int[] TASK_STATUS_SWITCH_MAP;
    static final int[] TASK_SORTING_FILTER_SWITCH_MAP = new int[Constants.TaskSortingFilter.values().length];

    static {
        try {
            TASK_SORTING_FILTER_SWITCH_MAP[Constants.TaskSortingFilter.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_SORTING_FILTER_SWITCH_MAP[Constants.TaskSortingFilter.TIME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_SORTING_FILTER_SWITCH_MAP[Constants.TaskSortingFilter.DISTANCE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_SORTING_FILTER_SWITCH_MAP[Constants.TaskSortingFilter.POOL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        TASK_STATUS_SWITCH_MAP = new int[Constants.TaskStatus.values().length];
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.ASSIGNED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.STARTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.SUCCESSFUL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.FAILED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.ARRIVED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.PARTIAL.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.ACCEPTED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.ACKNOWLEDGED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.CANCELED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.IGNORED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_STATUS_SWITCH_MAP[Constants.TaskStatus.OK.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        TASK_LINKING_STATUS_SWITCH_MAP = new int[Constants.TASK_LINKING_STATUS.values().length];
        try {
            TASK_LINKING_STATUS_SWITCH_MAP[Constants.TASK_LINKING_STATUS.ONLY_TASK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_LINKING_STATUS_SWITCH_MAP[Constants.TASK_LINKING_STATUS.FIRST_TASK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            TASK_LINKING_STATUS_SWITCH_MAP[Constants.TASK_LINKING_STATUS.LAST_TASK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }

    FloatingActionButton createTaskFAB;
    FloatingActionButton closeMenuFAB;

    private FleetInfo fleetInfo;
    private Filters filters;
    private final Calendar selectedDate = Calendar.getInstance();
    private ArrayList<Task> timeSortedTaskList = new ArrayList<>();
    private TasksAsListAdapter tasksAdapter;
    private NotificationOperations notificationOperations;
    private int tasksRequests;

    private SwipeRefreshLayout srlTasks;
    private SwitchCompat swDuty;
    private TextView tvDate, tvNoTasks, tvNotificationBadge, tvDutyStatus;
    private View llFabMenu, svSideMenu;

    // AppManager.refreshHomeData: a push changed the agent's tasks
    private final BroadcastReceiver homeRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getTasks(false);
            manageNotificationBadge();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_home);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fleetInfo = extras.getParcelable(FleetInfo.class.getName());
            if (extras.containsKey("is_login_sdk_success")) {
                // status of the launch for the host that called triggerToObvalin(activity, requestCode)
                setResult(RESULT_OK, new Intent().putExtra("is_login_sdk_success", extras.getBoolean("is_login_sdk_success")));
            }
        }
        if (fleetInfo != null) {
            getAppManager().setFleetInfo(fleetInfo);
        } else {
            fleetInfo = getAppManager().getFleetInfo(this);
        }
        if (fleetInfo == null) {
            finish();
            return;
        }
        filters = Dependencies.getFilters(this);
        if (filters == null) {
            filters = new Filters();
        }
        filters.setKeyword(null);
        initViews();
        setStrings();
        setSideMenu();
        setFleetStatus(getAppManager().getFleetStatus(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(homeRefreshReceiver, new IntentFilter(Constants.ExtraKeys.HOME_REFRESH));
        showDate();
        getTasks(true);
    }

    private void initViews() {
        srlTasks = findViewById(R.id.srlTasks);
        swDuty = findViewById(R.id.swDuty);
        tvDate = findViewById(R.id.tvDate);
        tvNoTasks = findViewById(R.id.tvNoTasks);
        tvNotificationBadge = findViewById(R.id.tvNotificationBadge);
        tvDutyStatus = findViewById(R.id.tvDutyStatus);
        llFabMenu = findViewById(R.id.llFabMenu);
        svSideMenu = findViewById(R.id.svSideMenu);
        createTaskFAB = findViewById(R.id.createTaskFAB);
        closeMenuFAB = findViewById(R.id.closeMenuFAB);

        RecyclerView rvTasks = findViewById(R.id.rvTasks);
        rvTasks.setLayoutManager(new LinearLayoutManager(this));
        tasksAdapter = new TasksAsListAdapter(this, timeSortedTaskList, false);
        rvTasks.setAdapter(tasksAdapter);
        srlTasks.setOnRefreshListener(this);

        createTaskFAB.setVisibility(fleetInfo.isCreateTaskEnable() && AccessControl.isCreateTask(this) ? View.VISIBLE : View.GONE);

        ((EditText) findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filters.setKeyword(s.toString());
                showTasks();
            }
        });
        Utils.setOnClickListener(this, findViewById(R.id.ivMenu), findViewById(R.id.ivPrevDate), findViewById(R.id.ivNextDate),
                findViewById(R.id.tvSort), findViewById(R.id.tvFilter), findViewById(R.id.tvAddNewTask), swDuty,
                createTaskFAB, closeMenuFAB);
    }

    private void setStrings() {
        String taskName = fleetInfo.getTaskName(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(taskName);
        ((TextView) findViewById(R.id.tvSort)).setText(Restring.getString(this, R.string.home_sort));
        ((TextView) findViewById(R.id.tvFilter)).setText(Restring.getString(this, R.string.home_filter));
        ((EditText) findViewById(R.id.etSearch)).setHint(Restring.getString(this, R.string.search));
        ((TextView) findViewById(R.id.tvAddNewTask)).setText(Restring.getString(this, R.string.add_new_task)
                .replace(getString(R.string.task_en), taskName));
    }

    // Each entry is shown behind the FleetInfo flag / access rule of its screen
    private void setSideMenu() {
        setMenuItem(R.id.tvMenuProfile, R.string.my_profile, true);
        setMenuItem(R.id.tvMenuSettings, R.string.settings, true);
        setMenuItem(R.id.tvMenuNotifications, R.string.notifications_text, true);
        setMenuItem(R.id.tvMenuSchedule, R.string.home_schedule, fleetInfo.isViewSchedule() && AccessControl.isReadSchedule(this));
        setMenuItem(R.id.tvMenuEarnings, R.string.earnings, fleetInfo.isEarningsEnable());
        setMenuItem(R.id.tvMenuWallet, R.string.wallet, fleetInfo.isFleetWalletEnable());
        setMenuItem(R.id.tvMenuStripe, R.string.stripe_connect, fleetInfo.isStripeConnect());
        setMenuItem(R.id.tvMenuPaytm, R.string.paytm, fleetInfo.getPaytmAddon());
        setMenuItem(R.id.tvMenuCapacity, R.string.home_capacity, fleetInfo.getCapacity_management());
        setMenuItem(R.id.tvMenuIncentives, R.string.home_incentives, fleetInfo.isAgentIncentiveAddonEnabled());
        setMenuItem(R.id.tvMenuFreelancer, R.string.home_freelancer_tasks, fleetInfo.showFreelancerTask());
        setMenuItem(R.id.tvMenuLogout, R.string.logout, true);

        LinearLayout llDynamicMenu = findViewById(R.id.llDynamicMenu);
        llDynamicMenu.removeAllViews();
        if (fleetInfo.isAppWebViewEnable() && fleetInfo.getApp_web_view_token() != null) {
            for (DynamicMenuOptions menuOptions : fleetInfo.getApp_web_view_token()) {
                llDynamicMenu.addView(new DynamicSideMenuView(this).render(menuOptions));
            }
        }
    }

    private void setMenuItem(int id, int label, boolean isVisible) {
        TextView tvItem = findViewById(id);
        tvItem.setText(Restring.getString(this, label));
        tvItem.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        tvItem.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        manageNotificationBadge();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getTasks(false);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(homeRefreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (svSideMenu.getVisibility() == View.VISIBLE) {
            svSideMenu.setVisibility(View.GONE);
        } else if (llFabMenu.getVisibility() == View.VISIBLE) {
            closeFabMenu();
        } else {
            Transition.exit(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.swDuty) {
            changeFleetStatus(swDuty.isChecked());
        } else if (id == R.id.ivPrevDate || id == R.id.ivNextDate) {
            selectedDate.add(Calendar.DAY_OF_MONTH, id == R.id.ivNextDate ? 1 : -1);
            showDate();
            timeSortedTaskList = new ArrayList<>();
            showTasks();
            getTasks(true);
        } else if (id == R.id.tvSort) {
            showSortOptions();
        } else if (id == R.id.tvFilter) {
            showStatusFilter();
        } else if (id == R.id.createTaskFAB) {
            createTaskFAB.hide();
            closeMenuFAB.show();
            llFabMenu.setAlpha(1f);
            llFabMenu.setVisibility(View.VISIBLE);
        } else if (id == R.id.closeMenuFAB) {
            closeFabMenu();
        } else if (id == R.id.tvAddNewTask) {
            closeFabMenu();
            Transition.transitForResult(this, CreateTaskActivity.class, Codes.Request.OPEN_ADD_TASK_ACTIVITY, getFleetInfoExtras());
        } else if (id == R.id.ivMenu) {
            svSideMenu.setVisibility(View.VISIBLE);
        } else {
            svSideMenu.setVisibility(View.GONE);
            openSideMenuItem(id);
        }
    }

    private void openSideMenuItem(int id) {
        Bundle extras = getFleetInfoExtras();
        if (id == R.id.tvMenuProfile) {
            Transition.transitForResult(this, ProfileActivity.class, Codes.Request.OPEN_PROFILE_ACTIVITY, extras);
        } else if (id == R.id.tvMenuSettings) {
            Transition.transitForResult(this, SettingsActivity.class, Codes.Request.OPEN_SETTINGS_ACTIVITY, extras);
        } else if (id == R.id.tvMenuNotifications) {
            extras.putBoolean("opened_from_home_side_menu", true);
            extras.putString("selected_date", getSelectedDate());
            Transition.transitForResult(this, NotificationsActivity.class, Codes.Request.OPEN_NOTIFICATION_ACTIVITY, extras);
        } else if (id == R.id.tvMenuSchedule) {
            Transition.transit(this, ScheduleActivity.class, extras);
        } else if (id == R.id.tvMenuEarnings) {
            Transition.transit(this, EarningsActivity.class);
        } else if (id == R.id.tvMenuWallet) {
            Transition.transit(this, AgentWalletActivity.class);
        } else if (id == R.id.tvMenuStripe) {
            extras.putBoolean("is_from_side_menu", true);
            extras.putInt("button_type", 1);
            Transition.transit(this, StripeActivity.class, extras);
        } else if (id == R.id.tvMenuPaytm) {
            Bundle payoutExtras = new Bundle();
            payoutExtras.putInt("transferMode", fleetInfo.getPaytm_transfer_mode());
            Transition.transit(this, PayoutActivity.class, payoutExtras);
        } else if (id == R.id.tvMenuCapacity) {
            Transition.transit(this, CapacityActivity.class);
        } else if (id == R.id.tvMenuIncentives) {
            Transition.transit(this, AgentIncentivesActivity.class);
        } else if (id == R.id.tvMenuFreelancer) {
            Transition.transit(this, FreeLancerTaskActivity.class);
        } else if (id == R.id.tvMenuLogout) {
            getAppManager().askUserToLogout(this);
        }
    }

    private Bundle getFleetInfoExtras() {
        Bundle extras = new Bundle();
        extras.putParcelable(FleetInfo.class.getName(), fleetInfo);
        return extras;
    }

    // End of the create-task menu: fades it out, then brings back the create-task button
    private void closeFabMenu() {
        llFabMenu.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                llFabMenu.animate().setListener(null);
                createTaskFAB.show();
                closeMenuFAB.hide();
                llFabMenu.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = data == null ? null : data.getExtras();
        switch (requestCode) {
            case Codes.Request.OPEN_TASK_ACTIVITY:
            case Codes.Request.OPEN_TAXI_ACTIVITY:
                getTasks(false);
                break;
            case Codes.Request.OPEN_NEW_TASK_ACTIVITY:
                if (resultCode != RESULT_OK || extras == null) {
                    break;
                }
                Task taxiTask = extras.getParcelable(Task.class.getName());
                if (taxiTask != null) {
                    // an accepted taxi ride is in progress
                    Bundle taxiExtras = new Bundle();
                    taxiExtras.putParcelable(Task.class.getName(), taxiTask);
                    Transition.transitForResult(this, TaxiActivity.class, Codes.Request.OPEN_TAXI_ACTIVITY, taxiExtras);
                } else if (extras.getString("home_refresh") != null) {
                    getTasks(false);
                }
                break;
            case Codes.Request.OPEN_ADD_TASK_ACTIVITY:
                if (resultCode == RESULT_OK && extras != null && extras.getBoolean("reload_tasks_list")) {
                    getTasks(true);
                }
                break;
            case Codes.Request.OPEN_PROFILE_ACTIVITY:
            case Codes.Request.OPEN_SETTINGS_ACTIVITY:
                if (!getAppManager().isLoggedIn(this)) finish();
                FleetInfo updatedFleetInfo = extras == null ? null : extras.getParcelable(FleetInfo.class.getName());
                if (resultCode == RESULT_OK && updatedFleetInfo != null) {
                    fleetInfo = updatedFleetInfo;
                    getAppManager().setFleetInfo(fleetInfo);
                    setStrings();
                    setSideMenu();
                }
                break;
            case Codes.Request.OPEN_NOTIFICATION_ACTIVITY:
                if (extras != null && extras.getBoolean("should_api_hit")) {
                    getTasks(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Codes.Permission.LOCATION && getAppManager().isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            changeFleetStatus(true);
        }
    }

    @Override
    public void onRefresh() {
        getTasks(false);
    }

    @Override
    public void onTaskStatusChanged(int purpose, Bundle backpack) {
        getTasks(false);
        manageNotificationBadge();
    }

    /////////////////////////////////////////////////////////////////
    ////////////////////Tasks of the chosen date/////////////////////
    /////////////////////////////////////////////////////////////////

    private String getSelectedDate() {
        return DateUtils.getInstance().getFormattedDate(selectedDate.getTime(), Constants.DateFormat.HISTORY_DATE_FORMAT);
    }

    private void showDate() {
        tvDate.setText(DateUtils.getInstance().getFormattedDate(selectedDate.getTime(), Constants.DateFormat.HISTORY_FORMAT));
    }

    private void getTasks(boolean showLoader) {
        if (getAppManager().isCachingEnable(this) && NetworkUtils.isDeviceOnline(this) && RealmOperations.isPending(this)
                && !RealmOperations.syncingFail) {
            // back online: the work kept offline goes first; the sync refreshes Home ("home_refresh_realm_sync")
            RealmOperations.syncPendingTask(this, false, "");
            return;
        }
        final String date = getSelectedDate();
        final int request = ++tasksRequests;
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", date)
                .add("version", "v2")
                .build();
        RestClient.getApiInterface(this).viewTaskForDate(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, showLoader, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                srlTasks.setRefreshing(false);
                if (request == tasksRequests && date.equals(getSelectedDate())) { // a later request's reply wins
                    setTasks(commonResponse.toResponseModel(FullDayTaskData.class), date);
                }
            }

            @Override
            public void failure(APIError error) {
                srlTasks.setRefreshing(false);
            }
        });
    }

    private void setTasks(FullDayTaskData taskData, String date) {
        ArrayList<Task> tasks = new ArrayList<>();
        List<List<Task>> routes = taskData.getRouted_tasks();
        if (routes != null) {
            for (int route = 0; route < routes.size(); route++) {
                List<Task> routeTasks = routes.get(route);
                for (int i = 0; i < routeTasks.size(); i++) {
                    // route colours: R.array.multipleRoutesColor has 10
                    routeTasks.get(i).setParentRouteNumber(route % 10 + 1);
                    if (i == 0) routeTasks.get(i).setRouteNumber(route % 10 + 1);
                    if (i == routeTasks.size() - 1) routeTasks.get(i).setIsLastRouteTask(1);
                }
                addLinkedTasks(tasks, routeTasks);
            }
        }
        if (taskData.getData() != null) {
            for (List<Task> relatedTasks : taskData.getData()) {
                addLinkedTasks(tasks, relatedTasks);
            }
        }
        boolean isPoolingEnabled = false;
        for (Task task : tasks) {
            isPoolingEnabled |= task.isPoolingEnabled();
        }
        Dependencies.savePoolingEnabledForAnyTask(this, isPoolingEnabled);
        // task details and status changes read the day's tasks back from the database; work not synced yet stays
        if (!RealmOperations.isPending(this)) {
            RealmOperations.saveTaskInDb(this, tasks, date);
        }
        setTimeSortedTasksList(tasks);
    }

    // Marks each task of a pickup/delivery group (or route) with its place in it, for the lines the adapter draws
    static void addLinkedTasks(ArrayList<Task> tasks, List<Task> group) {
        for (int i = 0; i < group.size(); i++) {
            Constants.TASK_LINKING_STATUS linkingStatus = Constants.TASK_LINKING_STATUS.NONE;
            if (group.size() == 1) {
                linkingStatus = Constants.TASK_LINKING_STATUS.ONLY_TASK;
            } else if (i == 0) {
                linkingStatus = Constants.TASK_LINKING_STATUS.FIRST_TASK;
            } else if (i == group.size() - 1) {
                linkingStatus = Constants.TASK_LINKING_STATUS.LAST_TASK;
            }
            group.get(i).setLinkedLineStatus(linkingStatus.status);
            tasks.add(group.get(i));
        }
    }

    // Shows the day's tasks through the status filter, keyword and sorting of getFilter()
    private void showTasks() {
        String keyword = filters.getKeyword();
        ArrayList<String> statuses = filters.getHomeTaskStatusList();
        boolean isFiltered = !keyword.isEmpty() || !statuses.isEmpty()
                || filters.getTaskSorting() != Constants.TaskSortingFilter.DEFAULT.code;
        ArrayList<Task> shownTasks = new ArrayList<>();
        for (Task task : timeSortedTaskList) {
            task.setIsFilterEnabled(isFiltered ? 1 : 0);
            boolean hasStatus = statuses.isEmpty() || statuses.contains(String.valueOf(task.getTaskStatus().value));
            boolean hasKeyword = keyword.isEmpty() || (task.getJob_id() + " " + task.getCustomerName() + " "
                    + task.getJobAddress()).toLowerCase().contains(keyword);
            if (hasStatus && hasKeyword) {
                shownTasks.add(task);
            }
        }
        sortTasks(shownTasks);
        tasksAdapter.refreshAdapterDataSet(shownTasks);
        tvNoTasks.setVisibility(shownTasks.isEmpty() ? View.VISIBLE : View.GONE);
        tvNoTasks.setText(timeSortedTaskList.isEmpty()
                ? Restring.getString(this, R.string.home_no_tasks).replace(getString(R.string.task_en), fleetInfo.getTaskName(this))
                : Restring.getString(this, R.string.no_result_found));
    }

    private void sortTasks(ArrayList<Task> tasks) {
        switch (Constants.TaskSortingFilter.getTaskFilterByCode(filters.getTaskSorting())) {
            case TIME:
                Collections.sort(tasks, (first, second) -> getTaskTime(first).compareTo(getTaskTime(second)));
                break;
            case DISTANCE:
                final LatLng currentLatLng = LocationUtils.getLastLatLng(this);
                Collections.sort(tasks, (first, second) -> Double.compare(getDistance(currentLatLng, first), getDistance(currentLatLng, second)));
                break;
            case POOL:
                // pooled tasks first, each part by time
                Collections.sort(tasks, (first, second) -> first.isPoolingEnabled() != second.isPoolingEnabled()
                        ? (first.isPoolingEnabled() ? -1 : 1) : getTaskTime(first).compareTo(getTaskTime(second)));
                break;
            case DEFAULT:
            default:
                break;
        }
    }

    // server time ("yyyy-MM-dd HH:mm:ss") of the task, which sorts as text
    private static String getTaskTime(Task task) {
        return Utils.assign(task.getTaskType() == Constants.TaskType.DELIVERY ? task.getJobDeliverDatetime() : task.getJobPickupDatetime());
    }

    private static double getDistance(LatLng currentLatLng, Task task) {
        return task.getLatLng() == null ? Double.MAX_VALUE : MapUtils.distanceInMeters(currentLatLng, task.getLatLng());
    }

    private void showSortOptions() {
        final ArrayList<Constants.TaskSortingFilter> sortings = new ArrayList<>();
        for (Constants.TaskSortingFilter sorting : Constants.TaskSortingFilter.values()) {
            if (sorting != Constants.TaskSortingFilter.POOL || Dependencies.isPoolingEnabledForAnyTask(this)) {
                sortings.add(sorting);
            }
        }
        String[] labels = new String[sortings.size()];
        int checkedItem = 0;
        for (int i = 0; i < sortings.size(); i++) {
            labels[i] = sortings.get(i).getMessage(this);
            if (sortings.get(i).code == filters.getTaskSorting()) checkedItem = i;
        }
        new AlertDialog.Builder(this)
                .setTitle(Restring.getString(this, R.string.home_sort))
                .setSingleChoiceItems(labels, checkedItem, (dialog, which) -> {
                    dialog.dismiss();
                    filters.setTaskSorting(sortings.get(which).code);
                    Dependencies.saveFilters(this, filters);
                    showTasks();
                }).show();
    }

    private void showStatusFilter() {
        final ArrayList<String> statuses = new ArrayList<>(filters.getHomeTaskStatusList());
        String[] labels = new String[FILTER_STATUSES.length];
        boolean[] checkedItems = new boolean[FILTER_STATUSES.length];
        for (int i = 0; i < FILTER_STATUSES.length; i++) {
            labels[i] = FILTER_STATUSES[i].getPassive(this);
            checkedItems[i] = statuses.contains(String.valueOf(FILTER_STATUSES[i].value));
        }
        new AlertDialog.Builder(this)
                .setTitle(Restring.getString(this, R.string.home_filter))
                .setMultiChoiceItems(labels, checkedItems, (dialog, which, isChecked) -> {
                    String status = String.valueOf(FILTER_STATUSES[which].value);
                    if (isChecked) statuses.add(status);
                    else statuses.remove(status);
                })
                .setPositiveButton(Restring.getString(this, R.string.apply), (dialog, which) -> setStatusFilter(statuses))
                .setNegativeButton(Restring.getString(this, R.string.clear_text), (dialog, which) -> setStatusFilter(new ArrayList<>()))
                .show();
    }

    private void setStatusFilter(ArrayList<String> statuses) {
        filters.setHomeTaskStatusList(statuses);
        Dependencies.saveFilters(this, filters);
        showTasks();
    }

    /////////////////////////////////////////////////////////////////
    ////////////////////Members used by other classes////////////////
    /////////////////////////////////////////////////////////////////

    public Filters getFilter() {
        return filters;
    }

    public ArrayList<Task> getTimeSortedTaskList() {
        return timeSortedTaskList;
    }

    public void setTimeSortedTasksList(ArrayList<Task> timeSortedTaskList) {
        this.timeSortedTaskList = timeSortedTaskList;
        showTasks();
    }

    /**
     * @return the unfinished tasks of the day linked with the given one (same route or same pickup/delivery group)
     */
    public ArrayList<Task> getParentTaskList(Task task) {
        ArrayList<Task> parentTaskList = new ArrayList<>();
        for (Task dayTask : timeSortedTaskList) {
            boolean isLinked = task.isRoutedTask()
                    ? dayTask.isRoutedTask() && Utils.assign(task.getRoute_id()).equals(dayTask.getRoute_id())
                    : Utils.assign(task.getPickupDeliveryRelationship()).equalsIgnoreCase(dayTask.getPickupDeliveryRelationship());
            if (isLinked && !dayTask.isCompleted()) {
                parentTaskList.add(dayTask);
            }
        }
        return parentTaskList;
    }

    /**
     * Shows the number of unread saved notifications; may be called from the push thread.
     */
    public void manageNotificationBadge() {
        runOnUiThread(() -> {
            if (notificationOperations == null) {
                notificationOperations = new NotificationOperations(this);
            }
            int count = notificationOperations.getAllNotificationsCount().size();
            tvNotificationBadge.setText(String.valueOf(count));
            tvNotificationBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Shows the duty state (set by the switch or by a duty push).
     */
    public void setFleetStatus(boolean isOnline) {
        swDuty.setChecked(isOnline);
        tvDutyStatus.setText(Restring.getString(this, isOnline ? R.string.on_duty : R.string.off_duty));
    }

    private void changeFleetStatus(final boolean isOnDuty) {
        // tracking needs the location: AppManager.setFleetStatus would keep the agent off duty without it
        if (isOnDuty && !getAppManager().askUserToGrantPermission(this, LOCATION_PERMISSIONS, null, Codes.Permission.LOCATION, false)) {
            setFleetStatus(false);
            return;
        }
        LatLng latLng = LocationUtils.getLastLatLng(this);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("is_available", isOnDuty ? 1 : 0)
                .add("latitude", latLng.latitude)
                .add("longitude", latLng.longitude)
                .add("from_agent_app", 1)
                .build();
        RestClient.getApiInterface(this).changeFleetStatus(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                // starts or stops the location tracking
                getAppManager().setFleetStatus(HomeActivity.this, isOnDuty);
                setFleetStatus(getAppManager().getFleetStatus(HomeActivity.this));
            }

            @Override
            public void failure(APIError error) {
                setFleetStatus(getAppManager().getFleetStatus(HomeActivity.this));
                Utils.snackBar(HomeActivity.this, error.getMessage() + Restring.getString(HomeActivity.this, R.string.chat_admin));
            }
        });
    }
}
