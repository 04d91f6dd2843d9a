package obvalin.plugin;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import obvalin.listener.OnRecordListener;
import obvalin.utility.Utils;

/**
 * Shows the elapsed time of a recording driven by a RecordButton and reports it to the OnRecordListener
 */
public class RecordView extends AppCompatTextView {
    private static final long MIN_RECORD_TIME = 1000;
    private OnRecordListener onRecordListener;
    private boolean isRecording;
    private long startTime;

    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (!isRecording) return;
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            setText(Utils.getTimeAsCounter(seconds));
            postDelayed(this, 1000);
        }
    };

    public RecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordView(Context context) {
        super(context);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    void start() {
        if (isRecording) return;
        isRecording = true;
        startTime = SystemClock.elapsedRealtime();
        post(timer);
        if (onRecordListener != null) onRecordListener.onStart();
    }

    void finish() {
        if (!isRecording) return;
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        stop();
        if (onRecordListener == null) return;
        if (recordTime < MIN_RECORD_TIME) {
            onRecordListener.onLessThanSecond();
        } else {
            onRecordListener.onFinish(recordTime);
        }
    }

    void cancel() {
        if (!isRecording) return;
        stop();
        if (onRecordListener != null) onRecordListener.onCancel();
    }

    private void stop() {
        isRecording = false;
        removeCallbacks(timer);
        setText("");
    }
}
