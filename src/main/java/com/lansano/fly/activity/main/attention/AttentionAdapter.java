/*
 * Binds follow records into RecyclerView rows that show an avatar, name, city, a sex label and a
 * follow-state badge, and forwards row taps to an optional listener. The list is given at
 * construction and swapped through updateView, which redraws every row; a null list counts as zero
 * rows. The index chosen at construction decides which badge every row shows. Taps reach
 * OnAttentionAdapterListener only after setOnAttentionAdapterListener has supplied one.
 */
package com.lansano.fly.activity.main.attention;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.widget.CircleImageView;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 描述：关注列表及粉丝列表适配器
 */

public class AttentionAdapter extends RecyclerView.Adapter<AttentionAdapter.ViewHolder>{

    private Context context = null;
    private LayoutInflater inflater = null;
    private List<AttentionModel> list = null;
    /**
     * Fixed at construction: 0 makes every row's badge read "已关注" on attention_btn_bg_shape, and
     * any other value gives "+关注" on attention_btn_bg_shape_1. AttentionUserListActivity passes 0
     * for its following list and 1 for its fans list.
     */
    private int index = 0;

    public AttentionAdapter(Context context, List<AttentionModel> list,int index){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.index = index;
    }

    /**
     * Keeps the caller's list reference and redraws all rows; passing null leaves zero rows.
     */
    public void updateView(List<AttentionModel> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counting a null list as empty lets the adapter be attached before the first response
        // arrives.
        return  list == null ? 0 :  list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to RecyclerView, which adds it itself.
        return new ViewHolder(inflater.inflate(R.layout.attention_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Bound again on every bind because holders are recycled. The listener is checked when the
        // tap happens, so taps before a listener is set do nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(list.get(position));
                }
            }
        });
        //加载头像
        ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),viewHolder.avatar,ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed download puts avatar_default into the avatar view, so the row never
                // keeps another user's picture from a recycled holder.
                viewHolder.avatar.setImageResource(R.drawable.avatar_default);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        //昵称
        viewHolder.user_name.setText(list.get(position).getName());
        //城市
        viewHolder.city.setText(list.get(position).getCity());
        //性别
        if("0".equals(list.get(position).getSex())){
            // Sex code "0" shows the man label in colorPrimary and "1" the woman label in
            // woman_red. Any other value, including null, hides the label. Each branch sets
            // visibility because a recycled holder may carry the hidden state from an earlier row.
            viewHolder.user_sex.setVisibility(View.VISIBLE);
            viewHolder.user_sex.setText(context.getResources().getString(R.string.user_sex_man));
            viewHolder.user_sex.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else if("1".equals(list.get(position).getSex())){
            viewHolder.user_sex.setVisibility(View.VISIBLE);
            viewHolder.user_sex.setText(context.getResources().getString(R.string.user_sex_woman));
            viewHolder.user_sex.setTextColor(context.getResources().getColor(R.color.woman_red));
        }else{
            viewHolder.user_sex.setVisibility(View.GONE);
        }
        //关注
        if(index == 0){
            // The badge ignores the row's data and depends only on the adapter-wide index.
            viewHolder.attention_state.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            viewHolder.attention_state.setText("已关注");
            viewHolder.attention_state.setBackground(context.getResources().getDrawable(R.drawable.attention_btn_bg_shape));
        }else{
            viewHolder.attention_state.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.attention_state.setText("+关注");
            viewHolder.attention_state.setBackground(context.getResources().getDrawable(R.drawable.attention_btn_bg_shape_1));
        }
    }

    /**
     * Looks up the row's child views once per inflated row so binds do no view searches.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        View itemView = null;
        CircleImageView avatar = null;
        TextView user_name = null;
        TextView user_sex = null;
        TextView city = null;
        TextView attention_state = null;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row goes through MultireSolutionManager.scale once when the holder is created,
            // not on each bind.
            MultireSolutionManager.scale(itemView);
            this.itemView = itemView;

            this.avatar = (CircleImageView)itemView.findViewById(R.id.avatar);
            this.user_name = (TextView)itemView.findViewById(R.id.user_name);
            this.user_sex = (TextView)itemView.findViewById(R.id.user_sex);
            this.city = (TextView)itemView.findViewById(R.id.city);
            this.attention_state = (TextView)itemView.findViewById(R.id.attention_state);
        }
    }

    //监听器
    private OnAttentionAdapterListener listener = null;
    /**
     * Receives the whole model of the tapped row.
     */
    public interface OnAttentionAdapterListener{
        void onItemClick(AttentionModel model);
    }
    /**
     * Replaces any earlier listener; null turns row taps off.
     */
    public void setOnAttentionAdapterListener(OnAttentionAdapterListener listener){
        this.listener = listener;
    }
}
