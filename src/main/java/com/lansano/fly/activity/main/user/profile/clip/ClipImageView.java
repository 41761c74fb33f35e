/*
 * The view keeps one Matrix that maps bitmap pixels to view pixels, and that matrix is the only
 * state that drag, pinch and clip share. reset works out the centred frame from the view size and
 * builds the starting matrix, so it runs both when a bitmap is set and when the size changes. It
 * does nothing until the view has a size. Each drag or pinch edits the matrix, then fixBounds
 * shifts it back so the picture still covers the frame. clip maps the frame back through the
 * inverse matrix to cut the same square out of the bitmap.
 */
package com.lansano.fly.activity.main.user.profile.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a picture under a square frame in the middle of the view (drawn round when setRound is
 * set). The picture can be dragged and pinched but always covers the frame; clip() cuts out the
 * part inside the frame.
 */
public class ClipImageView extends ImageView {

    /**
     * Kept apart from the drawable because minScale, fixBounds and clip all need its pixel size.
     */
    private Bitmap bitmap = null;
    /**
     * Bitmap-to-view transform. Only uniform scales and translations are ever posted to it, which
     * is why getScale can read the X scale alone.
     */
    private final Matrix matrix = new Matrix();
    /**
     * The frame in view pixels. It stays empty until reset has run with a non-zero size.
     */
    private final RectF frame = new RectF();
    /**
     * Scratch rectangle reused by fixBounds, so each touch move avoids an allocation.
     */
    private final RectF rect = new RectF();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private boolean round = false;
    /**
     * Upper zoom limit as a multiple of minScale, not an absolute scale.
     */
    private float maxScale = 4f;

    private ScaleGestureDetector scaleDetector = null;
    private float lastX = 0;
    private float lastY = 0;
    /**
     * Pointer count of the last event; a change in finger count re-anchors the drag.
     */
    private int lastPointerCount = 0;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type makes ImageView draw with setImageMatrix instead of fitting the
        // drawable itself.
        setScaleType(ScaleType.MATRIX);
        // An alpha of 0x99 (153 of 255) gives about 60% black over the picture outside the frame.
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A degenerate gesture can give NaN or infinity; returning false leaves the matrix
                // unchanged.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // Clamps the new scale to between minScale and 4 × minScale. Example: at scale 1
                // with minScale 1 and factor 5, the target is 4, so the matrix is posted by 4/1
                // around the fingers' focus.
                float target = Math.max(minScale(), Math.min(minScale() * maxScale, scale * factor));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                // Scaling around the focus can pull an edge inside the frame, so the bounds are
                // fixed after each step.
                fixBounds();
                return true;
            }
        });
    }

    public void setRound(boolean round) {
        this.round = round;
        invalidate();
    }

    public void setClipBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Until the view is laid out reset returns early, and onSizeChanged builds the matrix
        // later.
        setImageBitmap(bitmap);
        reset();
    }

    /**
     * The picture inside the frame, at most maxSide pixels on a side.
     */
    public Bitmap clip(int maxSide) {
        if (bitmap == null || frame.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The inverse maps view pixels back to bitmap pixels. Example: with scale 1 and
        // translation (-100, 480), the frame (60, 480, 1020, 1440) becomes (160, 0, 1120, 960) in
        // the bitmap.
        matrix.invert(inverse);
        RectF src = new RectF(frame);
        inverse.mapRect(src);
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        // Rounding can push the square a pixel past the bitmap's edge, so the side is cut to the
        // space left right of left and below top.
        int side = Math.round(Math.min(src.width(), src.height()));
        side = Math.min(side, Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
        if (side <= 0) {
            return null;
        }
        Bitmap square = Bitmap.createBitmap(bitmap, left, top, side, side);
        // Example: a side of 960 with maxSide 640 is scaled to 640×640 and the 960 square is
        // recycled. A side of 640 or less is returned as cut.
        if (side > maxSide) {
            Bitmap scaled = Bitmap.createScaledBitmap(square, maxSide, maxSide, true);
            if (scaled != square) {
                square.recycle();
            }
            return scaled;
        }
        return square;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change discards any pan or zoom, because the frame moves.
        reset();
    }

    private void reset() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The frame side is the shorter view side minus 20dp on each side. Example: a 1080×1920
        // view at density 3 gives 60px margins, side 960 and frame (60, 480, 1020, 1440).
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        float side = Math.min(w, h) - 2 * margin;
        frame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
        matrix.reset();
        if (bitmap != null) {
            // The picture starts centred at minScale. Example: a 1280×960 bitmap in that frame
            // gets scale max(0.75, 1) = 1 and translation (-100, 480), so its height covers the
            // frame exactly.
            float scale = minScale();
            matrix.postScale(scale, scale);
            matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
        }
        setImageMatrix(matrix);
        invalidate();
    }

    /** the smallest scale at which the picture still covers the frame */
    private float minScale() {
        if (bitmap == null || frame.isEmpty()) {
            // 1 is a neutral value for the zoom clamp while there is no bitmap or no layout.
            return 1f;
        }
        // The larger ratio makes the picture's shorter side match the frame, so both sides cover
        // it.
        return Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
    }

    private float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void fixBounds() {
        if (bitmap == null) {
            return;
        }
        rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // At any allowed scale the picture is at least as large as the frame, so at most one edge
        // per axis can lie inside it. Example: picture left at 100 and frame left at 60 gives dx =
        // -40.
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. The same move also pans by the change of the finger
        // centre, so a pinch moves and zooms together.
        scaleDetector.onTouchEvent(event);
        // The drag follows the middle of all fingers, so lifting one finger does not make it jump.
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                fixBounds();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zeroing the count makes the next touch re-anchor even if it again uses one
                // finger, so the drag does not jump from where the last one ended.
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        // Returning true keeps the whole gesture coming to this view from ACTION_DOWN on.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        // Darken everything outside the frame.
        maskPath.reset();
        // EVEN_ODD turns the inner shape into a hole in the full-view rectangle, so the mask
        // paints only outside the frame.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (round) {
            // The circle is inscribed in the square frame; clip still returns the whole square.
            maskPath.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2f, Path.Direction.CW);
        } else {
            maskPath.addRect(frame, Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
        if (round) {
            canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2f, borderPaint);
        } else {
            canvas.drawRect(frame, borderPaint);
        }
    }
}
