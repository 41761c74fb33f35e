/*
 * Feeds a grid of picked image paths followed by a trailing add cell, which disappears once the
 * limit is reached. getCount and getView share one rule: positions below the list size show images
 * with a delete button, and the position equal to the size shows the add icon. Deletes go to the
 * listener by position; the owner changes its list and passes it back through updateView.
 */
package com.lansano.fly.activity.main.site.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansano.fly.R;
import com.lansano.fly.widget.images.ImgItemView;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片适配器
 */
public class ImageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ImgAdapterListener listener;

    private ArrayList<String> list = null;
    private ImageLoader imageLoader = null;
    /**
     * Overwritten by the constructor; 5 is only the starting value of the field.
     */
    private int MAX_SELECTCOUNT = 5;

    public ImageAdapter(Context context, ArrayList<String> list, int max_select_count) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        imageLoader = ImageLoader.getInstance();
        this.MAX_SELECTCOUNT = max_select_count;
    }

    /**
     * Takes whatever list the owner holds now, since the owner sometimes replaces its list instead
     * of editing this one.
     */
    public void updateView(ArrayList<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With a limit of 9: no images give 1 cell (the add cell), 4 images give 5 cells, and 9
        // images give 9 cells with no add cell.
        int count = 0;
        if (list == null || list.size() == 0) {
            count = 1;
        } else {
            if (list.size() > 0 && list.size() < MAX_SELECTCOUNT) {
                count = list.size() + 1;// 算上+号 按钮
            } else {
                count = MAX_SELECTCOUNT;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Items are not looked up through this; callers work with positions and the owner's list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImgViewHolder holder;
        if (convertView == null) {
            holder = new ImgViewHolder();
            convertView = inflater.inflate(R.layout.site_add_img_item, parent, false);
            // 适配屏幕分辨率
            MultireSolutionManager.scale(convertView);
            holder.img = (ImgItemView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ImgViewHolder) convertView.getTag();
        }
        if(list == null || list.size() == 0) {
            // The add cell shows no delete button and clears any listener left from a recycled
            // image cell.
            holder.img.loadImg(R.drawable.icon_img_add);
            holder.img.isShowDelBtn(false);
            holder.img.setOnImgItemListener(null);
        } else {
            // At the limit every position is an image.
            if(list.size() == MAX_SELECTCOUNT) {
                holder.img.loadImg(list.get(position));
                holder.img.isShowDelBtn(true);
                holder.img.setOnImgItemListener(new ImgItemView.ImgItemListener() {
                    @Override
                    public void onDel(String path) {
                        if (listener != null) {
                            // position is captured when the cell is bound, so a delete reports the
                            // index this cell was last bound to.
                            listener.onItemDel(position);
                        }
                    }
                });
            } else {
                // With fewer images than the limit, the position equal to the list size is the
                // trailing add cell.
                if(list.size() == position) {
                    holder.img.loadImg(R.drawable.icon_img_add);
                    holder.img.isShowDelBtn(false);
                    holder.img.setOnImgItemListener(null);
                } else {
                    holder.img.loadImg(list.get(position));
                    holder.img.isShowDelBtn(true);
                    holder.img.setOnImgItemListener(new ImgItemView.ImgItemListener() {
                        @Override
                        public void onDel(String path) {
                            if (listener != null) {
                                listener.onItemDel(position);
                            }
                        }
                    });
                }
            }
        }
        return convertView;
    }

    class ImgViewHolder {
        private ImgItemView img = null;
    }

    public void setOnImgAdapterListener(ImgAdapterListener listener) {
        this.listener = listener;
    }



    public interface ImgAdapterListener {
        void onItemClicked(int position);
        void onItemDel(int position);
    }

}
