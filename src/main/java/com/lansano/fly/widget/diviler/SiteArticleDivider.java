package com.lansano.fly.widget.diviler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansano.fly.R;

/**
 * 场地详细的分隔线。行的顺序同 SiteDetailAdapter：图片、信息、点赞的球友、约球、球场圈标题、帖子。
 * 信息、球友、约球和球场圈标题上方各一条粗线，帖子之间一条细线。
 */
public class SiteArticleDivider extends RecyclerView.ItemDecoration {
    private Paint paint = null;
    private int blockDividerWidth = 0;
    private int articleDividerWidth = 0;

    public SiteArticleDivider(Context context) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.diviler_line_color));
        blockDividerWidth = 20;
        articleDividerWidth = 2;
    }

    /**
     * 该行顶部分隔的高度，0 为无分隔
     */
    private int getTopDivider(int position) {
        if (position >= 1 && position <= 4) {           // 信息、球友、约球、球场圈标题
            return blockDividerWidth;
        } else if (position > 5) {                      // 第二条起的帖子
            return articleDividerWidth;
        }
        return 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = getTopDivider(parent.getChildAdapterPosition(view));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int top = getTopDivider(parent.getChildAdapterPosition(view));
            if (top > 0) {
                c.drawRect(view.getLeft(), view.getTop() - top, view.getRight(), view.getTop(), paint);
            }
        }
    }
}
