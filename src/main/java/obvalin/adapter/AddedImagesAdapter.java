/*
 * Shows a task's attached images as a list of rounded thumbnails, each with an upload spinner and
 * a delete button. Binding reads each AddImageItem's image and event. A thumbnail tap opens a
 * gallery dialog over every image, starting at that index. A delete tap passes through
 * checkDeleteStatus and a confirmation dialog to deleteImage, which removes the item from the
 * shared list and its "image_added" entry from the current task's history. It then either writes
 * the change to the local Realm store when caching is required, or calls the delete API and
 * records the outcome on the item's event.
 */
package obvalin.adapter;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.AddImagesDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.location.LocationUtils;
import obvalin.model.AddImageItem;
import obvalin.model.TaskHistory;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.PicassoUtils;
import obvalin.utility.Utils;

public final class AddedImagesAdapter extends RecyclerView.Adapter<AddedImagesAdapter.ViewHolder> {

    private final static String TAG = AddedImagesAdapter.class.getSimpleName();
    /**
     * Same list object the activity passed in; deleteImage removes entries from it directly, so
     * the caller sees the removal too.
     */
    private ArrayList<AddImageItem> imagesList;
    /**
     * Supplies the current task, the window used for snackbars, and the itemAdded and
     * onTaskDeleted callbacks.
     */
    private TaskDetailsActivity activity;

    /**
     * Instantiates a new added images adapter.
     *
     * @param activity the activity
     * @param list     the list
     */
    public AddedImagesAdapter(TaskDetailsActivity activity, ArrayList<AddImageItem> list) {
        this.imagesList = list;
        this.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @NonNull
    @Override
    public AddedImagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View taskItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.tkn_horizontal_scroll_image_item, parent, false);
        return new AddedImagesAdapter.ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(@NonNull final AddedImagesAdapter.ViewHolder holder, final int position) {
        final AddImageItem item = imagesList.get(position);

        String image = item.getImage();
        
        // Spinner shows only while the item's event is UPLOADING; every other event hides it,
        // which also resets recycled rows.
        holder.rlProgressBar.setVisibility(item.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);

        PicassoUtils.loadRoundedImage(image, holder.imgSnapshot);

        // The listener captures the bind-time position, which viewImages uses as the gallery's
        // starting index.
        holder.imgSnapshot.setOnClickListener(view -> viewImages(position));
        // The delete control is only configured when a current task exists: completed tasks hide
        // it and get no new listener, open tasks show it and route taps to checkDeleteStatus.
        if (activity.getCurrentTask() != null) {
            if (!activity.getCurrentTask().isCompleted())
                holder.llDeleteImage.setOnClickListener(view -> checkDeleteStatus(position));
            holder.llDeleteImage.setVisibility(activity.getCurrentTask().isCompleted() ? View.GONE : View.VISIBLE);
        }

    }

