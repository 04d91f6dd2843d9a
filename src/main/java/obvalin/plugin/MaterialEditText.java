package obvalin.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText whose label is the hint while empty and floats above the text once typed
 */
public class MaterialEditText extends AppCompatEditText {
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence floatingLabelText;
    private int labelSpace;

    public MaterialEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        labelPaint.setTextSize(getTextSize() * 0.75f);
        // Room above the text for the floating label
        labelSpace = (int) (labelPaint.getTextSize() * 1.25f);
        setPadding(getPaddingLeft(), getPaddingTop() + labelSpace, getPaddingRight(), getPaddingBottom());
    }

    public void setFloatingLabelText(CharSequence floatingLabelText) {
        this.floatingLabelText = floatingLabelText;
        if (TextUtils.isEmpty(getHint())) {
            setHint(floatingLabelText);
        }
        invalidate();
    }

    public void setMaxCharacters(int maxCharacters) {
        InputFilter[] filters = getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.LengthFilter(maxCharacters);
        setFilters(newFilters);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(floatingLabelText) && !TextUtils.isEmpty(getText())) {
            labelPaint.setColor(getCurrentHintTextColor());
            float y = getScrollY() + getPaddingTop() - labelSpace + labelPaint.getTextSize();
            canvas.drawText(floatingLabelText.toString(), getScrollX() + getCompoundPaddingLeft(), y, labelPaint);
        }
    }
}
