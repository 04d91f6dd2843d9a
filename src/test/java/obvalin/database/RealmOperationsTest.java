package obvalin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import io.realm.Realm;
import obvalin.activities.EditImageActivity;
import obvalin.activities.HomeActivity;
import obvalin.activities.NewTaskActivity;
import obvalin.activities.NewTaskActivityTest;
import obvalin.activities.RelatedTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.example.ExampleHostActivity;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.model.offlinedatabase.PendingActions;
import obvalin.model.offlinedatabase.RealmCustomFields;
import obvalin.model.offlinedatabase.RealmTask;
import obvalin.testing.BackendTestCase;

/** Offline work kept in Realm (the agent's app_caching on) and synced once the device is back online. */
public class RealmOperationsTest extends BackendTestCase {

    @Before
    public void cachingOn() {
        Robolectric.setupContentProvider(PicassoProvider.class, "obvalin.agent.sdk.com.squareup.picasso");
        backend.setAppCaching(1);
    }

    private boolean isOffline;
    private ActivityController<HomeActivity> homeController;

    /**
     * The test ends online, and Home is closed: its refresh receiver (LocalBroadcastManager outlives the test) would
     * otherwise sync this test's Realm in the next test.
     */
    @After
    public void deviceOnlineAndHomeClosed() {
        if (isOffline) online();
        if (homeController != null && !homeController.get().isDestroyed()) homeController.pause().stop().destroy();
    }

    // ---- the device

    private void setConnected(boolean connected) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** No network: the device says so and the backend can't be reached. */
    private void offline() {
        setConnected(false);
        backend.stop();
        isOffline = true;
    }

    private void online() {
        setConnected(true);
        backend.start();
        isOffline = false;
    }

    private Realm realm() {
        return RealmOperations.getRealmInstance(app);
    }

    // ---- the way there: host → Home → tap a task

