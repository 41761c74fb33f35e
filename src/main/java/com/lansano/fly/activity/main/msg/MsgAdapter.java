/*
 * Binds a list of MessageModel to RecyclerView rows showing title, formatted time, content and an
 * unread dot, and reports row taps through OnMsgAdapterListener. The adapter keeps the caller's
 * list reference, so MsgListFragment edits that list in place and calls updateView to redraw. A
 * null list shows no rows.
 */
package com.lansano.fly.activity.main.msg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.utils.DateUtil;
import com.garrivan.multiresolution.MultireSolutionManager;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {
    private LayoutInflater inflater = null;
    private List<MessageModel> list = null;
    private OnMsgAdapterListener listener = null;

    public MsgAdapter(Context context, List<MessageModel> list){
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void updateView(List<MessageModel> list){
        // Replaces the reference and redraws every row without diffing, so passing the same list
        // after editing it also refreshes the screen.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.msg_list_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The listener is set again on each bind, so a recycled holder reports the item at the
        // position it was last bound to rather than an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(list.get(position));
                }
            }
        });
        holder.msg_title.setText(list.get(position).getMsg_title());
        holder.time.setText(DateUtil.formatTimeDesc(list.get(position).getCreate_time()));
        holder.msg_content.setText(list.get(position).getMsg_content());
        // Only the exact string "0" shows the dot; null, "1" or anything else hides it. GONE also
        // removes the dot from the row's layout.
        if("0".equals(list.get(position).getIsRead())){
            holder.msgDotTip.setVisibility(View.VISIBLE);
        }else{
            holder.msgDotTip.setVisibility(View.GONE);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView msg_title;
        TextView msg_content;
        TextView time;
        View msgDotTip;
        /**
         * Keeps the row view so onBindViewHolder can attach the click listener to the whole row.
         */
        View itemView;
        public ViewHolder(View itemView) {
            super(itemView);
            // Scaling runs once when the holder is created, not on every bind.
            MultireSolutionManager.scale(itemView);
            this.itemView = itemView;
            msg_title = (TextView) itemView.findViewById(R.id.msg_title);
            time = (TextView) itemView.findViewById(R.id.time);
            msgDotTip = itemView.findViewById(R.id.msgDotTip);
            msg_content = (TextView) itemView.findViewById(R.id.msg_content);
        }
    }

    public void setOnMsgAdapterListener(OnMsgAdapterListener listener){
        this.listener = listener;
    }

    public interface OnMsgAdapterListener{
        void onItemClick(MessageModel item);
    }
}
