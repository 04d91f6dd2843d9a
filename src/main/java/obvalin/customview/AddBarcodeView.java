/*
 * Builds one editable barcode row for the task details screen and keeps it in step with the
 * current task's history. The tag on the save/delete button holds the row's mode as a string:
 * "camera", "done" or "delete". render sets it from the item, afterTextChanged switches it as text
 * is typed, and onClick reads it to choose between opening the scanner, saving or deleting. When
 * AppManager says caching is needed, saving and deleting change the task history locally and
 * persist it through Realm; otherwise they call the server and update the history from the reply.
 * The apiInProgress flag blocks a delete while a save request is outstanding.
 */
package obvalin.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.AddBarcodeItem;
import obvalin.model.Task;
import obvalin.model.TaskHistory;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Utils;

/**
 * A class to handle all the activity to be done onclick of Barcode on task details screen
 */
public class AddBarcodeView implements View.OnClickListener, TextWatcher {

    private final String TAG = this.getClass().getSimpleName();
    private TaskDetailsActivity activity;
    private View view;
    private TextView tvCustomFieldLabel;
    private EditText etCustomFieldValue;
    private LinearLayout llSaveDelete;
    private ImageView imgSaveDelete;
    private AddBarcodeItem item;
    private CustomViewListener customViewListener;
    /**
     * Set true when addNote starts and cleared on every exit of addNote and its callbacks. onClick
     * refuses a delete while it is true, because deleteNote finds the history entry by the item's
     * id, and that id is assigned from the server reply in the save's success callback.
     */
    private boolean apiInProgress = false;

    /**
     * The context is cast to TaskDetailsActivity, so any other context type throws a
     * ClassCastException. A null context returns early and leaves every view field null, so such
     * an instance cannot be rendered.
     */
    public AddBarcodeView(Context context) {
        this.activity = (TaskDetailsActivity) context;
        if (activity == null) {
            return;
        }
        customViewListener = activity;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent, so the row is not attached anywhere; render returns it for
        // the caller to place.
        view = inflater.inflate(R.layout.layout_tkn_add_barcode_field, null);

        tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        etCustomFieldValue = (EditText) view.findViewById(R.id.etCustomFieldValue);
        llSaveDelete = (LinearLayout) view.findViewById(R.id.llSaveDelete);
        llSaveDelete.setOnClickListener(this);
        imgSaveDelete = (ImageView) view.findViewById(R.id.imgSaveDelete);
    }

    /***
     * Called to render a {@link AddBarcodeItem}
     *
     * @param item
     * @return view to be rendered
     */
    public View render(AddBarcodeItem item) {
        // Keeps the item so onClick can write the typed text into it and pass it to addNote or
        // deleteNote.
        this.item = item;
        etCustomFieldValue.setEnabled(true);
        etCustomFieldValue.setVisibility(View.VISIBLE);
        tvCustomFieldLabel.setText(Restring.getString(activity,R.string.barcode));
        etCustomFieldValue.setText(item.getNote());
        etCustomFieldValue.setHint(Restring.getString(activity,R.string.enter_note));
        // The starting mode follows the stored note. An empty note starts in "camera" mode with
        // focus and the soft keyboard shown; a non-empty one is locked read-only in "delete" mode.
        if (item.getNote().isEmpty()) {
            etCustomFieldValue.requestFocus();
            Utils.showSoftKeyboard(activity,etCustomFieldValue);
            llSaveDelete.setTag("camera");
            etCustomFieldValue.setEnabled(true);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_barcode_camera);
        } else {
            llSaveDelete.setTag("delete");
            etCustomFieldValue.setEnabled(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
        }

        // A completed task hides the button and disables editing whatever mode was chosen above,
        // so the row only displays its value.
        if (activity.getCurrentTask().isCompleted()) {
            llSaveDelete.setVisibility(View.GONE);
            etCustomFieldValue.setEnabled(false);
        }
        // The watcher is attached after setText, so loading the stored note does not fire
        // afterTextChanged and overwrite the mode chosen above.
        etCustomFieldValue.addTextChangedListener(this);
        return view;
    }


