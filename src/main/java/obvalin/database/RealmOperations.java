/*
 * Keeps an offline copy of tasks, media and custom-field actions, table cells and pending status
 * changes in a Realm database, then pushes them to the server when a sync is requested. Each task
 * is stored as a JSON string in a RealmTask row and rebuilt with Gson; the related-task query
 * filters those rebuilt tasks, groups them into linked chains and tags each with its position in
 * its chain. Sync runs in two stages that share the static totalHitCounts and dataSyncingDialog to
 * drive one progress bar. syncPendingTask sends one combined request per pending task, and once
 * every answer has been counted, sendCustomField sends one request per stored RealmCustomFields
 * row, deleting each row as its answer arrives. refreshTasksFragment closes the run by dismissing
 * the dialog and telling the calling screen whether any task is still marked pending.
 */
package obvalin.database;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import obvalin.activities.HomeActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.DataSyncingDialog;
import obvalin.listener.AWSUploadListener;
import obvalin.location.LocationUtils;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.model.UniversalPojo;
import obvalin.model.offlinedatabase.PendingActions;
import obvalin.model.offlinedatabase.RealmCustomFields;
import obvalin.model.offlinedatabase.RealmTask;
import obvalin.model.offlinedatabase.RealmTaskStatuses;
import obvalin.model.subtask.RealmSubTasks;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParamJson;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

/**
 * All members are static and each database method opens its own Realm through getRealmInstance, so
 * the class keeps no Realm between calls; the only shared mutable state is syncingFail,
 * totalHitCounts and dataSyncingDialog.
 */
@SuppressWarnings("unchecked")
public class RealmOperations
{
    private static final String TAG = RealmOperations.class.getName();
    /**
     * Reset to false at the start of syncPendingTask and, when the caller is HomeActivity, set
     * from isPending once the sync ends; true means some task row is still flagged pending, and in
     * that case a logout request is not sent.
     */
    public static boolean syncingFail;
    /**
     * Number of stored custom-field rows plus pending tasks, computed once per sync and used as
     * the denominator of the progress percentage in both stages; for example 3 pending tasks and 5
     * rows give 8, and after the first task answer the progress is (int)(1 / 8.0 * 100) = 12.
     */
    private static int totalHitCounts;

    /**
     * Calls Realm.init with the given context on every call and opens a Realm with a default
     * builder configuration; deleteRealmIfMigrationNeeded means a schema change wipes all stored
     * offline data instead of migrating it. The returned instance belongs to the caller, which
     * must close it.
     */
    public static Realm getRealmInstance(Context context) {
        Realm.init(context);
        RealmConfiguration realmConfig = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        return Realm.getInstance(realmConfig);
    }

    /**
     * Overwrites the stored JSON of the row whose taskId equals the task's job id and flags the
     * row pending so the next syncPendingTask picks it up; when no row matches, insertTaskInDb
     * creates one, which is also flagged pending.
     */
    public static void updateRealmDatabase(Context context, Task currentTask) {
        Realm realm = getRealmInstance(context);
        RealmTask task = realm.where(RealmTask.class).equalTo("taskId", currentTask.getJob_id()).findFirst();
        if (task != null) {
            realm.beginTransaction();
            task.setTask(currentTask.toString());
            // The pending flag is what getPendingTasks and isPending query, so without it this
            // edit would not be sent on the next sync.
            task.setPending(true);
            realm.commitTransaction();
            realm.close();

        } else {
            insertTaskInDb(context, currentTask);
        }

    }

    /**
     * Same overwrite as updateRealmDatabase but leaves the pending flag unchanged and creates
     * nothing: a null task or a job id with no stored row does nothing. Used after a successful
     * sync to persist cleared sync flags.
     */
    public static void updateTaskIfExist(Context context, Task currentTask) {

        if (currentTask == null) {
            return;
        }

        Realm realm = getRealmInstance(context);
        RealmTask task = realm.where(RealmTask.class).equalTo("taskId", currentTask.getJob_id()).findFirst();
        if (task != null) {
            realm.beginTransaction();
            task.setTask(currentTask.toString());
            realm.commitTransaction();
            realm.close();

        }
    }

    /**
     * Looks up the stored row by job id and rebuilds a Task from its JSON with Gson; returns null
     * when no row matches.
     */
    public static Task getTaskViaId(Context context, String jobId) {
        Realm realm = getRealmInstance(context);
        RealmTask task = realm.where(RealmTask.class).equalTo("taskId", jobId).findFirst();
        if (task == null) {
            return null;
        }
        Type type = new TypeToken<Task>() {
        }.getType();
        return new Gson().fromJson(task.getTask(), type);
    }

