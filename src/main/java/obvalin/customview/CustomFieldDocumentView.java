/*
 * Shows a custom field that holds a list of attached documents, and lets the user pick, upload and
 * delete files. The constructor inflates the layout through the listener activity. render parses
 * the field's stored URL list into ImageListItem rows in a horizontal RecyclerView.
 * uploadCustomFieldDocument and deleteDocument change imagesList, then either write to the local
 * Realm cache or call the custom-fields API. After each change, updateCustomField rewrites the
 * field's data as a JSON array built from imagesList. render must run first, because the other
 * methods use the customField and adapter it sets.
 */
package obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obvalin.activities.EditTaskActivity;
import obvalin.adapter.CustomFieldDocumentAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.CustomViewListener;
import obvalin.location.LocationUtils;
import obvalin.model.Caption;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParamJson;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Log;
import obvalin.utility.Utils;

import static obvalin.appdata.Constants.ActionEvent.FAILED;
import static obvalin.appdata.Constants.ActionEvent.LOADING;
import static obvalin.appdata.Constants.ActionEvent.NONE;
import static obvalin.appdata.Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
import static obvalin.appdata.Constants.ActionEvent.UPLOADING;

public class CustomFieldDocumentView implements CustomField.Listener {

    private final String TAG = CustomFieldDocumentView.class.getSimpleName();
    /**
     * Compared against Utils.getFileSizeinKB, so this is a limit in kilobytes: a file of 6000 KB
     * or more is rejected.
     */
    private static final long DOC_SIZE = 6000;
    private RecyclerView rvAddedImages;
    private RelativeLayout rlAddImages;
    private TextView tvCustomFieldLabel, tvRequired;
    private Activity activity;
    private View view;
    private CustomField customField;
    private ArrayList<ImageListItem> imagesList;
    private CustomFieldDocumentAdapter customFieldDocumentAdapter;
    private Task task;
    private CustomViewListener customViewListener;
    private LinearLayout llImages;
    /**
     * Passed to task.isShowRequired and task.isEditable, so the same field can show differently on
     * the edit-task screen.
     */
    private boolean isEditTask = false;

