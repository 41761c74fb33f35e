/*
 * Binds a list of InvitationModel entries into rows of a RecyclerView, one inflated layout per
 * entry, and forwards row taps to an optional listener. Each bind fills the title, start time,
 * district, user name and cost text, and loads the activity image and avatar, putting in a default
 * drawable if a load fails. Two badge views are shown or hidden from the entry's status and type
 * strings. The list reference is shared with the caller: updateView swaps it in and redraws every
 * row, so items the caller adds show up after that call.
 */
package com.lansano.fly.activity.main.invitation.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.activity.main.invitation.InvitationModel;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.utils.DateUtil;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.ViewHolder> {
    private LayoutInflater inflater = null;
    /**
     * Held by reference and may be null; getItemCount then reports 0, so the adapter can be
     * attached before any data exists.
     */
    private List<InvitationModel> list = null;
    private OnInvitationAdapterListener listener = null;

    public InvitationAdapter(Context context, List<InvitationModel> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Replaces the whole backing list and redraws all rows rather than signalling item-level
     * changes, so it suits both full reloads and an item inserted at the front.
     */
    public void updateView(List<InvitationModel> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0:list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.main_invitation_fragment_adapter,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The click handler looks the item up again when tapped, reading the list held at that
        // moment; with no listener set, taps do nothing.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(list.get(position));
                }
            }
        });
        viewHolder.activity_title.setText(list.get(position).getActivity_title());
        // The formatted start time gets the literal suffix " 开始" appended.
        viewHolder.activity_time.setText(DateUtil.getActivityTime(list.get(position).getStart_time()) + " 开始");
        viewHolder.activity_address.setText(list.get(position).getSite_distect());
        viewHolder.user_name.setText(list.get(position).getName());
        // Null, the text "null", "0" and "免费" all show the same free label; anything else is shown
        // with a currency suffix, e.g. a cost of "30" becomes "30¥／线下".
        if(list.get(position).getActivity_cost()==null||list.get(position).getActivity_cost().equals("null")||list.get(position).getActivity_cost().equals("0")||list.get(position).getActivity_cost().equals("免费")){
            viewHolder.activity_expenses.setText("免费");
        }else {
            viewHolder.activity_expenses.setText(list.get(position).getActivity_cost() + "¥／线下");
        }
        // Only the failure callback does work here: it puts in the default info image, so a broken
        // URL does not leave the row empty; the other callbacks are empty.
        ImageLoader.getInstance().displayImage(list.get(position).getActivity_img(), viewHolder.imageview, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                viewHolder.imageview.setImageResource(R.drawable.info_default_img);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){

            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        // The avatar is loaded the same way, falling back to the default avatar drawable if
        // loading fails.
        ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), viewHolder.circleImageView, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                viewHolder.circleImageView.setImageResource(R.drawable.avatar_default);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){

            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        // Status "1" shows actStatus; any other value, including null, hides it.
        if ("1".equals(list.get(position).getActivity_status())) {
            viewHolder.actStatus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.actStatus.setVisibility(View.GONE);
        }

        // actType shows only for type "1" with status "0"; because status cannot be both "1" and
        // "0", the two badges are never visible together.
        if ("1".equals(list.get(position).getType()) && "0".equals(list.get(position).getActivity_status())) {
            viewHolder.actType.setVisibility(View.VISIBLE);
        } else {
            viewHolder.actType.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's child views once per inflated row so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View root = null;
        TextView activity_title = null;
        TextView activity_time = null;
        TextView activity_address = null;
        ImageView imageview = null;
        ImageView circleImageView = null;
        TextView user_name = null;
        TextView activity_expenses = null;
        View actType = null;
        View actStatus = null;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row view goes through MultireSolutionManager.scale before its children are
            // looked up.
            MultireSolutionManager.scale(itemView);
            root = itemView;
            activity_title = (TextView) itemView.findViewById(R.id.activity_title);
            activity_time = (TextView) itemView.findViewById(R.id.activity_time);
            activity_address = (TextView) itemView.findViewById(R.id.activity_address);
            imageview = (ImageView) itemView.findViewById(R.id.imageview);
            circleImageView = (ImageView) itemView.findViewById(R.id.circleImageView);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            activity_expenses = (TextView) itemView.findViewById(R.id.activity_expenses);
            actType = itemView.findViewById(R.id.actType);
            actStatus = itemView.findViewById(R.id.actStatus);
        }
    }

    public void setOnInvitationAdapterListener(OnInvitationAdapterListener listener) {
        this.listener = listener;
    }

    public interface OnInvitationAdapterListener {
        void onItemClick(InvitationModel model);
    }
}
