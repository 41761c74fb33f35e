/*
 * Base for the site-detail row holders: it stores the row's root view and passes it to
 * MultireSolutionManager.scale in the constructor, so each subclass's view lookups run after that
 * call.
 */
package com.lansano.fly.activity.main.site.detail.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrivan.multiresolution.MultireSolutionManager;

public class DetailViewHolder extends RecyclerView.ViewHolder {
    View rootView = null;

    public DetailViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        MultireSolutionManager.scale(rootView);
    }
}