    /**
     * The listener must also be an Activity, or the cast throws. A null listener returns early and
     * leaves every view unset, so render cannot be used afterwards.
     */
    public CustomFieldDocumentView(CustomViewListener listener) {
        activity = (Activity) listener;
        if (activity == null) {
            return;
        }
        customViewListener = listener;
        if (listener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        task = listener.getCurrentTask();
        // Inflated with no parent; the caller attaches the View that render or getItemView
        // returns.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_document, null);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        rlAddImages = view.findViewById(R.id.rlAddImages);
        llImages = view.findViewById(R.id.llImages);
        rvAddedImages = view.findViewById(R.id.rvImages);
        // A horizontal layout so attached documents scroll sideways in one row.
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        imagesList = new ArrayList<>();
    }

    @Override
    public View render(CustomField _customField) {
        customField = _customField;
        customField.setListener(this);
        ArrayList<String> theList;
        String fleetData;
        // Fleet data wins unless it is null, empty or the literal "[]"; in those cases the plain
        // data value is parsed instead.
        if (customField.getFleet_data() == null || customField.getFleet_data().isEmpty() || customField.getFleet_data().equalsIgnoreCase("[]")) {
            fleetData = customField.getData();
        } else {
            fleetData = customField.getFleet_data();
        }
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(customField.getLabelName(activity));
        // The stored value is normally a JSON array of strings. Gson returns null for null or
        // blank input, which the null check below handles by adding no rows.
        try {
            theList = new Gson().fromJson(fleetData, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            //The result might not be a List.
            fleetData = Utils.assign(fleetData);
            if (!Utils.isEmpty(fleetData) && fleetData.charAt(0) == '[') {
                fleetData = fleetData.replaceAll("[\\[\\]]", "");
                List<String> myList = new ArrayList<>(Arrays.asList(fleetData.split(",")));
                // The cast holds because myList was built as an ArrayList.
                theList = (ArrayList<String>) myList;
            } else {
                theList = new ArrayList<>();
                theList.add(fleetData);
            }
        }
        Log.e(TAG, "fleet_data: " + fleetData);
        imagesList = new ArrayList<>();
        if (theList != null) {
            for (String serverUrl : theList) {
                ImageListItem customFieldImage = new ImageListItem(serverUrl);
                // Rows read from stored data start as LOADING rather than UPLOADING.
                customFieldImage.setEvent(LOADING);
                if (customField.getCaption() != null) {
                    // Captions are matched to a row by exact URL equality, and the first match
                    // wins.
                    for (Caption caption : customField.getCaption()) {
                        if (caption.getImage_url().equals(serverUrl)) {
                            customFieldImage.setCaption(caption.getCaption_data());
                            break;
                        }
                    }
                }
                imagesList.add(customFieldImage);
            }
        }
        // Stores this field on the listener before launching the picker, so the
        // OPEN_DOCUMENT_PICKER result can be routed back to it. Nothing is launched while
        // checkPermission returns false.
        View.OnClickListener onClickListener = v -> {
            boolean hasPermission = checkPermission();
            if (hasPermission) {
                customViewListener.setCustomFieldPosition(customField);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                // EXTRA_ALLOW_MULTIPLE exists from API 18; it is set to false so each pick returns
                // one file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                }
                activity.startActivityForResult(intent, Codes.Request.OPEN_DOCUMENT_PICKER);
            }
        };
        // The add button appears only when the task allows editing this field.
        rlAddImages.setVisibility(task.isEditable(customField, isEditTask) ? View.VISIBLE : View.GONE);
        Utils.setOnClickListener(onClickListener, rlAddImages);
        int size = imagesList.size();
        // With no stored rows, no adapter is set here; the first upload creates one.
        if (size > 0) {
            llImages.setVisibility(View.VISIBLE);
            customFieldDocumentAdapter = new CustomFieldDocumentAdapter(customViewListener, imagesList, customField);
            rvAddedImages.setAdapter(customFieldDocumentAdapter);
        }
        return view;
    }

    private boolean isFileSizeValid(File file) {
        long sizeInKB = Utils.getFileSizeinKB(file);
        return sizeInKB < DOC_SIZE;
    }

    /**
     * The first argument is treated as a local file path: it is size-checked, opened as a File,
     * and used as the new row's image URL.
     */
    public void uploadCustomFieldDocument(String serverUrl, String caption) {
        if (!isFileSizeValid(new File(serverUrl))) {
            Utils.snackBar(activity, activity.getString(R.string.file_size_is_too_large));
            return;
        }
        if (!AppManager.getInstance().isNetworkOrCacheEnableForTask(activity)) return;
        // An empty list drops the old adapter, so a fresh one is created and attached below
        // instead of only being notified.
        if (imagesList.size() == 0) customFieldDocumentAdapter = null;
        ImageListItem customFieldImage = new ImageListItem(serverUrl);
        customFieldImage.setEvent(UPLOADING);
        // The position is the row's index at the moment it is appended.
        customFieldImage.setPosition(imagesList.size());
        customFieldImage.setCaption(caption);
        imagesList.add(customFieldImage);
        llImages.setVisibility(View.VISIBLE);
        if (customFieldDocumentAdapter != null) {
            customFieldDocumentAdapter.notifyItemInserted(imagesList.size() - 1);
            rvAddedImages.smoothScrollToPosition(imagesList.size() - 1);
        } else {
            customFieldDocumentAdapter = new CustomFieldDocumentAdapter(customViewListener, imagesList, customField);
            rvAddedImages.setAdapter(customFieldDocumentAdapter);
        }
        // The field's data is rewritten right away, so it lists the new row before the upload
        // finishes.
        updateCustomField();
        String mediaUrl = customFieldImage.getImageUrl();
        File file = new File(mediaUrl);
        // A missing path gets an empty file created. An IOException is only printed, and the
        // upload still goes ahead.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String name = file.getName();
        String selectedMimeType = Utils.getMimeType(mediaUrl);
        // Caption payload of the form path&&name&&mime. For example, /x/a.pdf gives
        // "/x/a.pdf&&a.pdf&&" followed by whatever Utils.getMimeType returns.
        String customFieldDocJson = customFieldImage.getImageUrl() + "&&" + name + "&&" + selectedMimeType;
        // When caching is required, the upload is skipped and the row is stored locally as done.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            cacheUpdateDocumentField(customFieldImage, mediaUrl, customFieldDocJson);
        } else {
            // onUploaded's parameter shadows the outer mediaUrl. From there on, the remote URL is
            // sent to the API, not the local path.
            AppManager.getInstance().updateImage(activity, mediaUrl, "task_docs", new AWSUploadListener() {
                @Override
                public void onUploaded(String mediaUrl) {
                    apiUpdateDocumentField(customFieldImage, mediaUrl, customFieldDocJson);
                }

                @Override
                public void onError(String error) {
                    // Caching is checked again on error. Otherwise the row stays in the list
                    // marked FAILED, unlike an API failure, which removes it.
                    if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
                        cacheUpdateDocumentField(customFieldImage, mediaUrl, customFieldDocJson);
                    } else {
                        customFieldDocumentAdapter.notifyDataSetChanged();
                        customFieldImage.setEvent(FAILED);
                        updateCustomField();
                        Utils.snackBar(activity, error);
                    }
                }
            });
        }
    }

