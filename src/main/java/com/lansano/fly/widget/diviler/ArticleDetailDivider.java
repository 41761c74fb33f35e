package com.lansano.fly.widget.diviler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lansano.fly.R;
import com.lansano.fly.activity.main.circle.CommentModel;

import java.util.List;

/**
 * 帖子详细的分隔线：图片之间留白，评论标题上一条粗线，评论之间一条细线。
 * 行的顺序同 ArticleDetailAdapter：作者、图片、内容、点赞的人、评论标题、评论。
 * 评论行都在评论标题之后，所以只需图片数；评论列表会被适配器替换，不在这里读。
 */
public class ArticleDetailDivider extends RecyclerView.ItemDecoration {
    private Paint paint = null;
    private int imgDividerWidth = 0;
    private int titleDividerWidth = 0;
    private int commentDividerWidth = 0;

    private List<String> imgs = null;

    public ArticleDetailDivider(Context context, List<String> imgs, List<CommentModel> comments) {
        this.imgs = imgs;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.diviler_line_color));
        imgDividerWidth = 10;
        titleDividerWidth = 10;
        commentDividerWidth = 2;
    }

    private boolean isImgRow(int position) {
        return position > 0 && position <= (imgs == null ? 0 : imgs.size());
    }

    /**
     * 该行顶部分隔的高度，0 为无分隔
     */
    private int getTopDivider(int position) {
        int imgCount = imgs == null ? 0 : imgs.size();
        if (position > 1 && isImgRow(position)) {              // 第二张起的图片
            return imgDividerWidth;
        } else if (position == imgCount + 3) {                 // 评论标题
            return titleDividerWidth;
        } else if (position > imgCount + 4) {                  // 第二条起的评论
            return commentDividerWidth;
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
            int position = parent.getChildAdapterPosition(view);
            int top = getTopDivider(position);
            // 图片之间只留白，不画线
            if (top > 0 && !isImgRow(position)) {
                c.drawRect(view.getLeft(), view.getTop() - top, view.getRight(), view.getTop(), paint);
            }
        }
    }
}
