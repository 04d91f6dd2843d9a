package obvalin.plugin;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

import obvalin.appdata.Constants;
import obvalin.model.FileData;

public class FileWriterTask extends AsyncTask<FileData, Boolean, Boolean> {
    private final String TAG=this.getClass().getSimpleName();

    @Override
    protected Boolean doInBackground(FileData... data) {
        return writeFile(data[0]);
    }

    private boolean writeFile(FileData fileData) {
        boolean status = true;
        Constants.FileType type = fileData.type;

        try {
            File savedLogFile = new File(getDirectory(type), fileData.name + type.extension);
            if (!savedLogFile.exists()) {
                if (!savedLogFile.createNewFile()) return false;
            }

            FileWriter writer = new FileWriter(savedLogFile, true);
            writer.append("\n").append(fileData.content);
            writer.flush();
            writer.close();
        } catch (Exception exception) {
            status = false;
        }
        return status;
    }

    private File getDirectory(Constants.FileType type) {
        try {
            String strFolder = Environment.getExternalStorageDirectory() + File.separator + "Obvalin Agent" + File.separator + type.directory;
            File folder = new File(strFolder);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return folder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
