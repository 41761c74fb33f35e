/*
 * Draws a square ring centred in the padded area: a white arc over a translucent rim, with the
 * percent as text. setProgress stores the clamped value and invalidates the view so the next draw
 * shows it.
 */
package com.lansano.fly.previewimg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round loading indicator: a ring that fills clockwise with the progress (0..100) and the percent
 * in its middle.
 */
public class ProgressWheel extends View {

    private int progress = 0;
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The stroke is 3dp converted to pixels, so the ring is equally thick at every screen
        // density.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(Color.argb(0x55, 0xff, 0xff, 0xff));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    /**
     * @param progress percent loaded, 0..100; values outside are clamped
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0, so the arc never sweeps past a full
        // circle or backwards.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = rimPaint.getStrokeWidth() / 2f;
        // The ring uses the shorter side of the content area. For example, content of 100x60 with
        // a 6px stroke gives size 60, left 20 and bounds (23, 3, 77, 57); the half-stroke inset
        // keeps the line inside the view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 sweeps 90 degrees and
        // ends at the right side.
        canvas.drawArc(bounds, -90, 360f * progress / 100f, false, barPaint);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text's middle sits on the ring's centre.
        float textY = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", bounds.centerX(), textY, textPaint);
    }
}
