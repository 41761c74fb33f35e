/*
 * Binds posts into feed rows with the author's avatar and name, a formatted time, the text, an
 * image grid, praise colour and count, a comment preview and an optional source tag. Row taps,
 * praise taps, "more" taps and image taps all go through one OnCircleAdapterListener. Image taps
 * also carry the image URL list and the tapped index. updateView swaps the list and redraws every
 * row, and a null list counts as zero rows. Every click handler reads the model at its bound
 * position when the tap happens and does nothing while no listener is set.
 */
package com.lansano.fly.activity.main.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.fly.R;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.utils.DateUtil;
import com.lansano.fly.widget.main.circle.ImgContainerView;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：［帖子列表适配器］
 */

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {

    private Context context = null;
    private List<ArticleModel> list = null;
    private LayoutInflater inflater = null;

    public ArticleAdapter(Context context,List<ArticleModel> list){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Keeps the caller's list reference and redraws every row; null empties the feed.
     */
    public void updateView(List<ArticleModel> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.main_article_fragment_adapter,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Handlers are bound on each bind because holders are recycled between posts.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(list.get(position));
                }
            }
        });

        // Image taps open the viewer through the listener; set before the URLs, which wire the
        // thumbnails.
        holder.imgContainerView.setOnImgContainerViewListener(new ImgContainerView.OnImgContainerViewListener() {
            @Override
            public void onItemClick(ArrayList<String> images, int position) {
                if(listener != null){
                    listener.onImgItemClick(images,position);
                }
            }
        });
        holder.imgContainerView.setImgUrls(list.get(position).getArticle_img());
        //加载头像
        ImageLoader.getInstance().displayImage(list.get(position).getAvatar(),holder.avatar,ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed avatar download falls back to avatar_default instead of leaving a
                // recycled holder's old picture.
                holder.avatar.setImageResource(R.drawable.avatar_default);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
        //名字
        holder.name.setText(list.get(position).getName());
        //时间
        holder.time.setText(DateUtil.formatTimeDesc(list.get(position).getCreate_time()));
        //文章内容
        holder.title.setText(list.get(position).getArticle_content());
        //点赞
        if(list.get(position).isPraiseFlag()){
            holder.btn_praise.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else{
            holder.btn_praise.setTextColor(context.getResources().getColor(R.color.icon_drawer_black));
        }
        holder.btn_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemPraiseClick(list.get(position));
                }
            }
        });
        //更多
        holder.btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemMoreClick(list.get(position));
                }
            }
        });
        //点赞人数
        holder.praise_numbers.setText(list.get(position).getPraise() + "人点赞");
        //评论
        if(list.get(position).getComment() == null || list.get(position).getComment().size() == 0){
            holder.comment_layout.setVisibility(View.GONE);
        }else{
            holder.comment_layout.setVisibility(View.VISIBLE);
            //初始化
            String comment = "";
            // Each comment in the model becomes one line of name, full-width colon and content,
            // with lines joined by newlines. For example (A, "hi") and (B, "ok") give
            // "A：hi\nB：ok". The count line uses getTotal, not the number of lines joined, so a
            // total of 12 shows "查看全部12条评论".
            for(int index = 0;index < list.get(position).getComment().size();index ++){
                if(index != 0){
                    comment = comment + "\n";
                }
                //拼接comment
                comment = comment + list.get(position).getComment().get(index).getName() + "：" + list.get(position).getComment().get(index).getComment_content();
            }
            holder.comment.setText(comment);
            holder.comment_number.setText("查看全部" + list.get(position).getTotal() + "条评论");
        }
        //贴子来源
        if(list.get(position).getTagName() == null || list.get(position).getTagName().equals("null") || list.get(position).getTagName().trim().equals("") || "0".equals(list.get(position).getArticle_type())){
            holder.article_tag_name.setVisibility(View.GONE);
        }else{
            holder.article_tag_name.setVisibility(View.VISIBLE);
            holder.article_tag_name.setText("帖子来源：" + list.get(position).getTagName());
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Caches the row's child views once per inflated row; binds only fill and wire them.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        View root = null;
        ImgContainerView imgContainerView = null;
        ImageView avatar = null;
        TextView name = null;
        TextView time = null;
        TextView title = null;
        TextView btn_praise = null;
        TextView btn_comment = null;
        TextView btn_more = null;
        TextView praise_numbers = null;
        View comment_layout = null;
        TextView comment = null;
        TextView comment_number = null;
        TextView article_tag_name = null;
        public ViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            // The row is scaled by MultireSolutionManager before its children are looked up, once
            // per holder.
            MultireSolutionManager.scale(root);
            this.imgContainerView = (ImgContainerView)root.findViewById(R.id.imgContainerView);
            this.avatar = (ImageView)root.findViewById(R.id.avatar);
            this.name = (TextView)root.findViewById(R.id.name);
            this.time = (TextView)root.findViewById(R.id.time);
            this.title = (TextView)root.findViewById(R.id.title);
            this.btn_praise = (TextView)root.findViewById(R.id.btn_praise);
            this.btn_comment = (TextView)root.findViewById(R.id.btn_comment);
            this.btn_more = (TextView)root.findViewById(R.id.btn_more);
            this.praise_numbers = (TextView)root.findViewById(R.id.praise_numbers);
            this.comment_layout = root.findViewById(R.id.comment_layout);
            this.comment = (TextView)root.findViewById(R.id.comment);
            this.comment_number = (TextView)root.findViewById(R.id.comment_number);
            this.article_tag_name = (TextView)root.findViewById(R.id.article_tag_name);
        }
    }

    //监听器
    public interface OnCircleAdapterListener{
        //点击文章
        void onItemClick(ArticleModel articleModel);
        //点赞
        void onItemPraiseClick(ArticleModel articleModel);
        //点击更多
        void onItemMoreClick(ArticleModel articleModel);
        //点击图片
        void onImgItemClick(ArrayList<String> imgurls,int position);
    }
    /**
     * Null until setOnCircleAdapterListener is called; every callback checks it, so events before
     * then are dropped.
     */
    private OnCircleAdapterListener listener = null;
    public void setOnCircleAdapterListener(OnCircleAdapterListener listener){
        this.listener = listener;
    }
}