    private HomeActivity home() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, new Intent(app, ExampleHostActivity.class)).setup().get();
        homeController = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup();
        HomeActivity home = homeController.get();
        waitFor(() -> !home.getTimeSortedTaskList().isEmpty());
        assertTrue(AppManager.getInstance().isCachingEnable(app));
        return home;
    }

    private static TaskDetailsActivity open(HomeActivity home, String jobId) {
        RecyclerView rvTasks = home.findViewById(R.id.rvTasks);
        layOut(rvTasks);
        List<Task> tasks = ((TasksAsListAdapter) rvTasks.getAdapter()).getTasksList();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getJob_id().equals(jobId)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than a second apart are ignored
                rvTasks.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rlTask).performClick();
                return Robolectric.buildActivity(TaskDetailsActivity.class, nextStartedActivity(home)).setup().get();
            }
        }
        throw new AssertionError("no task " + jobId + " on Home");
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    private static String status(TaskDetailsActivity details) {
        return ((TextView) details.findViewById(R.id.tvTaskTypeAndTime)).getText().toString();
    }

    private static EditText gateCode(TaskDetailsActivity details) {
        return ((LinearLayout) details.findViewById(R.id.llCustomFields)).getChildAt(0).findViewById(R.id.etCustomFieldValue);
    }

    /** Types the gate code and taps save. */
    private static void saveGateCode(TaskDetailsActivity details, String code) {
        gateCode(details).setText(code);
        ((LinearLayout) details.findViewById(R.id.llCustomFields)).getChildAt(0).findViewById(R.id.llEditSave).performClick();
    }

    /** Adds a note (or a barcode) typed into a new row and saved. */
    private static void addRow(TaskDetailsActivity details, int addId, int listId, int saveId, String text) {
        LinearLayout rows = details.findViewById(listId);
        details.findViewById(addId).performClick();
        View row = rows.getChildAt(rows.getChildCount() - 1);
        ((EditText) row.findViewById(R.id.etCustomFieldValue)).setText(text);
        row.findViewById(saveId).performClick();
    }

    /** Taps "change status", picks the status and submits. */
    private static void changeStatus(TaskDetailsActivity details, String status) {
        details.findViewById(R.id.btnChangeStatus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.dialog_buttons_rv_list);
        layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.dialog_list_button_tv_name)).getText().toString().equals(status)) {
                row.performClick();
                dialog.findViewById(R.id.dialog_buttons_btn_ok).performClick();
                return;
            }
        }
        throw new AssertionError(status + " not offered");
    }

    private static Task task(HomeActivity home, String jobId) {
        for (Task task : home.getTimeSortedTaskList()) {
            if (task.getJob_id().equals(jobId)) return task;
        }
        return null;
    }

    private static CustomField field(Task task, String label) {
        for (CustomField field : task.getFields().getCustom_field()) {
            if (field.getLabel().equals(label)) return field;
        }
        throw new AssertionError("no field " + label);
    }

    private Task server(String jobId) {
        return new Gson().fromJson(backend.task(jobId), Task.class);
    }

    /** @return the task's history on the backend as "type: description" */
    private List<String> history(String jobId) {
        List<String> history = new ArrayList<>();
        for (TaskHistory entry : server(jobId).getTask_history()) history.add(entry.getType() + ": " + entry.getDescription());
        return history;
    }

    // ---- jobs

    @Test
    public void offlineAStatusChangeAndAFieldAreKeptInRealmAndShownWhenTheTaskReopens() {
        HomeActivity home = home();
        offline();
        TaskDetailsActivity details = open(home, "5002");

        saveGateCode(details, "7788");
        changeStatus(details, "Started");
        assertTrue(status(details).endsWith("Started"));
        assertEquals(1, realm().where(PendingActions.class).equalTo("jobId", "5002").findAll().size());
        assertEquals(Constants.TaskStatus.ACCEPTED, server("5002").getTaskStatus());
        details.finish();

        // reopened from its pickup's related tasks, which offline come from Realm
        TaskDetailsActivity pickup = open(home, "5001");
        pickup.findViewById(R.id.tvRelatedTask).performClick();
        RelatedTaskActivity related = Robolectric.buildActivity(RelatedTaskActivity.class, nextStartedActivity(pickup)).setup().get();
        RecyclerView list = related.findViewById(R.id.rvRelatedTasks);
        layOut(list);
        int delivery = related.getParentTaskList().get(0).getJob_id().equals("5002") ? 0 : 1;
        assertNotSame(task(home, "5002"), related.getParentTaskList().get(delivery));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(delivery).itemView.findViewById(R.id.rlTask).performClick();
        TaskDetailsActivity reopened = Robolectric.buildActivity(TaskDetailsActivity.class, nextStartedActivity(related)).setup().get();
        assertTrue(status(reopened).endsWith("Started"));
        assertEquals("7788", gateCode(reopened).getText().toString());
    }

    @Test
    public void backOnlineTheNextStatusChangeSyncsThePendingWorkFirstAndEmptiesRealm() {
        HomeActivity home = home();
        offline();
        TaskDetailsActivity details = open(home, "5002");
        saveGateCode(details, "7788");
        addRow(details, R.id.tvAddBarcode, R.id.llBarcodes, R.id.llSaveDelete, "ABC-123");
        addRow(details, R.id.tvAddNote, R.id.llNotes, R.id.rlSaveDelete, "Ring twice");
        changeStatus(details, "Started");

        online();
        changeStatus(details, "Arrived");
        Dialog syncing = ShadowDialog.getLatestDialog();
        assertEquals("Data syncing in progress", ((TextView) syncing.findViewById(R.id.tvTitle)).getText().toString());
        waitFor(() -> status(details).endsWith("Arrived"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(syncing.isShowing());
        assertEquals(Constants.TaskStatus.ARRIVED, server("5002").getTaskStatus());
        assertEquals("7788", server("5002").getFields().getCustom_field().get(0).getFleet_data());
        List<String> history = history("5002");
        assertEquals(List.of("image_added: http://127.0.0.1:9/parcel.jpg", "state_changed: Status changed to Started",
                "text_added: Ring twice", "barcode_added: ABC-123", "state_changed: Status changed to Arrived"), history);
        assertTrue(realm().where(RealmTask.class).equalTo("isPending", true).findAll().isEmpty());
        assertTrue(realm().where(PendingActions.class).findAll().isEmpty());
    }

    @Test
    public void logoutWithPendingWorkAsksThenSyncsItBeforeLoggingOut() {
        HomeActivity home = home();
        offline();
        TaskDetailsActivity details = open(home, "5002");
        changeStatus(details, "Started");
        details.finish();

        // offline the agent can't log out
        home.findViewById(R.id.tvMenuLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.not_connected_to_internet_text),
                ((TextView) home.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        online();
        home.findViewById(R.id.tvMenuLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(home::isFinishing);
        assertEquals(Constants.TaskStatus.STARTED, server("5002").getTaskStatus());
        assertFalse(AppManager.getInstance().isLoggedIn(app));
        assertTrue(realm().where(RealmTask.class).findAll().isEmpty());
    }

    @Test
    public void backOnlineAcceptingANewTaskSyncsThePendingWorkAndStillSendsTheAcceptance() {
        HomeActivity home = home();
        offline();
        TaskDetailsActivity details = open(home, "5002");
        changeStatus(details, "Started");
        details.finish();

        online();
        NewTaskActivityTest.pushNewTask(1);
        NewTaskActivity offers = Robolectric.buildActivity(NewTaskActivity.class, nextStartedActivity(home)).setup().get();
        RecyclerView rvNewTasks = offers.findViewById(R.id.rvNewTasks);
        waitFor(() -> rvNewTasks.findViewById(R.id.llAccept) != null);
        rvNewTasks.findViewById(R.id.llAccept).performClick();
        waitFor(() -> server("5003").getTaskStatus() == Constants.TaskStatus.ACCEPTED);
        waitFor(() -> server("5002").getTaskStatus() == Constants.TaskStatus.STARTED);
    }

    // ---- rules

    @Test
    public void backOnlineHomeSyncsBeforeReloadingAndWorkTheBackendRefusesStaysInRealm() {
        HomeActivity home = home();
        offline();
        for (String jobId : new String[]{"5002", "5001"}) {
            TaskDetailsActivity details = open(home, jobId);
            changeStatus(details, "Started");
            details.finish();
        }
        backend.assignTask("5001", "vikram"); // meanwhile the pickup went to another agent

        online();
        home.onRefresh();
        waitFor(() -> task(home, "5001") == null); // reloaded
        assertEquals(Constants.TaskStatus.STARTED, server("5002").getTaskStatus());
        assertEquals(Constants.TaskStatus.STARTED, task(home, "5002").getTaskStatus());
        assertEquals(Constants.TaskStatus.ASSIGNED, server("5001").getTaskStatus());
        // the refused work is kept: not tried again by each reload, not overwritten by the reloaded list, and logout waits for it
        List<Task> before = home.getTimeSortedTaskList();
        home.onRefresh();
        waitFor(() -> home.getTimeSortedTaskList() != before);
        assertEquals(1, realm().where(RealmTask.class).equalTo("isPending", true).findAll().size());
        assertEquals(1, realm().where(PendingActions.class).equalTo("jobId", "5001").findAll().size());
        home.findViewById(R.id.tvMenuLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Dialog syncing = ShadowDialog.getLatestDialog();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !syncing.isShowing();
        });
        assertFalse(home.isFinishing());
        assertTrue(AppManager.getInstance().isLoggedIn(app));
        assertTrue(RealmOperations.isPending(app));
    }

    @Test
    public void backOnlineAnImageKeptOfflineIsUploadedAfterTheTasksDataAndThenForgotten() throws Exception {
        HomeActivity home = home();
        offline();
        TaskDetailsActivity details = open(home, "5001");
        View photo = ((CustomField.Listener) field(details.getCurrentTask(), "Photo").getListener()).getItemView();
        photo.findViewById(R.id.rlAddImages).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // gallery
        Intent gallery = nextStartedActivity(details);
        File picked = new File(app.getCacheDir(), "shelf.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(details).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent captionIntent = nextStartedActivity(details);
        EditImageActivity captioning = Robolectric.buildActivity(EditImageActivity.class, captionIntent).setup().get();
        captioning.findViewById(R.id.fabSend).performClick();
        shadowOf(details).receiveResult(captionIntent, shadowOf(captioning).getResultCode(), shadowOf(captioning).getResultIntent());
        assertEquals(1, realm().where(RealmCustomFields.class).equalTo("jobId", "5001").findAll().size());

        online();
        changeStatus(details, "Started");
        waitFor(() -> status(details).endsWith("Started"));
        assertEquals(Constants.TaskStatus.STARTED, server("5001").getTaskStatus());
        assertTrue(field(server("5001"), "Photo").getFleet_data().startsWith("[\"" + backend.url() + "obvalin/task_images/"));
        assertTrue(realm().where(RealmCustomFields.class).findAll().isEmpty());
    }
}
