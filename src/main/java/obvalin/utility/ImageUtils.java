package obvalin.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;

/**
 * Picks an image from the camera or the gallery for one Activity and compresses it for upload.
 * The picked image always lands in the same source file, so any instance can compress what another one picked.
 */
public class ImageUtils {
    private static final String SOURCE_IMAGE = "picked_image.jpg";
    private static final int MAX_DIMENSION = 1280;
    private static final int JPEG_QUALITY = 80;
    private static final int ATTRIBUTE_CAMERA_ONLY = 1;

    private final Activity activity;
    public int cameraRequestCode = Codes.Request.OPEN_CAMERA_ADD_IMAGE;
    private int galleryRequestCode = Codes.Request.OPEN_GALLERY_ADD_IMAGE;

    public ImageUtils(Activity activity) {
        this.activity = activity;
    }

    public void setCameraRequestCode(int cameraRequestCode) {
        this.cameraRequestCode = cameraRequestCode;
    }

    public void setGalleryRequestCode(int galleryRequestCode) {
        this.galleryRequestCode = galleryRequestCode;
    }

    /**
     * Lets the user choose camera or gallery; results come back as 301 / 302
     */
    public void pickImage() {
        pickImage(Codes.ImageSelection.CAPTURE_FROM_CAMERA, Codes.ImageSelection.PICK_FROM_GALLERY, 0);
    }

    /**
     * @param attribute custom field attribute: 1 allows the camera only, anything else offers camera and gallery
     */
    public void pickImage(int cameraRequestCode, int galleryRequestCode, int attribute) {
        this.cameraRequestCode = cameraRequestCode;
        this.galleryRequestCode = galleryRequestCode;
        if (attribute == ATTRIBUTE_CAMERA_ONLY) {
            startCamera();
            return;
        }
        String[] items = {Restring.getString(activity, R.string.pick_from_camera), Restring.getString(activity, R.string.pick_from_gallary)};
        new AlertDialog.Builder(activity)
                .setTitle(Restring.getString(activity, R.string.choose_a_type))
                .setItems(items, (dialog, which) -> {
                    if (which == 0) startCamera();
                    else openGallery();
                }).show();
    }

    /**
     * Document with expiry: camera (result on cameraRequestCode) or any file (result on Codes.Request.OPEN_DOCUMENT_PICKER)
     */
    public void showDocumentTypeExpiryChooserDialog(int cameraRequestCode) {
        this.cameraRequestCode = cameraRequestCode;
        String[] items = {Restring.getString(activity, R.string.pick_from_camera), Restring.getString(activity, R.string.select_a_file)};
        new AlertDialog.Builder(activity)
                .setTitle(Restring.getString(activity, R.string.choose_a_type))
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        startCamera();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        startForResult(intent, Codes.Request.OPEN_DOCUMENT_PICKER);
                    }
                }).show();
    }

    /**
     * Opens the camera, which writes the photo to the source file
     */
    public void startCamera() {
        if (!AppManager.getInstance().askUserToGrantPermission(activity,
                new String[]{Manifest.permission.CAMERA}, null, Codes.Permission.CAMERA, false)) {
            return;
        }
        File source = getSourceFile();
        if (source == null) {
            Utils.snackBar(activity, R.string.could_not_read_from_source_text);
            return;
        }
        source.delete(); // so an earlier photo is never taken for this one
        Uri uri = FileProvider.getUriForFile(activity, Dependencies.getSDKAgentData(activity).getProvider(), source);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startForResult(intent, cameraRequestCode);
    }

    public void openGallery() {
        startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), galleryRequestCode);
    }

    /**
     * Copies the picked content (e.g. a gallery image) into the source file
     */
    public void copyFileFromUri(Uri uri) throws IOException {
        File source = getSourceFile();
        if (source == null) throw new IOException("No storage for the picked image");
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Can not open " + uri);
            Files.copy(in, source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Scales down, rotates upright and JPEG-compresses the source file into a new file
     *
     * @return path of the compressed image, or null if the source could not be read
     */
    public String compressImage() {
        File source = getSourceFile();
        if (source == null || !source.exists() || source.length() == 0) return null;
        String path = source.getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_DIMENSION) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;

        int rotation = getRotation(path);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) bitmap.recycle();
            bitmap = rotated;
        }

        File compressed = new File(source.getParentFile(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
        }
        return compressed.getPath();
    }

    private int getRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private File getSourceFile() {
        File directory = activity.getExternalFilesDir(Constants.FileType.IMAGE_FILE.directory);
        return directory == null ? null : new File(directory, SOURCE_IMAGE);
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Utils.snackBar(activity, R.string.no_app_found_to_open_this_file);
        }
    }
}
