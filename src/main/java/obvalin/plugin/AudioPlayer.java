package obvalin.plugin;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.File;

import obvalin.activities.EditTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.listener.OnAudioListener;
import obvalin.listener.OnDownloadListener;
import obvalin.utility.Log;

public class AudioPlayer {
    private MediaPlayer mediaPlayer;
    private String TAG = AudioPlayer.class.getName();
    private Activity activity;

    public AudioPlayer(Activity activity) {
        this.activity = activity;
    }

    public void startPlayAudio(int playerCurrentPosition,
                               String audioSavePathLocal, String audioSavePathInDevice,
                               final MediaPlayer.OnCompletionListener completionListener, final OnAudioListener onAudioListener) {
        new DownloadHelper(activity, audioSavePathLocal, audioSavePathInDevice, new OnDownloadListener() {
            @Override
            public void onDownloadStartListener() {
                if (AppManager.getInstance().getAppStatus() == Constants.AppStatus.IN_FOREGROUND) {
                    onAudioListener.onStartListener();
                }
            }

            @Override
            public void onDownloadComplete(File downloadedFile) {
                boolean isForeground = AppManager.getInstance().getAppStatus() == Constants.AppStatus.IN_FOREGROUND;
                if (isForeground) {
                    startplay(playerCurrentPosition, downloadedFile.getAbsolutePath(), onAudioListener, completionListener);
                }
                if (onAudioListener != null) {
                    onAudioListener.onStatusListener(isForeground);
                }
            }

            @Override
            public void onDownloadFailed() {
                boolean isForeground = AppManager.getInstance().getAppStatus() == Constants.AppStatus.IN_FOREGROUND;
                if (isForeground) {
                    startplay(playerCurrentPosition, audioSavePathLocal, onAudioListener, completionListener);
                }
                if (onAudioListener != null) {
                    onAudioListener.onStatusListener(isForeground);
                }
            }
        });
    }

    private synchronized void startplay(final int playerCurrentPosition,
                                        final String audioSavePathInDevice, final OnAudioListener onAudioListener, final MediaPlayer.OnCompletionListener completionListener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.reset();
                        Log.e(TAG, audioSavePathInDevice);
                        mediaPlayer.setDataSource(audioSavePathInDevice);
                        mediaPlayer.prepare();
                        mediaPlayer.seekTo(playerCurrentPosition);
                        mediaPlayer.start();


                        if (activity instanceof TaskDetailsActivity) {
                            mediaPlayer.setOnCompletionListener(completionListener);
                            if (onAudioListener != null) {
                                onAudioListener.onMediaPlayerStarted();
                            }
                        }
                        if (activity instanceof EditTaskActivity) {
                            mediaPlayer.setOnCompletionListener(completionListener);
                            if (onAudioListener != null) {
                                onAudioListener.onMediaPlayerStarted();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (activity instanceof TaskDetailsActivity && mediaPlayer != null) {
                        mediaPlayer.setOnCompletionListener(completionListener);
                    }
                    if (activity instanceof EditTaskActivity && mediaPlayer != null) {
                        mediaPlayer.setOnCompletionListener(completionListener);
                    }
                }
            }
        });
    }

    public synchronized void stopPlay() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized void reset() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAudioPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        try {
            if (mediaPlayer == null) return 0;
            return mediaPlayer.getDuration() != -1 ? mediaPlayer.getDuration() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getCurrentPosition() {
        try {
            if (mediaPlayer == null) return 0;
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setCurrentPosition(int curPos) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(curPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