    /**
     * Add barcode service
     *
     * @param addBarcodeItem item
     */
    public void addNote(final AddBarcodeItem addBarcodeItem) {
        final Task currentTask = activity.getCurrentTask();

        apiInProgress = true;
        // In cache mode no request is sent. The item is marked uploaded, given a local id of
        // "offline" followed by the millisecond clock, appended to the history and written through
        // Realm.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            addBarcodeItem.setUploaded(true);
            addBarcodeItem.setId("offline" + System.currentTimeMillis());
            currentTask.getTask_history().add(addBarcodeItem.toTaskHistory());
            RealmOperations.updateRealmDatabase(activity, currentTask);
            apiInProgress = false;
            return;
        }
        // The request carries the type "barcode_added", the job id, the note as "text" and the
        // current latitude and longitude.
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", "barcode_added")
                .add("job_id", currentTask.getJob_id())
                .add("text", addBarcodeItem.getNote())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity)).build();

        RestClient.getApiInterface(activity).addTaskDetails(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                apiInProgress = false;
                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);

                // The server's inserted id replaces the item's id, so a later delete can find this
                // entry in the history by id.
                addBarcodeItem.setId(pojo.getInsertedID());
                addBarcodeItem.setUploaded(true);
                item = addBarcodeItem;

                // The history entry is added only after success; the task is then passed to
                // RealmOperations.updateTaskIfExist and the activity is told a "barcode_added"
                // item arrived.
                currentTask.getTask_history().add(addBarcodeItem.toTaskHistory());
                RealmOperations.updateTaskIfExist(activity, currentTask);
                activity.itemAdded("barcode_added");
            }

            @Override
            public void failure(APIError error) {
                apiInProgress = false;

                // A failure whose status code still calls for caching is stored the same way as in
                // offline mode. Any other failure only marks the item "Retry" and adds nothing to
                // the history.
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                    addBarcodeItem.setUploaded(true);
                    addBarcodeItem.setId("offline" + System.currentTimeMillis());
                    currentTask.getTask_history().add(addBarcodeItem.toTaskHistory());
                    RealmOperations.updateRealmDatabase(activity, currentTask);
                } else {
                    // Unable to serve the request
                    addBarcodeItem.setInformation("Retry");
                }

                // Independently of caching, an error body reporting that the job was removed makes
                // the activity treat the task as deleted, using the error message.
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                    activity.onTaskDeleted(error.getMessage());
                }
            }
        });
    }


    /**
     * Delete a note
     *
     * @param addNoteItem item
     */
    private void deleteNote(final AddBarcodeItem addNoteItem) {

        // Looks for the first history entry whose type is one of the three barcode types and whose
        // id equals the item's id; the break stops after that single match.
        try {
            ArrayList<TaskHistory> taskHistories = activity.getCurrentTask().getTask_history();
            for (int i = 0; i < taskHistories.size(); i++) {
                TaskHistory taskHistory = taskHistories.get(i);
                if ((taskHistory.getType().equals("barcode_added")
                        || taskHistory.getType().equals("barcode_updated")
                        || taskHistory.getType().equals("barcode_deleted"))
                        && taskHistory.getId().equals(addNoteItem.getId())) {

                    // In cache mode an entry whose id contains "offline" never reached the server,
                    // so it is simply dropped. A server entry is kept and retyped
                    // "barcode_deleted", and its id gets an "offline" prefix: "42" becomes
                    // "offline42", and the item takes that new id with a further "offline" prefix.
                    // Either way the task is rewritten through Realm.
                    if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
                        if (taskHistory.getId().contains("offline")) {
                            taskHistories.remove(i);
                            RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());

                        } else {
                            taskHistory.setType("barcode_deleted");
                            taskHistory.setId("offline" + taskHistory.getId());
                            addNoteItem.setId("offline" + taskHistory.getId());
                            RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
                        }
                    } else {
                        // Online, the entry is removed from the in-memory list before the request
                        // is sent, and it is not written to Realm here.
                        taskHistories.remove(i);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cache mode ends here, without sending a request.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            return;
        }
        // The request sends the item's current id, which after an online save is the server id
        // stored by the success callback.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", "barcode_deleted")
                .add("job_id", (activity.getCurrentTask().getJob_id()))
                .add("id", addNoteItem.getId())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity)).build();

        RestClient.getApiInterface(activity).deleteTaskDetail(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // Success only notifies the activity; a failure is acted on only when the error
                // body reports the job removed.
                activity.itemAdded("barcode_deleted");
            }

            @Override
            public void failure(APIError error) {

                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                    activity.onTaskDeleted(error.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The button's tag picks the action. "done" saves the typed text and switches the row to
        // locked "delete" mode at once, before the request answers. "camera" gives the activity
        // the scanner request code and this row's root view, then opens the scanner.
        if (view.getId() == R.id.llSaveDelete) {
            String status = llSaveDelete.getTag().toString();
            switch (status) {
                case "done":
                    item.setNote(Utils.get(etCustomFieldValue));
                    addNote(item);
                    etCustomFieldValue.setEnabled(false);
                    llSaveDelete.setTag("delete");
                    imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);

                    break;

                case "camera":
                    activity.setBarcodeRequestCode(Codes.Request.OPEN_SCANNER_ADD_BARCODE);
                    activity.setBarcodeView(this.view);
                    activity.openScanner();
                    break;

                case "delete":
                    // If api is in progress then can not do anything
                    if (apiInProgress) {
                        Utils.snackBar(activity, Restring.getString(activity,R.string.please_wait_text));
                        return;
                    }

                    // The history is updated and the request queued first, then the activity
                    // removes this row's view without waiting for the reply.
                    deleteNote(item);
                    activity.removeBarcode(this.view);
                    break;
            }
        }
    }




    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any text switches the button to save mode ("done") with the done icon; an empty field
        // returns it to "camera" with the scanner icon.
        if (editable.toString().length() > 0) {
            llSaveDelete.setTag("done");
            imgSaveDelete.setBackgroundResource(R.drawable.ic_done_small);
        } else {
            llSaveDelete.setTag("camera");
            imgSaveDelete.setBackgroundResource(R.drawable.ic_barcode_camera);
        }
    }
}
