/*
 * Sets the icon font from assets as the typeface of each instance, loading it once into a static
 * field that all instances share.
 */
package com.lansano.fly.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawing its text (the font_* glyph strings) with the icon font in assets.
 */
public class IconFont extends TextView {

    private static final String FONT_PATH = "iconfont.ttf";

    private static Typeface typeface = null;

    public IconFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (Exception e) {
                // On failure typeface stays null and the default font is kept, so the next
                // instance tries loading again.
                return;
            }
        }
        setTypeface(typeface);
    }
}
