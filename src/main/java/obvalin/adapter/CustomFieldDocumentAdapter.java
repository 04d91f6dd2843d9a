/*
 * Shows the documents attached to one custom field as a horizontal list of thumbnails, with names,
 * upload progress and a delete control. Binding takes each item's name and MIME type either from a
 * caption that packs path, name and type separated by '&&', or from the URL's extension. It then
 * picks a rounded image preview or an icon for the document type. Tapping a thumbnail opens a
 * local file in another app, or else opens the item's URL in a browser. Deletion is confirmed in a
 * dialog and then passed to the CustomViewListener, which is also the hosting Activity.
 */
package obvalin.adapter;

import android.app.Activity;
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
import java.net.URL;
import java.util.ArrayList;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.dialog.OptionsDialog;
import obvalin.listener.CustomViewListener;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.utility.Log;
import obvalin.utility.PicassoUtils;
import obvalin.utility.Utils;

public final class CustomFieldDocumentAdapter extends RecyclerView.Adapter<CustomFieldDocumentAdapter.ViewHolder> {

    private String TAG = CustomFieldDocumentAdapter.class.getName();
    private ArrayList<ImageListItem> mDocumentsList;
    private Activity activity;
    private Task task;
    /**
     * Same object as activity: the constructor casts the listener, so whatever implements
     * CustomViewListener must also be an Activity.
     */
    private CustomViewListener customViewListener;
    private final CustomField customField;
    /**
     * True when the host is EditTaskActivity; passed with the custom field to Task.isEditable to
     * decide whether delete is offered.
     */
    private boolean isEditTask = false;

    /**
     * Holder for one document thumbnail, its name label, the upload progress overlay and the
     * delete control.
     */
    @SuppressWarnings("WeakerAccess")
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private View snapshotView;

        private ImageView imgSnapshot;

        private RelativeLayout rlProgressBar;

        private LinearLayout llDeleteImage;

