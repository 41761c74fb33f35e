package com.lansano.fly.imgselector.preview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable pages' ViewPager of this picker: the viewer's, which drops the pointer-index
 * errors that pinching causes.
 */
public class HackyViewPager extends com.lansano.fly.previewimg.HackyViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