    /**
     * Registers an uploaded file with the custom-fields endpoint, using is_doc 1 and the
     * path&&name&&mime text as caption. Success and cache fallback both end with updateCustomField
     * and a tvRequired refresh.
     */
    private void apiUpdateDocumentField(ImageListItem customFieldImage, String mediaUrl, String customFieldDocJson) {
        CommonParamJson.Builder jsonBuilder = new CommonParamJson.Builder();
        jsonBuilder = customField.getParamsAccordingToLevel(jsonBuilder, "");
        jsonBuilder.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("lng", LocationUtils.getLONGITUDE(activity))
                .add("custom_url", mediaUrl)
                .add("is_doc", 1)
                .add("caption", customFieldDocJson);
        RestClient.getApiInterface(activity).updateCustomFields(jsonBuilder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void success(CommonResponse commonResponse) {
                customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                customField.setNeedsUpdate(false);
                // Once the server URL is set, the next updateCustomField writes the remote URL
                // into the field instead of the local path.
                customFieldImage.setServerUrl(mediaUrl);
                customFieldImage.setCaption(customFieldDocJson);
                int index = imagesList.indexOf(customFieldImage);
                // indexOf is -1 if the row left the list meanwhile, for example through
                // deleteDocument; then no row refresh is posted.
                if (index != -1) customFieldDocumentAdapter.notifyItemChanged(index);
                updateCustomField();
                RealmOperations.updateTaskIfExist(activity, task);
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failure(APIError error) {
                // The HTTP status decides whether the document falls back to the cache; otherwise
                // the row is removed outright.
                if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                    cacheUpdateDocumentField(customFieldImage, mediaUrl, customFieldDocJson);
                } else {
                    customFieldImage.setEvent(FAILED);
                    imagesList.remove(customFieldImage);
                    updateCustomField();
                    Log.e(TAG, "Document List Size :: " + imagesList.size());
                    customFieldDocumentAdapter.notifyDataSetChanged();
                    Utils.snackBar(activity, error.getMessage());
                }
                tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                // A job-removed flag in the error body tells the listener the task no longer
                // exists.
                UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                    customViewListener.onTaskDeleted(error.getMessage());
                }
            }
        });
    }

    /**
     * Offline path: marks the row as uploaded without any network call, saves the task, and
     * records an image entry with action "custom_field_doc_added" holding the local path and
     * caption payload.
     */
    private void cacheUpdateDocumentField(ImageListItem customFieldImage, String mediaUrl, String customFieldDocJson) {
        customFieldImage.setEvent(SUCCESSFULLY_UPLOADED);
        customFieldDocumentAdapter.notifyDataSetChanged();
        customField.setNeedsUpdate(false);
        RealmOperations.updateRealmDatabase(activity, task);
        customFieldImage.setCaption(customFieldDocJson);
        RealmOperations.insertImage(activity, customField, "custom_field_doc_added", task.getJob_id(), mediaUrl, "", customFieldDocJson);
        updateCustomField();
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object getView() {
        // Returns this controller, not the Android View; getItemView returns the inflated layout.
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // No rows, or no list at all, means there is nothing to report: NONE.
        if (imagesList == null) {
            return NONE;
        }
        if (imagesList.isEmpty()) {
            return NONE;
        }
        Constants.ActionEvent actionEvent = null;
        // Stops at the first row whose event is processing. For rows [A, B] where only B is
        // processing, the loop breaks at B and B is returned.
        for (ImageListItem imageListItem : imagesList) {
            actionEvent = imageListItem.getEvent();
            if (actionEvent.isProcessing()) break;
        }
        // Checked again because a loop that ends without a break leaves the last row's event here;
        // in that case SUCCESSFULLY_UPLOADED is returned.
        if (actionEvent.isProcessing()) return actionEvent;
        else
            return SUCCESSFULLY_UPLOADED;
    }

    @Override
    public void reflect(CustomField customField) {
        // Only swaps the reference; labels and rows are not redrawn.
        this.customField = customField;
    }

    /**
     * position indexes imagesList. The row is removed and the list redrawn before any server
     * reply, and a failed request does not restore it.
     */
    public void deleteDocument(int position) {
        if (!AppManager.getInstance().isNetworkOrCacheEnableForTask(activity)) return;
        // The URL is read before removal because the row is gone after the next line.
        String imageUrl = Utils.assign(imagesList.get(position).getServerUrl(), imagesList.get(position).getImageUrl());
        Log.e(TAG, "server url :: " + imageUrl);
        imagesList.remove(position);
        customFieldDocumentAdapter.notifyDataSetChanged();
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        }
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            if (imagesList.size() > 0) {
                updateCustomField();
            } else {
                // When the last document is gone, data and fleet data become "" rather than "[]";
                // render treats both the same way.
                customField.setData("");
                customField.setFleet_data("");
            }
            RealmOperations.updateRealmDatabase(activity, task);
            RealmOperations.deleteImage(activity, imageUrl, customField, "delete", Utils.assign(task.getJob_id()), imageUrl);
            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        } else {
            CommonParamJson.Builder jsonBuilder = new CommonParamJson.Builder();
            // Unlike the upload call, the removed document's URL is passed to
            // getParamsAccordingToLevel here.
            jsonBuilder = customField.getParamsAccordingToLevel(jsonBuilder, imageUrl);
            jsonBuilder.add("access_token", Dependencies.getAccessToken(activity))
                    .add("job_id", task.getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("status", "delete")
                    .add("lng", LocationUtils.getLONGITUDE(activity));
            RestClient.getApiInterface(activity).updateCustomFields(jsonBuilder.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    if (imagesList.size() > 0) {
                        updateCustomField();
                    } else {
                        customField.setFleet_data("");
                        customField.setData("");
                    }
                    RealmOperations.deleteImage(activity, imageUrl, customField, "delete", Utils.assign(task.getJob_id()), imageUrl);
                    RealmOperations.updateTaskIfExist(activity, task);
                    tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                }

                @Override
                public void failure(APIError error) {
                    // Field data and the database change only when the error allows the cache
                    // fallback.
                    if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                        if (imagesList.size() > 0) {
                            updateCustomField();
                        } else {
                            customField.setFleet_data("");
                            customField.setData("");
                        }
                        RealmOperations.deleteImage(activity, imageUrl, customField, "delete", Utils.assign(task.getJob_id()), imageUrl);
                        RealmOperations.updateRealmDatabase(activity, task);
                    }
                    UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                    if (universalPojo != null && activity != null && universalPojo.isJobRemoved()) {
                        customViewListener.onTaskDeleted(error.getMessage());
                    }
                    tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Turns the current rows into a JSON string array: one entry per row, from Utils.assign of its
     * server URL and image URL. Two rows give a JSON array of two strings, which is written to
     * both fleet data and data.
     */
    private void updateCustomField() {
        ArrayList<String> imageUrlList = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            String url = Utils.assign(cFImage.getServerUrl(), cFImage.getImageUrl());
            imageUrlList.add(url);
        }
        String fleetData = new Gson().toJson(imageUrlList, new TypeToken<ArrayList<String>>() {
        }.getType());
        customField.setFleet_data(fleetData);
        customField.setData(fleetData);
    }

    /**
     * Asks for read and write storage access under request code READ_WRITE_STORAGE; only a true
     * result lets the picker open.
     */
    private boolean checkPermission() {
        String[] permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        return AppManager.getInstance().askUserToGrantPermission(activity, permissionArray, null, Codes.Permission.READ_WRITE_STORAGE);
    }

    @Override
    public View getItemView() {
        return view;
    }
}
