/*
 * Row holder for the site information block of the detail list: site name, description, the button
 * leading to the site map, and the owner's avatar and name. Each view is looked up once when the
 * holder is created.
 */
package com.lansano.fly.activity.main.site.detail.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.fly.R;

public class InfoViewHolder extends DetailViewHolder {

    public TextView site_name = null;
    public TextView btn_site_map = null;
    public TextView site_desc = null;
    public ImageView user_avatar = null;
    public TextView user_name = null;

    public InfoViewHolder(View itemView) {
        super(itemView);
        site_name = (TextView) itemView.findViewById(R.id.site_name);
        btn_site_map = (TextView) itemView.findViewById(R.id.btn_site_map);
        site_desc = (TextView) itemView.findViewById(R.id.site_desc);
        user_avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
        user_name = (TextView) itemView.findViewById(R.id.user_name);
    }
}
