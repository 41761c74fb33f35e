/*
 * Binds a list of SiteModel to RecyclerView rows that show each pitch's name, address, district
 * and first image. A row click passes its position to the one listener set with
 * setOnSiteAdapterListener. updateView swaps in a new list and redraws every row. Images load
 * through Universal Image Loader with the app's default display options.
 */
package com.lansano.fly.activity.main.site;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.application.ImageLoaderConfig;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 球场列表：首图、名称、地址。点击把行号交给监听。
 */
public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.ViewHolder> {
    private LayoutInflater inflater = null;
    /**
     * Kept as given, not copied; getItemCount treats null as an empty list.
     */
    private List<SiteModel> list = null;
    private OnSiteAdapterListener listener = null;

    public SiteAdapter(Context context, List<SiteModel> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Keeps the given list itself and refreshes all rows.
     */
    public void updateView(List<SiteModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.site_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SiteModel model = list.get(position);
        // The listener is read at click time, and the position is the one captured when the row
        // was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        holder.site_name.setText(model.getSite_name());
        holder.site_address.setText(model.getSite_address());
        holder.site_distect.setText(model.getSite_distect());
        // 只显示第一张图片
        String img = null;
        if (model.getSite_img() != null && !model.getSite_img().trim().equals("")) {
            img = model.getSite_img().split(",")[0];
        }
        // The loader gets a listener only for failure; a successful load needs nothing more.
        ImageLoader.getInstance().displayImage(img, holder.site_img, ImageLoaderConfig.getDefaultDisplayImageOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On a failed load the row shows info_default_img.
                holder.site_img.setImageResource(R.drawable.info_default_img);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView site_img = null;
        TextView site_name = null;
        TextView site_address = null;
        TextView site_distect = null;

        public ViewHolder(View itemView) {
            super(itemView);
            // Run once per inflated row, before the child views are looked up, so recycled rows
            // are not scaled again.
            MultireSolutionManager.scale(itemView);
            site_img = (ImageView) itemView.findViewById(R.id.site_img);
            site_name = (TextView) itemView.findViewById(R.id.site_name);
            site_address = (TextView) itemView.findViewById(R.id.site_address);
            site_distect = (TextView) itemView.findViewById(R.id.site_distect);
        }
    }

    public void setOnSiteAdapterListener(OnSiteAdapterListener listener) {
        this.listener = listener;
    }

    public interface OnSiteAdapterListener {
        void onItemClick(int position);
    }
}
