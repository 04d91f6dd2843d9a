/*
 * Builds one editable note row for the task details screen and keeps it in step with the current
 * task's history. A Boolean tag on the save/delete button holds the mode: true means a tap saves
 * the typed text, false means it deletes the row. render starts the tag at false, and
 * onTextChanged sets it true whenever the field holds text. When AppManager says caching is
 * needed, saving and deleting change the history locally and persist it through Realm; otherwise
 * they call the server, then update the history, Realm and AppManager's current task from the
 * reply. The apiInProgress flag blocks a delete while a save is outstanding.
 */
package obvalin.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.AddNoteItem;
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
 * A class to handle all the activity to be done onclick of Notes on task details screen
 */
public class AddNotesView implements View.OnClickListener, TextWatcher {

    private TaskDetailsActivity activity;
    private View view;
    private TextView tvCustomFieldLabel;
    private EditText etCustomFieldValue;
    private RelativeLayout rlSaveDelete;
    private ImageView imgSaveDelete;
    private AddNoteItem item;
    private CustomViewListener customViewListener;
    /**
     * Set at the start of addNote and cleared on each of its exits, including the early returns
     * and both callbacks, so a delete tap is refused only while a save request is in flight.
     */
    private boolean apiInProgress = false;

    /**
     * The context is cast to TaskDetailsActivity, so any other context type throws a
     * ClassCastException. A null context returns early and leaves every view field null, so such
     * an instance cannot be rendered.
     */
    public AddNotesView(Context context) {
        this.activity = (TaskDetailsActivity) context;
        if (activity == null) {
            return;
        }
        customViewListener = activity;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.layout_tkn_add_note_field, null);

        tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
        etCustomFieldValue = (EditText) view.findViewById(R.id.etCustomFieldValue);
        rlSaveDelete = (RelativeLayout) view.findViewById(R.id.rlSaveDelete);
        // Gives the tag a Boolean before render runs, because onClick casts it to boolean and
        // would fail on an unset tag.
        rlSaveDelete.setTag(true);
        rlSaveDelete.setOnClickListener(this);
        imgSaveDelete = (ImageView) view.findViewById(R.id.imgSaveDelete);
    }

    /***
     * To Render AddNoteItem
     *
     * @param item
     * @return view to be rendered
     */
    public View render(AddNoteItem item) {
        // Keeps the item so onClick can write the typed text into it and hand it to addNote or
        // deleteNote.
        this.item = item;
        etCustomFieldValue.setEnabled(true);
        etCustomFieldValue.setVisibility(View.VISIBLE);
        tvCustomFieldLabel.setText(Restring.getString(activity,R.string.notes));
        etCustomFieldValue.setText(item.getNote());
        etCustomFieldValue.setHint(Restring.getString(activity,R.string.note_hint));
        // The watcher is attached after setText, so loading the stored note does not flip the tag
        // to true. Both branches below then force delete mode, differing only in focus, keyboard
        // and whether the field stays editable.
        etCustomFieldValue.addTextChangedListener(this);

        if (item.getNote().isEmpty()) {
            Utils.showSoftKeyboard(activity,etCustomFieldValue);
            etCustomFieldValue.requestFocus();
            rlSaveDelete.setTag(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
            etCustomFieldValue.setEnabled(true);
        } else {
            rlSaveDelete.setTag(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
            etCustomFieldValue.setEnabled(false);
        }

        // A completed task hides the button and disables editing, so the row only displays its
        // note.
        if (activity.getCurrentTask().isCompleted()) {
            rlSaveDelete.setVisibility(View.GONE);
            etCustomFieldValue.setEnabled(false);
        }
        return view;
    }

    /**
     * To add a note
     *
     * @param addNoteItem item to be added
     */
    private void addNote(final AddNoteItem addNoteItem) {
        // Without a current task there is nothing to attach the note to, so the method returns
        // without touching apiInProgress.
        final Task currentTask = activity.getCurrentTask();
        if(currentTask==null){
            return;
        }

        apiInProgress = true;
        // The caching branch runs before the empty-note and offline-id checks, so in that mode
        // every save appends a history entry, even one with empty text. The entry gets an id of
        // "offline" followed by the millisecond clock, and the task is written through Realm.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            addNoteItem.setUploaded(true);
            addNoteItem.setId("offline" + System.currentTimeMillis());
            currentTask.getTask_history().add(addNoteItem.toTaskHistory());
            RealmOperations.updateRealmDatabase(activity, currentTask);
            apiInProgress = false;
            return;
        }

        // If the note is empty then we are not sending anything to server
        if (addNoteItem.getNote().isEmpty()) {
            apiInProgress = false;
            return;
        }

        // If the note id has "offline" then this item was added in the offline mode
        if (addNoteItem.getId() != null && addNoteItem.getId().contains("offline")) {
            apiInProgress = false;
            return;
        }

        // The request carries the type "text_added", the job id, the note as "text" and the
        // current latitude and longitude.
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", "text_added")
                .add("job_id", currentTask.getJob_id())
                .add("text", addNoteItem.getNote())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity)).build();

        RestClient.getApiInterface(activity).addTaskDetails(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                apiInProgress = false;
                UniversalPojo pojo = commonResponse.toResponseModel(UniversalPojo.class);

                // The server's inserted id replaces the item's id so deleteNote can later match
                // the history entry.
                addNoteItem.setId(pojo.getInsertedID());
                addNoteItem.setUploaded(true);

                // The history entry is added only on success. The task is then passed to Realm and
                // set as AppManager's current task, and the activity is told a "text_added" item
                // arrived.
                currentTask.getTask_history().add(addNoteItem.toTaskHistory());
                RealmOperations.updateTaskIfExist(activity, currentTask);
                AppManager.getInstance().setCurrentTask(currentTask);
                activity.itemAdded("text_added");
            }

            @Override
            public void failure(APIError error) {
                apiInProgress = false;

                // A failure whose status code still calls for caching is stored as in offline
                // mode. Any other failure only marks the item "Retry" and adds nothing to the
                // history.
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                    addNoteItem.setUploaded(true);
                    addNoteItem.setId("offline" + System.currentTimeMillis());
                    currentTask.getTask_history().add(addNoteItem.toTaskHistory());
                    RealmOperations.updateRealmDatabase(activity, currentTask);
                } else {
                    // Unable to serve the request
                    addNoteItem.setInformation("Retry");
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


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlSaveDelete) {
            // The keyboard is hidden on every tap. With text typed the tag is true, so the tap
            // saves, then locks the field and switches to delete mode at once, before the request
            // answers.
            boolean isDone = (boolean) rlSaveDelete.getTag();
            Utils.hideSoftKeyboard(activity,etCustomFieldValue);
            // If save button is tapped
            if (isDone) {
                item.setNote(Utils.get(etCustomFieldValue));
                addNote(item);
                rlSaveDelete.setTag(false);
                etCustomFieldValue.setEnabled(false);
                imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);

            } else {    // If delete is tapped
                // If api is in progress then can not do anything

                if (apiInProgress) {
                    Utils.snackBar(activity, Restring.getString(activity,R.string.please_wait_text));
                    return;
                }

                // The row leaves the screen and the tag is reset to true before the history is
                // touched. deleteNote runs only when the item holds a note, so a row that never
                // saved any text just disappears without a request.
                activity.removeNotes(this.view);
                rlSaveDelete.setTag(true);
                if (!item.getNote().isEmpty())
                    deleteNote(item);
            }
        }
    }

    /**
     * For deleting the existing notes
     *
     * @param addNoteItem item to be deleted
     */
    private void deleteNote(final AddNoteItem addNoteItem) {
        // Without a current task nothing is searched or sent.
        final Task currentTask = activity.getCurrentTask();
        if(currentTask==null){
            return;
        }

        try {
            // Looks for the first history entry whose type is one of the three text types and
            // whose id equals the item's id; the break stops after that single match.
            ArrayList<TaskHistory> taskHistories = activity.getCurrentTask().getTask_history();
            for (int i = 0; i < taskHistories.size(); i++) {
                TaskHistory taskHistory = taskHistories.get(i);
                if ((taskHistory.getType().equals("text_added")
                        || taskHistory.getType().equals("text_updated")
                        || taskHistory.getType().equals("text_deleted"))
                        && taskHistory.getId().equals(addNoteItem.getId())) {

                    // In cache mode an entry whose id contains "offline" never reached the server,
                    // so it is dropped. A server entry is kept, retyped "text_deleted", and its id
                    // gets an "offline" prefix: "42" becomes "offline42", and the item takes that
                    // new id with a further prefix. Either way the task is rewritten through
                    // Realm.
                    if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
                        if (taskHistory.getId().contains("offline")) {
                            taskHistories.remove(i);
                            RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());

                        } else {
                            taskHistory.setType("text_deleted");
                            taskHistory.setId("offline" + taskHistory.getId());
                            addNoteItem.setId("offline" + taskHistory.getId());
                            RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
                        }
                    } else {
                        // Online, the entry is removed from the in-memory list before the request
                        // is sent; it is persisted only by the success callback.
                        taskHistories.remove(i);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception in the search, such as from a null type or id, is printed and
            // swallowed, and the method still reaches the request below.
            e.printStackTrace();
        }

        // Cache mode ends here, without sending a request.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            return;
        }

        // The request sends the item's current id, which after an online save is the server id
        // stored by addNote's success callback.
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("type", "text_deleted")
                .add("job_id", (activity.getCurrentTask().getJob_id()))
                .add("id", addNoteItem.getId())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity)).build();

        RestClient.getApiInterface(activity).deleteTaskDetail(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // On success the activity is told, and the task, already missing the entry, is
                // passed to Realm and set as AppManager's current task. A failure is acted on only
                // when the job was removed.
                activity.itemAdded("text_deleted");
                RealmOperations.updateTaskIfExist(activity, currentTask);
                AppManager.getInstance().setCurrentTask(currentTask);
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
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on every edit: typing "a" sets the tag true with the done icon, and deleting it
        // back to empty sets it false with the remove icon.
        if (charSequence.length() > 0) {
            rlSaveDelete.setTag(true);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_done_small);
        } else {
            rlSaveDelete.setTag(false);
            imgSaveDelete.setBackgroundResource(R.drawable.ic_remove);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
