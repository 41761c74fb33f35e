/*
 * Draws the image as a centre-cropped disc through a BitmapShader and, when a border is set, a
 * ring inside the view's padded bounds. Every setImage override rebuilds the bitmap and shader
 * from the current drawable. onDraw recomputes the shader matrix from the view size on each pass,
 * so a resize needs no extra call. onDraw never calls ImageView's own drawing, so scaleType and
 * the image matrix have no effect.
 */
package com.lansano.fly.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lansano.fly.R;

/**
 * An ImageView drawn as a circle (centre-cropped), with an optional ring around it.
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    private int borderColor = Color.WHITE;
    /**
     * Border width in pixels; 0 draws no ring.
     */
    private int borderWidth = 0;

    // no initialisers: ImageView's constructor may already set them through setImageDrawable
    private Bitmap bitmap;
    private BitmapShader shader;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // Attributes read here replace the field defaults before init copies them into
        // borderPaint, so init must run after this.
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.WHITE);
        a.recycle();
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // super must run first so that getDrawable returns the new drawable.
        updateBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        updateBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    private void updateBitmap() {
        bitmap = toBitmap(getDrawable());
        // CLAMP would stretch the edge pixels, but the centre crop below scales the image to cover
        // the circle's whole square, so they are never seen.
        shader = bitmap == null ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        invalidate();
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used directly; nothing is copied.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A ColorDrawable has no intrinsic size, so it, and any drawable reporting 0 or -1, is
        // rendered at 2x2; the shader then scales that up to fill the circle.
        int w = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicWidth();
        int h = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = 2;
            h = 2;
        }
        try {
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bm;
        } catch (Exception e) {
            // A failed bitmap leaves shader null, so only the ring is drawn.
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The circle fits the smaller side of the padded area.
        float radius = Math.min(width, height) / 2f;

        if (shader != null && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // centre crop the bitmap into the circle's square
            float size = radius * 2;
            // E.g. a 100x60 view gives radius 30 and size 60; a 200x100 bitmap gets scale max(0.3,
            // 0.6) = 0.6, i.e. 120x60, with dx = 50 - 60 = -10 and dy = 0, so it covers the circle
            // and is cropped on both sides.
            float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
            float dx = cx - bitmap.getWidth() * scale / 2f;
            float dy = cy - bitmap.getHeight() * scale / 2f;
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(dx, dy);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            // The image circle shares the ring's centre line; a stroke of width w centred at
            // radius - w/2 covers radius - w to radius, so the ring stays inside the view and
            // covers the image's outer edge.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, bitmapPaint);
        }
        // A fully transparent border colour skips the ring.
        if (borderWidth > 0 && Color.alpha(borderColor) != 0) {
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
