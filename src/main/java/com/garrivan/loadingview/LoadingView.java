/*
 * Draws a loading animation: one square bitmap bouncing above an oval shadow. One ValueAnimator
 * drives everything by writing fraction and invalidating the view, and onDraw() turns fraction
 * into the bitmap's height and the shadow's width. The animator's repeat listener moves index to
 * the next bitmap each time the bitmap lands. start() and stop() must be called by the owner, and
 * detaching from the window cancels the animation.
 */
package com.garrivan.loadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading animation: the added bitmaps bounce one after another above a shadow that shrinks as the
 * bitmap rises. One bounce (up and down) lasts the duration; each bounce shows the next bitmap.
 */
public class LoadingView extends View {

    /**
     * Bitmaps are shown in the order they were added. The first one's width drives the measured
     * size.
     */
    private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /**
     * Milliseconds for a full bounce. Each half, going up or coming down, gets half of it.
     */
    private int duration = 800;
    private int index = 0;
    // 0 = on the ground, 1 = highest point
    private float fraction = 0f;
    /**
     * Null when not animating. start() makes a new animator each time.
     */
    private ValueAnimator animator = null;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(0xFFCCCCCC);
    }

    public void addBitmap(int resId) {
        // A resource that does not decode to a bitmap is dropped without error.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (bitmap != null) {
            bitmaps.add(bitmap);
            invalidate();
        }
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
        if (animator != null) {
            // A running animator picks up the new half-duration at once. Otherwise the value is
            // used by the next start().
            animator.setDuration(duration / 2);
        }
    }

    public void start() {
        // Calling start() while it runs does nothing, so no second animator is made.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        // Clamped to at least 1 ms. For example, a duration of 1 gives 1/2 = 0, which is raised to
        // 1.
        animator.setDuration(Math.max(1, duration / 2));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE with INFINITE repeats makes one pass go 0→1 (up) and the next 1→0 (down). So two
        // passes make one bounce of the full duration.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                // back on the ground: the next bitmap takes over
                if (fraction < 0.5f && !bitmaps.isEmpty()) {
                    // onAnimationRepeat fires at both turning points. Only the one near fraction
                    // 0, the landing, advances the index, so with 3 bitmaps index goes 0→1→2→0
                    // once per bounce.
                    index = (index + 1) % bitmaps.size();
                }
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Puts the bitmap back on the ground with a full-size shadow.
        fraction = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops update callbacks for a view that is no longer shown. Showing it
        // again needs a new start().
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = 0;
        if (!bitmaps.isEmpty()) {
            size = bitmaps.get(0).getWidth();
        }
        // The wanted size is 2 bitmap widths across and 3 tall, plus padding. A 50 px bitmap with
        // no padding asks for 100×150, and resolveSize lets the parent's limits win.
        int w = resolveSize(getPaddingLeft() + getPaddingRight() + size * 2, widthMeasureSpec);
        int h = resolveSize(getPaddingTop() + getPaddingBottom() + size * 3, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        // The bitmap's side is the largest that fits 2 across and 3 tall. For 200×300 content,
        // size = min(100, 100) = 100 and the shadow is 20 tall.
        float size = Math.min(width / 2f, height / 3f);
        float shadowHeight = size / 5f;
        // The ground line sits one shadow height above the bottom of the content, so the shadow
        // oval, centred on it, stays inside the view.
        float ground = getPaddingTop() + height - shadowHeight;

        // shadow: full width on the ground, a third of it at the top
        float shadowWidth = size * (1f - 0.66f * fraction);
        rect.set(centerX - shadowWidth / 2f, ground - shadowHeight / 2f, centerX + shadowWidth / 2f, ground + shadowHeight / 2f);
        canvas.drawOval(rect, shadowPaint);

        if (bitmaps.isEmpty()) {
            return;
        }
        // The modulo keeps the index in range even after it was set against a different list size.
        Bitmap bitmap = bitmaps.get(index % bitmaps.size());
        // The rise is the height left over by the bitmap and the shadow, scaled by fraction. With
        // height 300, size 100 and shadow 20, the top of the bounce is 180 px above the ground.
        float jump = (height - size - shadowHeight) * fraction;
        // The bitmap rests on the top edge of the shadow oval. In the example above that is y =
        // 270 on the ground, and it is drawn stretched into the size×size square.
        float bottom = ground - shadowHeight / 2f - jump;
        rect.set(centerX - size / 2f, bottom - size, centerX + size / 2f, bottom);
        canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
    }
}
