/*
 * Gives the site detail list a thick gap above rows 1 to 4 and a thin gap above each post after
 * the first; TopDivider turns these heights into item offsets and filled bars.
 */
package com.lansano.fly.widget.diviler;

import android.content.Context;

/**
 * 场地详细的分隔线。行的顺序同 SiteDetailAdapter：图片、信息、点赞的球友、约球、球场圈标题、帖子。
 * 信息、球友、约球和球场圈标题上方各一条粗线，帖子之间一条细线。
 */
public class SiteArticleDivider extends TopDivider {
    private static final int BLOCK_DIVIDER_WIDTH = 20;
    private static final int ARTICLE_DIVIDER_WIDTH = 2;

    public SiteArticleDivider(Context context) {
        super(context);
    }

    @Override
    int getTopDivider(int position) {
        if (position >= 1 && position <= 4) {           // 信息、球友、约球、球场圈标题
            return BLOCK_DIVIDER_WIDTH;
        } else if (position > 5) {                      // 第二条起的帖子
            return ARTICLE_DIVIDER_WIDTH;
        }
        return 0;
    }
}
