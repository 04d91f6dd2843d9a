/*
 * Renders a document-upload row for Stripe: a spinner to choose a document type, an add area that
 * opens a source chooser, and a preview shown once a file arrives. The spinner position indexes
 * stripeDocumentList, which render() fills. render() must therefore run before checkPermission()
 * or openDocumentDialog(), because both read that list. Picking a file is done by the activity
 * through ImageUtils or a content picker, and the activity then calls uploadCustomFieldDocument()
 * with the result. The host, which must implement OnStripListener, gets the chosen type through
 * onCustomFieldUpdated() and the document path through updateDocument(), where an empty string
 * clears the path.
 */
package obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import obvalin.activities.StripeActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.listener.OnStripListener;
import obvalin.model.kycdetails.StripeCustomField;
import obvalin.utility.ImageUtils;
import obvalin.utility.PicassoUtils;

public class StripeCustomFieldDocument implements StripeCustomField.StripeCustomFieldListener {
    private View view;
    private Activity activity;
    private OnStripListener listener;
    private boolean isAdditionalDoc;
    private RelativeLayout rlProgress, rlDocumentParent, rlAddDocument, rlDocumentSelector;
    private TextView tvRequired, tvCustomFieldLabel, tvDocumentValue;
    private ImageView imgSnapshot;
    private ArrayList<Constants.StripeDocumentType> stripeDocumentList;
    private ImageUtils imageUtils;
    private Spinner spnDocument;
    private LinearLayout llDeleteImage;


    public StripeCustomFieldDocument(Activity activity) {
        this.activity = activity;
        listener = (OnStripListener) activity;
        view = LayoutInflater.from(activity).inflate(R.layout.layout_stripe_doument, null);
        imgSnapshot = view.findViewById(R.id.imgSnapshot);
        rlProgress = view.findViewById(R.id.rlProgress);
        rlDocumentParent = view.findViewById(R.id.rlDocumentParent);
        rlAddDocument = view.findViewById(R.id.rlAddDocument);
        tvRequired = view.findViewById(R.id.tvRequired);
        tvCustomFieldLabel = view.findViewById(R.id.tvCustomFieldLabel);
        rlDocumentSelector = view.findViewById(R.id.rlDocumentSelector);
        spnDocument = view.findViewById(R.id.spnDocument);
        tvDocumentValue = view.findViewById(R.id.tvDocumentValue);
        llDeleteImage = view.findViewById(R.id.llDeleteImage);
    }

    /**
     * Asks for permissions that depend on the selected type. The PCI type only opens the file
     * picker, so it needs storage permissions alone. Every other type can also use the camera, so
     * it asks for CAMERA as well. The add-area click only goes on to the chooser when this returns
     * true.
     */
    private boolean checkPermission() {
        boolean hasPermission;
        String[] permission;
        // The selected spinner position is used as an index into stripeDocumentList. This works
        // because the adapter labels and the list are built from the same values() array, in the
        // same order.
        Constants.StripeDocumentType dType = stripeDocumentList.get(spnDocument.getSelectedItemPosition());
        if (dType == Constants.StripeDocumentType.PCI_DOCUMENT) {
            permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        }
        hasPermission = AppManager.getInstance().askUserToGrantPermission(activity,
                permission, null, Codes.Permission.STRIPE_PERMISSION, true);
        return hasPermission;
    }

    /**
     * Stores imageUtils and isAdditionalDoc for later clicks, then wires the add, delete and
     * type-selection handlers. It returns the inflated view.
     */
    public View render(ImageUtils imageUtils, StripeCustomField stripeCustomField, boolean isRequired, boolean isAdditionalDoc) {
        this.imageUtils = imageUtils;
        this.isAdditionalDoc = isAdditionalDoc;
        tvRequired.setVisibility(isRequired ? View.VISIBLE : View.GONE);
        tvCustomFieldLabel.setText(Restring.getString(activity, R.string.document_type));
        rlAddDocument.setOnClickListener(view -> {
            if (checkPermission())
                openDocumentDialog();
        });
        // Delete only acts when the host is StripeActivity. It brings back the add area, hides the
        // preview, restores the required marker and clears the stored path by sending an empty
        // string.
        llDeleteImage.setOnClickListener(view -> {
            if (activity instanceof StripeActivity) {
                rlAddDocument.setVisibility(View.VISIBLE);
                rlDocumentParent.setVisibility(View.GONE);
                tvRequired.setVisibility(isRequired ? View.VISIBLE : View.GONE);
                listener.updateDocument("", isAdditionalDoc);
            }
        });
        stripeCustomField.setListener(this);
        // An additional document hides the dropdown, makes the selector inert and shows a fixed
        // label, but the hidden spinner's selection still decides the document type.
        if (isAdditionalDoc) {
            view.findViewById(R.id.rlDropDown).setVisibility(View.GONE);
            rlDocumentSelector.setClickable(false);
            rlDocumentSelector.setFocusable(false);
            tvDocumentValue.setText(R.string.additional_document);
        }
        // Labels and types come from the same values() array, so index i in documentLabelList and
        // index i in stripeDocumentList describe the same type.
        Constants.StripeDocumentType[] arrayStripeDocument = Constants.StripeDocumentType.values();
        final ArrayList<String> documentLabelList = new ArrayList<>();
        for (Constants.StripeDocumentType stripeDocumentType : arrayStripeDocument) {
            documentLabelList.add(activity.getString(stripeDocumentType.label));
        }
        stripeDocumentList = new ArrayList<>(Arrays.asList(arrayStripeDocument));
        ArrayAdapter<String> documentAdapter = new ArrayAdapter<String>(activity, R.layout.layout_kyc_spinner_item, documentLabelList);
        spnDocument.setAdapter(documentAdapter);
        // The default selection is index 3, the fourth constant in StripeDocumentType's
        // declaration order.
        spnDocument.setSelection(3);
        spnDocument.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a type resets the row. It reports the new type id, clears any uploaded
                // path, and shows the add area again, so a file picked for the old type is
                // dropped.
                if (!isAdditionalDoc)
                    tvDocumentValue.setText(documentLabelList.get(position));
                listener.onCustomFieldUpdated(Constants.StripeField.DOCUMENT.id, stripeDocumentList.get(spnDocument.getSelectedItemPosition()).id);
                rlAddDocument.setVisibility(View.VISIBLE);
                rlDocumentParent.setVisibility(View.GONE);
                tvRequired.setVisibility(isRequired ? View.VISIBLE : View.GONE);
                listener.updateDocument("", isAdditionalDoc);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the primary document row forwards taps on the selector to the spinner.
        if (!isAdditionalDoc)
            rlDocumentSelector.setOnClickListener(view -> spnDocument.performClick());
        return view;
    }

