/*
 * Renders a document or image custom field in the verification signup form and keeps the field's
 * stored list of file URLs in step with what is shown. render picks fleet data, or data when fleet
 * data is blank, parses it into ImageListItem entries and shows them in a horizontal RecyclerView.
 * Tapping the add tile asks for permissions, then opens a chooser for DocumentWithExpiry fields or
 * the system file picker otherwise. uploadCustomFieldDocAndImage and compressAndSaveImageBitmap
 * take a local path, add an UPLOADING item and upload it through AppManager. imagesList is the
 * shared state: updateCustomField writes it back as JSON, checkForImageUpload caps it at six, and
 * checkExpiryVisibility ties the expiry row to it, so render must run before uploads or deletes.
 */
package obvalin.customview;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import obvalin.activities.VerificationActivity;
import obvalin.adapter.SignupTemplateDocumentAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.fragment.picker.DatePickerFragment;
import obvalin.listener.AWSUploadListener;
import obvalin.model.CustomField;
import obvalin.model.ImageListItem;
import obvalin.plugin.MaterialEditText;
import obvalin.utility.DateUtils;
import obvalin.utility.ImageUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class SignupTemplateDocumentView implements CustomField.Listener, DatePickerDialog.OnDateSetListener {


    public static final int PERM_CAMERA = 201;
    public static final int PERM_READ_FILE = 202;
    public static final int PERM_OPEN_GALLERY = 203;
    public static final int PERM_SAVE_BITMAP = 204;
    private final String TAG = SignupTemplateDocumentView.class.getSimpleName();
    private RecyclerView rvAddedImages;
    private LinearLayout llImages;
    private RelativeLayout rlAddImages;
    private VerificationActivity activity;
    private View view;
    private CustomField customField;
    /**
     * One entry per attached file, in display order. Its server URLs are what updateCustomField
     * writes back, and its size drives the six-item limit on the add tile.
     */
    private ArrayList<ImageListItem> imagesList;
    private SignupTemplateDocumentAdapter signupTemplateDocumentAdapter;
    public ImageUtils imageUtils;
    private int retryUploadDoc;
    private TextView tvCustomFieldLabel;
    private LinearLayout llexpiryDate;
    private MaterialEditText etExpiryDate;
    /**
     * Last picked expiry date, all zero until a date is set. month is the picker's zero-based
     * month, passed unchanged to Calendar.set.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private Locale mLocale;
    private View vDocumentDeparator;
    /**
     * The context is cast to VerificationActivity, so any other Activity type throws
     * ClassCastException. A null context returns early and leaves every view field unset.
     */
    public SignupTemplateDocumentView(Context context) {
      activity = (VerificationActivity) context;
        if (activity == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_signup_template_document, null);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        rlAddImages = view.findViewById(R.id.rlAddImages);
        llImages = view.findViewById(R.id.llImages);
        rvAddedImages = view.findViewById(R.id.rvImages);
        llexpiryDate = view.findViewById(R.id.llExpiryDate);
        etExpiryDate = view.findViewById(R.id.etExpiryDate);
        vDocumentDeparator = view.findViewById(R.id.vDocumentSeparator);

        mLocale = Dependencies.getLocale(activity);
        rvAddedImages.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        imagesList = new ArrayList<>();
        imageUtils = new ImageUtils(activity);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.rlAddImages) {
                    Utils.hideSoftKeyboard(activity, tvCustomFieldLabel);
                    // A new pick starts with a fresh retry count.
                    retryUploadDoc = 0;
                    // Tells the activity the index of this field within its signup template before
                    // any picker is launched.
                    activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
                    // Expiry-type documents open a chooser with the camera-picker request code, so
                    // CAMERA is requested along with storage. Other types go straight to the
                    // system single-file picker.
                    if (isDocTypeExpiry()) {
                        if (checkPermissionWithCamera()) {
                            imageUtils.showDocumentTypeExpiryChooserDialog(Codes.Request.OPEN_DOCUMENT_CAMERA_PICKER);
                        }
                    } else {
                        if (checkPermission()) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*"); // any file type
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);  // single file selection only
                            activity.startActivityForResult(intent, Codes.Request.OPEN_DOCUMENT_PICKER);
                        }
                    }
                } else if (viewId == R.id.etExpiryDate || viewId == R.id.llExpiryDate) {
                    openDatePicker();
                }
            }
        };
        Utils.setOnClickListener(onClickListener,
                rlAddImages,
                llexpiryDate,
                etExpiryDate);
    }


    /**
     * Blocks dates before the current moment. It preselects the previous choice only when year,
     * month and day are all positive. The result arrives in onDateSet.
     */
    private void openDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setListener(this);
        datePickerFragment.setMinDate(System.currentTimeMillis());
        if (year > 0 && month > 0 && day > 0) {
            datePickerFragment.setDay(day);
            datePickerFragment.setMonth(month);
            datePickerFragment.setYear(year);
        }
        datePickerFragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Both permission helpers report under Codes.Permission.READ_WRITE_STORAGE. The camera variant
     * only adds CAMERA to the requested set, and the picker opens only when the call returns true.
     */
    private boolean checkPermission() {
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE};

        return AppManager.getInstance().askUserToGrantPermission(activity, permission, null, Codes.Permission.READ_WRITE_STORAGE);
    }

    private boolean checkPermissionWithCamera() {
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.CAMERA};

        return AppManager.getInstance().askUserToGrantPermission(activity, permission, null, Codes.Permission.READ_WRITE_STORAGE);
    }

    @Override
    public View render(CustomField customFieldObj) {
        customField = customFieldObj;
        customField.setListener(this);
        //get fleet data
        String fleetData = (customField.getFleet_data() == null
                || customField.getFleet_data().isEmpty()
                || customField.getFleet_data().equalsIgnoreCase("[]"))
                ? customField.getData() : customField.getFleet_data();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(customFieldObj.getLabelName(activity));
        if (customField.isMandatory()) {
            String colored = "*";
            int start = builder.length();
            builder.append(colored);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        tvCustomFieldLabel.setText(builder);
        ArrayList<String> docUrls;
        // Gson returns null for null or empty input, which is why docUrls is null-checked below.
        // On a parse failure, text starting with '[' has its brackets stripped and is split on
        // commas, so "[a,b]" gives a and b. Any other text becomes a one-entry list.
        try {
            docUrls = new Gson().fromJson(fleetData, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            fleetData = Utils.assign(fleetData);
            if (!Utils.isEmpty(fleetData) && fleetData.charAt(0) == '[') {
                docUrls = new ArrayList<>(Arrays.asList(fleetData.replaceAll("[\\[\\]]", "").split(",")));
            } else {
                docUrls = new ArrayList<>();
                docUrls.add(fleetData);
            }
        }
        Log.e(TAG, "fleet_data: " + fleetData);
        // imagesList is replaced on each render. The adapter is rebuilt only when there are items,
        // so with none it keeps any earlier instance.
        imagesList = new ArrayList<>();
        ImageListItem customFieldImage;
        if (docUrls != null) {
            for (String docUrl : docUrls) {
                customFieldImage = new ImageListItem(docUrl);
                customFieldImage.setServerUrl(docUrl);
                // Stored files are marked LOADING, unlike newly picked files, which start as
                // UPLOADING.
                customFieldImage.setEvent(Constants.ActionEvent.LOADING);
                imagesList.add(customFieldImage);
            }
        }
        int imagesCount = imagesList.size();
        if (imagesCount > 0) {
            llImages.setVisibility(View.VISIBLE);
            signupTemplateDocumentAdapter = new SignupTemplateDocumentAdapter(activity, imagesList, customField);
            rvAddedImages.setAdapter(signupTemplateDocumentAdapter);
        }
        checkForImageUpload();
        // This must follow checkForImageUpload, which may have just made the add tile visible;
        // read-only fields hide it again.
        if (customFieldObj.isReadOnly()) {
            rlAddImages.setVisibility(View.GONE);
            vDocumentDeparator.setVisibility(View.VISIBLE);
            etExpiryDate.setEnabled(false);
            llexpiryDate.setEnabled(false);
        }else{
            etExpiryDate.setEnabled(true);
            llexpiryDate.setEnabled(true);
        }
        checkExpiryVisibility();
        return view;
    }

    @Override
    public View getItemView() {
        return view;
    }

    /**
     * Shows a local file at once as an UPLOADING item, then uploads it to the task_docs or
     * task_images folder. On success the item gets its download URL; on error it is removed and a
     * snackbar shows the message.
     */
    public void uploadCustomFieldDocAndImage(String imagePath, boolean isDocument) {
        final ImageListItem customFieldImage = new ImageListItem(imagePath);
        customFieldImage.setEvent(Constants.ActionEvent.UPLOADING);
        // When the list is empty the old adapter is dropped, so a fresh one is bound to the new
        // list below. Otherwise the insert is reported to the existing adapter and the list
        // scrolls to it.
        if (imagesList.size() == 0) {
            signupTemplateDocumentAdapter = null;
        }
        imagesList.add(customFieldImage);
        llImages.setVisibility(View.VISIBLE);

        String originalPath = customFieldImage.getImageUrl();
        File imageFile = new File(originalPath);
        if (signupTemplateDocumentAdapter != null) {
            signupTemplateDocumentAdapter.notifyItemInserted(imagesList.size() - 1);
            rvAddedImages.smoothScrollToPosition(imagesList.size() - 1);
            checkForImageUpload();
        } else {
            signupTemplateDocumentAdapter = new SignupTemplateDocumentAdapter(activity, imagesList, customField);
            rvAddedImages.setAdapter(signupTemplateDocumentAdapter);
        }
        // Rewrites the field at once, so the pending item is already counted in fleet data with
        // whatever server URL it holds now.
        updateCustomField();
        AppManager.getInstance().updateImage(activity, imagePath, isDocument ? "task_docs" : "task_images", new AWSUploadListener() {
            @Override
            public void onUploaded(String downloadUrl) {
                customFieldImage.setEvent(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                checkForImageUpload();
                customField.setNeedsUpdate(false);
                customFieldImage.setServerUrl(downloadUrl);
                // The index is looked up again at callback time because deletions during the
                // upload can shift or remove the item. A result of -1 skips the refresh.
                int index = imagesList.indexOf(customFieldImage);
                if (index >= 0) signupTemplateDocumentAdapter.notifyItemChanged(index);
                updateCustomField();
            }

            @Override
            public void onError(String error) {
                Utils.snackBar(activity, error);
                // Removing the failed item also hides the image strip when nothing is left, and
                // re-checks the six-item cap.
                imagesList.remove(customFieldImage);
                signupTemplateDocumentAdapter.notifyDataSetChanged();
                if (imagesList.size() > 0) {
                    llImages.setVisibility(View.VISIBLE);
                } else {
                    llImages.setVisibility(View.GONE);
                }
                checkForImageUpload();
                updateCustomField();
            }
        });
    }

    /**
     * With six items the add tile is hidden. Deleting one, leaving five, shows it again.
     */
    private void checkForImageUpload() {
        rlAddImages.setVisibility(imagesList.size() >= 6 ? View.GONE : View.VISIBLE);
    }

    @Override
    public Object getView() {
        return this;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        if (imagesList == null) {
            return Constants.ActionEvent.NONE;
        } else if (imagesList.isEmpty()) {
            return Constants.ActionEvent.NONE;
        }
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
    public void reflect(CustomField updatedCustomField) {
        this.customField = updatedCustomField;
    }

    /**
     * Removes by adapter position. Deleting the last item clears fleet data, data and the expiry
     * date to empty strings rather than writing an empty JSON array, then hides the expiry row.
     */
    public void deleteImage(int position) {
        imagesList.remove(position);
        signupTemplateDocumentAdapter.notifyDataSetChanged();
        checkForImageUpload();
        if (imagesList.size() <= 0) {
            llImages.setVisibility(View.GONE);
            customField.setFleet_data("");
            customField.setData("");
            etExpiryDate.setText("");
            customField.setExpiry_date("");
            checkExpiryVisibility();
        } else {
            updateCustomField();
        }
    }

    /**
     * Serializes every item's server URL, in list order, into both fleet data and data. Two
     * uploaded items give a JSON array such as ["u1","u2"].
     */
    private void updateCustomField() {
        ArrayList<String> fleetData = new ArrayList<>();
        for (ImageListItem cFImage : imagesList) {
            fleetData.add(cFImage.getServerUrl());
        }
        String fleetDataString = new Gson().toJson(fleetData,
                new TypeToken<ArrayList<String>>() {
                }.getType());
        customField.setFleet_data(fleetDataString);
        customField.setData(fleetDataString);
        checkExpiryVisibility();
    }

    /**
     * The expiry row shows only for DocumentWithExpiry fields that have images. Even then it is
     * hidden when the field is read-only and the date box is empty. The separator is hidden
     * whenever the row shows.
     */
    private void checkExpiryVisibility() {
        if (customField.getData_type().equalsIgnoreCase("DocumentWithExpiry") && Utils.hasData(imagesList)) {
            // A stored expiry date overwrites the box; an empty one leaves the current text as it
            // is.
            if (!Utils.isEmpty(customField.getExpiry_date())) {
                etExpiryDate.setText(customField.getExpiry_date());
            }
            llexpiryDate.setVisibility(Utils.isEmpty(etExpiryDate) && customField.isReadOnly() ? View.GONE : View.VISIBLE);
            vDocumentDeparator.setVisibility(View.GONE);
        } else {
            llexpiryDate.setVisibility(View.GONE);
            vDocumentDeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the pick, sets a Calendar to that date (keeping the current time of day) and formats
     * it as yyyy/MM/dd. The text goes to both the box and the field, so 2030, 0, 15 gives
     * 2030/01/15.
     */
    private void setDateVariables(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        Calendar calendarScheduleDate = Calendar.getInstance();
        Log.i("Year", "==" + this.year + "===" + calendarScheduleDate.get(Calendar.YEAR));
        Log.i("month", "==" + this.month + "===" + calendarScheduleDate.get(Calendar.MONTH));
        Log.i("day", "==" + this.day + "===" + calendarScheduleDate.get(Calendar.DAY_OF_MONTH));
        calendarScheduleDate.set(this.year, this.month, this.day);

        String formattedDate = DateUtils.getInstance().getFormattedDate(calendarScheduleDate.getTime(),
                "yyyy/MM/dd");
        etExpiryDate.setText(formattedDate);
        customField.setExpiry_date(formattedDate);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        setDateVariables(year, month, day);
    }

    /**
     * The type name is compared case-insensitively, matching checkExpiryVisibility.
     */
    public boolean isDocTypeExpiry() {
        return customField.getData_type().equalsIgnoreCase("DocumentWithExpiry");
    }

    /**
     * Compresses the image held by imageUtils. A null path shows a could-not-read snackbar and
     * stops; otherwise the result is uploaded as an image, not a document.
     */
    public void compressAndSaveImageBitmap() {
        String imagePath = imageUtils.compressImage();
        Log.e(TAG, "Image Path: " + imagePath);
        if (imagePath == null) {
            Utils.snackBar(activity, Restring.getString(activity, R.string.could_not_read_from_source_text), 0);
            return;
        }
        uploadCustomFieldDocAndImage(imagePath, false);
    }
}
