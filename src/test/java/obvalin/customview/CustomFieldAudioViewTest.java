package obvalin.customview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import obvalin.activities.TaskDetailsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.utility.Utils;

public class CustomFieldAudioViewTest extends CustomFieldsTestCase {

    private static void touch(View button, int action) {
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    @Test
    public void recordsUploadsAndDeletesAVoiceNote() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        TaskDetailsActivity details = openTask();
        View voice = fieldView(details, "Voice_note");
        assertEquals(View.VISIBLE, voice.findViewById(R.id.rlAudioRecorder).getVisibility());

        View record = voice.findViewById(R.id.recordBtn);
        touch(record, MotionEvent.ACTION_DOWN);
        byte[] sound = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 1, 2, 3, 4}; // what the microphone gave
        Files.write(new File(Utils.getDirectory(Constants.FileType.AUDIO_FILE), "Voice_note_" + JOB + ".mp3").toPath(), sound);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(record, MotionEvent.ACTION_UP);

        String prefix = "[\"" + backend.url() + "obvalin/task_images/";
        waitFor(() -> !saved("Voice_note").isEmpty());
        String saved = saved("Voice_note");
        assertEquals(prefix, saved.substring(0, prefix.length()));
        assertArrayEquals(sound, backend.object(saved.substring(2, saved.length() - 2)));
        waitFor(() -> voice.findViewById(R.id.ivDeleteAudio).isEnabled());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.rlAudioPlayer).getVisibility());

        voice.findViewById(R.id.ivDeleteAudio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> saved("Voice_note").isEmpty());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.rlAudioRecorder).getVisibility());
    }
}
