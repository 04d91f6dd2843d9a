package obvalin.plugin;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;

import obvalin.appdata.Constants;
import obvalin.utility.Utils;

public class AudioRecorder {
    private MediaRecorder mediaRecorder;
    private String AudioSavePathInDevice = null;
    private boolean isFirstTime = true;
    private String TAG = AudioRecorder.class.getName();

    private Activity activity;

    public AudioRecorder(Activity activity) {
        this.activity = activity;
    }

    private void MediaRecorderReady(String orderId) throws Exception {
        releaseMediaRecorder();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioEncodingBitRate(65536);
        mediaRecorder.setAudioChannels(2);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(getAudioFile(orderId));
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

    }

    public void pickAudio(int readAudioRequestCode) {
        Intent intent = new Intent();
        intent.setAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        activity.startActivityForResult(intent, readAudioRequestCode);
    }

    public void startRecording(String orderId) {
        try {
            MediaRecorderReady(orderId);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseRecording(String orderId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaRecorder.pause();
            } else {
                mediaRecorder.stop();
            }
            isFirstTime = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecording(String orderId) {
        try {
            mediaRecorder.stop();
            isFirstTime = true;
            releaseMediaRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumeRecorder() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaRecorder.resume();
            } else {
                mediaRecorder.prepare();
                mediaRecorder.start();
            }
            isFirstTime = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseMediaRecorder() {
        try {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareRecorder(String orderId) {
        AudioSavePathInDevice = getAudioFile(orderId);
        try {
            File file = new File(AudioSavePathInDevice);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getAudioFile(String orderId) {
        AudioSavePathInDevice = Utils.getDirectory(Constants.FileType.AUDIO_FILE) + File.separator + orderId + ".mp3";
        try {
            if (!new File(AudioSavePathInDevice).exists()) {
                new File(AudioSavePathInDevice).createNewFile();
            }
            if (mediaRecorder == null) {
                MediaRecorderReady(orderId);
                mediaRecorder.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AudioSavePathInDevice;
    }
}
