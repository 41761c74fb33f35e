/*
 * Holds the views of one site-detail list row for the activity section: a tip title and a
 * SiteActivityViews widget, both looked up once when the row's view is created.
 */
package com.lansano.fly.activity.main.site.detail.holder;

import android.view.View;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.widget.main.site.detail.activity.SiteActivityViews;

public class ActivityViewHolder extends  DetailViewHolder {

    public TextView tip_title = null;
    public SiteActivityViews siteActivityViews = null;

    public ActivityViewHolder(View itemView) {
        super(itemView);
        tip_title = (TextView) itemView.findViewById(R.id.tip_title);
        siteActivityViews = (SiteActivityViews) itemView.findViewById(R.id.siteActivityViews);
    }
}
