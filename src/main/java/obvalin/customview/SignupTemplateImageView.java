/*
 * Shows one image-type signup field: a label with a red asterisk when the field is mandatory, a
 * horizontal strip of images and an add button. render parses the field's stored list of URLs into
 * items and hands them to SignupTemplateImageAdapter. The add button launches the camera or
 * gallery through ImageUtils, and compressAndSaveImageBitmap then uploads the picked file through
 * AppManager. Each upload result and each delete is written back into both fleet_data and data of
 * the field as a JSON array of server URLs. The add button is hidden once six images are held, and
 * getStatus reports whether any image is still in progress.
 */
package obvalin.customview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

import obvalin.activities.VerificationActivity;
import obvalin.adapter.SignupTemplateImageAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.listener.AWSUploadListener;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class SignupTemplateImageView implements CustomField.Listener {
  private final String TAG = SignupTemplateImageView.class.getSimpleName();
  public ImageUtils imageUtils;
  private VerificationActivity activity;
  private View view;
  private TextView tvCustomFieldLabel;
  private RelativeLayout rlAddImages;
  private LinearLayout llImages;
  private RecyclerView rvAddedImages;
  private SignupTemplateImageAdapter customFieldImageAdapter;
  /**
   * Items in display order; render replaces it with a new list, while uploads and deletes change
   * it in place.
   */
  private ArrayList<ImageListItem> imagesList;
  private CustomField customField;
  /**
   * Request codes handled in onRequestPermissionsResult; the two file codes both lead to
   * compressing and uploading the picked image.
   */
  private static final int PERM_CAMERA = 201;
  private static final int PERM_READ_FILE = 202;
  private static final int PERM_OPEN_GALLERY = 203;
  private static final int PERM_SAVE_BITMAP = 204;

  public SignupTemplateImageView(Context context) {
    // The context must be a VerificationActivity or the cast throws; a null context returns early
    // and leaves view and every widget null.
    if ((activity = (VerificationActivity) context) == null) {
      return;
    }
    view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
        R.layout.layout_signup_template_image, null);
    tvCustomFieldLabel = (TextView) view.findViewById(R.id.tvCustomFieldLabel);
    rlAddImages = (RelativeLayout) view.findViewById(R.id.rlAddImages);
    llImages = (LinearLayout) view.findViewById(R.id.llImages);
    rvAddedImages = (RecyclerView) view.findViewById(R.id.rvImages);

    // Images scroll in one horizontal row.
    rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

    imagesList = new ArrayList<>();
    imageUtils = new ImageUtils(activity);
    View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Stores this field's index in the activity's signup template before the picker opens; the
        // two request codes tag camera and gallery results for custom field images.
        activity
            .setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
        Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
        imageUtils.pickImage(Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE, Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE, customField.getAttribute());

      }
    };

    Utils.setOnClickListener(onClickListener, rlAddImages);

  }

  @Override
  public View render(CustomField instance) {

    customField = instance;
    customField.setListener(this);
    String fleetData;

    // Prefers fleet_data and falls back to data when fleet_data is null, empty or the empty array
    // "[]" in any letter case.
    if (customField.getFleet_data() != null &&
        !customField.getFleet_data().isEmpty() &&
        !customField.getFleet_data().equalsIgnoreCase("[]")) {
      fleetData = customField.getFleet_data();
    } else {
      fleetData = customField.getData();
    }

    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append(instance.getLabelName(activity));
    // The red span covers only the single asterisk appended after the label text.
    if (customField.isMandatory()) {
      String colored = "*";
      int start = builder.length();
      builder.append(colored);
      int end = builder.length();
      builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    tvCustomFieldLabel.setText(builder);

    ArrayList<String> imagesUrlList;
    try {
      // Gson returns null for null or empty input, which the null check further down covers;
      // malformed JSON throws and falls through to the manual parse.
      imagesUrlList = new Gson().fromJson(fleetData, new TypeToken<ArrayList<String>>() {
      }.getType());
    } catch (Exception e) {
      fleetData = Utils.assign(fleetData);
      // Handles text that starts with '[' but is not valid JSON by removing the brackets and
      // splitting on commas, so [a.jpg,b.jpg] gives a.jpg and b.jpg; any other text becomes a
      // one-item list.
      if (!Utils.isEmpty(fleetData) && fleetData.charAt(0) == '[') {
        // JsonArray
        imagesUrlList = new ArrayList<>(Arrays.asList(
            fleetData.replaceAll("[\\[\\]]", "").split(",")));
      } else {
        imagesUrlList = new ArrayList<>();
        imagesUrlList.add(fleetData);
      }
    }

    Log.e(TAG, "fleet_data: " + fleetData);
    imagesList = new ArrayList<>();
    if (imagesUrlList != null) {
      for (String imageUrl : imagesUrlList) {
        // Stored images are marked LOADING with the stored string as their server URL, so
        // updateCustomField writes them back unchanged.
        ImageListItem customFieldImage = new ImageListItem(imageUrl);
        customFieldImage.setServerUrl(imageUrl);
        customFieldImage.setEvent(Constants.ActionEvent.LOADING);
        imagesList.add(customFieldImage);
      }
    }

    int size = imagesList.size();
    // The adapter is created only when there is at least one image; with none it stays null until
    // the first upload creates it.
    if (size > 0) {
      llImages.setVisibility(View.VISIBLE);
      rvAddedImages.setAdapter(customFieldImageAdapter = new SignupTemplateImageAdapter(activity, imagesList,
          customField));
    }
    // Runs before the read-only check, so a read-only field keeps the add button hidden whatever
    // the image count.
    checkForImageUpload();
    if (instance.isReadOnly()) {
      rlAddImages.setVisibility(View.GONE);
    }

    return view;
  }

  @Override
  public View getItemView() {
    return view;
  }

  /**
   * On Request permission Result
   *
   * @param requestCode  - Request code of Requested Action
   * @param permissions  - List of Permission that need to be checked
   * @param grantResults - Request Result result
   */
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {

    // Only the first grant result is checked; a denial for any request code shows the same
    // snackbar.
    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      switch (requestCode) {
        case PERM_CAMERA: {
          imageUtils.setCameraRequestCode(Codes.Request.OPEN_CAMERA_CUSTOM_FIELD_IMAGE);
          imageUtils.startCamera();
        }
        break;
        case PERM_READ_FILE: {
          compressAndSaveImageBitmap();
        }
        break;
        case PERM_OPEN_GALLERY: {
          imageUtils.setGalleryRequestCode(Codes.Request.OPEN_GALLERY_CUSTOM_FIELD_IMAGE);
          imageUtils.openGallery();
        }
        break;
        case PERM_SAVE_BITMAP: {
          compressAndSaveImageBitmap();
        }
        break;
      }
    } else {
      Utils.snackBar(activity, Restring.getString(activity, R.string.permission_was_not_granted_text),
          rlAddImages, Snackbar.LENGTH_LONG);
    }

  }

  /**
   * Adds the local path as an UPLOADING item, shows it, writes the list into the field, then
   * uploads to task_images; the callbacks either mark success and record the returned URL or drop
   * the item.
   */
  private void uploadCustomFieldImage(final String image) {

    final ImageListItem customFieldImage = new ImageListItem(image);
    customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);
    imagesList.add(customFieldImage);

    llImages.setVisibility(View.VISIBLE);
    // Reuses the adapter when render already made one; otherwise it is created here, which covers
    // a field that started with no images.
    if (customFieldImageAdapter != null) {
      customFieldImageAdapter.notifyDataSetChanged();
      checkForImageUpload();
    } else {
      rvAddedImages.setAdapter(customFieldImageAdapter = new SignupTemplateImageAdapter(activity, imagesList,
          customField));
    }
    updateCustomField();

    AppManager.getInstance().updateImage(activity, image, "task_images",
        new AWSUploadListener() {
          @Override
          public void onUploaded(String url) {
            customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
            customFieldImageAdapter.notifyDataSetChanged();
            checkForImageUpload();
            // Each successful upload clears the field's needs-update flag.
            customField.setNeedsUpdate(false);
            // The URL must be set before updateCustomField so the stored JSON carries the uploaded
            // address for this item.
            customFieldImage.setServerUrl(url);
            updateCustomField();
          }

          @Override
          public void onError(String error) {
            // A failed upload removes its own item and rewrites the field without it.
            imagesList.remove(customFieldImage);
            customFieldImageAdapter.notifyDataSetChanged();
            checkForImageUpload();
            updateCustomField();
          }
        });
  }

  private void checkForImageUpload() {
    // Five images keep the add button visible; the sixth hides it.
    rlAddImages.setVisibility(imagesList.size() >= 6 ? View.GONE : View.VISIBLE);
  }

  /**
   * Save compressed image bitmap from its path
   */
  public void compressAndSaveImageBitmap() {
    // compressImage gives the compressed file path or null when the source could not be read; null
    // shows a snackbar and nothing is uploaded.
    String image = imageUtils.compressImage();
    Log.e(TAG, "Image Path: " + image);
    if (image == null) {
      Utils.snackBar(activity, Restring.getString(activity, R.string.could_not_read_from_source_text),
          rlAddImages, Snackbar.LENGTH_LONG);
    } else {
      uploadCustomFieldImage(image);
    }
  }

  @Override
  public Object getView() {
    return this;
  }

  @Override
  public Constants.ActionEvent getStatus() {
    // No list or an empty list means NONE.
    if (imagesList == null) {
      return Constants.ActionEvent.NONE;
    }
    if (imagesList.isEmpty()) {
      return Constants.ActionEvent.NONE;
    }
    Constants.ActionEvent actionEvent = null;
    // Returns the first in-progress event in list order, so [SUCCESSFULLY_UPLOADED, UPLOADING,
    // LOADING] gives UPLOADING.
    for (ImageListItem imageListItem : imagesList) {
      if((actionEvent = imageListItem.getEvent()).isProcessing()) {
        break;
      }
    }

    // After a full loop actionEvent holds the last item's non-processing event, so this test tells
    // a break apart from a completed loop, which yields SUCCESSFULLY_UPLOADED.
    if (actionEvent != null && actionEvent.isProcessing()) {
      return actionEvent;
    }

    return Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
  }

  @Override
  public void reflect(CustomField customField) {
    // Swaps the field reference without re-rendering the view.
    this.customField = customField;
  }

  public void deleteImage(int position) {
    // position must be a valid index; the adapter exists here because a non-empty list is only
    // ever shown through render or an upload, and both create it.
    imagesList.remove(position);
    customFieldImageAdapter.notifyDataSetChanged();
    checkForImageUpload();
    // An emptied list clears fleet_data and data to an empty string rather than "[]"; render reads
    // both as no images.
    if(imagesList.size() <= 0){
      llImages.setVisibility(View.GONE);
      customField.setFleet_data("");
      customField.setData("");
    } else {
      updateCustomField();
    }
  }

  private void updateCustomField(){
    // Collects each item's server URL in display order, so two images give ["u1","u2"], stored in
    // both fleet_data and data in the format render parses back.
    ArrayList<String> images = new ArrayList<>();
    for (ImageListItem cFImage : imagesList) {
      images.add(cFImage.getServerUrl());
    }
    String fleetData = new Gson().toJson(images, new TypeToken<ArrayList<String>>() {
    }.getType());

    customField.setFleet_data(fleetData);
    customField.setData(fleetData);
  }
}
