/*
 * Row holder for the site's image list, keeping the SiteImgListView found in the row's view when
 * the holder is built.
 */
package com.lansano.fly.activity.main.site.detail.holder;

import android.view.View;

import com.lansano.fly.R;
import com.lansano.fly.widget.main.site.detail.SiteImgListView;

public class ImgsViewHolder extends DetailViewHolder {

    public SiteImgListView siteImgListView = null;

    public ImgsViewHolder(View itemView) {
        super(itemView);
        siteImgListView = (SiteImgListView) itemView.findViewById(R.id.siteImgListView);
    }
}
