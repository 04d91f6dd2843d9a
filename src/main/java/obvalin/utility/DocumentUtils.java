package obvalin.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import obvalin.appdata.Constants;

/**
 * Turns a picked document's Uri into a file path
 */
public class DocumentUtils {

    private DocumentUtils() {
    }

    /**
     * A file Uri gives its own path; content is copied under its display name (which keeps the extension the
     * mime type is read from) into the app's documents folder.
     *
     * @return the file path, or null if the content could not be read
     */
    public static String getFilePath(Activity activity, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) return uri.getPath();

        ContentResolver resolver = activity.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Utils.isEmpty(name)) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            name = "document_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension);
        }

        File directory = activity.getExternalFilesDir(Constants.FileType.DOCUMENTS.directory);
        if (directory == null) return null;
        File file = new File(directory, new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) return null;
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }
}
