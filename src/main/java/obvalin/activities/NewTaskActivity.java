/*
 * Shows the agent's new-task groups and closes itself once none are left. Group data comes from
 * AppManager's shared cache or from the new-tasks API for today. populateData drops expired
 * groups, tags each task's link position and parent job, and splits tasks into just-now and
 * time-sorted lists. render merges those lists, with section placeholders, into the adapter.
 * refreshTaskList removes a handled job and renders again. When the list empties, the screen
 * either closes with a result for HomeActivity or, for a taxi task opened from home, checks
 * today's tasks for one in-progress taxi task to hand back.
 */
package obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import obvalin.adapter.NewTasksAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.ProgressDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.model.FullDayTaskData;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.model.Task;
import obvalin.plugin.LinearLayoutManagerWithSmoothScroller;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.structure.BaseActivity;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

/**
 * This activity shows new tasks list on screen.
 */
public final class NewTaskActivity extends BaseActivity implements View.OnClickListener, TaskNotificationDialog.Listener {


    /**
     * Tag used for every log line written here.
     */
    private final String TAG = NewTaskActivity.class.getName();
    private TextView tvNewTasks, tvNewTaskLabel;
    private RecyclerView rvNewTasks;
    /**
     * Set through setRefreshHome and read by performBackAction, which puts reasonRefreshHome in
     * the "home_refresh" extra of the result and then clears both fields.
     */
    private boolean isRefreshHome;
    /**
     * Guards refreshData so only one reload runs at a time; render sets it back to false at its
     * end.
     */
    private boolean isRefreshing;
    /**
     * Tasks whose just_now flag is not 1. populateData rebuilds this list, and refreshTaskList
     * filters it in place, so populateData must have run before refreshTaskList.
     */
    private ArrayList<NewTask> timeSortedTasksList;
    /**
     * Tasks with just_now equal to 1, shown first under their own placeholder row.
     */
    private ArrayList<NewTask> latestTaskList;
    /**
     * Flattened rows handed to the adapter: placeholders plus real tasks, rebuilt on every render.
     */
    private ArrayList<NewTask> allTaskList;
    private NewTasksAdapter newTasksAdapter;
    /**
     * Counts groups, the top-level lists in newTaskData, not single tasks; it is shown in
     * tvNewTasks.
     */
    private int newTasksCount;
    private String reasonRefreshHome;
    private NewTaskData newTaskData;
    private AppManager appManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_new_task);
        initializeData();
    }


    /**
     * initializeData all views and their listeners.
     */
    private void initializeData() {
        // Views are looked up again each time this runs, because onNewIntent calls it a second
        // time on the same instance.
        appManager = getAppManager();
        rvNewTasks = (RecyclerView) findViewById(R.id.rvNewTasks);
        LinearLayoutManagerWithSmoothScroller linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(this);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rvNewTasks.setLayoutManager(linearLayoutManager);
        tvNewTasks = (TextView) findViewById(R.id.tvNewTasks);
        tvNewTaskLabel = (TextView) findViewById(R.id.tvNewTaskLabel);
        // English gets "new" plus the task word from AppManager; other languages use a whole
        // translated resource. render later switches to a plural form once more than one group
        // exists.
        String header = getAppManager().isEnglishLanguage(this) ? Restring.getString(this, R.string.new_text) + " " + getAppManager().callTaskas(this) : Restring.getString(this, R.string.new_tasks);
        tvNewTaskLabel.setText(header);
        LinearLayout llClose = (LinearLayout) findViewById(R.id.llClose);
        llClose.setOnClickListener(this);
        // Cached groups from AppManager are used without a network call. An empty cached list
        // falls through to a fresh load, so a cache that render has cleared forces a fetch.
        if (appManager.getGlobalNewTaskData() != null) {
            newTaskData = appManager.getGlobalNewTaskData();
            if (Utils.isEmpty(newTaskData.getNewTasks())) {
                loadTasksFor(true);
            } else {
                newTasksCount = newTaskData.getNewTasks().size();
                populateData();
            }
        } else {
            loadTasksFor(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity can be delivered a new intent instead of being recreated, so it reads the
        // cache again to show any groups added since it was first opened.
        Log.e(TAG, "on New Intent");
        initializeData();
    }

    /**
     * Call new tasks list api for today's date.
     *
     * @param isLoading boolean value if list will be shown after a loader or not.
     */
    private void loadTasksFor(boolean isLoading) {
        // Keeps only the part before the first space of today's date string, the date portion sent
        // as the "date" parameter.
        String date = DateUtils.getInstance().getTodaysDate().split(" ")[0];
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", date)
                .build();
        // The isLoading flag goes to ResponseResolver; the first load passes true and later
        // refreshes choose for themselves.
        RestClient.getApiInterface(this).getNewTasks(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, isLoading, false) {
            @Override
            public void success(final CommonResponse commonResponse) {
                try {
                    // Parsing is inside the try block, so a bad body ends in the catch path: an
                    // empty render that closes the screen, plus a snackbar.
                    newTaskData = commonResponse.toResponseModel(NewTaskData.class);

                    if (newTaskData.getNewTasks() != null) {
                        List<List<NewTask>> taskList = newTaskData.getNewTasks();
                        for (List<NewTask> list : taskList) {
                            for (NewTask task : list) {
                                // Records the server's seconds-left value as the parent timer on
                                // every task before populateData replaces time_left_in_seconds
                                // with AppManager's recalculated value.
                                task.setParentJobTimer(task.getTime_left_in_seconds());
                            }
                        }
                    }
                    // appManager is normally set by initializeData; the else branch fetches it
                    // again so the cache is still written if it is null here.
                    if (appManager != null) {
                        appManager.setGlobalNewTaskData(newTaskData);
                    } else {
                        appManager = getAppManager();
                        getAppManager().setGlobalNewTaskData(newTaskData);
                    }
                    // A null group list means nothing is pending, so the count is zeroed and
                    // render is called with no lists, which clears the cache and closes the screen
                    // after 100 ms.
                    if (newTaskData.getNewTasks() == null) {
                        newTasksCount = 0;
                        render(null, null, 100, false);
                    } else {
                        newTasksCount = newTaskData.getNewTasks().size();
                        populateData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    render(null, null, 100, false);
                    Utils.snackBar(NewTaskActivity.this, Restring.getString(NewTaskActivity.this, R.string.failed_to_parse_response), getWindow().getDecorView().findViewById(android.R.id.content), 0);
                }
            }

            @Override
            public void failure(APIError error) {
                render(null, null, 100, false);
            }
        });

    }

    private void populateData() {
        try {
            // Both display lists are recreated here, so earlier references held by refreshTaskList
            // are replaced on each repopulate.
            timeSortedTasksList = new ArrayList<>();
            latestTaskList = new ArrayList<>();
            timeSortedTasksList.clear();
            latestTaskList.clear();
            if (newTaskData == null || Utils.isEmpty(newTaskData.getNewTasks())) {
                newTasksCount = 0;
            } else {
                ArrayList<List<NewTask>> deletedTaskList = new ArrayList<>();
                for (List<NewTask> taskList : newTaskData.getNewTasks()) {
                    // One expired task is enough to drop its whole group. isExpired is only ever
                    // set to true, so with tasks [live, expired, live] the flag stays true and the
                    // group is removed.
                    boolean isExpired = false;
                    for (NewTask task : taskList) {
                        // Time left is recalculated by AppManager at display time rather than read
                        // from the server value, so a group cached earlier can expire while
                        // cached.
                        task.setTime_left_in_seconds(getAppManager().getTimeLeftInSeconds(task));
                        Log.e(TAG, "After Calculation :: " + task.getJob_id() + "  " + task.isTimerExpired());
                        if (task.isTimerExpired()) {
                            isExpired = task.isTimerExpired();
                        }
                    }
                    if (isExpired) {
                        deletedTaskList.add(taskList);
                    }
                }
                // Groups are removed only after the loop, because removing them while iterating
                // newTaskData's list would break the iteration.
                newTaskData.getNewTasks().removeAll(deletedTaskList);
                newTasksCount = newTaskData.getNewTasks().size();
                // The pruned data is written back so the cache no longer holds expired groups.
                appManager.setGlobalNewTaskData(newTaskData);
            }
            if (newTaskData != null && !Utils.isEmpty(newTaskData.getNewTasks())) {
                for (int position = 0; position < newTaskData.getNewTasks().size(); position++) {
                    List<NewTask> taskList = newTaskData.getNewTasks().get(position);
                    for (int i = 0; i < taskList.size(); i++) {
                        NewTask newTask = taskList.get(i);
                        // A single-task group is ONLY_TASK; in longer groups, index 0 is
                        // FIRST_TASK and the last index is LAST_TASK. Tasks in between keep
                        // whatever status they already had.
                        if (taskList.size() == 1) {
                            newTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                        } else if (i == 0) {
                            newTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                        } else if (i == taskList.size() - 1) {
                            newTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                        }
                        // Every task stores its group's first job id as an int; refreshTaskList
                        // uses this to remove a whole group at once. For group [12, 13], both
                        // tasks get parent 12.
                        newTask.setParentJobID(Utils.toInt(taskList.get(0).getJob_id()));
                        if (newTask.getJust_now() == 1) {
                            latestTaskList.add(taskList.get(i));
                        } else {
                            timeSortedTasksList.add(taskList.get(i));
                        }

                    }
                    rvNewTasks.setVisibility(View.VISIBLE);
                }
            }
            // Runs even when no group is left; with both lists empty, render closes the screen.
            render(timeSortedTasksList, latestTaskList, 100, false);
        } catch (Exception e) {
            e.printStackTrace();
            // On any error, the screen renders empty, which closes it, and shows a parse-failure
            // snackbar.
            render(null, null, 100, false);
            Utils.snackBar(this, Restring.getString(this, R.string.failed_to_parse_response), getWindow().getDecorView().findViewById(android.R.id.content), 0);
        }
    }

    /**
     * set the refresh home.
     *
     * @param reason        reason for refreshing home.
     * @param isRefreshHome boolean value if home has some pending changes or not
     */
    public void setRefreshHome(String reason, boolean isRefreshHome) {
        // Only stored here; performBackAction turns it into the activity result.
        reasonRefreshHome = reason;
        this.isRefreshHome = isRefreshHome;
    }

    /**
     * Render the tasks list on screen, closing the screen when nothing is left.
     *
     * @param timeSortedTasksList tasks shown below the latest tasks.
     * @param latestTasksList     tasks marked as just now, shown first.
     */
    private synchronized void render(ArrayList<NewTask> timeSortedTasksList, ArrayList<NewTask> latestTasksList, int delay, boolean isTaxiTask) {
        try {
            Log.e(TAG, "render");
            // && binds tighter than ||, so this means count <= 0 OR both lists empty. Either case
            // clears the cached groups and leaves the screen, but the rest of the method still
            // runs and updates the header and count.
            if (newTasksCount <= 0 || Utils.isEmpty(timeSortedTasksList) && Utils.isEmpty(latestTasksList)) {
                if (getAppManager().getGlobalNewTaskData() != null) {
                    // Nulling the cached list makes the next initializeData fetch from the server
                    // instead of showing stale groups.
                    getAppManager().getGlobalNewTaskData().setNewTasks(null);
                }
                setResult(RESULT_OK);
                rvNewTasks.setVisibility(View.GONE);
                // Only a taxi task handled from a screen opened with "is_from_home" checks today's
                // tasks first; in all other cases the activity closes after delay milliseconds.
                if (isTaxiTask && getIntent().getBooleanExtra("is_from_home", false)) {
                    getTaskDetails();
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(this::performBackAction, delay);
                }
            }
            tvNewTasks.setText(String.valueOf(newTasksCount));
            if (newTasksCount > 1) {
                // More than one group uses the plural form: in English the task word followed by
                // the s_word resource, otherwise the new_tasks resource.
                String header = getAppManager().isEnglishLanguage(this) ? Restring.getString(this, R.string.new_text) + " " + getAppManager().callTaskas(this) + Restring.getString(this, R.string.s_word) : Restring.getString(this, R.string.new_tasks);
                tvNewTaskLabel.setText(header);
            } else {
                String header = getAppManager().isEnglishLanguage(this) ? Restring.getString(this, R.string.new_text) + " " + getAppManager().callTaskas(this) : Restring.getString(this, R.string.new_task);
                tvNewTaskLabel.setText(header);
            }
            // Rows are built as placeholder, just-now tasks, placeholder, time-sorted tasks. With
            // latest [L1] and sorted [S1, S2], the rows are [dummy just_now=1, L1, dummy
            // just_now=0, S1, S2]. The second placeholder appears only when both lists have tasks.
            allTaskList = new ArrayList<>();
            if (latestTasksList != null && !latestTasksList.isEmpty()) {
                NewTask newTask = new NewTask();
                newTask.setDummyTask(true);
                newTask.setJust_now(1);
                allTaskList.add(newTask);
                allTaskList.addAll(latestTasksList);
            }
            if (timeSortedTasksList != null && !timeSortedTasksList.isEmpty()) {
                if (latestTasksList != null && !latestTasksList.isEmpty()) {
                    NewTask newTask = new NewTask();
                    newTask.setDummyTask(true);
                    newTask.setJust_now(0);
                    allTaskList.add(newTask);
                }
                allTaskList.addAll(timeSortedTasksList);
            }

            if (!allTaskList.isEmpty()) {
                rvNewTasks.setVisibility(View.VISIBLE);
                // The adapter is created once; later renders push the new rows and newTaskData
                // through refreshDataAdapterSet instead of building another adapter.
                if (newTasksAdapter == null) {
                    newTasksAdapter = new NewTasksAdapter(this, allTaskList, newTaskData);
                    rvNewTasks.setAdapter(newTasksAdapter);
                } else {
                    newTasksAdapter.refreshDataAdapterSet(rvNewTasks, allTaskList, newTaskData);
                }
            } else {
                rvNewTasks.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rvNewTasks.setVisibility(View.GONE);
            // A failure while rendering closes the screen after the same delay as the empty case.
            Handler handler = new Handler();
            handler.postDelayed(this::performBackAction, delay);
        }
        // Cleared on every exit from render, success or failure, so refreshData can start a new
        // load afterwards.
        isRefreshing = false;
    }

    private void getTaskDetails() {
        String date = DateUtils.getInstance().getTodaysDate().split(" ")[0];
        // Requests today's full task list with "version" set to "v2", unlike the new-tasks call.
        CommonParams.Builder commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).add("date", date).add("version", "v2");
        RestClient.getApiInterface(this).viewTaskForDate(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
            @Override
            public void success(final CommonResponse commonResponse) {
                // Closes any progress dialog before the response is handled.
                ProgressDialog.dismiss();
                try {
                    FullDayTaskData taskData = commonResponse.toResponseModel(FullDayTaskData.class);
                    // Routed task groups come first, then the data groups; all are flattened into
                    // one list of tasks.
                    List<List<Task>> taskList = new ArrayList<>();
                    ArrayList<Task> taskLists = new ArrayList<>();
                    if (taskData.getRouted_tasks() != null && !taskData.getRouted_tasks().isEmpty()) {
                        taskList.addAll(taskData.getRouted_tasks());
                    }
                    if (taskData.getData() != null && !taskData.getData().isEmpty()) {
                        taskList.addAll(taskData.getData());
                    }
                    for (List<Task> list : taskList) {
                        taskLists.addAll(list);
                    }
                    // Only when today has exactly one task, and it is an in-progress taxi task, is
                    // that task returned to the caller as a parcelable extra keyed by Task's class
                    // name. Every other case goes through performBackAction.
                    if (taskLists.size() == 1 && taskLists.get(0).isTaxiTask() && taskLists.get(0).isInProgress()) {
                        Bundle geofenceData = new Bundle();
                        geofenceData.putParcelable(Task.class.getName(), taskLists.get(0));
                        Intent intent = new Intent();
                        intent.putExtras(geofenceData);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        performBackAction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    performBackAction();
                }
            }

            @Override
            public void failure(APIError error) {
                // On failure the refresh guard and the cached groups are cleared before leaving,
                // so the next open reloads.
                isRefreshing = false;
                AppManager.getInstance().setGlobalNewTaskData(null);
                performBackAction();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Logs an analytics event, then takes the same exit path as the close button.
        getAppManager().logFirebaseEvent("action_settings_android_back");
        performBackAction();
    }

    /**
     * Finish the activity and take action accordingly.
     */
    public void performBackAction() {
        // The refresh result is sent once: the flags are reset so a later call does not repeat it.
        if (isRefreshHome) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("home_refresh", reasonRefreshHome);
            setResult(RESULT_OK, intent);
            isRefreshHome = false;
            reasonRefreshHome = null;
        }
        finish();
        if (newTasksAdapter != null) {
            // Counter timers are stopped after finish() so the adapter's countdowns do not keep
            // running for a closed screen.
            newTasksAdapter.clearCounterTimers();
        }
        // Replaces the default exit animation with a slide-down.
        overridePendingTransition(R.anim.tkn_stay, R.anim.tkn_slide_out_down);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llClose) {
            performBackAction();
        }
    }

    /**
     * Refresh current tasks list data.
     *
     * @param isLoading boolean value if list will be shown after a loader or not.
     */
    public void refreshData(boolean isLoading) {
        // A call made while a load or render is still pending is dropped rather than queued.
        if (!isRefreshing) {
            isRefreshing = true;
            loadTasksFor(isLoading);
        }
    }

    /**
     * Refresh the tasks list if some tasks is done( Active or decline).
     *
     * @param jobId       JobId of the task which is to be removed from the list.
     * @param newJustNow  Tells which list is to be updated latest or older
     * @param isTaxiTask  whether to check for an in-progress taxi task when the list becomes empty
     */
    public void refreshTaskList(int jobId, int newJustNow, int timer, boolean isTaxiTask) {
        // Removes a handled job's group from the matching display list and from newTaskData, then
        // renders again. timer is the delay in milliseconds that render waits before closing if
        // nothing is left.
        try {
            Log.e(TAG, "Refresh Tasklist");
            if (newJustNow == 1) {
                ArrayList<NewTask> taskList = new ArrayList<>();
                // Tasks are filtered by parent job id, so every task in the handled group goes.
                // For latest [A(parent 12), B(parent 12), C(parent 20)] and jobId 12, only C
                // remains.
                for (NewTask task : latestTaskList) {
                    if (task.getParentJobID() != jobId) {
                        taskList.add(task);
                    }
                }
                latestTaskList.clear();
                if (taskList.size() > 0) {
                    latestTaskList.addAll(taskList);
                }
            } else {
                ArrayList<NewTask> taskList = new ArrayList<>();
                for (NewTask task : timeSortedTasksList) {
                    if (task.getParentJobID() != jobId) {
                        taskList.add(task);
                    }
                }
                timeSortedTasksList.clear();
                if (taskList.size() > 0) {
                    timeSortedTasksList.addAll(taskList);
                }
            }
            // This decrement is a fallback; when newTaskData still has groups, the count is
            // recomputed from its size below.
            newTasksCount--;
            if (newTaskData != null && !Utils.isEmpty(newTaskData.getNewTasks())) {
                List<NewTask> deleteGroup = null;
                // break leaves only the inner loop, so scanning continues through later groups. If
                // several groups contain the job id, the last one found is removed.
                for (List<NewTask> list : newTaskData.getNewTasks()) {
                    for (int i = 0; i < list.size(); i++) {
                        NewTask newTask = list.get(i);
                        // The match here is on any task's own job_id, compared as a string without
                        // case, whereas the display lists were filtered by parent job id.
                        if (newTask.getJob_id().equalsIgnoreCase(String.valueOf(jobId))) {
                            deleteGroup = list;
                            break;
                        }
                    }
                }
                if (deleteGroup != null) {
                    newTaskData.getNewTasks().remove(deleteGroup);
                    // The shrunken data is written back so the cache matches the screen.
                    appManager.setGlobalNewTaskData(newTaskData);
                }
                newTasksCount = newTaskData.getNewTasks().size();
            }
            // Marked as refreshing so refreshData calls are ignored until render resets the flag.
            isRefreshing = true;
            tvNewTasks.setText(String.valueOf(newTasksCount));
            render(timeSortedTasksList, latestTaskList, timer, isTaxiTask);
        } catch (Exception e) {
            e.printStackTrace();
            // The error path still renders whatever the lists hold; null lists lead render to
            // close the screen.
            isRefreshing = true;
            render(timeSortedTasksList, latestTaskList, timer, isTaxiTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTaskStatusChanged(int newStatus, Bundle bundle) {
        // purposes 1 and 2 reuse the cached new task data; others reload from the server
        if (newStatus == 1 || newStatus == 2) {
            Log.e(TAG, "onTaskStatusChanged");
            // The cached groups are recounted and pruned again by populateData. With no cache, a
            // silent reload is started instead.
            if (appManager.getGlobalNewTaskData() != null) {
                newTaskData = appManager.getGlobalNewTaskData();
                if (newTaskData != null && newTaskData.getNewTasks() != null) {
                    newTasksCount = newTaskData.getNewTasks().size();
                } else {
                    newTasksCount = 0;
                }
                populateData();
            } else {
                refreshData(false);
            }
        } else {
            // Any other status value reloads from the server without a loader.
            refreshData(false);
        }
    }
}
