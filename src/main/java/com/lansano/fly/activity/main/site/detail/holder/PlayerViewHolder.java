/*
 * Row holder for the player section of the site detail list, keeping its tip title, the
 * SitePlayerViews widget and a praise button, each found once in the row's view at construction.
 */
package com.lansano.fly.activity.main.site.detail.holder;

import android.view.View;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.widget.main.site.detail.player.SitePlayerViews;

public class PlayerViewHolder extends DetailViewHolder {

    public TextView tip_title= null;
    public SitePlayerViews sitePlayerViews = null;
    public TextView btn_praise = null;

    public PlayerViewHolder(View itemView) {
        super(itemView);
        tip_title = (TextView) itemView.findViewById(R.id.tip_title);
        sitePlayerViews = (SitePlayerViews) itemView.findViewById(R.id.sitePlayerViews);
        btn_praise = (TextView) itemView.findViewById(R.id.btn_praise);
    }
}
