/*
 * Reserves space after each item in getItemOffsets and then paints a rectangle into exactly that
 * space in onDraw, so both rely on the same size and orientation and the line never overlaps an
 * item. The setters change size, colour and margin for later layout and draw passes; they do not
 * request a redraw themselves.
 */
package com.lansano.fly.widget.diviler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansano.fly.R;

/**
 * 列表分隔线：纵向列表画在每行下方，横向列表画在每项右侧，最后一项不画。
 * 默认 2px、diviler_line_color；setMarginLeft 让线（纵向时）从左边缩进。
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private Paint paint = null;
    /**
     * Compared only with LinearLayoutManager.VERTICAL; any other value is handled as horizontal.
     */
    private int orientation = LinearLayoutManager.VERTICAL;
    private int size = 2;
    private int marginLeft = 0;

    public RecyclerViewDivider(Context context) {
        this(context, LinearLayoutManager.VERTICAL);
    }

    public RecyclerViewDivider(Context context, int orientation) {
        this.orientation = orientation;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.diviler_line_color));
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // With no adapter every view counts as last, so nothing is offset or drawn.
        return parent.getAdapter() == null || position == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The last item gets no offset, so no space is left after the end of the list.
        if (isLast(view, parent)) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.bottom = size;
        } else {
            outRect.right = size;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so lines are drawn for visible items alone.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (isLast(view, parent)) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                // marginLeft shortens the line from the left only; the horizontal branch ignores
                // it.
                c.drawRect(view.getLeft() + marginLeft, view.getBottom(), view.getRight(), view.getBottom() + size, paint);
            } else {
                c.drawRect(view.getRight(), view.getTop(), view.getRight() + size, view.getBottom(), paint);
            }
        }
    }
}
