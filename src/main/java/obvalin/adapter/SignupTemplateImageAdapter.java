/*
 * Shows the images attached to one custom field as a scrollable list of thumbnails inside the
 * verification screen. Each row picks its display address with Utils.assign from the item's local
 * image url and its server url. It shows a progress overlay while that item is uploading. Tapping
 * a thumbnail opens a gallery dialog over every image, starting at that row. The delete control
 * first checks that no action is running on the image. It then asks for confirmation before
 * telling the activity which field and which image position to remove. The image list is the
 * caller's own list, stored without copying.
 */
package obvalin.adapter;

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

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.dialog.AddImagesDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.utility.PicassoUtils;
import obvalin.utility.Utils;

/**
 * Adapter use to set the images in the recycler view
 */
public final class SignupTemplateImageAdapter extends RecyclerView.Adapter<SignupTemplateImageAdapter.ViewHolder> {

    private VerificationActivity activity;
    private ArrayList<ImageListItem> imagesList;
    private final CustomField customField;

    /**
     * Caches the row's views once so binding does not repeat findViewById for every recycled row.
     */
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


    public SignupTemplateImageAdapter(VerificationActivity activity,
                              @NonNull ArrayList<ImageListItem> imagesList,
                                      CustomField customField) {
        this.imagesList = imagesList;
        this.activity = activity;
        this.customField = customField;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View taskItem = LayoutInflater.from(context).
                inflate(R.layout.tkn_horizontal_scroll_image_item, parent, false);

        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The row's position is captured when the row is bound and is reused by both click
        // handlers below.
        ImageListItem addImageItem = imagesList.get(position);

        String image = Utils.assign(addImageItem.getImageUrl(), addImageItem.getServerUrl());

        // The progress overlay shows only for the UPLOADING event; every other event hides it, so
        // a recycled row never keeps a stale spinner.
        viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        PicassoUtils.loadRoundedImage(image, viewHolder.imgSnapshot);

        viewHolder.imgSnapshot.setOnClickListener(view -> viewImages(position));

        // Delete is hidden only when a field is given and it is read-only; a null field leaves
        // delete visible.
        viewHolder.llDeleteImage.setVisibility(customField != null && customField.isReadOnly() ? View.GONE : View.VISIBLE);
        viewHolder.llDeleteImage.setOnClickListener(view -> checkDeleteStatus(position));

    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }


    /**
     * Rebuilds the address list from every item in adapter order, so the dialog's start index
     * equals the tapped row's position.
     */
    private void viewImages(int position) {
        ArrayList<String> imageListUrl = new ArrayList<>();
        for (ImageListItem imageListItem : imagesList) {
            imageListUrl.add(Utils.assign(imageListItem.getImageUrl(), imageListItem.getServerUrl()));
        }
        new AddImagesDialog.Builder(activity)
                .images(imageListUrl)
                .title("Images")
                .position(position)
                .build().show();
    }

    /**
     * Deleting is refused while the image has a non-idle event, so an image cannot be removed
     * mid-action.
     */
    private void checkDeleteStatus(int position) {
        ImageListItem addImageItem = imagesList.get(position);
        if (!addImageItem.getEvent().isIdle()) {
            // Every "..." in the event message is removed before it is wrapped; a message
            // "Uploading..." would become "Please wait: Uploading is in progress...".
            String message = addImageItem.getEvent().getMessage(activity).replace("...", "");
            message = "Please wait: " + message + " is in progress...";
            Utils.snackBar(activity, message, 2);
        } else {
            // The switch has only a default branch, so every idle event reaches the confirmation
            // dialog.
            switch (addImageItem.getEvent()) {
                default:
                    new OptionsDialog.Builder(activity)
                            .message(R.string.delete_this_image_text)
                            .listener(new OptionsDialog.Listener() {
                                @Override
                                public void performPositiveAction(int purpose, Bundle backpack) {
                                    // The activity is first told which template field owns the
                                    // image, by its index in the signup template, and only then
                                    // asked to delete; the delete call relies on that field
                                    // position being set first.
                                    activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
                                    activity.deleteCustomFieldImage(position);
                                }

                                @Override
                                public void performNegativeAction(int purpose, Bundle backpack) {

                                }
                            }).build().show();
                    break;

            }
        }
    }
}
