/*
 * Base for list decorations that reserve a gap above chosen rows and paint it. A subclass gives
 * the gap height for each adapter position. getItemOffsets reserves that height as the item's top
 * offset, and onDraw fills the same band above each attached child with the divider colour. When
 * drawLine returns false the gap stays blank. Both paths call getTopDivider, so it must give the
 * same answer for a position each time, or bars and gaps drift apart.
 */
package com.lansano.fly.widget.diviler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansano.fly.R;

/**
 * 列表分隔线：getTopDivider(position) 给出该行上方的间隔高度（0 为无），间隔用分隔线颜色填满，
 * drawLine 为 false 的行只留白。
 */
abstract class TopDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    TopDivider(Context context) {
        paint.setColor(context.getResources().getColor(R.color.diviler_line_color));
    }

    abstract int getTopDivider(int position);

    /**
     * Subclasses override this to keep a gap but leave it unpainted for some rows.
     */
    boolean drawLine(int position) {
        return true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the top side is set; left, right and bottom keep what the base call gave.
        outRect.top = getTopDivider(parent.getChildAdapterPosition(view));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            int top = getTopDivider(position);
            if (top > 0 && drawLine(position)) {
                // The bar fills exactly the reserved offset. For example, a child whose top is 300
                // with a gap of 20 gets a bar from y 280 to 300, spanning the child's own width.
                // It is drawn in onDraw, so children paint over it.
                c.drawRect(view.getLeft(), view.getTop() - top, view.getRight(), view.getTop(), paint);
            }
        }
    }
}