    public void openDocumentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.choose_a_type));
        String[] items = null;
        final Constants.StripeDocumentType docType = stripeDocumentList.get(spnDocument.getSelectedItemPosition());
        // The PCI type skips the chooser dialog and launches the file picker directly.
        switch (docType) {
            case BUSINESS_LOGO:
            case IDENTITY_DOCUMENT:
            case CUSTOMER_SIGNATURE:
                items = new String[]{Restring.getString(activity, R.string.pick_from_camera), Restring.getString(activity, R.string.pick_from_gallary)};
                break;
            case PCI_DOCUMENT:
                addDocument();
                return;
            case TAX_DOCUMENT_USER_UPLOAD:
            case DISPUTE_EVIDENCE:
                items = new String[]{Restring.getString(activity, R.string.select_a_file),
                        Restring.getString(activity, R.string.pick_from_camera),
                        Restring.getString(activity, R.string.pick_from_gallary)};
                break;
        }

        // The which index follows the order of the items array. For three-option types, 0 is a
        // file, 1 is the camera and 2 is the gallery. For two-option types, 0 is the camera and
        // any other index is the gallery. The host is first told whether this is the additional
        // document, so it can route the coming result to the right row.
        builder.setItems(items, (dialog, which) -> {
            listener.isAdditionalDocSelected(isAdditionalDoc);
            switch (docType) {
                case IDENTITY_DOCUMENT:
                case BUSINESS_LOGO:
                case CUSTOMER_SIGNATURE:
                    if (which == 0) {
                        imageUtils.startCamera();
                    } else {
                        imageUtils.openGallery();
                    }
                    break;
                case TAX_DOCUMENT_USER_UPLOAD:
                case DISPUTE_EVIDENCE:
                    switch (which) {
                        case 0:
                            addDocument();
                            break;
                        case 1:
                            imageUtils.startCamera();
                            break;
                        case 2:
                            imageUtils.openGallery();
                            break;
                    }
                    break;
            }
        });
        builder.show();
    }

    /**
     * Opens the system content picker for any MIME type. The result comes back to the activity's
     * onActivityResult under OPEN_DOCUMENT_PICKER.
     */
    private void addDocument() {
        Intent intent;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        // EXTRA_ALLOW_MULTIPLE exists from API 18 on, so it is only added there; false limits the
        // pick to one item.
        if (Build.VERSION.SDK_INT >= 18) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        }
        activity.startActivityForResult(intent, Codes.Request.OPEN_DOCUMENT_PICKER);
    }

    /**
     * Called once a file has been chosen. It swaps the add area for the preview, hides the
     * required marker, and passes the path to the host only when the host is StripeActivity.
     */
    public void uploadCustomFieldDocument(String path, String mimeType) {
        rlDocumentParent.setVisibility(View.VISIBLE);
        tvRequired.setVisibility(View.GONE);
        rlAddDocument.setVisibility(View.GONE);
        if (activity instanceof StripeActivity) {
            listener.updateDocument(path, isAdditionalDoc);
        }
        rlProgress.setVisibility(View.GONE);
        // Clears any earlier picture, so a type icon set as the background below is not hidden
        // behind an old image. When mimeType is null, the preview stays blank.
        imgSnapshot.setImageDrawable(null);
        if (mimeType != null) {
            // JPEG and PNG files load the actual image through Picasso, and other known types get
            // a matching icon; for example, "application/pdf" shows ic_doc_pdf. Any MIME type that
            // is not listed falls back to the placeholder.
            switch (mimeType) {
                case "text/csv":
                case "text/comma-separated-values":
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_csv);
                    break;
                case "application/msword":
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_doc);
                    break;
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_docx);
                    break;
                case "image/gif":
                    imgSnapshot.setBackgroundResource(R.drawable.ic_gif);
                    break;
                case "image/pjpeg":
                case "image/jpeg":
                case "image/png":
                    PicassoUtils.loadRoundedImage(path, imgSnapshot);
                    break;
                case "application/pdf":
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pdf);
                    break;
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_pptx);
                    break;
                case "text/plain":
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_txt);
                    break;
                case "application/vnd.ms-excel":
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xls);
                    break;
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    imgSnapshot.setBackgroundResource(R.drawable.ic_doc_xlsx);
                    break;

                default:
                    imgSnapshot.setBackgroundResource(R.mipmap.tkn_image_placeholder);
                    break;
            }
        }

    }

    @Override
    public Object getView() {
        // Returns this helper object, not the inflated view.
        return this;
    }
}
