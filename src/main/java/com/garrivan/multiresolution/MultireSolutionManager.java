/*
 * Rescales padding, fixed sizes, margins, text sizes and compound drawable bounds of a view tree
 * in proportion to the screen width against a 1080-pixel base. init builds the single shared
 * instance and computes its ratio once. scale(view) then applies scaleViewSize to the given view
 * and to every descendant. Until init has run, scale does nothing and getScale throws. Scaling
 * multiplies the current values, so a tree scaled twice is resized twice.
 */
package com.garrivan.multiresolution;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MultireSolutionManager {

    /**
     * Reference width in pixels: on a 1080-pixel-wide screen the ratio is 1.0 and scale() skips
     * all work.
     */
    private final float BASE_SCREEN_WIDTH = 1080.0f;
    private float scale = 1.0f;

    public MultireSolutionManager(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // Example: a 720-pixel-wide screen gives 720 / 1080 ≈ 0.667, and a 1440-pixel one gives ≈
        // 1.333.
        scale = screenWidth / BASE_SCREEN_WIDTH;
    }

    /**
     * Collects descendants depth-first in pre-order: each child, then its own subtree, before the
     * next sibling. The root itself is not included, and a view that is not a ViewGroup yields an
     * empty list.
     */
    private List<View> getChildViews(View view) {
        List<View> allChildren = new ArrayList<View>();
        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            for(int i = 0; i < viewGroup.getChildCount(); i++){
                View child = viewGroup.getChildAt(i);
                allChildren.add(child);
                allChildren.addAll(getChildViews(child));
            }
        }
        return allChildren;
    }

    private void scaleViewSize(View view) {
        if(view != null){
            // Only positive values are scaled; zero and negative padding pass through unchanged. A
            // positive value that truncates to 0 is raised to 1 so it does not vanish, e.g. 1 px
            // at 0.667 gives 0, then 1.
            int paddingLeft = view.getPaddingLeft();
            if(paddingLeft > 0){
                paddingLeft = getScaleValue(view.getPaddingLeft());
                if(paddingLeft == 0){
                    paddingLeft = 1;
                }
            }
            int paddingTop = view.getPaddingTop();
            if(paddingTop > 0){
                paddingTop = getScaleValue(view.getPaddingTop());
                if(paddingTop == 0){
                    paddingTop = 1;
                }
            }
            int paddingRight = view.getPaddingRight();
            if(paddingRight > 0){
                paddingRight = getScaleValue(view.getPaddingRight());
                if(paddingRight == 0){
                    paddingRight = 1;
                }
            }
            int paddingBottom = view.getPaddingBottom();
            if(paddingBottom > 0){
                paddingBottom = getScaleValue(view.getPaddingBottom());
                if(paddingBottom == 0){
                    paddingBottom = 1;
                }
            }
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            LayoutParams layoutParams = view.getLayoutParams();
            if(layoutParams != null){
                // Positive width and height are fixed pixel sizes; MATCH_PARENT and WRAP_CONTENT
                // are negative constants and are left alone. Example at 0.667: a width of 300
                // becomes 200.
                if(layoutParams.width > 0){
                    int width = getScaleValue(layoutParams.width);
                    if(width == 0){
                        width = 1;
                    }
                    layoutParams.width = width;
                }
                if(layoutParams.height > 0){
                    int height = getScaleValue(layoutParams.height);
                    if(height == 0){
                        height = 1;
                    }
                    layoutParams.height = height;
                }
                // Margins follow the same rule as padding: only positive ones are scaled, with 1
                // as the floor.
                if(layoutParams instanceof MarginLayoutParams){
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
                    int topMargin = marginLayoutParams.topMargin;
                    if(topMargin > 0){
                        topMargin = getScaleValue(marginLayoutParams.topMargin);
                        if(topMargin == 0){
                            topMargin = 1;
                        }
                    }
                    int leftMargin = marginLayoutParams.leftMargin;
                    if(leftMargin > 0){
                        leftMargin = getScaleValue(marginLayoutParams.leftMargin);
                        if(leftMargin == 0){
                            leftMargin = 1;
                        }
                    }
                    int bottomMargin = marginLayoutParams.bottomMargin;
                    if(bottomMargin > 0){
                        bottomMargin = getScaleValue(marginLayoutParams.bottomMargin);
                        if(bottomMargin == 0){
                            bottomMargin = 1;
                        }
                    }
                    int rightMargin = marginLayoutParams.rightMargin;
                    if(rightMargin > 0){
                        rightMargin = getScaleValue(marginLayoutParams.rightMargin);
                        if(rightMargin == 0){
                            rightMargin = 1;
                        }
                    }
                    marginLayoutParams.topMargin = topMargin;
                    marginLayoutParams.leftMargin = leftMargin;
                    marginLayoutParams.bottomMargin = bottomMargin;
                    marginLayoutParams.rightMargin = rightMargin;
                }
                // Reassigning the params makes the view request a new layout with the changed
                // values.
                view.setLayoutParams(layoutParams);
            }
            if(view instanceof TextView){
                scaleTextView((TextView)view);
            }
        }
    }

    private void scaleTextView(TextView textView) {
        // getTextSize returns pixels, so the result is set in pixel units, which keeps display
        // density from being applied a second time; e.g. 30 px at 0.667 becomes 20 px.
        float textSize = textView.getTextSize();
        textSize = textSize * scale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The array holds the left, top, right and bottom drawables, with null for missing ones;
        // only non-null entries get new bounds.
        Drawable[] drawables = textView.getCompoundDrawables();
        if(drawables != null){
            for(int j = 0; j < drawables.length; j++){
                Drawable d = drawables[j];
                if(d != null){
                    // Bounds are scaled in place; keep the other compound drawables
                    scaleDrawableBounds(d);
                    // Re-applied after each non-null drawable so the view picks up the new bounds.
                    textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
                }
            }
        }
    }

    /**
     * Bounds come from the drawable's intrinsic size rather than its current bounds, so repeated
     * calls at the same ratio give the same bounds. The drawable is changed in place and returned.
     */
    private Drawable scaleDrawableBounds(Drawable d) {
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        dw = getScaleValue(dw);
        dh = getScaleValue(dh);
        d.setBounds(0, 0, dw, dh);
        return d;
    }

    /**
     * Truncates toward zero rather than rounding: 0.667 × 100 = 66.7 gives 66. The ratio is read
     * from the shared instance set by init.
     */
    private int getScaleValue(int value){
        return (int)(instance.scale * value);
    }

    /**
     * Shared instance used by the static methods; each init call replaces it with a ratio
     * recomputed from the given context.
     */
    private static MultireSolutionManager instance = null;
    public static void init(Context context){
        instance = new MultireSolutionManager(context);
    }

    /**
     * Unlike scale, this throws when init has not run.
     */
    public static float getScale(){
        if(instance == null){
            throw new IllegalArgumentException("MultireSolutionManager should be init first.");
        }
        return instance.scale;
    }

    /**
     * Scales the root first, then each descendant once from the flat list getChildViews returns;
     * nested containers are already in that list, so no further recursion is needed here.
     */
    public static void scale(View view) {
        if(view == null || instance == null || instance.scale == 1.0f){
            return;
        }
        instance.scaleViewSize(view);
        List<View> viewList = instance.getChildViews(view);
        if(viewList != null && viewList.size() > 0){
            for(View v : viewList){
                instance.scaleViewSize(v);
            }
        }
    }
}
