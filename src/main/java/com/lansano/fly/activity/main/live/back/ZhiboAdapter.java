/*
 * Binds playback video items into list rows: a thumbnail or placeholder image, a title with an
 * optional short title appended in full-width parentheses, and a fixed type label. The list is
 * held by reference and is filled by its owner, who calls updateView to redraw. Row clicks pass
 * the bound item to a listener that may be registered.
 */
package com.lansano.fly.activity.main.live.back;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.activity.main.live.model.ZhiboModel;
import com.lansano.fly.application.ImageLoaderConfig;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ZhiboAdapter extends RecyclerView.Adapter<ZhiboAdapter.ViewHolder>  {

    private LayoutInflater inflater = null;

    private List<ZhiboModel> list = null;

    /**
     * The list is kept by reference, not copied, so changes made by the caller appear after the
     * next notify.
     */
    public ZhiboAdapter(Context context, List<ZhiboModel> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * This replaces the reference and redraws all rows; there are no per-item change
     * notifications.
     */
    public void updateView(List<ZhiboModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.zhibo_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The click handler captures the position at bind time and reads the item from the list at
        // that index when the row is clicked.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onZhiboItemClick(list.get(position));
                }
            }
        });

        // A null or empty image URL shows the placeholder directly without calling ImageLoader.
        if(TextUtils.isEmpty(list.get(position).getImg())){
            viewHolder.imageView.setImageResource(R.drawable.default_placeholder_img);
        } else {
            ImageLoader.getInstance().displayImage(list.get(position).getImg(), viewHolder.imageView,
                    ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed download also falls back to the placeholder, so every row
                            // ends up with an image.
                            viewHolder.imageView.setImageResource(R.drawable.default_placeholder_img);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }

        // Example: title "A" with short title "B" shows "A（B）"; a null or empty short title shows
        // just "A".
        if(list.get(position).getShorttitle() != null && !TextUtils.isEmpty(list.get(position).getShorttitle())){
            viewHolder.zhiboTitle.setText(list.get(position).getTitle() + "（" + list.get(position).getShorttitle() + "）");
        } else {
            viewHolder.zhiboTitle.setText(list.get(position).getTitle());
        }

        // Every row shows the same label, whatever the item.
        viewHolder.zhiboTypeName.setText("网络视频");
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View itemView = null;
        ImageView imageView = null;
        TextView zhiboTitle = null;
        TextView zhiboTypeName = null;
        TextView subscribeState = null;

        public ViewHolder(View itemView) {
            super(itemView);
            // Scaling runs once per holder when it is created; recycled rows are rebound but not
            // scaled again.
            MultireSolutionManager.scale(itemView);

            this.itemView = itemView;

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            zhiboTitle = (TextView) itemView.findViewById(R.id.zhiboTitle);
            zhiboTypeName = (TextView) itemView.findViewById(R.id.zhiboTypeName);

            subscribeState = (TextView) itemView.findViewById(R.id.subscribeState);
            // The subscribe-state view in the shared row layout is hidden in every row of this
            // list.
            subscribeState.setVisibility(View.GONE);
        }
    }

    /**
     * This stays null until set; until then clicks do nothing.
     */
    private OnZhiboAdapterListener listener = null;

    public void setOnZhiboAdapterListener(OnZhiboAdapterListener listener) {
        this.listener = listener;
    }

    public interface OnZhiboAdapterListener {
        public void onZhiboItemClick(ZhiboModel zhiboModel);
    }
}
