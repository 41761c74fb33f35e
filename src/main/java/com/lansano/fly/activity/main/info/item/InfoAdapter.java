/*
 * Binds a list of InfoModel to RecyclerView rows that show each title. A row click passes its
 * position to the one listener set with setOnInfoAdapterListener. updateView swaps in a new list
 * and redraws every row.
 */
package com.lansano.fly.activity.main.info.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.fly.R;
import com.garrivan.multiresolution.MultireSolutionManager;

import java.util.List;

/**
 * 资讯列表适配器
 */
public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {
    private LayoutInflater inflater = null;
    private List<InfoModel> list = null;
    private OnInfoAdapterListener listener = null;

    public InfoAdapter(Context context, List<InfoModel> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Keeps the given list itself and refreshes all rows; passing null shows no rows because
     * getItemCount counts null as zero.
     */
    public void updateView(List<InfoModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.info_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The listener is read when the click happens, so one set after binding still gets it. The
        // position is the one from bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        // getName is the news title.
        holder.info_title.setText(list.get(position).getName());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView info_title;

        public ViewHolder(View itemView) {
            super(itemView);
            // Run once, when the row is inflated, so a recycled row is not scaled a second time.
            MultireSolutionManager.scale(itemView);
            info_title = (TextView) itemView.findViewById(R.id.info_title);
        }
    }

    public void setOnInfoAdapterListener(OnInfoAdapterListener listener) {
        this.listener = listener;
    }

    public interface OnInfoAdapterListener {
        void onItemClick(int position);
    }
}
