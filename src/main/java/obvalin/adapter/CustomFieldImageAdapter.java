/*
 * Shows the images of one custom field as a horizontal list of rounded thumbnails, each with an
 * upload progress overlay and a delete control. Tapping a thumbnail opens all of the field's
 * images in a full-screen dialog, starting at the tapped one. When the task allows editing this
 * field, tapping delete asks for confirmation and then passes the position to the
 * CustomViewListener, which is also the hosting Activity.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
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

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.dialog.AddImagesDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.listener.CustomViewListener;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.utility.Log;
import obvalin.utility.PicassoUtils;
import obvalin.utility.Utils;

/**
 * <p>Provide the images list of a custom field as recycler view adapter</p>
 */
public final class CustomFieldImageAdapter extends RecyclerView.Adapter<CustomFieldImageAdapter.ViewHolder> {

    private String TAG = CustomFieldImageAdapter.class.getName();
    // Images list
    private ArrayList<ImageListItem> imagesList;

    private Activity activity;
    private Task task;
    /**
     * Same object as activity; the constructor casts it, so the listener must also be an Activity.
     */
    private CustomViewListener customViewListener;
    private final CustomField customField;
    /**
     * Set when the host is EditTaskActivity, and passed with the custom field to Task.isEditable
     * to decide whether delete is offered.
     */
    private boolean isEditTask = false;

    /**
     * <p>View holder for a custom field image</p>
     */
    @SuppressWarnings("WeakerAccess")
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private LinearLayout llDeleteImage;

        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = snapshotView.findViewById(R.id.rlProgress);
            llDeleteImage = snapshotView.findViewById(R.id.llDeleteImage);
        }
    }

    /**
     * <p>will initialize the images list and caller activity reference</p>
     *
     * @param customViewListener the caller activity reference
     * @param imagesList         images list of the custom field
     */
    public CustomFieldImageAdapter(CustomViewListener customViewListener, @NonNull ArrayList<ImageListItem> imagesList,
                                   CustomField customField) {
        this.imagesList = imagesList;
        this.customViewListener = customViewListener;
        this.activity = (Activity) customViewListener;
        // The task is read once here, and every editability check during binding uses this object.
        this.task = customViewListener.getCurrentTask();
        this.customField = customField;
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View taskItem = LayoutInflater.from(context).inflate(R.layout.tkn_horizontal_scroll_image_item,
                parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        final ImageListItem addImageItem = imagesList.get(position);
        // The thumbnail source is whatever Utils.assign returns for the item's image URL and
        // server URL; viewImages makes the same call, so the thumbnail and the full-screen view
        // show the same source.
        String image = Utils.assign(addImageItem.getImageUrl(), addImageItem.getServerUrl());
        // setting progress bar visibility
        viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent() == Constants.ActionEvent.UPLOADING ?
                View.VISIBLE : View.GONE);
        // loading image
        PicassoUtils.loadRoundedImage(image, viewHolder.imgSnapshot);

        // will show the image on full screen
        viewHolder.imgSnapshot.setOnClickListener(view -> viewImages(position));

        // will handle delete image click
        if (task.isEditable(customField, isEditTask))
            viewHolder.llDeleteImage.setOnClickListener(view -> checkDeleteStatus(position));
        // Visibility follows the same editability check as the listener, so a recycled holder that
        // kept an earlier delete listener is hidden when the field cannot be edited.
        viewHolder.llDeleteImage.setVisibility(task.isEditable(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * <p>Will show the image on full screen</p>
     *
     * @param position the image position
     */
    private void viewImages(int position) {
        // Builds two parallel lists in adapter order, so index i of the URLs matches index i of
        // the captions. With three images and a tap on the second, the dialog opens at position 1
        // on that image.
        ArrayList<String> imageListUrl = new ArrayList<>();
        ArrayList<String> imageListCaption = new ArrayList<>();
        for (ImageListItem imageListItem :
                imagesList) {
            imageListUrl.add(Utils.assign(imageListItem.getImageUrl(), imageListItem.getServerUrl()));
            imageListCaption.add(imageListItem.getCaption());
        }
        new AddImagesDialog.Builder(activity)
                .images(imageListUrl)
                .caption(imageListCaption)
                .title("Images")
                .position(position)
                .build()
                .show();
    }

    /**
     * <p>will handle the delete image from the images list</p>
     *
     * @param position will provide the deleting image position
     */
    private void checkDeleteStatus(int position) {
        ImageListItem addImageItem = imagesList.get(position);
        // checking current event
        if (!addImageItem.getEvent().isIdle()) {
            // While an event is running, its message without the ellipsis is wrapped for a
            // snackbar. If the message were 'Uploading...', the user would see 'Please wait:
            // Uploading is in progress...'. Only an idle item goes on to the confirmation dialog.
            String message = addImageItem.getEvent().getMessage(activity).replace("...", "");
            message = "Please wait: " + message + " is in progress...";
            Utils.snackBar(activity, message, activity.getWindow().getDecorView(),
                    2);
            return;
        }
        // Only a default branch exists, so every idle event shows the dialog. On confirm, the
        // listener gets this custom field before it is asked to delete the image at position;
        // cancelling does nothing.
        switch (addImageItem.getEvent()) {
            default:
                new OptionsDialog.Builder(activity)
                        .message(R.string.delete_this_image_text)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, Bundle backpack) {
                                customViewListener.setCustomFieldPosition(customField);
                                customViewListener.deleteCustomFieldImage(position);
                                Log.e(TAG, "Position :: " + position + "");
                            }

                            @Override
                            public void performNegativeAction(int purpose, Bundle backpack) {}

                        })
                        .build()
                        .show();
                break;
        }
    }
}
