/*
 * Renders an image-type custom field of a task as a label, a required marker, an add button and a
 * horizontal list of images, and keeps the field's stored value in step with that list. render
 * parses the field's stored value into ImageListItem entries. A picked image passes through
 * compressAndSaveImageBitmap, optionally a caption screen, then updateAndSaveCustomField, which
 * either uploads it and posts the URL to the server or writes the change to the local Realm store
 * when caching is required. deleteImage uses the same server-or-cache split, and getStatus reports
 * whether any image is still being processed.
 */
package obvalin.customview;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

import obvalin.activities.EditTaskActivity;
import obvalin.adapter.CustomFieldImageAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.ProgressDialog;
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
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class CustomFieldImageView implements CustomField.Listener {

    private final String TAG = CustomFieldImageView.class.getSimpleName();
    private Activity activity;
    private Task task;
    private CustomField customField;
    public ImageUtils imageUtils;
    private View view;
    private TextView tvCustomFieldLabel, tvRequired;
    private RelativeLayout rlAddImages;
    private LinearLayout llImages;
    private RecyclerView rvAddedImages;
    /**
     * The one list read by the adapter and serialized by updateCustomField, so each add or remove
     * is followed by notifyDataSetChanged and, where the field value must change, by
     * updateCustomField.
     */
    private ArrayList<ImageListItem> imagesList;
    private CustomViewListener customViewListener;
    /**
     * True only when the listener is an EditTaskActivity; it is passed to task.isShowRequired and
     * task.isEditable, so it decides whether the required marker and the add button show.
     */
    private boolean isEditTask = false;
    private CustomFieldImageAdapter customFieldImageAdapter;

    public CustomFieldImageView(CustomViewListener customViewListener) {
        // The listener must itself be an Activity, since the cast throws ClassCastException
        // otherwise; a null listener makes the constructor return with nothing inflated.
        if ((activity = (Activity) customViewListener) == null) {
            return;
        }
        this.customViewListener = customViewListener;
        task = customViewListener.getCurrentTask();
        if (customViewListener instanceof EditTaskActivity) {
            isEditTask = true;
        }
        // Inflated with no parent, so whoever calls render or getItemView must attach the returned
        // view.
        view = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_image, null);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvRequired.setText(Restring.getString(activity, R.string.required));
        rlAddImages = view.findViewById(R.id.rlAddImages);
        llImages = view.findViewById(R.id.llImages);
        rvAddedImages = view.findViewById(R.id.rvImages);
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imagesList = new ArrayList<>();
        imageUtils = new ImageUtils(activity);
    }

    @Override
    public View render(CustomField instance) {
        customField = instance;
        customField.setListener(this);
        String fleetData;
        // fleet_data wins unless it has no data or is the literal "[]". For example, fleet_data
        // "[]" with data ["a.jpg"] makes data the value parsed below.
        if (Utils.hasData(customField.getFleet_data()) && !customField.getFleet_data().equalsIgnoreCase("[]")) {
            fleetData = customField.getFleet_data();
        } else {
            fleetData = customField.getData();
        }
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(instance.getLabelName(activity));
        ArrayList<String> imagesUrlList;
        try {
            // Expects a JSON array of strings, e.g. ["a.jpg","b.jpg"] gives two URLs. Gson returns
            // null for empty input, which is why the list is null-checked before the loop.
            imagesUrlList = new Gson().fromJson(fleetData, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            // Fallback for a value that is not valid JSON. A value starting with '[' has every
            // bracket stripped and is split on commas, so [a.jpg,b.jpg] gives a.jpg and b.jpg.
            // Anything else becomes a one-entry list holding the whole string.
            fleetData = Utils.assign(fleetData);
            if (!Utils.isEmpty(fleetData) && (fleetData.charAt(0) == '[')) {
                imagesUrlList = new ArrayList<>(Arrays.asList(fleetData.replaceAll("[\\[\\]]", "").split(",")));
            } else {
                imagesUrlList = new ArrayList<>();
                imagesUrlList.add(fleetData);
            }
        }
        Log.e(TAG, "fleet_data: " + fleetData);
        imagesList = new ArrayList<>();
        if (imagesUrlList != null) {
            for (String imageUrl : imagesUrlList) {
                ImageListItem customFieldImage = new ImageListItem(imageUrl);
                // Images restored from the stored value start as LOADING, while newly picked ones
                // start as UPLOADING in updateAndSaveCustomField.
                customFieldImage.setEvent(Constants.ActionEvent.LOADING);
                if (customField.getCaption() != null) {
                    // Attach the first caption that belongs to this image
                    for (Caption caption : customField.getCaption()) {
                        // Captions are matched by exact string equality of their image URL with
                        // the parsed entry.
                        if (caption.getImage_url().equals(imageUrl)) {
                            customFieldImage.setCaption(caption.getCaption_data());
                            break;
                        }
                    }
                }
                imagesList.add(customFieldImage);
            }
        }
        // Records this field on the listener before opening the picker with the custom-field
        // camera and gallery request codes and the field's attribute.
        View.OnClickListener onClickListener = v -> {
            customViewListener.setCustomFieldPosition(customField);
            Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
            imageUtils.pickImage(Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE, Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE, customField.getAttribute());
        };
        Utils.setOnClickListener(onClickListener, rlAddImages);
        // Images can be added only while the task reports this field as editable.
        rlAddImages.setVisibility(task.isEditable(customField, isEditTask) ? View.VISIBLE : View.GONE);
        int size = imagesList.size();
        // With no images, the list container keeps its inflated visibility and no adapter is
        // created; updateAndSaveCustomField creates it on the first added image.
        if (size > 0) {
            llImages.setVisibility(View.VISIBLE);
            rvAddedImages.setAdapter(customFieldImageAdapter = new CustomFieldImageAdapter(customViewListener, imagesList, customField));
        }
        return view;
    }


    public void updateAndSaveCustomField(String image, String caption) {
        // Does nothing when neither network nor caching is available for the task.
        if (!AppManager.getInstance().isNetworkOrCacheEnableForTask(activity)) return;
        ImageListItem customFieldImage = new ImageListItem(image);
        customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);
        customFieldImage.setCaption(caption);
        // The image is shown and written into the field value before any upload, using the local
        // path, so the field reflects it while the upload runs.
        imagesList.add(customFieldImage);
        llImages.setVisibility(View.VISIBLE);
        if (customFieldImageAdapter != null) {
            customFieldImageAdapter.notifyDataSetChanged();
        } else {
            rvAddedImages.setAdapter(customFieldImageAdapter = new CustomFieldImageAdapter(customViewListener, imagesList, customField));
        }
        updateCustomField();
        final String imageUrl = Utils.assign(customFieldImage.getImageUrl(), customFieldImage.getServerUrl());
        // When caching is required the image is only stored locally. Otherwise it is uploaded
        // under "task_images", and the URL returned by the upload is what gets posted to the
        // server.
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            cacheUpdateCustomField(customFieldImage, imageUrl, caption);
        } else {
            AppManager.getInstance().updateImage(activity, image, "task_images", new AWSUploadListener() {
                @Override
                public void onUploaded(String s) {
                    apiUpdateCustomField(customFieldImage, s, caption);
                }

                @Override
                public void onError(String error) {
                    // Caching is checked again on upload error. If caching is now required, the
                    // image falls back to the local store; otherwise the earlier add is undone and
                    // the field value rewritten.
                    if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
                        cacheUpdateCustomField(customFieldImage, imageUrl, caption);
                    } else {
                        Utils.snackBar(activity, error);
                        imagesList.remove(customFieldImage);
                        customFieldImageAdapter.notifyDataSetChanged();
                        updateCustomField();
                        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }


    /**
     * To store task data in database if app is in no-network mode and hit caching enable
     */
    private void cacheUpdateCustomField(ImageListItem customFieldImage, final String imageUrl, String caption) {
        // Marks the image SUCCESSFULLY_UPLOADED before it has reached the server, persists the
        // whole task, then queues a "custom_field_image_added" record with the job id, path and
        // caption.
        customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
        customFieldImageAdapter.notifyDataSetChanged();
        customField.setNeedsUpdate(false);
        RealmOperations.updateRealmDatabase(activity, task);
        RealmOperations.insertImage(activity, customField, "custom_field_image_added",
                task.getJob_id(), imageUrl, "", caption);
        updateCustomField();
        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
    }

    /**
     * To update custom field image data on server
     */
    private void apiUpdateCustomField(ImageListItem customFieldImage, final String imageUrl, String caption) {
        CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
        // Field-level parameters come first with an empty URL argument; the request then carries
        // token, job id, location, the uploaded URL as custom_url and the caption.
        paramsBuilder = customField.getParamsAccordingToLevel(paramsBuilder, "");
        paramsBuilder.add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", task.getJob_id())
                .add("lat", LocationUtils.getLATITUDE(activity))
                .add("custom_url", imageUrl)
                .add("caption", caption)
                .add("lng", LocationUtils.getLONGITUDE(activity));

        RestClient.getApiInterface(activity).updateCustomFields(
                paramsBuilder.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                        customFieldImageAdapter.notifyDataSetChanged();
                        customField.setNeedsUpdate(false);
                        // The server URL is kept on the item so that updateCustomField and
                        // deleteImage pass it to Utils.assign ahead of the local path.
                        customFieldImage.setServerUrl(imageUrl);
                        updateCustomField();
                        RealmOperations.updateTaskIfExist(activity, task);
                        tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void failure(APIError error) {
                        // The failure status code decides whether to fall back to the local store
                        // or to undo the add. In both cases an error body flagging the job as
                        // removed is passed on through onTaskDeleted.
                        if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                            cacheUpdateCustomField(customFieldImage, imageUrl, caption);
                        } else {
                            imagesList.remove(customFieldImage);
                            customFieldImageAdapter.notifyDataSetChanged();
                            updateCustomField();
                            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                        }
                        UniversalPojo universalPojo = error.toResponseModel(UniversalPojo.class);
                        if (universalPojo != null) {
                            if (activity == null) return;
                            if (universalPojo.isJobRemoved()) {
                                customViewListener.onTaskDeleted(error.getMessage());
                            }
                        }
                    }
                });
    }


    /**
     * To compress image
     */
    public void compressAndSaveImageBitmap() {
        // Returns when the activity is gone. Compression runs on a background thread behind a
        // progress dialog, and every UI step goes back through runOnUiThread.
        if (activity == null || activity.isFinishing()) return;
        ProgressDialog.show(activity);
        new Thread(() -> {
            final String image = imageUtils.compressImage();
            activity.runOnUiThread(() -> {
                ProgressDialog.dismiss();
                Log.e(TAG, "Image Path: " + image);
                // A null path means compression failed; a snackbar is shown and nothing is added.
                if (image == null) {
                    Utils.snackBar(activity, Restring.getString(activity,
                            R.string.could_not_read_from_source_text), rlAddImages, 0);
                    return;
                }
                // Tasks with image captions go through the caption screen first; otherwise the
                // image is saved straight away with an empty caption.
                if (task.hasImagesCaption()) {
                    customViewListener.openAddCaptionsActivity(image, Codes.Request.OPEN_EDIT_IMAGE_ACTIVITY_CUSTOM_FIELD);
                } else {
                    updateAndSaveCustomField(image, "");
                }
            });
        }).start();
    }


    @Override
    public Object getView() {
        // Returns this helper object, not an Android View; getItemView returns the inflated view.
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // An empty or null list counts as NONE. Otherwise the first item whose event is processing
        // wins: if the second of three items is processing, its event is returned and the third is
        // not checked. With none processing, SUCCESSFULLY_UPLOADED is returned.
        if (imagesList == null) return Constants.ActionEvent.NONE;
        if (imagesList.isEmpty()) return Constants.ActionEvent.NONE;
        Constants.ActionEvent actionEvent = null;
        for (ImageListItem imageListItem : imagesList) {
            actionEvent = imageListItem.getEvent();
            if (actionEvent.isProcessing()) {
                break;
            }
        }
        if (actionEvent != null && actionEvent.isProcessing()) {
            return actionEvent;
        }
        return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    @Override
    public void reflect(CustomField customField) {
        // Only the field reference is replaced; the image list and views stay as they were.
        this.customField = customField;
    }


    /**
     * Delete an image from server
     */
    public void deleteImage(int position) {
        // Does nothing without network or caching. A position outside the list is caught and the
        // method returns with nothing removed.
        if (!AppManager.getInstance().isNetworkOrCacheEnableForTask(activity)) return;
        String serverUrl = "";
        try {
            serverUrl = Utils.assign(imagesList.get(position).getServerUrl(), imagesList.get(position).getImageUrl());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.e(TAG, "server url :: " + serverUrl);
        // The item is removed from the list before the cache write or server call, and it is not
        // added back on any later path.
        imagesList.remove(position);
        customFieldImageAdapter.notifyDataSetChanged();
        // When the last image goes, the list is hidden and the required marker is re-evaluated.
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        }
        if (AppManager.getInstance().isCachingRequiredForTask(activity)) {
            if (imagesList.size() > 0) {
                updateCustomField();
            } else {
                // With no images left, both values become empty strings rather than a serialized
                // empty list.
                customField.setData("");
                customField.setFleet_data("");
            }
            RealmOperations.updateRealmDatabase(activity, task);
            RealmOperations.deleteImage(activity, serverUrl, customField, "delete",
                    Utils.assign(task.getJob_id()), serverUrl);
            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
        } else {
            CommonParamJson.Builder paramsBuilder = new CommonParamJson.Builder();
            // For deletion the image URL is passed to getParamsAccordingToLevel, and status
            // "delete" marks the request.
            paramsBuilder = customField.getParamsAccordingToLevel(paramsBuilder, serverUrl);
            paramsBuilder.add("access_token", Dependencies.getAccessToken(activity))
                    .add("job_id", task.getJob_id())
                    .add("lat", LocationUtils.getLATITUDE(activity))
                    .add("status", "delete")
                    .add("lng", LocationUtils.getLONGITUDE(activity));
            // Effectively final copy so the callback can use the URL.
            String finalServerUrl = serverUrl;
            RestClient.getApiInterface(activity).updateCustomFields(
                    paramsBuilder.build().getMap())
                    .enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                        @Override
                        public void success(CommonResponse commonResponse) {
                            // After success the field value is rewritten, the image record removed
                            // from Realm and the stored task updated if one exists.
                            if (imagesList.size() > 0) {
                                updateCustomField();
                            } else {
                                customField.setFleet_data("");
                                customField.setData("");
                            }
                            RealmOperations.deleteImage(activity, finalServerUrl, customField, "delete", Utils.assign(task.getJob_id()), finalServerUrl);
                            RealmOperations.updateTaskIfExist(activity, task);
                            tvRequired.setVisibility(task.isShowRequired(customField, isEditTask) ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void failure(APIError error) {
                            // Local cleanup runs on failure only if the status code calls for
                            // caching. Otherwise the field value is left as it was before the
                            // delete.
                            if (AppManager.getInstance().isCachingRequiredForTask(activity, error.getStatusCode())) {
                                if (imagesList.size() > 0) {
                                    updateCustomField();
                                } else {
                                    customField.setFleet_data("");
                                    customField.setData("");
                                }
                                RealmOperations.deleteImage(activity, finalServerUrl, customField, "delete", Utils.assign(task.getJob_id()), finalServerUrl);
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


    private void updateCustomField() {
        ArrayList<String> images = new ArrayList<>();
        // Each item contributes one URL, chosen by Utils.assign from its server URL and its local
        // path.
        for (ImageListItem cFImage : imagesList) {
            images.add(Utils.assign(cFImage.getServerUrl(), cFImage.getImageUrl()));
        }
        // Two items give a two-string JSON array, and an empty list gives "[]", which render
        // treats as having no fleet_data.
        String fleetData = new Gson().toJson(images, new TypeToken<ArrayList<String>>() {
        }.getType());
        // The same JSON goes into both fleet_data and data, alongside the item list itself.
        customField.setImageListItems(imagesList);
        customField.setFleet_data(fleetData);
        customField.setData(fleetData);
    }

    @Override
    public View getItemView() {
        return view;
    }
}