        private TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            snapshotView = itemView;
            imgSnapshot = snapshotView.findViewById(R.id.imgSnapshot);
            rlProgressBar = snapshotView.findViewById(R.id.rlProgress);
            llDeleteImage = snapshotView.findViewById(R.id.llDeleteImage);
            tvName = snapshotView.findViewById(R.id.tvName);
        }
    }

    /**
     * Reads the task from the listener once, so every later bind checks editability against that
     * task object. Casting the listener to Activity throws ClassCastException if it is not one.
     */
    public CustomFieldDocumentAdapter(CustomViewListener customViewListener,
                                      @NonNull ArrayList<ImageListItem> documentsList, CustomField customField) {
        this.mDocumentsList = documentsList;
        this.activity = (Activity) customViewListener;
        this.customViewListener = customViewListener;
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
        View taskItem = LayoutInflater.from(context).inflate(R.layout.tkn_horizontal_scroll_document_item,
                parent, false);
        return new ViewHolder(taskItem);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        final ImageListItem documentsListItem = mDocumentsList.get(viewHolder.getAdapterPosition());
        String document = documentsListItem.getImageUrl();
        // setting progress bar visibility
        viewHolder.rlProgressBar.setVisibility(documentsListItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        // Both values start empty. The name stays empty when there is no caption, and the MIME
        // type becomes null when MimeTypeMap knows no type for the extension.
        String documentMimeType = "";
        String documentName = "";
        if (documentsListItem.getCaptionText() != null && !documentsListItem.getCaptionText().isEmpty()) {
            // caption text holds "path&&name&&mimeType"
            String[] extraInfo = documentsListItem.getCaptionText().split("&&");
            // Indexes 1 and 2 need at least three '&&'-separated parts;
            // 'a/b/report.pdf&&report.pdf&&application/pdf' gives the name report.pdf and the type
            // application/pdf, while fewer parts throw ArrayIndexOutOfBoundsException.
            documentName = extraInfo[1];
            documentMimeType = extraInfo[2];
        } else if (documentsListItem.getImageUrl() != null && !documentsListItem.getImageUrl().isEmpty()) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            documentMimeType = myMime.getMimeTypeFromExtension(Utils.fileExt(documentsListItem.getImageUrl()));
        }
        Log.e(TAG, documentName);
        // settings documentName
        if (viewHolder.rlProgressBar.getVisibility() != View.VISIBLE) {
            if (!documentName.isEmpty()) {
                viewHolder.tvName.setText(documentName);
            } else {
                String docName = documentsListItem.getImageUrl();
                if (docName != null && !docName.isEmpty() && docName.contains("/") &&
                        docName.lastIndexOf("/") > -1) {
                    docName = docName.substring(docName.lastIndexOf("/") + 1);
                    viewHolder.tvName.setText(docName);
                }
            }
        }
        // setting documentName finished
        viewHolder.imgSnapshot.setImageResource(R.mipmap.tkn_image_placeholder);
        // A null type is handled before the switch, because switching on a null String throws
        // NullPointerException. Only PNG and JPEG types load the document itself as a rounded
        // image. PDF, CSV, Word, PowerPoint, Excel and plain text types get a fixed icon, and any
        // other type keeps the placeholder.
        if (documentMimeType != null) {
            switch (documentMimeType) {
                case "image/png":
                case "image/pjpeg":
                case "image/jpeg":
                    PicassoUtils.loadRoundedImage(document, viewHolder.imgSnapshot);
                    break;
                case "application/pdf":
                    viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_pdf);
                    break;
                case "text/csv":
                case "text/comma-separated-values":
                    viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_csv);
                    break;
                case "application/msword":
                    viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_doc);
                    break;
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_docx);
                    break;
                case "application/vnd.ms-powerpoint":
                    viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_ppt);
                    break;
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_pptx);
                    break;
                case "application/vnd.ms-excel":
                    viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_xls);
                    break;
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_xlsx);
                    break;
                case "text/plain":
                    viewHolder.imgSnapshot.setImageResource(R.drawable.ic_doc_txt);
                    break;
                default:
                    viewHolder.imgSnapshot.setBackgroundResource(R.mipmap.tkn_image_placeholder);
                    break;
            }
        } else {
            viewHolder.imgSnapshot.setBackgroundResource(R.mipmap.tkn_image_placeholder);
        }

        // will handle document view
        viewHolder.imgSnapshot.setOnClickListener(view -> {
            // The local path is the first caption part when a caption exists, otherwise the URL
            // itself. An empty caption gives an empty path, which is no existing file, so the
            // browser branch runs. Any exception is only printed, and the tap then does nothing
            // more.
            try {
                String filePath;

                if (mDocumentsList.get(position).getCaptionText() != null) {
                    filePath = mDocumentsList.get(position).getCaptionText().split("&&")[0];
                } else {
                    filePath = mDocumentsList.get(position).getImageUrl();
                }

                File file = new File(filePath);

                if(file.exists()){
                    MimeTypeMap viewMime = MimeTypeMap.getSingleton();
                    final Intent newIntent = new Intent(Intent.ACTION_VIEW);

                    // The viewer's type comes from the path's extension and may be null when the
                    // extension is unknown.
                    String mimeType = viewMime.getMimeTypeFromExtension(
                            Utils.fileExt(filePath));

                    try {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(activity,
                                    Dependencies.getSDKAgentData(activity).getProvider(), file);
                            newIntent.setDataAndType(contentUri, mimeType);
                        } else {
                            newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                        }

                        activity.startActivity(newIntent);

                    } catch (ActivityNotFoundException e) {
                        // Reached when no installed app handles the type; the user gets a short
                        // toast instead of a crash.
                        Toast.makeText(activity, "No application to view this type of file.", Toast.LENGTH_SHORT).show();
                    }
                }else {

                    // not a local file, open the remote document in a browser
                    URL url = new URL(mDocumentsList.get(position).getImageUrl());

                    // Converting through URL and URI checks the string's syntax; a string that is
                    // not a valid URL throws and ends in the outer catch.
                    Uri uri = Uri.parse(url.toURI().toString());

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
                    activity.startActivity(browserIntent);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // will handle delete image click
        if (task.isEditable(customField, isEditTask))
            viewHolder.llDeleteImage.setOnClickListener(view -> {
                checkDeleteStatus(position);
            });
        // The delete control is hidden whenever the field is not editable, so a listener left on a
        // recycled holder by an earlier bind cannot be reached.
        viewHolder.llDeleteImage.setVisibility(task.isEditable(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDocumentsList.size();
    }

    /**
     * Deletion is refused while the item's event is not idle; a snackbar shows the fixed
     * please-wait-while-uploading text instead. Otherwise a confirmation dialog opens. On confirm,
     * the listener is given this custom field first and then asked to delete the document at
     * position. Cancelling does nothing.
     */
    private void checkDeleteStatus(int position) {
        ImageListItem addImageItem = mDocumentsList.get(position);
        // checking current event
        if (!addImageItem.getEvent().isIdle()) {
            String message = addImageItem.getEvent().getMessage(activity).replace("...", "");
            message = Restring.getString(activity, R.string.please_wait_while_uploading_document_text);
            Utils.snackBar(activity, message, activity.getWindow().getDecorView(),
                    2);
            return;
        }
        // Only a default branch exists, so every idle event reaches the dialog.
        switch (addImageItem.getEvent()) {
            default:
                new OptionsDialog.Builder(activity)
                        .message(R.string.delete_this_document_text)
                        .listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, Bundle backpack) {
                                customViewListener.setCustomFieldPosition(customField);
                                customViewListener.deleteCustomFieldDocument(position);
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