    /**
     * Loads every stored task, parses them into Task objects in one Gson pass, keeps the ones
     * related to currentTask and then groups and tags them for display. Returns null when the
     * database holds no tasks; if any step throws, the exception is printed and the last assigned
     * value is returned, which is null when the failure happens before the Gson parse completes.
     */
    @SuppressWarnings("rawtypes")
    public static ArrayList<Task> getRelatedTask(Context context, Task currentTask) {

        Realm realm = getRealmInstance(context);
        FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();
        ArrayList<Task> timeSortedTasksList = null;
        RealmResults<RealmTask> savedTask = realm.where(RealmTask.class).findAll();

        if (Utils.isEmpty(savedTask)) {
            return null;
        }

        try {
            // The stored strings are collected into a JSONArray under "data" and that array is
            // serialised again so Gson can parse the whole list at once; one malformed stored
            // string throws here and aborts the whole result.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (RealmTask task : savedTask) {
                JSONObject jObject = new JSONObject(task.getTask());
                jsonArray.put(jObject);
                Log.i("realm task", "==" + task.getTask());
            }
            jsonObject.put("data", jsonArray);
            Type taskList = new TypeToken<ArrayList<Task>>() {
            }.getType();
            timeSortedTasksList = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), taskList);
            // Filtering must come first, because getLinkTaskStatus builds its chains from whatever
            // list it is handed.
            timeSortedTasksList = getParentTaskList(timeSortedTasksList, currentTask);
            timeSortedTasksList = getLinkTaskStatus(context, fleetInfo, timeSortedTasksList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeSortedTasksList;
    }

    /**
     * Picks the tasks that belong with currentTask: for a routed task, the incomplete routed tasks
     * with the same route id; otherwise, the incomplete tasks whose pickup-delivery relationship
     * matches ignoring case. currentTask itself is kept if it is stored and incomplete, since
     * nothing excludes it. A null or empty input gives an empty list.
     */
    private static ArrayList<Task> getParentTaskList(ArrayList<Task> timeSortedTasksList, Task currentTask) {
        ArrayList<Task> parentTaskList = new ArrayList<>();
        if (timeSortedTasksList != null && !timeSortedTasksList.isEmpty()) {
            if(currentTask.isRoutedTask()){
                for (Task task :timeSortedTasksList) {
                    if (task.isRoutedTask() && Utils.assign(currentTask.getRoute_id()).equals(task.getRoute_id()) && !task.isCompleted()) {
                        parentTaskList.add(task);
                    }
                }
            }else {
                for (Task task : timeSortedTasksList) {
                    // In this branch currentTask must have a non-null relationship, because
                    // equalsIgnoreCase is called on it.
                    if(currentTask.getPickupDeliveryRelationship().equalsIgnoreCase(task.getPickupDeliveryRelationship()) && !task.isCompleted()){
                        parentTaskList.add(task);
                    }
                }
            }
        }

        return parentTaskList;
    }

    /**
     * Turns a flat list into chains and gives every task a linked-line status for its position.
     * The input list is emptied in place during grouping, and a new list holding the chains one
     * after another is returned; a null or empty input is returned unchanged.
     */
    private static ArrayList<Task> getLinkTaskStatus(Context context, FleetInfo fleetInfo, ArrayList<Task> allTaskList) {

        if (allTaskList == null || allTaskList.isEmpty()) {
            return allTaskList;
        }

        // When the fleet works in active-task mode, completed tasks are dropped before any
        // grouping.
        if (fleetInfo != null && fleetInfo.isActiveTask()) {
            ArrayList<Task> completedTask = new ArrayList<>();
            for (Task task : allTaskList) {
                if (task.isCompleted()) {
                    completedTask.add(task);
                }
            }

            if (!completedTask.isEmpty()) {
                allTaskList.removeAll(completedTask);
            }

        }

        // Routed tasks form one chain of their own, taken out before relationship grouping and
        // placed first at the end.
        ArrayList<Task> routedTaskList = new ArrayList<>();
        ArrayList<ArrayList<Task>> taskList = new ArrayList<>();
        ArrayList<Task> linkedTaskList = new ArrayList<>();

        for (Task task : allTaskList) {
            if (task.isRoutedTask()) {
                routedTaskList.add(task);
            }
        }

        // Removes each routed task from allTaskList by job id, one match per routed task, so the
        // loop below sees only non-routed tasks.
        if (Utils.hasData(routedTaskList)) {
            for (Task connectedTask : routedTaskList) {
                for (int i = 0; i < allTaskList.size(); i++) {
                    if (connectedTask.getJob_id().equals(allTaskList.get(i).getJob_id())) {
                        allTaskList.remove(i);
                        break;
                    }
                }
            }
        }

        // Each pass takes the relationship of the first remaining task, collects every remaining
        // task with that relationship ignoring case, stores them as one chain and removes them by
        // job id. The first task always matches itself, so each pass shrinks the list and the loop
        // ends; relationships "A", "B", "a" give chains [A, a] then [B].
        while (!allTaskList.isEmpty()) {
            String relationship = allTaskList.get(0).getPickupDeliveryRelationship();
            ArrayList<Task> connectedTaskList = new ArrayList<>();
            for (Task secondTask : allTaskList) {
                if (secondTask.getPickupDeliveryRelationship().equalsIgnoreCase(relationship)) {
                    connectedTaskList.add(secondTask);
                }
            }

            if (!connectedTaskList.isEmpty()) {
                taskList.add(connectedTaskList);
                if (!connectedTaskList.isEmpty()) {
                    for (Task connectedTask : connectedTaskList) {
                        for (int i = 0; i < allTaskList.size(); i++) {
                            if (connectedTask.getJob_id().equals(allTaskList.get(i).getJob_id())) {
                                allTaskList.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Reads the fleet info from AppManager again rather than the fleetInfo argument. In
        // sequential-task mode each relationship chain is re-ordered by time; the routed chain is
        // added afterwards and keeps its stored order.
        if (AppManager.getInstance().getFleetInfo().isSequentialTask()) {
            for (int i = 0; i < taskList.size(); i++) {
                taskList.set(i, getTimeSortedJobList(context, taskList.get(i)));
            }
        }

        if (!routedTaskList.isEmpty()) {
            taskList.add(0, routedTaskList);
        }

        // Tags by position: a chain of one gets ONLY_TASK; otherwise the first gets FIRST_TASK,
        // the last LAST_TASK and any middle ones NONE. A chain of three is tagged FIRST, NONE,
        // LAST, and chains are appended to the result in list order.
        for (List<Task> tasks : taskList) {
            for (int i = 0; i < tasks.size(); i++) {
                Task mTask = tasks.get(i);
                if (tasks.size() == 1) {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                } else if (i == 0) {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                } else if (i == tasks.size() - 1) {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                } else {
                    mTask.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.NONE.status);
                }
                linkedTaskList.add(mTask);
            }
        }

        return linkedTaskList;

    }

    /**
     * Splits a chain into deliveries and everything else, sorts each part by the parsed task time
     * and returns the non-deliveries first, then the deliveries. A chain with pickups at 10:00 and
     * 09:00 and a delivery at 08:00 becomes 09:00 pickup, 10:00 pickup, 08:00 delivery.
     */
    private static ArrayList<Task> getTimeSortedJobList(Context context, List<Task> taskList) {

        ArrayList<Task> pickupList = new ArrayList<>();
        ArrayList<Task> deliveryList = new ArrayList<>();
        ArrayList<Task> allTaskList = new ArrayList<>();

        for (Task task : taskList) {
            if (task.getTaskType() == Constants.TaskType.DELIVERY) {
                deliveryList.add(task);
            } else {
                pickupList.add(task);
            }
        }
        // One formatter in the fleet's date-and-time pattern with an English locale serves both
        // sorts; the sorts run one after the other on this thread.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Dependencies.getDateAndTimeFormat(context), Locale.ENGLISH);
        if (!pickupList.isEmpty()) {
            // The first comparator argument is named task2 and is compared against the second, so
            // the order is ascending, earliest first.
            Collections.sort(pickupList, (task2, task1) -> {
                try {
                    return simpleDateFormat.parse(task2.getTimeOfTaskForSorting(context)).compareTo(simpleDateFormat.parse(task1.getTimeOfTaskForSorting(context)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If either time fails to parse, the pair is treated as equal and keeps its
                // relative order, since Collections.sort is stable.
                return 0;
            });
            allTaskList.addAll(pickupList);
        }

        if (!deliveryList.isEmpty()) {
            Collections.sort(deliveryList, (task2, task1) -> {
                try {
                    return simpleDateFormat.parse(task2.getTimeOfTaskForSorting(context)).compareTo(simpleDateFormat.parse(task1.getTimeOfTaskForSorting(context)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            });
            allTaskList.addAll(deliveryList);
        }
        return allTaskList;

    }

    /**
     * Creates a new row flagged pending that stores the task JSON, relationship, job id and the
     * task's own date string; any exception is printed and nothing else is done.
     */
    private static void insertTaskInDb(Context context, Task task) {
        Realm realm = getRealmInstance(context);
        try {
            RealmTask realmTask = new RealmTask();
            realmTask.setTask(task.toString());
            realmTask.setPending(true);
            realmTask.setPickupDeliveryRelationship(task.getPickupDeliveryRelationship());
            realmTask.setTaskId(task.getJob_id());
            realmTask.setDate(task.getDateAsString());
            realm.beginTransaction();
            realm.copyToRealm(realmTask);
            realm.commitTransaction();
            realm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a media action for sendCustomField to send later. The random UUID insert id is sent
     * as app_id and matched against the server's answer to delete this row; serverInsertId names
     * the server-side item for deletes and updates. With a custom field, labels, conditional
     * level, a parent snapshot and data type are copied; with null, only job, type, data, ids and
     * caption are stored.
     */
    public static void insertImage(Context context, CustomField customField, String type, String jobId, String data, String serverInsertId, String caption) {

        RealmCustomFields realmCustomFields = new RealmCustomFields();
        realmCustomFields.setJobId(Utils.assign(jobId));
        realmCustomFields.setType(type);
        realmCustomFields.setData(data);
        realmCustomFields.setInsertId(UUID.randomUUID().toString());
        realmCustomFields.setServerInsertId(serverInsertId);
        realmCustomFields.setCaption(caption);

        if (customField != null) {
            realmCustomFields.setLabel(customField.getLabel());
            realmCustomFields.setParentLabel(customField.getParentLabel());
            realmCustomFields.setChildLabel(customField.getChildLabel());
            // Runs after the insert id is set, because the parent snapshot created there reuses
            // the same id.
            addConditionalLevel(customField, realmCustomFields, realmCustomFields.getInsertId());
            realmCustomFields.setConditionalLevel(customField.getConditionalLevel());
            realmCustomFields.setData_type(customField.getData_type());
        }

        Realm realm = getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(realmCustomFields);
        realm.commitTransaction();
        realm.close();

    }

    /**
     * Looks for an unsent row with the same data value; if one exists it is deleted, so a media
     * item added and removed while offline reaches the server as nothing at all. Otherwise the
     * deletion itself is queued as a new row of the given type with an empty caption.
     */
    public static void deleteImage(Context context, String data, CustomField customField, String type, String jobId, String serverInsertId) {
        Realm realm = getRealmInstance(context);
        RealmCustomFields realmCustomField = realm.where(RealmCustomFields.class).equalTo("data", data).findFirst();
        if (realmCustomField != null) {
            realm.beginTransaction();
            realmCustomField.deleteFromRealm();
            realm.commitTransaction();
            realm.close();
        } else {
            insertImage(context, customField, type, jobId, data, serverInsertId, "");
        }

    }

    /**
     * Same queuing as insertImage, without a caption.
     */
    public static void insertAudio(Context context, CustomField customField, String type, String jobId, String data, String serverInsertId) {

        RealmCustomFields realmCustomFields = new RealmCustomFields();
        realmCustomFields.setJobId(Utils.assign(jobId));
        realmCustomFields.setType(type);
        realmCustomFields.setData(data);
        realmCustomFields.setInsertId(UUID.randomUUID().toString());
        realmCustomFields.setServerInsertId(serverInsertId);

        if (customField != null) {
            realmCustomFields.setLabel(customField.getLabel());
            realmCustomFields.setParentLabel(customField.getParentLabel());
            realmCustomFields.setChildLabel(customField.getChildLabel());
            addConditionalLevel(customField, realmCustomFields, realmCustomFields.getInsertId());
            realmCustomFields.setConditionalLevel(customField.getConditionalLevel());
            realmCustomFields.setData_type(customField.getData_type());
        }

        Realm realm = getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(realmCustomFields);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Same cancel-or-queue rule as deleteImage, applied to audio rows.
     */
    public static void deleteAudio(Context context, String data, CustomField customField, String type, String jobId, String serverInsertId) {
        Realm realm = getRealmInstance(context);
        RealmCustomFields realmCustomField = realm.where(RealmCustomFields.class).equalTo("data", data).findFirst();
        if (realmCustomField != null) {
            realm.beginTransaction();
            realmCustomField.deleteFromRealm();
            realm.commitTransaction();
            realm.close();
        } else {
            insertAudio(context, customField, type, jobId, data, serverInsertId);
        }
    }

    /**
     * Deletes the first stored row for this job and type, if any, then queues a fresh row without
     * custom-field details, so the newest signature replaces an unsent earlier one.
     */
    public static void updateSignature(Context context, String type, String jobId, String data, String serverInsertId) {
        Realm realm = getRealmInstance(context);
        RealmCustomFields customField = realm.where(RealmCustomFields.class).equalTo("jobId", jobId).equalTo("type", type).findFirst();
        if (customField != null) {
            realm.beginTransaction();
            customField.deleteFromRealm();
            realm.commitTransaction();
            realm.close();
        }
        insertImage(context, null, type, jobId, data, serverInsertId, "");
    }

    /**
     * Keeps at most one stored value per job, label, row and column found by this query: the first
     * match is deleted before the new value is written, so the latest edit is the one sent.
     */
    public static void updateSubTask(Context context, String label, String jobId, String data, String row, String col) {
        Realm realm = getRealmInstance(context);
        RealmSubTasks subTask = realm.where(RealmSubTasks.class)
                .equalTo("jobId", jobId)
                .equalTo("label", label)
                .equalTo("row", row)
                .equalTo("col", col)
                .findFirst();
        if (subTask != null) {
            realm.beginTransaction();
            subTask.deleteFromRealm();
            realm.commitTransaction();
            realm.close();
        }
        insertSubTask(context, label, jobId, data, row, col);
    }

    private static void insertSubTask(Context context, String label, String jobId, String data, String row, String col) {
        RealmSubTasks realmCustomFields = new RealmSubTasks();
        realmCustomFields.setJobId(Utils.assign(jobId));
        realmCustomFields.setLabel(label);
        realmCustomFields.setValue(data);
        realmCustomFields.setRow(row);
        realmCustomFields.setCol(col);
        // The timestamp is taken when the cell is stored and is sent unchanged by getTableData.
        realmCustomFields.setTimestamp(DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));

        Realm realm = getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(realmCustomFields);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Second sync stage. Sends one request per RealmCustomFields row that has a job id, choosing
     * endpoint and parameters by the row's type. Every outcome (server success, server failure or
     * a failed file upload) ends in updateRealmCustomField, which deletes the matching row and
     * counts one hit; when hits reach the row count the calling screen is refreshed. With no rows,
     * progress is set to 100 and the screen is refreshed at once.
     */
    private static void sendCustomField(final Activity context, final boolean isPositive, final String reason) {
        Realm realm = getRealmInstance(context);
        RealmResults<RealmCustomFields> customFields = realm.where(RealmCustomFields.class).isNotNull("jobId").findAll();
        if (customFields != null && customFields.size() > 0) {
            // Single-element arrays let the local class, anonymous listeners and lambdas below
            // change these counters.
            final int[] size = {customFields.size()};
            final int[] hitsCount = {0};
            obvalin.utility.Log.i(TAG, "Total Custom Fields :: " + size[0]);

            //Hits already made for the pending tasks before the custom fields
            final int nonImagesHitCount = totalHitCounts - size[0];

            // Local helper that shares size, hitsCount and nonImagesHitCount with the callbacks;
            // each call opens a fresh Realm and runs the delete as an asynchronous transaction.
            class UpdateRealm
            {
                void updateRealmCustomField(String insertId)
                {
                    try
                    {
                        Realm realmInstance = RealmOperations.getRealmInstance(context);
                        // The body runs on a Realm background thread, and the success and error
                        // lambdas are posted back to the calling thread's looper, so progress
                        // updates and the refresh happen there.
                        realmInstance.executeTransactionAsync(new Realm.Transaction()
                        {
                            @Override
                            public void execute(@NotNull Realm realmInstance)
                            {
                                // The count goes up before the id is checked, so an answer with a
                                // null or empty id still counts toward completion and the final
                                // refresh is not held back by it.
                                hitsCount[0]++;

                                if(Utils.hasData(insertId))
                                {
                                    // Matches either the local UUID or the server id, so added
                                    // items (answered with their app_id) and deleted or updated
                                    // items (known by serverInsertId) both find their row; every
                                    // matching row is removed.
                                    RealmResults<RealmCustomFields> realmQuery = realmInstance.where(RealmCustomFields.class).equalTo("insertId", insertId).or().equalTo("serverInsertId", insertId).findAll();
                                    if(realmQuery != null && realmQuery.size() > 0)
                                    {
                                        for (RealmCustomFields realmCustomFields : realmQuery)
                                        {
                                            realmCustomFields.deleteFromRealm();
                                        }
                                        obvalin.utility.Log.e(TAG, "Delete 1 Realm :: Exit :: " + insertId);
                                    }
                                    else
                                    {
                                        obvalin.utility.Log.e(TAG, "Not Found 1 Realm :: Exit :: " + insertId);
                                        // Retries without a trailing ".0", so an id rendered like
                                        // a double, for example "42.0", is looked up again as
                                        // "42".
                                        if(insertId.endsWith(".0"))
                                        {
                                            String newInsertedId = insertId.substring(0,insertId.length()-2);
                                            realmQuery = realmInstance.where(RealmCustomFields.class).equalTo("insertId", newInsertedId).or().equalTo("serverInsertId", newInsertedId).findAll();

                                            if(realmQuery != null && realmQuery.size() > 0)
                                            {
                                                for (RealmCustomFields realmCustomFields : realmQuery)
                                                {
                                                    realmCustomFields.deleteFromRealm();
                                                }
                                                obvalin.utility.Log.e(TAG, "Delete 2 Realm :: Exit :: " + newInsertedId);
                                            }
                                            else
                                            {
                                                obvalin.utility.Log.e(TAG, "Not Found 2 Realm :: Exit :: " + newInsertedId);
                                            }
                                        }
                                    }
                                }
                            }
                        }, () ->
                        {
                            obvalin.utility.Log.e(TAG, "Realm Success");
                            // Progress adds the task-stage hits to this stage's hits. With
                            // totalHitCounts 8 and 5 rows, nonImagesHitCount is 3, so after two
                            // row answers the bar shows (int)(5 / 8.0 * 100) = 62.
                            int factor = nonImagesHitCount + hitsCount[0];
                            dataSyncingDialog.setProgress((int) (((double) factor / (double) totalHitCounts) * 100));
                            // The same completion check runs on the error path, so a failed local
                            // delete still counts and the sync can finish.
                            if (hitsCount[0] >= size[0])
                            {
                                RealmOperations.refreshTasksFragment(context, isPositive, reason);
                            }
                        }, error ->
                        {
                            obvalin.utility.Log.e(TAG, "Realm Error :: " + error.getMessage());
                            int factor = nonImagesHitCount + hitsCount[0];
                            dataSyncingDialog.setProgress((int) (((double) factor / (double) totalHitCounts) * 100));
                            if (hitsCount[0] >= size[0])
                            {
                                RealmOperations.refreshTasksFragment(context, isPositive, reason);
                            }
                        });
                    }catch (Exception e) {e.printStackTrace();}
                }
            }//End UpdateRealm
            UpdateRealm updateRealm = new UpdateRealm();

            // One resolver is shared by every request of this stage; each answer only yields an id
            // for updateRealmCustomField, so the order of answers does not matter.
            ResponseResolver responseResolver = new ResponseResolver<CommonResponse>(context)
            {
                @Override
                public void success(CommonResponse commonResponse)
                {
                    String insertId = null;
                    try
                    {
                        // The id is read from the echoed app id first, then from a plain string in
                        // data, then from insertedID in the parsed payload; if parsing throws,
                        // insertId stays as far as it got and only the count advances.
                        insertId = commonResponse.getAppId();
                        if(Utils.isEmpty(insertId))
                        {
                            if(commonResponse.getDataObject() instanceof String)
                            {
                                insertId = commonResponse.getData();
                            }
                            else
                            {
                                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);
                                insertId = pojo.getInsertedID();
                            }
                        }
                    }
                    catch (Exception e) {e.printStackTrace();}
                    obvalin.utility.Log.e(TAG, "Api Success Insert ID :: " + insertId);
                    updateRealm.updateRealmCustomField(insertId);
                }

                @Override
                public void failure(APIError error)
                {
                    try
                    {
                        // A failed request still deletes its row using the app id carried in the
                        // error, so the action is not sent again on a later sync.
                        String insertId = error.getAppId();
                        obvalin.utility.Log.e(TAG, "Api Failure Insert ID :: " + insertId);
                        updateRealm.updateRealmCustomField(insertId);
                        UniversalPojo pojo = error.toResponseModel(UniversalPojo.class);

                        if(pojo != null && context != null)
                        {
                            // When the server says the job was removed, its message is shown as a
                            // snackbar.
                            boolean isDeleted = pojo.isJobRemoved();
                            if (isDeleted)
                            {
                                Utils.snackBar(context, error.getMessage());
                            }
                        }
                    }
                    catch (Exception e) {e.printStackTrace();}
                }
            };

            for (RealmCustomFields savedCustomField : customFields)
            {
                String data = savedCustomField.getData();
                String jobId = savedCustomField.getJobId();
                // The label sent for the default case prefers the parent label and falls back to
                // the field's own label through Utils.assign.
                String label = Utils.assign(savedCustomField.getParentLabel(), savedCustomField.getLabel());
                String type = savedCustomField.getType();
                String caption = savedCustomField.getCaption();
                String childItem = savedCustomField.getChildLabel();
                String itemLabel = savedCustomField.getLabel();
                obvalin.utility.Log.e(TAG, type + " Api Inserted ID :: " + savedCustomField.getInsertId());

                // Held in an array so the upload callbacks can assign the built parameters.
                final MultipartParams[] param = new MultipartParams[1];

                // The row's type must be non-null, since switching on a null String throws.
                switch (type)
                {
                    // Added images and signatures are uploaded first through
                    // AppManager.updateImage to the acknowledgement_images folder; only the
                    // returned URL is posted, with app_id set to the local insert id so the answer
                    // finds this row.
                    case "image_added":
                    case "signature_image_added":
                        AppManager.getInstance().updateImage(context, data, "acknowledgement_images", new AWSUploadListener()
                        {
                            @Override
                            public void onUploaded(String url)
                            {
                                param[0] = new MultipartParams.Builder()
                                        .add("access_token", Dependencies.getAccessToken(context))
                                        .add("type", type)
                                        .add("job_id", jobId)
                                        .add("extra_fields", caption)
                                        .add("image", url)
                                        .add("app_id", savedCustomField.getInsertId())
                                        .add("lat", LocationUtils.getLATITUDE(context))
                                        .add("lng", LocationUtils.getLONGITUDE(context))
                                        .build();
                                RestClient.getApiInterface(context).addTaskDetails(param[0].getMap()).enqueue(responseResolver);
                            }

                            // A failed upload sends nothing to the server and deletes the row
                            // directly by its insert id, which still counts one hit.
                            @Override
                            public void onError(String error)
                            {
                                obvalin.utility.Log.e(TAG, "On Upload Error ::" + error);
                                updateRealm.updateRealmCustomField(savedCustomField.getInsertId());
                            }
                        });
                        break;

                    // Audio is uploaded to task_audios, and the request carries the
                    // conditional-level parameters built from the stored row with empty data
                    // before the URL and location are added.
                    case "audio_added":
                        AppManager.getInstance().updateImage(context, data, "task_audios", new AWSUploadListener()
                        {
                            @Override
                            public void onUploaded(String url)
                            {
                                CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
                                paramsBuilder = savedCustomField.getParamsAccordingToLevel(paramsBuilder, "");
                                paramsBuilder.add("access_token", Dependencies.getAccessToken(context))
                                        .add("job_id", jobId)
                                        .add("custom_url", url)
                                        .add("type", type)
                                        .add("lat", LocationUtils.getLATITUDE(context))
                                        .add("lng", LocationUtils.getLONGITUDE(context))
                                        .add("app_id", savedCustomField.getInsertId())
                                        .build();
                                RestClient.getApiInterface(context).updateCustomFields(paramsBuilder.build().getMap()).enqueue(responseResolver);
                            }

                            @Override
                            public void onError(String error)
                            {
                                obvalin.utility.Log.e(TAG, "On Upload Error ::" + error);
                                updateRealm.updateRealmCustomField(savedCustomField.getInsertId());
                            }
                        });
                        break;

                    // Deletion needs no upload and sends the server item's id; no app_id is sent,
                    // so the row is found only when the answer's id equals its serverInsertId.
                    case "image_deleted":
                        CommonParams commonParams = new CommonParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("type", "image_deleted")
                                .add("job_id", jobId)
                                .add("id", savedCustomField.getServerInsertId())
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .build();
                        RestClient.getApiInterface(context).deleteTaskDetail(commonParams.getMap()).enqueue(responseResolver);
                        break;

                    // Replaces an existing server signature: the new file is uploaded and posted
                    // with the server item id and an empty text.
                    case "signature_image_updated":
                        AppManager.getInstance().updateImage(context, data, "acknowledgement_images", new AWSUploadListener()
                        {
                            @Override
                            public void onUploaded(String url)
                            {
                                param[0] = new MultipartParams.Builder()
                                        .add("access_token", Dependencies.getAccessToken(context))
                                        .add("type", type)
                                        .add("text", "")
                                        .add("job_id", jobId)
                                        .add("id", savedCustomField.getServerInsertId())
                                        .add("image", url)
                                        .add("lat", LocationUtils.getLATITUDE(context))
                                        .add("lng", LocationUtils.getLONGITUDE(context))
                                        .build();
                                RestClient.getApiInterface(context).updateTaskDetail(param[0].getMap()).enqueue(responseResolver);
                            }

                            @Override
                            public void onError(String error)
                            {
                                obvalin.utility.Log.e(TAG, "On Upload Error ::" + error);
                                // Uses the server id rather than the insert id, matching how this
                                // row is keyed; the serverInsertId column is searched by
                                // updateRealmCustomField.
                                updateRealm.updateRealmCustomField(savedCustomField.getServerInsertId());
                            }
                        });
                        break;

                    // Custom-field images go to task_images and documents to task_docs; only the
                    // document request adds is_doc = 1, and both send captions, app_id and the
                    // uploaded URL.
                    case "custom_field_image_added":
                    case "custom_field_doc_added":
                        AppManager.getInstance().updateImage(context, data, "custom_field_doc_added".equals(type) ? "task_docs" : "task_images", new AWSUploadListener()
                        {
                            @Override
                            public void onUploaded(String url)
                            {
                                CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
                                paramsBuilder = savedCustomField.getParamsAccordingToLevel(paramsBuilder, "");

                                if(type.equals("custom_field_doc_added"))
                                {
                                    paramsBuilder
                                            .add("access_token", Dependencies.getAccessToken(context))
                                            .add("job_id", jobId)
                                            .add("is_doc", 1)
                                            .add("captions", caption)
                                            .add("app_id", savedCustomField.getInsertId())
                                            .add("lat", LocationUtils.getLATITUDE(context))
                                            .add("lng", LocationUtils.getLONGITUDE(context))
                                            .add("custom_url", url)
                                            .build();
                                }
                                else
                                {
                                    paramsBuilder.add("access_token", Dependencies.getAccessToken(context))
                                            .add("job_id", jobId)
                                            .add("captions", caption)
                                            .add("app_id", savedCustomField.getInsertId())
                                            .add("lat", LocationUtils.getLATITUDE(context))
                                            .add("lng", LocationUtils.getLONGITUDE(context))
                                            .add("custom_url", url)
                                            .build();
                                }

                                RestClient.getApiInterface(context).updateCustomFields(paramsBuilder.build().getMap()).enqueue(responseResolver);
                            }

                            @Override
                            public void onError(String error)
                            {
                                obvalin.utility.Log.e(TAG, "On Upload Error ::" + error);
                                updateRealm.updateRealmCustomField(savedCustomField.getInsertId());
                            }
                        });
                        break;

                    // A "delete" row passes its stored data into the level parameters and sends
                    // "delete" as the status, without any upload.
                    case "delete":
                        CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
                        paramsBuilder = savedCustomField.getParamsAccordingToLevel(paramsBuilder, data);
                        paramsBuilder.add("access_token", Dependencies.getAccessToken(context))
                                .add("job_id", jobId)
                                .add("status", type)
                                .add("app_id", savedCustomField.getInsertId())
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .build();
                        RestClient.getApiInterface(context).updateCustomFields(paramsBuilder.build().getMap()).enqueue(responseResolver);
                        break;

                    // Any other type posts the local file at the stored path as a multipart
                    // custom_image, with the field, child and item labels, and no prior upload.
                    default:
                        Log.e(TAG, "Realm conditional level default case >>>>>: " + savedCustomField.getConditionalLevel());
                        param[0] = new MultipartParams.Builder()
                                .add("access_token", Dependencies.getAccessToken(context))
                                .add("custom_field_label", label)
                                .add("job_id", jobId)
                                .addFile("custom_image", new File(data))
                                .add("captions", caption)
                                .add("app_id", savedCustomField.getInsertId())
                                .add("lat", LocationUtils.getLATITUDE(context))
                                .add("lng", LocationUtils.getLONGITUDE(context))
                                .add("child_label", childItem)
                                .add("item_label", itemLabel)
                                .build();
                        RestClient.getApiInterface(context).updateCustomFieldForFile(param[0].getMap()).enqueue(responseResolver);
                        break;
                }

            }
        }
        else
        {
            // No rows to send, so the bar is completed and the run ends here.
            dataSyncingDialog.setProgress(100);
            refreshTasksFragment(context, isPositive, reason);
        }
    }

    /*SYNC DIALOG*/
    private static DataSyncingDialog dataSyncingDialog = null;

    /**
     * Runs on the activity's UI thread: dismisses any dialog still held, then builds and shows a
     * new one with the message, an OK button and an empty listener. The field is assigned only
     * when the posted Runnable runs, not when this method returns.
     */
    private static void showSyncDialog(String message, Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(dataSyncingDialog != null)
                    dataSyncingDialog.dismiss();

                dataSyncingDialog = new DataSyncingDialog.Builder(activity)
                        .message(message)
                        .button(R.string.ok_text)
                        .listener((purpose, backpack) ->
                        {

                        })
                        .build();
                dataSyncingDialog.show();
            }
        });
    }

    /**
     * Posts the dismiss 300 ms later on the calling thread's looper and dismisses whichever dialog
     * the field holds at that moment.
     */
    private static void dissmisAlertDialog() {
        if (dataSyncingDialog != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataSyncingDialog.dismiss();
                }
            }, 300);
        }
    }
    /*SYNC DIALOG ENDS*/


    public static void syncPendingTask(final Activity activity,final boolean isPositive, final String reason)
    {
        // First sync stage and entry point. Collects the pending tasks, clears syncingFail and
        // computes totalHitCounts before any request, since both stages divide by it.
        final ArrayList<Task> pendingTasks = getPendingTasks(activity);
        syncingFail = false;
        final ArrayList<String> jobIdList = new ArrayList<>();

        totalHitCounts = getTotalHitCount(activity);

        // Without pending tasks neither request stage runs, including the custom-field stage, and
        // the screen is refreshed straight away.
        if (Utils.hasData(pendingTasks))
        {
            showSyncDialog(Restring.getString(activity, R.string.syncing_in_progress_please_wait_for_while), activity);
            final int[] size = {pendingTasks.size()};
            final int[] hitsCount = {0};
            for (Task task : pendingTasks)
            {

                try {

                    // One payload per task bundles pending status changes, changed custom fields,
                    // offline notes, offline barcodes and table cells, each built from the rebuilt
                    // task and its Realm rows.
                    JSONObject pendingData = new JSONObject();
                    pendingData.put("statuses", getChangedStatusesArray(activity,task.getJob_id()));
                    pendingData.put("custom_field", getUpdatableCustomFields(task));
                    pendingData.put("notes", getNotes(task));
                    pendingData.put("barcode", getBarcodes(task));
                    pendingData.put("tb_custom_field",getTableData(activity,task));

                    final JSONObject commonParams = new JSONObject();
                    commonParams.put("access_token", Dependencies.getAccessToken(activity));
                    commonParams.put("fleet_id", Dependencies.getFleetId(activity));
                    commonParams.put("job_id", task.getJob_id());
                    commonParams.put("data",pendingData);

                    // The org.json object is re-parsed into a Gson JsonObject because the
                    // updateOfflineData call takes that type.
                    final JsonParser jsonParser = new JsonParser();
                    final JsonObject gsonObject = (JsonObject) jsonParser.parse(commonParams.toString());

                    Utils.logRequestBody(gsonObject);

                    RestClient.getApiInterface(activity).updateOfflineData(gsonObject).enqueue(new ResponseResolver<CommonResponse>(activity)
                    {
                        @Override
                        public void success(CommonResponse commonResponse)
                        {
                            try
                            {
                                // On success the cleared sync flags are saved, then the task and
                                // its sub-rows are deleted using the job id returned by the
                                // server, and that id is recorded in jobIdList.
                                RealmOperations.updateCustomFieldStatus(activity, task);
                                UniversalPojo universalPojo = commonResponse.toResponseModel(UniversalPojo.class);
                                RealmOperations.deleteTaskFromRealm(activity, universalPojo.getJob_id());
                                jobIdList.add(universalPojo.getJob_id());

                                // A TASK_DELETED status is shown to the user as a snackbar.
                                if(Codes.StatusCode.get(commonResponse.getStatus()) == Codes.StatusCode.TASK_DELETED)
                                {
                                    Utils.snackBar(activity, commonResponse.getMessage(), 0);
                                }
                            }
                            catch (Exception e) {e.printStackTrace();}
                            // Counted after the try block, so an exception while handling the
                            // answer still counts one hit.
                            hitsCount[0]++;
                            dataSyncingDialog.setProgress((int) (((double) hitsCount[0] / (double) totalHitCounts) * 100));

                            // Failures count too, so the second stage starts once every task has
                            // answered, whatever each answer was.
                            if (hitsCount[0] >= size[0])
                            {
                                RealmOperations.sendCustomField(activity, isPositive, reason);
                            }
                        }

                        @Override
                        public void failure(APIError error)
                        {
                            hitsCount[0]++;
                            dataSyncingDialog.setProgress((int) (((double) hitsCount[0] / (double) totalHitCounts) * 100));
                            if (hitsCount[0] >= size[0])
                            {
                                RealmOperations.sendCustomField(activity,isPositive, reason);
                            }
                        }
                    });

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            refreshTasksFragment(activity, isPositive, reason);
        }
    }

    /**
     * Clears needsSync and needsUpdate on every custom field, recursing into conditional children,
     * then writes the task back with updateTaskIfExist; a task without custom fields is left as it
     * is.
     */
    private static void updateCustomFieldStatus(Activity activity, Task task) {
        if (task.hasCustomFields()) {
            for (CustomField customField : task.getFields().getCustom_field()) {
                customField.setNeedsSync(false);
                customField.setNeedsUpdate(false);

                if (customField.getData_type().equals("Conditional-Dropdown") || customField.getData_type().equals("Conditional-Checkbox")) {
                    updateConditionalStatus(customField);
                }
            }

            updateTaskIfExist(activity, task);
        }
    }

    /**
     * Walks every child item of a conditional field and clears both flags on each child field,
     * recursing into children that are conditional themselves.
     */
    private static void updateConditionalStatus(CustomField customField) {
        if (Utils.hasData(customField.getChildItemList())) {
            for (int i = 0; i < customField.getChildItemList().size(); i++) {
                ChildItem childItem = customField.getChildItemList().get(i);
                for (CustomField childCustomField : childItem.getItems()) {
                    childCustomField.setNeedsUpdate(false);
                    childCustomField.setNeedsSync(false);

                    if (childCustomField.getData_type().equals("Conditional-Dropdown") || childCustomField.getData_type().equals("Conditional-Checkbox")) {
                        updateConditionalStatus(childCustomField);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every task whose row is flagged pending, using the same JSON-array-then-Gson path
     * as getRelatedTask; returns null when none are pending or when parsing throws.
     */
    private static ArrayList<Task> getPendingTasks(Activity activity)
    {
        try
        {
            Realm realm = getRealmInstance(activity);
            RealmResults<RealmTask> pendingTasks = realm.where(RealmTask.class).equalTo("isPending", true).findAll();
            if (pendingTasks == null || pendingTasks.size() <= 0)
            {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (RealmTask task : pendingTasks)
            {
                JSONObject jObject = new JSONObject(task.getTask());
                jsonArray.put(jObject);
            }
            jsonObject.put("data", jsonArray);

            Type taskList = new TypeToken<ArrayList<Task>>() {}.getType();
            return new Gson().fromJson(jsonObject.getJSONArray("data").toString(), taskList);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Builds one status object per PendingActions row of the job, skipping rows whose intended
     * status is the NONE value; a row that throws while being built is skipped alone, and an empty
     * array is returned when none qualify.
     */
    private static JSONArray getChangedStatusesArray(Context context, String taskId){
        JSONArray changedStatusesArray = new JSONArray();
        Realm realm = getRealmInstance(context);
        RealmResults<PendingActions> pendingTasks = realm.where(PendingActions.class).equalTo("jobId", taskId).findAll();
        if (pendingTasks != null && pendingTasks.size() > 0)
        {
            for (PendingActions status : pendingTasks)
            {
                try
                {
                    if (status.getIntendedStatus() != Constants.TaskStatus.NONE.value)
                    {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("job_status", status.getIntendedStatus());
                        jsonObject.put("latitude", status.getLatitude());
                        jsonObject.put("longitude", status.getLongitude());
                        jsonObject.put("timestamp",status.getTimeStamp());
                        jsonObject.put("reason",status.getReason());
                        changedStatusesArray.put(jsonObject);
                    }
                }
                catch (Exception e){e.printStackTrace();}
            }

        }
        return changedStatusesArray;
    }

    /**
     * Sends visible non-media fields that need sync, or that need update once the task is
     * completed. The value is chosen by Utils.assign over the updated value, the fleet data and
     * the field data, then written back into fleet_data. Conditional fields are walked even when
     * the field itself is not sent.
     */
    private static JSONArray getUpdatableCustomFields(Task task)
    {
        JSONArray customFieldArray = new JSONArray();
        try
        {
            if (task.hasCustomFields())
            {
                for (CustomField customField : task.getFields().getCustom_field())
                {
                    obvalin.utility.Log.i("need Sync", "" + customField.isNeedsSync());

                    //Media field types are skipped here
                    if (!Utils.isOrEqualTo(customField.getData_type(), "Audio", "Image", "Document", "DocumentWithExpiry"))
                    {
                        boolean isValid = customField.isShow() && (customField.isNeedsSync() || (task.isCompleted() && customField.needsUpdate()));
                        if (isValid)
                        {
                            String data = Utils.assign(customField.getUpdatedValue(), Utils.assign(customField.getFleet_data(), customField.getData()));
                            JSONObject customFieldObject = new JSONObject();
                            customFieldObject.put("custom_field_label", Utils.assign(customField.getParentLabel(), customField.getLabel()));
                            customFieldObject.put("data", data);
                            customFieldObject.put("timestamp", customField.getUpdatedTimestamp());
                            // Writing the value back matters because getUpdatableConditionalFields
                            // only descends into a conditional field that has fleet data.
                            customField.setFleet_data(data);
                            customFieldArray.put(customFieldObject);
                        }

                        if (customField.getData_type().equals("Conditional-Dropdown") || customField.getData_type().equals("Conditional-Checkbox"))
                        {
                            getUpdatableConditionalFields(customField, task, customFieldArray);
                        }
                    }
                }

            }
        }
        catch (Exception e){e.printStackTrace();}
        return customFieldArray;
    }

    /**
     * Recursive counterpart for the children of a conditional field, entered only when that field
     * has fleet data. Each qualifying child is serialised with its level parameters, and its value
     * is saved back with needsUpdate cleared; conditional children recurse in turn.
     */
    private static void getUpdatableConditionalFields(CustomField customField, Task task, JSONArray customFieldArray)
    {
        if (Utils.hasData(customField.getFleet_data()))
        {
            for (int i = 0; i < customField.getChildItemList().size(); i++)
            {
                ChildItem childItem = customField.getChildItemList().get(i);
                for (CustomField childCustomField : childItem.getItems())
                {
                    if (!Utils.isOrEqualTo(childCustomField.getData_type(), "Audio", "Image", "Document", "DocumentWithExpiry"))
                    {
                        boolean isValid = childCustomField.isShow() && (childCustomField.isNeedsSync() || (task.isCompleted() && childCustomField.needsUpdate()));
                        if(isValid)
                        {
                            JSONObject customFieldObject = new JSONObject();
                            Utils.assign(childCustomField.getParentLabel(), childCustomField.getLabel());
                            String data = Utils.assign(childCustomField.getUpdatedValue(), Utils.assign(childCustomField.getFleet_data(), childCustomField.getData()));

                            /*Normalizes boolean values to lowercase "true" / "false"*/
                            if(!Utils.isEmpty(data))
                            {
                                // Normalises booleans to lowercase, so "TRUE" is sent as "true"
                                // and "False" as "false"; other values pass unchanged.
                                if (data.equalsIgnoreCase("true"))
                                {
                                    data = "true";
                                }
                                else if (data.equalsIgnoreCase("false"))
                                {
                                    data = "false";
                                }
                            }

                            childCustomField.getParamsAccordingToLevel(customFieldObject, data);
                            childCustomField.setFleet_data(data);
                            childCustomField.setNeedsUpdate(false);
                            customFieldArray.put(customFieldObject);
                        }

                        if (childCustomField.getData_type().equals("Conditional-Dropdown") || childCustomField.getData_type().equals("Conditional-Checkbox"))
                        {
                            getUpdatableConditionalFields(childCustomField, task, customFieldArray);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends a sync by scheduling the dialog dismiss, then acting by screen type. On HomeActivity,
     * syncingFail is set from isPending; a "logout" reason logs out only when nothing is pending,
     * any other reason refreshes home data. Taxi and task-details screens get
     * performChangeTaskStatus on their UI thread with the pending result; for HomeActivity the
     * reason must be non-null.
     */
    private static void refreshTasksFragment(Activity activity, final boolean isPositive, final String reason) {
        dissmisAlertDialog();

        if (activity instanceof HomeActivity) {
            syncingFail = isPending(activity);

            if (reason.equalsIgnoreCase("logout")) {
                if (!syncingFail) {
                    performLogoutAction(activity);
                }
            } else {
                AppManager.getInstance().refreshHomeData(activity, "home_refresh_realm_sync");
            }
        }
        else if (activity instanceof TaxiActivity)
        {
            final TaxiActivity taxiActivity = (TaxiActivity) activity;
            taxiActivity.runOnUiThread(() -> taxiActivity.performChangeTaskStatus(isPositive, reason, isPending(activity)));
        }
        else if (activity instanceof TaskDetailsActivity)
        {
            final TaskDetailsActivity homeActivity = (TaskDetailsActivity) activity;
            homeActivity.runOnUiThread(() -> homeActivity.performChangeTaskStatus(isPositive, reason, isPending(activity)));
        }
    }

    /**
     * Sends the logout request and invalidates the session only on success; a failed request
     * leaves the session as it is.
     */
    private static void performLogoutAction(final Activity activity) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();
        RestClient.getApiInterface(activity).fleetLogout(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                AppManager.getInstance().invalidateSession(activity, false);
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Returns true when at least one task row is flagged pending; if the query throws, it also
     * returns true, so an error is treated as pending data and blocks logout.
     */
    public static boolean isPending(Context context) {
        try {
            Realm realm = getRealmInstance(context);
            RealmTask pendingTasks = realm.where(RealmTask.class).equalTo("isPending", true).findFirst();
            obvalin.utility.Log.i("Pending", "==" + pendingTasks);
            return pendingTasks != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Deletes, in one transaction, the task row and the sub-task, pending-action and status rows
     * of the job; custom-field rows are left for the second stage. If no task row exists, the call
     * on null throws, the catch prints it, the later deletes are skipped, and the finally block
     * still commits.
     */
    private static void deleteTaskFromRealm(Context context, String taskId) {

        Realm realm = getRealmInstance(context);
        try {

            realm.beginTransaction();

            // Delete Task from Db
            RealmTask task = realm.where(RealmTask.class).equalTo("taskId", taskId).findFirst();
            task.deleteFromRealm();

            // Delete SubTask table from Db
            realm.where(RealmSubTasks.class).equalTo("jobId", taskId).findAll().deleteAllFromRealm();

            // Delete PendingActions table from Db
            realm.where(PendingActions.class).equalTo("jobId", taskId).findAll().deleteAllFromRealm();

            // Delete TaskStatus table from Db
            realm.where(RealmTaskStatuses.class).equalTo("taskId", taskId).findAll().deleteAllFromRealm();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Collects text history entries whose id contains "offline". An added note is sent with a null
     * id so the server creates it; an update or delete sends the id with "offline" removed, so
     * "offline17" becomes "17". The creation time is converted with DateUtils.convertToLocal.
     */
    private static JSONArray getNotes(Task task) {
        JSONArray notesArray = new JSONArray();
        try {
            if (task.hasNotes()) {
                ArrayList<TaskHistory> taskHistoryList = task.getTask_history();

                for (int position = 0; position < taskHistoryList.size(); position++) {
                    TaskHistory history = taskHistoryList.get(position);
                    if ((history.getType().equals("text_added")
                            || history.getType().equals("text_updated")
                            || history.getType().equals("text_deleted")) && history.getId().contains("offline")) {
                        String id = history.getType().equals("text_added") ? null : history.getId().replaceAll("offline", "");

                        JSONObject notesObject = new JSONObject();
                        notesObject.put("latitude", history.getLatitude());
                        notesObject.put("longitude", history.getLongitude());
                        notesObject.put("timestamp", DateUtils.getInstance().convertToLocal(history.getCreation_datetime()));
                        notesObject.put("data", history.getDescription());
                        notesObject.put("type", history.getType());
                        notesObject.put("id", id);
                        notesArray.put(notesObject);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notesArray;
    }

    /**
     * Same rule as getNotes for barcode entries; it is also gated on hasNotes, so barcodes are
     * sent only when the task reports notes.
     */
    private static JSONArray getBarcodes(Task task) {
        JSONArray notesArray = new JSONArray();
        try {
            if (task.hasNotes()) {
                ArrayList<TaskHistory> taskHistoryList = task.getTask_history();

                for (int position = 0; position < taskHistoryList.size(); position++) {
                    TaskHistory history = taskHistoryList.get(position);
                    if ((history.getType().equals("barcode_added")
                            || history.getType().equals("barcode_updated")
                            || history.getType().equals("barcode_deleted")) && history.getId().contains("offline")) {
                        String id = history.getType().equals("barcode_added") ? null : history.getId().replaceAll("offline", "");

                        JSONObject notesObject = new JSONObject();
                        notesObject.put("latitude", history.getLatitude());
                        notesObject.put("longitude", history.getLongitude());
                        notesObject.put("timestamp", DateUtils.getInstance().convertToLocal(history.getCreation_datetime()));
                        notesObject.put("data", history.getDescription());
                        notesObject.put("type", history.getType());
                        notesObject.put("id", id);
                        notesArray.put(notesObject);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notesArray;
    }

    /**
     * For each visible Table field, sends every stored cell for the job and that field's label. A
     * cell whose column is the empty string gets flag 1; the column must be non-null, because
     * equalsIgnoreCase is called on it.
     */
    private static JSONArray getTableData(Context context, Task task) {
        JSONArray subTasksArray = new JSONArray();
        try {
            if (task.hasCustomFields()) {
                for (CustomField customField : task.getFields().getCustom_field()) {
                    if (customField.isShow() && customField.getData_type().equalsIgnoreCase("Table")) {

                        Realm realm = getRealmInstance(context);
                        RealmResults<RealmSubTasks> subTasks =
                                realm.where(RealmSubTasks.class)
                                        .equalTo("jobId", task.getJob_id())
                                        .equalTo("label", customField.getLabel())
                                        .findAll();
                        if (subTasks != null) {
                            for (RealmSubTasks subTask : subTasks) {
                                JSONObject subTaskObject = new JSONObject();
                                subTaskObject.put("row", subTask.getRow());
                                subTaskObject.put("col", subTask.getCol());
                                subTaskObject.put("custom_field_label", subTask.getLabel());
                                subTaskObject.put("data", subTask.getValue());
                                subTaskObject.put("timestamp", subTask.getTimestamp());
                                if (subTask.getCol().equalsIgnoreCase("")) {
                                    subTaskObject.put("flag", 1);
                                }
                                subTasksArray.put(subTaskObject);
                            }

                        }

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subTasksArray;
    }


    /**
     * Records a status change to send later, with its reason, the current time and the last
     * coordinates held in LocationUtils as strings. Several rows can exist for one job, and
     * getChangedStatusesArray sends each row except those with the NONE value.
     */
    public static void insertPendingAction(Context context, String jobId, int intendedStatus, String reason) {
        PendingActions pendingActions = new PendingActions();
        pendingActions.setJobId(Utils.assign(jobId));
        pendingActions.setIntendedStatus(intendedStatus);
        pendingActions.setReason(reason);
        pendingActions.setTimeStamp("" + DateUtils.getInstance().getTodaysDate("yyyy-MM-dd HH:mm:ss"));
        pendingActions.setLatitude(Double.toString(LocationUtils.LATITUDE));
        pendingActions.setLongitude(Double.toString(LocationUtils.LONGITUDE));

        Realm realm = getRealmInstance(context);
        realm.beginTransaction();
        realm.copyToRealm(pendingActions);
        realm.commitTransaction();
        realm.close();

    }

    /**
     * Replaces the stored task list: the first transaction deletes every task row, pending ones
     * included, and commits even if the delete throws. A null list leaves the table empty;
     * otherwise each task is inserted in its own transaction with the given date, without setting
     * the pending flag.
     */
    public static void saveTaskInDb(Context activity, ArrayList<Task> timeSortedTasksList, String date)
    {
        Realm realm = getRealmInstance(activity);
        try
        {
            realm.beginTransaction();
            //Delete Task from Db
            realm.where(RealmTask.class).findAll().deleteAllFromRealm();
        }
        catch (Exception e){e.printStackTrace();}
        finally
        {
            realm.commitTransaction();
            realm.close();
        }

        if(timeSortedTasksList == null)
        {
            return;
        }

        realm = getRealmInstance(activity);
        for (Task task : timeSortedTasksList)
        {
            RealmTask realmTask = new RealmTask();
            realmTask.setTask(task.toString());
            realmTask.setTaskId(task.getJob_id());
            realmTask.setDate(date);
            realmTask.setPickupDeliveryRelationship(task.getPickupDeliveryRelationship());
            realm.beginTransaction();
            realm.copyToRealm(realmTask);
            realm.commitTransaction();
        }
        realm.close();
    }

    /**
     * Clears the task, sub-task, pending-action and status tables in one transaction that commits
     * even after an exception; RealmCustomFields rows are not deleted here.
     */
    public static void clearOfflineData(Context context) {
        Realm realm = getRealmInstance(context);
        try {
            realm.beginTransaction();
            // Delete Task from Db
            realm.where(RealmTask.class).findAll().deleteAllFromRealm();
            realm.where(RealmSubTasks.class).findAll().deleteAllFromRealm();
            realm.where(PendingActions.class).findAll().deleteAllFromRealm();
            realm.where(RealmTaskStatuses.class).findAll().deleteAllFromRealm();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Counts every custom-field row, including rows without a job id, plus the pending tasks;
     * getPendingTasks is called twice, each time rebuilding the list.
     */
    private static int getTotalHitCount(Activity context) {
        Realm realm = getRealmInstance(context);
        RealmResults<RealmCustomFields> customFields = realm.where(RealmCustomFields.class).findAll();

        return (customFields != null ? customFields.size() : 0) + (getPendingTasks(context) != null ? getPendingTasks(context).size() : 0);
    }

    /**
     * Attaches a parent snapshot for nested conditional fields. A conditional dropdown or checkbox
     * with level above zero is treated as one level lower: level 1 copies the field's own labels,
     * level 2 copies its parent's labels and needs a non-null parent, and any other level adds
     * nothing. A Conditional-Dropdown at level 2 becomes 1 and copies its own labels; a plain
     * field at level 2 copies its parent.
     */
    private static void addConditionalLevel(CustomField customField, RealmCustomFields realmCustomFields, String insertID) {
        int level = customField.getConditionalLevel() > 0 && (customField.getData_type().equalsIgnoreCase("Conditional-Checkbox")
                || customField.getData_type().equalsIgnoreCase("Conditional-Dropdown")) ? customField.getConditionalLevel() - 1 : customField.getConditionalLevel();

        switch (level) {
            case 1:
                RealmCustomFields realmCustom = new RealmCustomFields();
                realmCustom.setParentLabel(customField.getParentLabel());
                realmCustom.setChildLabel(customField.getChildLabel());
                realmCustom.setLabel(customField.getLabel());
                realmCustom.setConditionalLevel(customField.getConditionalLevel());
                realmCustom.setInsertId(insertID);

                realmCustomFields.setParentCustomField(realmCustom);
                break;
            case 2:
                RealmCustomFields realmCustom2 = new RealmCustomFields();
                realmCustom2.setParentLabel(customField.getParentCustomField().getParentLabel());
                realmCustom2.setChildLabel(customField.getParentCustomField().getChildLabel());
                realmCustom2.setLabel(customField.getParentCustomField().getLabel());
                realmCustom2.setConditionalLevel(customField.getParentCustomField().getConditionalLevel());
                realmCustom2.setInsertId(insertID);

                realmCustomFields.setParentCustomField(realmCustom2);
                break;
        }
    }

    interface myInterface {
        void run();
    }

}
