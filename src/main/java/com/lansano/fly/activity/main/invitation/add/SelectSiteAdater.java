/*
 * Shows a list of sites as rows of their names and reports the tapped row's SiteModel to a
 * registered listener. The caller supplies the list at construction or through updateView, and
 * sets the listener with setOnSelectSiteAdaterListener.
 */
package com.lansano.fly.activity.main.invitation.add;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.activity.main.site.SiteModel;
import com.garrivan.multiresolution.MultireSolutionManager;

import java.util.List;

public class SelectSiteAdater extends RecyclerView.Adapter<SelectSiteAdater.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView = null;
        public TextView text = null;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            text = itemView.findViewById(R.id.text);
        }
    }

    private LayoutInflater inflater = null;
    private List<SiteModel> list = null;

    private OnSelectSiteAdaterListener listener = null;

    /**
     * The given list reference is kept as is and may be null, which shows no rows until updateView
     * supplies one.
     */
    public SelectSiteAdater(Context context, List<SiteModel> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Replaces the whole list and redraws every row, since notifyDataSetChanged carries no
     * per-item change information.
     */
    public void updateView(List<SiteModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.view_site_address_popup_item, viewGroup, false);
        // Each inflated row is passed to MultireSolutionManager.scale before the holder is built
        // from it.
        MultireSolutionManager.scale(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.text.setText(list.get(position).getSite_name());
        // The listener field is read when the click happens, so a listener set after rows are
        // bound still receives clicks, and a null listener makes taps do nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(list.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never asked to read from it.
        return list == null ? 0 : list.size();
    }

    public interface OnSelectSiteAdaterListener {
        void onItemClick(SiteModel model);
    }

    public void setOnSelectSiteAdaterListener(OnSelectSiteAdaterListener listener) {
        this.listener = listener;
    }
}
