/*
 * Gives each row of the article detail list a gap size and decides whether a line is drawn,
 * working out the row's kind from its position and the image count alone.
 */
package com.lansano.fly.widget.diviler;

import android.content.Context;

import com.lansano.fly.activity.main.circle.CommentModel;

import java.util.List;

/**
 * 帖子详细的分隔线：图片之间留白，评论标题上一条粗线，评论之间一条细线。
 * 行的顺序同 ArticleDetailAdapter：作者、图片、内容、点赞的人、评论标题、评论。
 * 评论行都在评论标题之后，所以只需图片数；评论列表会被适配器替换，不在这里读。
 */
public class ArticleDetailDivider extends TopDivider {
    private static final int IMG_DIVIDER_WIDTH = 10;
    private static final int TITLE_DIVIDER_WIDTH = 10;
    private static final int COMMENT_DIVIDER_WIDTH = 2;

    private List<String> imgs = null;

    public ArticleDetailDivider(Context context, List<String> imgs, List<CommentModel> comments) {
        super(context);
        this.imgs = imgs;
    }

    private boolean isImgRow(int position) {
        return position > 0 && position <= (imgs == null ? 0 : imgs.size());
    }

    @Override
    int getTopDivider(int position) {
        int imgCount = imgs == null ? 0 : imgs.size();
        // With 2 images, rows 1-2 are images, 3 content, 4 likers, 5 the comment title and 6 the
        // first comment, so row 2 gets 10, row 5 gets 10, rows 7 on get 2 and all others 0.
        if (position > 1 && isImgRow(position)) {              // 第二张起的图片
            return IMG_DIVIDER_WIDTH;
        } else if (position == imgCount + 3) {                 // 评论标题
            return TITLE_DIVIDER_WIDTH;
        } else if (position > imgCount + 4) {                  // 第二条起的评论
            return COMMENT_DIVIDER_WIDTH;
        }
        return 0;
    }

    /**
     * 图片之间只留白，不画线
     */
    @Override
    boolean drawLine(int position) {
        // Row 0 and every row after the images return true.
        return !isImgRow(position);
    }
}
