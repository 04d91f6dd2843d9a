package obvalin.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Hold to record: press starts, release finishes, sliding left off the button cancels
 */
public class RecordButton extends AppCompatImageView {
    private RecordView recordView;

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context) {
        super(context);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                recordView.start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getX() < -getWidth()) {
                    setPressed(false);
                    recordView.cancel();
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                recordView.finish();
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                recordView.cancel();
                break;
        }
        return true;
    }
}
