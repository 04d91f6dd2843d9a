/*
 * Singleton file helpers for opening a file in an external viewer as a PDF, with a fallback to the
 * documents folder. They also check paths, parse extensions and delete single files. The path
 * checks share isSpace, which treats null, empty and all-whitespace paths as no path. openFile
 * reads the FileProvider authority from the SDK agent data and uses it to build content URIs from
 * Android N on.
 */
package obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;

/**
 * This class will open a given file for given activity
 */
public class FileUtils {
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final FileUtils ourInstance = new FileUtils();

    public static FileUtils getInstance() {
        return ourInstance;
    }

    private FileUtils() {
    }

    /**
     * Use this method to open any file
     *
     * @param activity this will be the activity we can use here with we need to open file
     * @param file     File that is to be open use null if we just want to open file manager
     */
    public void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String authority = Dependencies.getSDKAgentData(activity).getProvider();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            // Below Android N a plain file URI is used; from N on a FileProvider content URI is
            // used, because file URIs cannot be passed to other apps there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                // setFlags replaces the NEW_TASK flag added above, so on N and later the intent
                // carries only the read grant.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity, authority, file);
            }
            // The MIME type is PDF whatever the file's extension.
            intent.setDataAndType(uri, "application/pdf");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // If the file cannot be shared or no viewer is found, the same intent is reused to
                // open the documents directory as a folder.
                File documentFolder = Utils.getDirectory(Constants.FileType.DOCUMENTS);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Uri documentPathURI = Uri.fromFile(documentFolder);
                    intent.setDataAndType(documentPathURI, "resource/folder");
                    activity.startActivity(intent);
                } else {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // A null documents folder shows the no-app message instead of starting
                    // anything.
                    if (documentFolder != null) {
                        Uri documentPathURI = FileProvider.getUriForFile(activity, authority, documentFolder);
                        intent.setDataAndType(documentPathURI, "resource/folder");
                        activity.startActivity(intent);
                    } else {
                        Utils.snackBar(activity, activity.getString(R.string.no_app_found_to_open_this_file));
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                // Any failure in the fallback ends with a message that no app can open the file.
                Utils.snackBar(activity, activity.getString(R.string.no_app_found_to_open_this_file));
            }
        }
    }

    /**
     * Use to check if file is exists/valid
     */
    public boolean isFileExists(final String filePath) {
        // Blank or null paths count as not existing.
        return isFileExists(getFileByPath(filePath));
    }

    private boolean isFileExists(final File file) {
        return file != null && file.exists();
    }

    private File getFileByPath(final String filePath) {
        return isSpace(filePath) ? null : new File(filePath);
    }

    public String getFileExtension(final String filePath) {
        if (isSpace(filePath)) return "";
        // For "/docs/report.v2.pdf" the last dot comes after the last separator, giving ".pdf".
        // For "/docs.old/readme" the dot lies before it, so "" is returned.
        int endIndex = filePath.lastIndexOf('.');
        int endIndexSlash = filePath.lastIndexOf(File.separator);
        if (endIndex != -1 && endIndexSlash < endIndex) {
            return "." + filePath.substring(endIndex + 1);
        } else {
            return "";
        }
    }

    private boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean deleteFile(final File file) {
        // Returns true when the file is already absent. Returns false for null, for a directory,
        // or when the delete fails.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }
}
