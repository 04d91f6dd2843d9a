/*
 * Shows the documents attached to one signup template custom field as a list of thumbnails, each
 * with a name, an upload progress overlay and a delete button. Binding picks a thumbnail by file
 * extension. Tapping opens an existing local file through a FileProvider, or otherwise treats the
 * string as a web URL. Deleting goes through a confirmation dialog and then calls back into
 * VerificationActivity, after telling it which custom field the document belongs to. The item list
 * is held by reference and refreshed in place.
 */
package obvalin.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.dialog.AddImagesDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.utility.Log;
import obvalin.utility.PicassoUtils;
import obvalin.utility.Utils;

/**
 * adapter for signup templates documents
 */
public final class SignupTemplateDocumentAdapter extends RecyclerView.Adapter<SignupTemplateDocumentAdapter.ViewHolder> {

    private final String TAG = SignupTemplateDocumentAdapter.class.getName();
    private final CustomField customField;
    private VerificationActivity activity;
    /**
     * This is the same list object the caller passed in; refreshAdapterDataSet mutates it rather
     * than replacing it.
     */
    private ArrayList<ImageListItem> imagesList;

    /**
     * user constructor
     *
     * @param activity   activity
     * @param imagesList list of images
     */
    public SignupTemplateDocumentAdapter(VerificationActivity activity, @NonNull ArrayList<ImageListItem> imagesList, CustomField customField) {
        this.imagesList = imagesList;
        this.activity = activity;
        this.customField = customField;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * called when a view holder item is to be instantiated.
     *
     * @param parent   Parent viewgroup of inflated view
     * @param viewType type of view in recycler view
     * @return returns viewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        @SuppressLint("InflateParams") View taskItem = LayoutInflater.from(context).inflate(R.layout.tkn_horizontal_scroll_document_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(taskItem);
        return viewHolder;
    }

    /**
     * set the data values to display in the views in recycler view item
     *
     * @param viewHolder viewHolder
     * @param position   position of item
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final ImageListItem documentItem = imagesList.get(viewHolder.getAdapterPosition());
        // The string used for the thumbnail, the name and the click action is built from the local
        // image URL and the server URL by Utils.assign.
        final String documentUrl = Utils.assign(documentItem.getImageUrl(), documentItem.getServerUrl());
        // The overlay is visible only while the item's event is UPLOADING; any other event hides
        // it.
        viewHolder.rlProgressBar.setVisibility(documentItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        // Reset to the placeholder first, so a recycled holder does not keep the previous row's
        // image while Picasso loads.
        viewHolder.imgSnapshot.setImageResource(R.mipmap.tkn_image_placeholder);

        // The extension checks are case sensitive, so "scan.JPG" matches none of them and falls
        // through to the placeholder. The ".doc" test cannot catch ".docx" files, because endsWith
        // compares the whole suffix.
        if (documentUrl.endsWith(".jpeg") || documentUrl.endsWith(".jpg") || documentUrl.endsWith(".png")) {
            PicassoUtils.loadRoundedImage(documentUrl, viewHolder.imgSnapshot);
        } else if (documentUrl.endsWith(".pdf")) {
            viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_pdf);
        } else if (documentUrl.endsWith(".csv")) {
            viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_csv);
        } else if (documentUrl.endsWith(".doc")) {
            viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_doc);
        } else if (documentUrl.endsWith(".docx")) {
            viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_docx);
        } else if (documentUrl.endsWith(".ppt")) {
            viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_ppt);
        } else if (documentUrl.endsWith(".pptx")) {
            viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_pptx);
        } else if (documentUrl.endsWith(".xls")) {
            viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_xls);
        } else if (documentUrl.endsWith(".xlsx")) {
            viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_xlsx);
        } else if (documentUrl.endsWith(".txt")) {
            viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_txt);
        } else {
            viewHolder.imgSnapshot.setImageResource(R.mipmap.tkn_image_placeholder);
        }
        if(!documentUrl.isEmpty() && documentUrl.contains("/")){
            String documentName = documentUrl.substring(documentUrl.lastIndexOf("/") + 1);
            Log.e(TAG, documentName);
            viewHolder.tvName.setText(documentName);}

        viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {

                    File file = new File(documentUrl);

                    // An existing local path is opened directly; anything else is treated as a
                    // remote URL.
                    if (file.exists()) {

                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        // The MIME type comes from the extension through MimeTypeMap, which
                        // returns null for extensions it does not know.
                        String mimeType = myMime.getMimeTypeFromExtension(Utils.fileExt(documentUrl));

                        try {
                            if (Build.VERSION.SDK_INT >= 24) {
                                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Uri contentUri = FileProvider.getUriForFile(activity, Dependencies.getSDKAgentData(activity).getProvider(), file);
                                newIntent.setDataAndType(contentUri, mimeType);
                            } else {
                                newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                            }
                            activity.startActivity(newIntent);
                        } catch (ActivityNotFoundException e) {
                            // Reached when no installed app handles this MIME type.
                            Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // The URL to URI to Uri conversion rejects strings that are not absolute
                        // URLs. For example, a scheme-less path to a local file that no longer
                        // exists throws MalformedURLException, is caught below, and nothing is
                        // opened.
                        URL url = new URL(documentUrl);
                        Uri uri = Uri.parse(url.toURI().toString());

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                        activity.startActivity(browserIntent);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });

        // The delete button is hidden only for a read-only field; a null customField shows it.
        if (customField != null && customField.isReadOnly()) {
            viewHolder.llDeleteImage.setVisibility(View.GONE);
        } else {
            viewHolder.llDeleteImage.setVisibility(View.VISIBLE);
        }


        viewHolder.llDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position given to this bind call, as captured by the listener.
                checkDeleteStatus(position);
            }
        });

    }

    /**
     * getting the count of item in recycler view
     *
     * @return item count
     */
    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    /**
     * view holder instance for the item of recycler view
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;
        private ImageView imgSnapshot;
        private RelativeLayout rlProgressBar;
        private TextView tvName;
        private LinearLayout llDeleteImage;

        /**
         * user constructor for view holder
         *
         * @param itemView item view
         */
        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = (RelativeLayout) snapshotView.findViewById(R.id.rlProgress);
            llDeleteImage = (LinearLayout) snapshotView.findViewById(R.id.llDeleteImage);
            tvName = (TextView) snapshotView.findViewById(R.id.tvName);
        }
    }

    /**
     * view the images
     */
    private void viewImages(int position) {
        ArrayList<String> imageListUrl = new ArrayList<>();
        for (ImageListItem imageListItem : imagesList) {
            imageListUrl.add(imageListItem.getImageUrl());
        }
        new AddImagesDialog.Builder(activity).images(imageListUrl).title("Images").position(position).build().show();
    }

    private void checkDeleteStatus(int position) {

        ImageListItem addImageItem = imagesList.get(position);
        // Deletion is refused while any event is in progress. For example, a message
        // "Uploading..." becomes "Please wait: Uploading is in progress...", shown in a snack bar.
        if (!addImageItem.getEvent().isIdle()) {
            String message = addImageItem.getEvent().getMessage(activity).replace("...", "");
            message = "Please wait: " + message + " is in progress...";
            Utils.snackBar(activity, message, 2);
            return;
        }
        // The switch has only a default branch, so every idle item gets the confirmation dialog.
        switch (addImageItem.getEvent()) {

            default:
                new OptionsDialog.Builder(activity).message(R.string.delete_this_document_text).listener(new OptionsDialog.Listener() {

                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // The field position is set before the delete call, so the activity knows
                        // which custom field's document list the index refers to. indexOf gives -1
                        // if customField is not in the template.
                        activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
                        activity.deleteCustomFieldDocument(position);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {

                    }
                }).build().show();

                break;
        }

    }

    /**
     * refresh adapter data set
     *
     * @param newImagesList new images list
     */
    public void refreshAdapterDataSet(@NonNull ArrayList<ImageListItem> newImagesList) {
        // Clearing and then calling addAll keeps the same list object the constructor stored, and
        // notifyDataSetChanged rebinds every row.
        imagesList.clear();
        imagesList.addAll(newImagesList);
        notifyDataSetChanged();
    }

}
