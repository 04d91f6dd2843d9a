package obvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.zxing.client.android.Intents;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import obvalin.adapter.TasksAsListAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.example.ExampleHostActivity;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.testing.BackendTestCase;

public class TaskDetailsActivityTest extends BackendTestCase {

    /** The provider the manifest declares for Picasso (Robolectric installs no providers by itself). */
    @Before
    public void installPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class, "obvalin.agent.sdk.com.squareup.picasso");
    }

    // ---- the way there: host → Home → tap a task

    private HomeActivity home() {
        ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class, new Intent(app, ExampleHostActivity.class)).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStartedActivity(host)).setup().get();
        waitFor(() -> !home.getTimeSortedTaskList().isEmpty());
        return home;
    }

    /** Taps the task's card on Home and starts the screen it asks for. */
    private TaskDetailsActivity open(HomeActivity home, String jobId) {
        RecyclerView rvTasks = home.findViewById(R.id.rvTasks);
        layOut(rvTasks);
        TasksAsListAdapter adapter = (TasksAsListAdapter) rvTasks.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getTasksList().get(i).getJob_id().equals(jobId)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than a second apart are ignored
                rvTasks.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rlTask).performClick();
                Intent intent = nextStartedActivity(home);
                return Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
            }
        }
        throw new AssertionError("no task " + jobId + " on Home");
    }

    /** Leaves the details with the back arrow and hands its result to Home, which reloads its list. */
    private static void backToHome(HomeActivity home, TaskDetailsActivity details) {
        details.findViewById(R.id.llBack).performClick();
        assertTrue(details.isFinishing());
        ArrayList<Task> before = home.getTimeSortedTaskList();
        shadowOf(home).receiveResult(new Intent(home, TaskDetailsActivity.class), shadowOf(details).getResultCode(), null);
        waitFor(() -> home.getTimeSortedTaskList() != before);
    }

    /** @return the task as the backend holds it */
    private Task server(String jobId) {
        return new Gson().fromJson(backend.task(jobId), Task.class);
    }

    private static Task task(HomeActivity home, String jobId) {
        for (Task task : home.getTimeSortedTaskList()) {
            if (task.getJob_id().equals(jobId)) return task;
        }
        return null;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** @return the texts of the rows of the latest dialog's list */
    private static List<String> rows(Dialog dialog, int listId, int textId) {
        RecyclerView list = dialog.findViewById(listId);
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps "change status", picks the status and submits. */
    private static void changeStatus(TaskDetailsActivity details, String status) {
        details.findViewById(R.id.btnChangeStatus).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int index = rows(dialog, R.id.dialog_buttons_rv_list, R.id.dialog_list_button_tv_name).indexOf(status);
        assertTrue(status + " not offered", index >= 0);
        row(dialog.findViewById(R.id.dialog_buttons_rv_list), index).itemView.performClick();
        dialog.findViewById(R.id.dialog_buttons_btn_ok).performClick();
    }

    private static void waitForStatus(TaskDetailsActivity details, String status) {
        waitFor(() -> text(details, R.id.tvTaskTypeAndTime).endsWith(status));
    }

    private static void enterOtp(Dialog otpDialog, String otp) {
        int[] ids = {R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4};
        for (int i = 0; i < 4; i++) {
            ((EditText) otpDialog.findViewById(ids[i])).setText(otp.substring(i, i + 1));
        }
    }

    // ---- jobs

    @Test
    public void opensATaskFromHomeWithItsDetailsCustomFieldsAndImages() {
        TaskDetailsActivity details = open(home(), "5002");

        assertEquals("Task 5002", text(details, R.id.tvHeader));
        assertTrue(text(details, R.id.tvTaskTypeAndTime).endsWith("Delivery  Accepted"));
        assertEquals("4 Church Street, Bengaluru", text(details, R.id.tvTaskAddress));
        assertEquals("Ravi Kumar", text(details, R.id.tvCustomerName));
        assertEquals("+919800000002", text(details, R.id.tvCustomerPhone));
        assertEquals("Leave with the guard if out", text(details, R.id.tvDescription));
        assertEquals(details.getString(R.string.go_to_pickup_text), text(details, R.id.tvRelatedTask));
        // the Parcel template's fields: Gate code (text) and Items (table)
        LinearLayout fields = details.findViewById(R.id.llCustomFields);
        assertEquals(2, fields.getChildCount());
        assertEquals("Gate code", ((TextView) fields.getChildAt(0).findViewById(R.id.tvCustomFieldLabel)).getText().toString());
        RecyclerView images = details.findViewById(R.id.rvImages);
        assertEquals(1, images.getAdapter().getItemCount());
        row(images, 0).itemView.findViewById(R.id.imgSnapshot).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.vpImages));
    }

    @Test
    public void movesATaskAlongItsStatusesWithTheCustomersOtpAndThenShowsTheEarnings() {
        HomeActivity home = home();
        TaskDetailsActivity details = open(home, "5002");

        changeStatus(details, "Started");
        waitForStatus(details, "Started");
        changeStatus(details, "Arrived");
        waitForStatus(details, "Arrived");

        // the gate code is mandatory once arrived: typed, it goes to the server with the status
        LinearLayout fields = details.findViewById(R.id.llCustomFields);
        ((EditText) fields.getChildAt(0).findViewById(R.id.etCustomFieldValue)).setText("7788");
        changeStatus(details, "Successful");
        waitFor(() -> details.otpDialog != null && details.otpDialog.isShowing());
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        enterOtp(otpDialog, "1111");
        waitFor(() -> ((EditText) otpDialog.findViewById(R.id.etOTP1)).isEnabled());
        assertTrue(otpDialog.isShowing());
        assertTrue(text(details, R.id.tvTaskTypeAndTime).endsWith("Arrived"));

        enterOtp(otpDialog, "4321");
        Intent earnings = nextStartedActivity(details);
        assertEquals(TaskEarningDetailsActivity.class.getName(), earnings.getComponent().getClassName());
        assertEquals("5002", earnings.getStringExtra("job_id"));
        assertTrue(earnings.getBooleanExtra("is_next_task_available", false));
        assertFalse(otpDialog.isShowing());
        TaskEarningDetailsActivity finished = Robolectric.buildActivity(TaskEarningDetailsActivity.class, earnings).setup().get();
        assertEquals(View.GONE, finished.findViewById(R.id.rbUserRating).getVisibility()); // the agent's rating is off
        assertEquals(View.GONE, finished.findViewById(R.id.tvRateCustomer).getVisibility());

        // "continue" on the earnings screen goes on to the related pickup
        shadowOf(details).receiveResult(earnings, Activity.RESULT_OK, new Intent().putExtra("is_next_task_available", true));
        assertEquals("5001", details.getCurrentTask().getJob_id());
        assertEquals("12 MG Road, Bengaluru", text(details, R.id.tvTaskAddress));

        Task done = server("5002");
        assertTrue(done.isSuccessful());
        assertEquals("7788", done.getFields().getCustom_field().get(0).getFleet_data());
        backToHome(home, details);
        assertTrue(task(home, "5002").isSuccessful());
    }

    @Test
    public void cancelsWithAReasonPickedFromTheFleetsListOrTypedIn() {
        HomeActivity home = home();
        TaskDetailsActivity details = open(home, "5002");

        changeStatus(details, "Canceled");
        Dialog reasons = ShadowDialog.getLatestDialog();
        List<String> offered = rows(reasons, R.id.dialog_radio_buttons_rv_list, R.id.dialog_list_button_tv_name);
        assertEquals(List.of("Customer not available", "Wrong address", details.getString(R.string.other_new)), offered);
        row(reasons.findViewById(R.id.dialog_radio_buttons_rv_list), 1).itemView.performClick();
        reasons.findViewById(R.id.dialog_radio_buttons_btn_ok).performClick();
        waitForStatus(details, "Canceled");
        assertFalse(reasons.isShowing());
        assertEquals(View.GONE, details.findViewById(R.id.btnChangeStatus).getVisibility());
        Task canceled = server("5002");
        assertEquals(Constants.TaskStatus.CANCELED, canceled.getTaskStatus());
        assertTrue(lastHistory(canceled).endsWith("Wrong address"));

        // "Other" needs a typed reason
        details.finish();
        TaskDetailsActivity pickup = open(home, "5001");
        changeStatus(pickup, "Canceled");
        Dialog other = ShadowDialog.getLatestDialog();
        row(other.findViewById(R.id.dialog_radio_buttons_rv_list), 2).itemView.performClick();
        other.findViewById(R.id.dialog_radio_buttons_btn_ok).performClick();
        assertTrue(other.isShowing());
        ((EditText) other.findViewById(R.id.etOther)).setText("Shop closed");
        other.findViewById(R.id.dialog_radio_buttons_btn_ok).performClick();
        waitForStatus(pickup, "Canceled");
        assertFalse(other.isShowing());
        assertTrue(lastHistory(server("5001")).endsWith("Shop closed"));
    }

    private static String lastHistory(Task task) {
        ArrayList<TaskHistory> history = task.getTask_history();
        return history.get(history.size() - 1).getDescription();
    }

    @Test
    public void addsAndDeletesANote() {
        HomeActivity home = home();
        TaskDetailsActivity details = open(home, "5002");
        LinearLayout notes = details.findViewById(R.id.llNotes);

        details.findViewById(R.id.tvAddNote).performClick();
        ((EditText) notes.getChildAt(0).findViewById(R.id.etCustomFieldValue)).setText("Ring twice");
        notes.getChildAt(0).findViewById(R.id.rlSaveDelete).performClick();
        waitFor(() -> hasHistory(details.getCurrentTask(), "text_added", "Ring twice")); // the reply is in
        assertTrue(hasHistory(server("5002"), "text_added", "Ring twice"));

        // the next load shows it, and it can be deleted there
        backToHome(home, details);
        TaskDetailsActivity again = open(home, "5002");
        LinearLayout shown = again.findViewById(R.id.llNotes);
        assertEquals("Ring twice", ((EditText) shown.getChildAt(0).findViewById(R.id.etCustomFieldValue)).getText().toString());
        shown.getChildAt(0).findViewById(R.id.rlSaveDelete).performClick();
        assertEquals(0, shown.getChildCount());
        waitFor(() -> !hasHistory(server("5002"), "text_added", "Ring twice"));
    }

    @Test
    public void addsABarcodeTypedOrScannedAndDeletesOne() {
        TaskDetailsActivity details = open(home(), "5002");
        LinearLayout barcodes = details.findViewById(R.id.llBarcodes);

        details.findViewById(R.id.tvAddBarcode).performClick();
        ((EditText) barcodes.getChildAt(0).findViewById(R.id.etCustomFieldValue)).setText("ABC-123");
        barcodes.getChildAt(0).findViewById(R.id.llSaveDelete).performClick();
        waitFor(() -> hasHistory(details.getCurrentTask(), "barcode_added", "ABC-123")); // the reply is in
        assertTrue(hasHistory(server("5002"), "barcode_added", "ABC-123"));

        // an empty row's camera opens the scanner; its result fills the row and saves it
        details.findViewById(R.id.tvAddBarcode).performClick();
        barcodes.getChildAt(1).findViewById(R.id.llSaveDelete).performClick();
        Intent scan = nextStartedActivity(details);
        assertEquals(CustomScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(CustomScannerActivity.class, scan).create().get().isFinishing());
        shadowOf(details).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "8901234567890"));
        waitFor(() -> hasHistory(details.getCurrentTask(), "barcode_added", "8901234567890"));

        barcodes.getChildAt(0).findViewById(R.id.llSaveDelete).performClick();
        assertEquals(1, barcodes.getChildCount());
        waitFor(() -> !hasHistory(server("5002"), "barcode_added", "ABC-123"));
        assertTrue(hasHistory(server("5002"), "barcode_added", "8901234567890"));
    }

    @Test
    public void opensTheRelatedTasksAndGoesToOne() {
        TaskDetailsActivity details = open(home(), "5002");

        details.findViewById(R.id.tvRelatedTask).performClick();
        RelatedTaskActivity related = Robolectric.buildActivity(RelatedTaskActivity.class, nextStartedActivity(details)).setup().get();
        waitFor(() -> related.getParentTaskList().size() == 2);
        RecyclerView list = related.findViewById(R.id.rvRelatedTasks);
        int pickup = related.getParentTaskList().get(0).getJob_id().equals("5001") ? 0 : 1;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(list, pickup).itemView.findViewById(R.id.rlTask).performClick();

        Intent intent = nextStartedActivity(related);
        TaskDetailsActivity pickupDetails = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
        assertEquals("Fresh Mart", text(pickupDetails, R.id.tvCustomerName));
        assertEquals("12 MG Road, Bengaluru", text(pickupDetails, R.id.tvTaskAddress));
        assertEquals(details.getString(R.string.go_to_delivery_text), text(pickupDetails, R.id.tvRelatedTask));
    }

    // ---- rules

    /** Starts the screen as TasksAsListAdapter does, on a copy of the task in the given status. */
    private TaskDetailsActivity start(Task task, String status, boolean isFromHistory, boolean isEditable) {
        Task copy = new Gson().fromJson(task.toString(), Task.class);
        copy.setJob_status(status);
        AppManager.getInstance().setCurrentTask(copy);
        Intent intent = new Intent(app, TaskDetailsActivity.class).putExtra("job_id", copy.getJob_id())
                .putExtra("isFromHistory", isFromHistory).putExtra("is_task_editable", isEditable);
        return Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
    }

    private List<String> offered(Task task, String status, boolean isFromHistory, boolean isEditable) {
        TaskDetailsActivity details = start(task, status, isFromHistory, isEditable);
        if (details.findViewById(R.id.btnChangeStatus).getVisibility() != View.VISIBLE) return List.of();
        details.findViewById(R.id.btnChangeStatus).performClick();
        return rows(ShadowDialog.getLatestDialog(), R.id.dialog_buttons_rv_list, R.id.dialog_list_button_tv_name);
    }

    @Test
    public void offersTheNextStatusesOfTheFlowOnlyWhileTheTaskCanChange() {
        Task task = task(home(), "5002");

        assertEquals(List.of("Accepted", "Declined"), offered(task, "0", false, true));
        assertEquals(List.of("Started", "Canceled"), offered(task, "7", false, true));
        assertEquals(List.of("Arrived", "Canceled"), offered(task, "1", false, true));
        assertEquals(List.of("Successful", "Failed"), offered(task, "4", false, true));
        assertEquals(List.of(), offered(task, "2", false, true));
        assertEquals(List.of(), offered(task, "7", true, true));
        assertEquals(List.of(), offered(task, "7", false, false));
    }

    @Test
    public void refusesToCompleteWhileAMandatoryFieldIsEmptyOrAnUploadRuns() {
        TaskDetailsActivity details = start(task(home(), "5002"), "4", false, true);

        changeStatus(details, "Successful");
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage);
        assertTrue(message.getText().toString().contains("Gate code"));
        assertNull(details.otpDialog);

        LinearLayout fields = details.findViewById(R.id.llCustomFields);
        ((EditText) fields.getChildAt(0).findViewById(R.id.etCustomFieldValue)).setText("7788");
        details.increaseHitCount("Uploading the photo", "photo-1", 0);
        changeStatus(details, "Successful");
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = details.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Uploading the photo", snackbar.getText().toString());
        assertNull(details.otpDialog);

        details.decreaseHitCount("photo-1");
        changeStatus(details, "Successful");
        waitFor(() -> details.otpDialog != null && details.otpDialog.isShowing());
        assertEquals(Constants.TaskStatus.ACCEPTED, server("5002").getTaskStatus());
    }

    private static boolean hasHistory(Task task, String type, String description) {
        for (TaskHistory history : task.getTask_history()) {
            if (type.equals(history.getType()) && description.equals(history.getDescription())) return true;
        }
        return false;
    }
}
