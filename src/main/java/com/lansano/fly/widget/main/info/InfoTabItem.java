/*
 * A tab cell that inflates its own layout, with a text label and an underline view, and shows its
 * selected state through the label colour and whether the underline is visible. All four
 * constructors run initView, so both child views exist before any other method is called.
 * setMenuData fills the label. resetPingdding pads the label with sizes from dip2px, which
 * converts dp to pixels and then multiplies the result by MultireSolutionManager.getScale().
 */
package com.lansano.fly.widget.main.info;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lansano.fly.R;
import com.garrivan.multiresolution.MultireSolutionManager;

public class InfoTabItem extends FrameLayout {

    /**
     * Looked up in initView and used by setMenuData, setSelected and resetPingdding.
     */
    private TextView info_text = null;
    private View tab_line = null;

    public InfoTabItem(Context context) {
        super(context);
        initView(context);
    }

    public InfoTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public InfoTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InfoTabItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true places the layout's views directly under this FrameLayout,
     * so findViewById on this view finds them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_main_info_tab_item,this,true);
        MultireSolutionManager.scale(this);
        info_text = (TextView) findViewById(R.id.info_text);
        tab_line = findViewById(R.id.tab_line);
    }

    public void setMenuData(InfoTabModel infoModel) {
        info_text.setText(infoModel.getText());
        info_text.setGravity(Gravity.CENTER);
        info_text.setSingleLine();
        info_text.setFocusable(false);
        // Every label starts in the unselected colour until setSelected(true) switches it to
        // colorPrimary.
        info_text.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super first keeps the View's own selected state in step with the colour and
        // underline set below.
        super.setSelected(selected);
        if (selected) {
            info_text.setTextColor(getResources().getColor(R.color.colorPrimary));
            tab_line.setVisibility(View.VISIBLE);
        } else {
            info_text.setTextColor(getResources().getColor(R.color.black));
            // GONE rather than INVISIBLE, so the hidden underline takes no layout space.
            tab_line.setVisibility(View.GONE);
        }
    }

    public void resetPingdding() {
        // Example: at density 2.0 and a scale factor of 1.0, this gives 8 px top and bottom and 22
        // px left and right; the int cast drops any fraction.
        final int pingding = (int) dip2px(4);
        final int pingding1 = (int) dip2px(11);
        info_text.setPadding(pingding1,pingding,pingding1,pingding);
    }

    public float dip2px(final float dipValue) {
        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        return (applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                mDisplayMetrics)) * MultireSolutionManager.getScale();
    }

    /**
     * Converts value to pixels for the given unit; PT is 1/72 inch and MM is 1/25.4 inch, and both
     * use the horizontal dpi. Example: 10 mm at an xdpi of 254 gives 10 * 254 / 25.4 = 100 px. Any
     * other unit code returns 0.
     */
    public float applyDimension(int unit, float value, DisplayMetrics metrics) {
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                return value;
            case TypedValue.COMPLEX_UNIT_DIP:
                return value * metrics.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return value * metrics.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                return value * metrics.xdpi * (1.0f / 72);
            case TypedValue.COMPLEX_UNIT_IN:
                return value * metrics.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return value * metrics.xdpi * (1.0f / 25.4f);
        }
        return 0;
    }


}
