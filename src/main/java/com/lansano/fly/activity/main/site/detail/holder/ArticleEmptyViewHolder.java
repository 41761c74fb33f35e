/*
 * Row holder for the article section's empty state, keeping the empty_text label found in the
 * row's view at construction.
 */
package com.lansano.fly.activity.main.site.detail.holder;

import android.view.View;
import android.widget.TextView;

import com.lansano.fly.R;

public class ArticleEmptyViewHolder extends DetailViewHolder {

    public TextView empty_text = null;

    public ArticleEmptyViewHolder(View itemView) {
        super(itemView);
        empty_text = (TextView) itemView.findViewById(R.id.empty_text);
    }
}