    private void checkDeleteStatus(int position) {
        try {
            final AddImageItem item = imagesList.get(position);
            for (AddImageItem item1 : imagesList) {
                // Every image in the list is checked, not just the tapped one, so one busy or
                // empty-id image blocks deleting any image.
                if (!item1.getEvent().isIdle() || item1.getId().equalsIgnoreCase("")) {
                    // The busy item's event message loses its "...", e.g. "Uploading..." becomes
                    // "Please wait: Uploading is in progress...".
                    String message = item1.getEvent().getMessage(activity).replace("...", "");
                    message = "Please wait: " + message + " is in progress...";
                    Utils.snackBar(activity, message, activity.getWindow().getDecorView(), 2);
                    return;
                }

            }
            // The switch has only a default branch, so every event reaches the confirmation
            // dialog.
            switch (item.getEvent()) {
                default:
                    new OptionsDialog.Builder(activity).message(R.string.delete_this_image_text).listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle backpack) {
                            // The item is marked DELETING before deleteImage takes it out of the
                            // list.
                            item.setEvent(Constants.ActionEvent.DELETING);
                            deleteImage(position);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle backpack) {
                        }
                    }).build().show();
            }
        } catch (Exception e) {
            // Any exception, such as an out-of-range position from a stale binding, ends in the
            // same please-wait snackbar.
            e.printStackTrace();
            Utils.snackBar(activity, Restring.getString(activity, R.string.please_wait_while_image_is_uploading) + "...", activity.getWindow().getDecorView(), 2);
        }
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * The type View holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;
        private LinearLayout llDeleteImage;
        private RelativeLayout rlProgressBar;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = snapshotView.findViewById(R.id.rlProgress);
            llDeleteImage = snapshotView.findViewById(R.id.llDeleteImage);
        }
    }

    /**
     * View images.
     *
     * @param position the position
     */
    private void viewImages(int position) {
        // Two parallel lists: index i of the URLs and index i of the captions describe the same
        // item.
        ArrayList<String> imageListUrl = new ArrayList<>();
        ArrayList<String> imageListCaption = new ArrayList<>();
        for (AddImageItem item : imagesList) {
            imageListUrl.add(item.getImage());
            imageListCaption.add(item.getCaption());
        }
        new AddImagesDialog.Builder(activity)
                .images(imageListUrl)
                .caption(imageListCaption)
                .title("Images")
                .position(position)
                .build().show();
    }

    /**
     * Delete image.
     *
     * @param position the position
     */
    private void deleteImage(final int position) {
        try {
            final AddImageItem imageItem = imagesList.get(position);
            // The item leaves the list at once, before any database write or network result.
            imagesList.remove(position);
            ArrayList<TaskHistory> historyList = activity.getCurrentTask().getTask_history();
            // Only the first "image_added" history entry with the same id is removed; the break
            // also stops the loop before removal shifts later indexes.
            for (int i = 0; i < historyList.size(); i++) {
                TaskHistory historyItem = historyList.get(i);
                if (historyItem.getType().equals("image_added") && historyItem.getId().equals(imageItem.getId())) {
                    historyList.remove(i);
                    break;
                }
            }
            // This one id value is used by both the Realm delete and the API "id" parameter.
            final String id = Utils.assign(imageItem.getId());
            // Caching path: saves the task with its history entry already removed, then records
            // the deletion locally with type "image_deleted" and the job id.
            if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
                RealmOperations.updateRealmDatabase(activity, activity.getCurrentTask());
                Log.e(TAG, imageItem.getImage()+ "   "+activity.getCurrentTask().getJob_id() + " "+ id);
                RealmOperations.deleteImage(activity, imageItem.getImage(), null, "image_deleted", activity.getCurrentTask().getJob_id(), id);
            } else {
                // Online path: the activity is told about "image_deleted" before the request is
                // sent.
                activity.itemAdded("image_deleted");
                CommonParams commonParams = new CommonParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(activity))
                        .add("type", "image_deleted")
                        .add("job_id", activity.getCurrentTask().getJob_id())
                        .add("id", id)
                        .add("lat", LocationUtils.getLATITUDE(activity))
                        .add("lng", LocationUtils.getLONGITUDE(activity))

                        .build();
                RestClient.getApiInterface(activity).deleteTaskDetail(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse discardResponse) {
                        // The result is written to the detached item, which is no longer in the
                        // list.
                        imageItem.setEvent(Constants.ActionEvent.SUCCESSFULLY_DELETED);
                    }

                    @Override
                    public void failure(APIError error) {
                        imageItem.setEvent(Constants.ActionEvent.FAILED_TO_DELETE);
                        // If the error body parses to a UniversalPojo that reports the job as
                        // removed, the activity handles the task's deletion with the error
                        // message.
                        UniversalPojo object = error.toResponseModel(UniversalPojo.class);
                        if (object != null && activity != null && object.isJobRemoved()) {
                            activity.onTaskDeleted(error.getMessage());
                        }


                    }

                });



            }
        } catch (Exception e) {
            // Falls back to the same please-wait snackbar as checkDeleteStatus.
            e.printStackTrace();
            Utils.snackBar(activity, Restring.getString(activity, R.string.please_wait_while_image_is_uploading) + "...", activity.getWindow().getDecorView(), 2);
        }
    }


}
