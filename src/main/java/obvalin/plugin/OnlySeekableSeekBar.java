package obvalin.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class OnlySeekableSeekBar extends AppCompatSeekBar {

    public OnlySeekableSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnlySeekableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlySeekableSeekBar(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final int width = getWidth() - getPaddingLeft() - getPaddingRight();
            final float x;

            if ((int) event.getX() < getPaddingLeft()) {
                x = 0;
            } else if ((int) event.getX() > getWidth() - getPaddingRight()) {
                x = getMax();
            } else {
                x = getMax() * ((float) ((int) event.getX() - getPaddingLeft()) / width);
            }

            // Only a touch close to the current thumb position starts a drag
            final float n = x < 0 ? 0 : (x > getMax() ? getMax() : x);
            if (Math.abs(n - getProgress()) < 10) {
                return super.onTouchEvent(event);
            }
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
