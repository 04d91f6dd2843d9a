/*
 * Downloads a PDF through the system DownloadManager on the worker thread of an IntentService.
 * Callers build the start intent with getDownloadService, which packs the source URL, a
 * public-directory destination and a file name into extras. onHandleIntent reads those extras back
 * under the same keys and hands them to startDownload. startDownload removes any earlier file of
 * that name before queuing the request, and on failure sends the user to the URL instead.
 */
package obvalin.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.Nullable;

import java.io.File;

import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.utility.FileUtils;
import obvalin.utility.Utils;

/**
 * This is used to download the file automatically
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super(DownloadService.class.getSimpleName());
    }

    public static Intent getDownloadService(Context from,
                                            String downloadPath,
                                            String destinationPath, String jobId) {
        // The jobId argument is stored under the "file_name" key and becomes the saved file's base
        // name; startDownload appends ".pdf".
        return new Intent(from, DownloadService.class).putExtra("download_path", downloadPath)
                .putExtra("destination_path", destinationPath).putExtra("file_name", jobId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String downloadPath = intent.getStringExtra("download_path");
        String destinationPath = intent.getStringExtra("destination_path");
        String fileName = intent.getStringExtra("file_name");
        startDownload(downloadPath, destinationPath, fileName);
    }

    //////////////////////////////////////////////////////////////////
    ////////////////////////Start new Task Download/////////////////////
    /////////////////////////////////////////////////////////////////
    private void startDownload(String downloadPath,
                               String destinationPath, String fileName) {
        try {
            // destinationPath is joined directly to the storage root, so it must begin with a
            // separator: "/Download" and "job1" give <root>/Download/job1.pdf.
            FileUtils.getInstance().deleteFile(new File(Environment.getExternalStorageDirectory()
                    + destinationPath + File.separator + fileName + ".pdf"));
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadPath));
            // Both Wi-Fi and mobile data are allowed, and the notification stays visible after
            // completion.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(getString(R.string.export_task) + " : " + fileName);
            request.setVisibleInDownloadsUi(true);
            // Same directory and name as the file deleted above, so the two paths must stay in
            // step.
            request.setDestinationInExternalPublicDir(destinationPath, fileName + ".pdf");
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // If getSystemService returns null, nothing is queued and the fallback below does not
            // run either.
            if (manager != null) {
                manager.enqueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If building or queuing the request throws, for example on a malformed URL, the URL
            // is passed to the current activity instead.
            Utils.redirectUserToUrl(AppManager.getInstance().getActivity(), downloadPath);
        }
    }
}
