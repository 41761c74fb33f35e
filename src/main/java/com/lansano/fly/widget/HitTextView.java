package com.lansano.fly.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's plain text view (menu and tab labels); its colour follows the selected state through
 * a colour selector.
 */
public class HitTextView extends TextView {

    public HitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
