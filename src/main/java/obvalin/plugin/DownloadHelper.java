package obvalin.plugin;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import obvalin.listener.OnDownloadListener;
import obvalin.utility.Log;

/**
 * Downloads the file at localPath (a URL) into devicePath on a background thread;
 * a file already present at devicePath is reported as complete without downloading
 */
public class DownloadHelper {
    private static final String TAG = DownloadHelper.class.getSimpleName();

    public DownloadHelper(Activity activity, final String localPath, final String devicePath, final OnDownloadListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                download(localPath, devicePath, listener);
            }
        });
    }

    private void download(String url, String devicePath, OnDownloadListener listener) {
        File outputFile = new File(devicePath);
        if (outputFile.exists() && outputFile.length() > 0) {
            listener.onDownloadComplete(outputFile);
            return;
        }
        if (url == null || url.isEmpty()) {
            listener.onDownloadFailed();
            return;
        }
        listener.onDownloadStartListener();
        // Written to a temporary file first so a broken download is never taken for a complete one
        File partFile = new File(devicePath + ".part");
        HttpURLConnection connection = null;
        try {
            File parent = outputFile.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
            if (!partFile.renameTo(outputFile)) {
                throw new Exception("Could not move the download to " + devicePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "download: " + e.getMessage());
            partFile.delete();
            listener.onDownloadFailed();
            return;
        } finally {
            if (connection != null) connection.disconnect();
        }
        listener.onDownloadComplete(outputFile);
    }
}
