/*
 * Renders the comments on a video as list rows, each with an avatar, name, relative time, text
 * and, for replies, a quoted line from the parent comment. When the list is null or empty it shows
 * a single placeholder row instead. getItemCount and getItemViewType both test the list the same
 * way, so the placeholder appears only at position 0 of a one-row list. Avatar taps, row taps and
 * long presses are passed to a listener that may be registered.
 */
package com.lansano.fly.activity.main.live.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.utils.DateUtil;
import com.lansano.fly.widget.CircleImageView;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ZhiboCommentAdapter extends RecyclerView.Adapter<ZhiboCommentAdapter.BaseViewHolder> {

    private Context context = null;
    private LayoutInflater inflater = null;

    private List<ZhiboCommentModel> list = null;

    public ZhiboCommentAdapter(Context context, List<ZhiboCommentModel> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.list = list;
    }

    /**
     * This swaps the list reference and redraws everything, which can also switch between the
     * placeholder row and real rows.
     */
    public void updateView(List<ZhiboCommentModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty or null list still reports one row, so the placeholder has a slot to appear in.
        return list == null || list.size() == 0 ? 1 : list.size();
    }

    private final int VIEW_TYPE_COMMENT = 0;
    private final int VIEW_TYPE_COMMENT_EMPTY = 1;

    @Override
    public int getItemViewType(int position) {
        // With no comments, the only position that exists is 0, and it gets the empty type.
        if(list == null || list.size() == 0)
            return VIEW_TYPE_COMMENT_EMPTY;

        return VIEW_TYPE_COMMENT;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each view type gets its own layout; the placeholder uses a separate empty-comment
        // layout.
        if(viewType == VIEW_TYPE_COMMENT_EMPTY)
            return new CommentEmptyViewHolder(inflater.inflate(R.layout.article_detail_item_comment_empty, parent, false));

        return new ViewHolder(inflater.inflate(R.layout.article_detail_item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // The placeholder row has nothing to bind, and returning here keeps list.get from running
        // on an empty list.
        if(VIEW_TYPE_COMMENT_EMPTY == getItemViewType(position))
            return;

        // The type check above means this holder was created as a ViewHolder, so the cast holds.
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Every comment row asks ImageLoader for the avatar; if the load fails, the default avatar
        // image is shown.
        ImageLoader.getInstance().displayImage(list.get(position).getAvatar(), viewHolder.avatar,
                ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        viewHolder.avatar.setImageResource(R.drawable.avatar_default);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // The avatar tap passes only the author's account string, not the whole
                    // comment.
                    listener.onUserClick(list.get(position).getUser_account());
                }
            }
        });
        viewHolder.username.setText(list.get(position).getName());
        // The raw create_time string is passed to DateUtil.formatTimeDesc for display.
        viewHolder.time.setText(DateUtil.formatTimeDesc(list.get(position).getCreate_time()));
        viewHolder.comment_text.setText(list.get(position).getComment_content());

        // A non-null parent makes the quoted line visible; rows that are not replies hide it, so a
        // recycled row never keeps a stale quote.
        if(list.get(position).getParent() != null) {
            viewHolder.reply_parent.setVisibility(View.VISIBLE);
            // The name and content are HTML-encoded before Html.fromHtml, so a comment "a<b" from
            // "user1" shows literally as user1：a<b, with the name in colour. A null value becomes
            // the text "null" through String.valueOf.
            viewHolder.reply_parent.setText(Html.fromHtml("<font color='#1195D9'>" + TextUtils.htmlEncode(String.valueOf(list.get(position).getParent().getName())) + "</font>："
                    + TextUtils.htmlEncode(String.valueOf(list.get(position).getParent().getComment_content()))));
        } else {
            viewHolder.reply_parent.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onCommentItemClck(list.get(position));
                }
            }
        });

        // Returning true consumes the long press, so a normal click is not also fired for the same
        // gesture.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener != null) {
                    listener.onCommentItemLongClick(list.get(position));
                }
                return true;
            }
        });
    }

    /**
     * This shared base scales the row and keeps itemView for both the placeholder and the comment
     * holders.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        View itemView = null;

        public BaseViewHolder(View itemView) {
            super(itemView);
            MultireSolutionManager.scale(itemView);
            this.itemView = itemView;
        }
    }

    class CommentEmptyViewHolder extends BaseViewHolder {

        public CommentEmptyViewHolder(View itemView) {
            super(itemView);
            // The placeholder row takes its background colour from resources, so it matches the
            // screen background colour.
            itemView.setBackgroundColor(context.getResources().getColor(R.color.activity_bg_color));
        }
    }

    class ViewHolder extends BaseViewHolder {

        CircleImageView avatar = null;
        TextView username = null;
        TextView time = null;

        TextView reply_parent = null;
        TextView comment_text = null;


        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            username = (TextView) itemView.findViewById(R.id.username);
            time = (TextView) itemView.findViewById(R.id.time);

            reply_parent = (TextView) itemView.findViewById(R.id.reply_parent);
            comment_text = (TextView) itemView.findViewById(R.id.comment_text);
        }
    }

    private OnZhiboCommentAdapterListener listener = null;

    public void setOnZhiboCommentAdapterListener(OnZhiboCommentAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The callbacks are a row tap and a long press, each receiving the whole comment, and an
     * avatar tap receiving the author's account.
     */
    public interface OnZhiboCommentAdapterListener {
        public void onCommentItemClck(ZhiboCommentModel commentModel);
        public void onCommentItemLongClick(ZhiboCommentModel commentModel);
        void onUserClick(String accpont);
    }
}
