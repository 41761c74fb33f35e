/*
 * Row holder for the article section's heading, keeping the tip_title label found once in the
 * row's view.
 */
package com.lansano.fly.activity.main.site.detail.holder;

import android.view.View;
import android.widget.TextView;

import com.lansano.fly.R;

public class ArticleTitleViewHolder extends DetailViewHolder {

    public TextView tip_title = null;

    public ArticleTitleViewHolder(View itemView) {
        super(itemView);
        tip_title = (TextView) itemView.findViewById(R.id.tip_title);
    }
}
