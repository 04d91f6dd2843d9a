package obvalin.utility.customseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * Progress bar of the incentive targets: one step per target, the label (tasks) above it and the
 * footer (currency + incentive) below it; the steps up to the completed position are drawn in the progress colour.
 * Built with the fluent setters and drawn by {@link #drawView()}.
 */
public class StepsView extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int completedPosition;
    private String[] labels, footers;
    private String currency;
    private int barColor, progressColor, labelColor;

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
        init();
    }

    public StepsView init() {
        completedPosition = 0;
        labels = new String[0];
        footers = new String[0];
        currency = "";
        barColor = Color.LTGRAY;
        progressColor = Color.BLUE;
        labelColor = Color.BLACK;
        return this;
    }

    public StepsView setCompletedPosition(int completedPosition) {
        this.completedPosition = completedPosition;
        return this;
    }

    public StepsView setLabels(String[] labels) {
        this.labels = labels;
        return this;
    }

    public StepsView setFooters(String[] footers) {
        this.footers = footers;
        return this;
    }

    public StepsView setCurrency(String currency) {
        this.currency = currency == null ? "" : currency;
        return this;
    }

    public StepsView setBarColorIndicator(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public StepsView setProgressColorIndicator(int progressColor) {
        this.progressColor = progressColor;
        return this;
    }

    public StepsView setLabelColorIndicator(int labelColor) {
        this.labelColor = labelColor;
        return this;
    }

    public void drawView() {
        requestLayout();
        invalidate();
    }

    private float radius() {
        return 6 * density;
    }

    private float textHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // label row, step circles, footer row
        int desired = (int) (getPaddingTop() + getPaddingBottom() + 2 * textHeight() + 2 * radius() + 8 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = labels.length;
        if (count == 0) return;
        float radius = radius();
        float halfText = 0;
        for (int i = 0; i < count; i++) {
            halfText = Math.max(halfText, textPaint.measureText(labels[i]) / 2);
            halfText = Math.max(halfText, textPaint.measureText(footerText(i)) / 2);
        }
        float start = getPaddingLeft() + radius;
        float end = getWidth() - getPaddingRight() - Math.max(radius, halfText);
        float step = (end - start) / count;
        float gap = 4 * density;
        float barY = getPaddingTop() + textHeight() + gap + radius;
        int completed = Math.max(0, Math.min(completedPosition, count));

        paint.setStrokeWidth(3 * density);
        paint.setColor(barColor);
        canvas.drawLine(start, barY, end, barY, paint);
        paint.setColor(progressColor);
        if (completed > 0) canvas.drawLine(start, barY, start + completed * step, barY, paint);
        canvas.drawCircle(start, barY, radius / 2, paint);

        textPaint.setColor(labelColor);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int i = 0; i < count; i++) {
            float x = start + (i + 1) * step;
            paint.setColor(i < completed ? progressColor : barColor);
            canvas.drawCircle(x, barY, radius, paint);
            canvas.drawText(labels[i], x, barY - radius - gap - metrics.descent, textPaint);
            canvas.drawText(footerText(i), x, barY + radius + gap - metrics.ascent, textPaint);
        }
    }

    private String footerText(int position) {
        return position < footers.length && footers[position] != null ? currency + footers[position] : "";
    }
}
