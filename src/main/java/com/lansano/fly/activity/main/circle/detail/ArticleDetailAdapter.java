/*
 * Renders an article detail screen in a RecyclerView from a JSON response, with rows in a fixed
 * order: author header, one row per image, the article body, the likers row, a comment-count
 * title, then either one row per comment or a single empty placeholder. parseData fills the
 * adapter's fields from the "data" object. getItemCount and getItemViewType derive the row layout
 * from the sizes of imgs and comment, and onBindViewHolder maps each position back to a list index
 * with the same offsets. The updateView overloads and deleteComment change that shared state and
 * then call notifyDataSetChanged. Clicks only reach OnArticleDetailAdapterListener once one has
 * been set.
 */
package com.lansano.fly.activity.main.circle.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.circle.CommentModel;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.DateUtil;
import com.lansano.fly.widget.CircleImageView;
import com.lansano.fly.widget.main.site.detail.player.SitePlayerViews;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleDetailAdapter extends RecyclerView.Adapter<ArticleDetailAdapter.BaseViewHolder> {

    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * Row kinds returned by getItemViewType. onCreateViewHolder uses them to pick a layout, and
     * onBindViewHolder uses them to pick the binding branch.
     */
    private final int VIEW_TYPE_USER_INFO = 0;
    private final int VIEW_TYPE_IMGS = 1;
    private final int VIEW_TYPE_DETAIL = 2;
    private final int VIEW_TYPE_PLAYER = 3;
    private final int VIEW_TYPE_COMMENT_TITLE = 4;
    private final int VIEW_TYPE_COMMENT = 5;
    private final int VIEW_TYPE_COMMENT_EMPTY = 6;

    /**
     * Article state filled by parseData and changed by the updateView overloads. Every row reads
     * these fields when it is bound.
     */
    private String ID = null;
    private String article_type = null;
    private String user_name = null;
    private String user_account = null;
    private String avatar = null;
    private String sex = null;
    private String create_time = null;
    private boolean attention = false;
    private ArrayList<String> imgs = null;
    private String article_content = null;
    private int views = 0;
    private List<UserModel> praise = null;
    private List<CommentModel> comment = null;

    /**
     * Target display width for image rows. onLoadingComplete uses it to size each image so its
     * height keeps the bitmap's aspect ratio.
     */
    private int imgWidth = 0;

    /**
     * Stays null until setOnArticleDetailAdapterListener is called, so each click handler checks
     * it and does nothing while it is unset.
     */
    private OnArticleDetailAdapterListener listener = null;

    public ArticleDetailAdapter(Context context, JSONObject jsonObject) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Screen width minus a margin on each side, scaled for resolution. For example, 1080 px
        // wide with a 15 px margin and scale 2 gives 1080 - 15*2*2 = 1020.
        this.imgWidth = (int) (context.getResources().getDisplayMetrics().widthPixels
                - context.getResources().getDimension(R.dimen.margin) * 2 * MultireSolutionManager.getScale());
        parseData(jsonObject);
    }

    /**
     * Parses a fresh response and redraws every row. Lists that are missing from the new JSON are
     * not cleared, because parseData only replaces a list when its array is present.
     */
    public void updateView(JSONObject jsonObject) {
        parseData(jsonObject);
        notifyDataSetChanged();
    }

    /**
     * Reads each field from the nested "data" object. optString returns an empty string when a key
     * is absent, and optBoolean and optInt fall back to the given defaults. Any exception, such as
     * a missing "data" object, is swallowed and stops parsing at that point. Fields not yet
     * reached keep their previous values.
     */
    private void parseData(JSONObject jsonObject) {
        try {
            Gson gson = new Gson();
            JSONObject obj = jsonObject.optJSONObject("data");
            ID = obj.optString("ID");
            article_type = obj.optString("article_type");
            user_name = obj.optString("name");
            user_account = obj.optString("user_account");
            avatar = obj.optString("avatar");
            sex = obj.optString("sex");
            create_time = obj.optString("create_time");
            attention = obj.optBoolean("attention", false);

            String imgsTmp = obj.optString("article_img");
            // The field is a comma-separated list. The literal text "null" is treated like an
            // empty value here and for each part; an empty value leaves no image rows.
            imgs = new ArrayList<>();
            if (imgsTmp != null && !imgsTmp.trim().equals("") && !imgsTmp.equals("null")) {
                for (String img : imgsTmp.split(",")) {
                    if (img != null && !img.trim().equals("") && !img.equals("null")) {
                        imgs.add(img);
                    }
                }
            }

            article_content = obj.optString("article_content");
            views = obj.optInt("views", 0);

            // The praise list is rebuilt only when the array exists. Each element is turned back
            // into text and mapped onto UserModel with Gson.
            JSONArray praiseJson = obj.optJSONArray("praise");
            if (praiseJson != null) {
                praise = new ArrayList<>();
                for (int i = 0; i < praiseJson.length(); i++) {
                    praise.add(gson.fromJson(praiseJson.optJSONObject(i).toString(), UserModel.class));
                }
            }

            // Comments follow the same rule as praise: they are rebuilt only when present, and
            // each element is mapped onto CommentModel.
            JSONArray commentJson = obj.optJSONArray("comment");
            if (commentJson != null) {
                comment = new ArrayList<>();
                for (int i = 0; i < commentJson.length(); i++) {
                    comment.add(gson.fromJson(commentJson.optJSONObject(i).toString(), CommentModel.class));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Changes only the local follow flag so the header's button text updates. No network work
     * happens here.
     */
    public void updateView(boolean attention) {
        this.attention = attention;
        notifyDataSetChanged();
    }

    /**
     * The new comment goes to index 0, so it shows as the first row under the title. Adding the
     * first comment also replaces the empty placeholder row.
     */
    public void updateView(CommentModel commentModel) {
        if (comment == null) {
            comment = new ArrayList<>();
        }
        comment.add(0, commentModel);
        notifyDataSetChanged();
    }

    /**
     * Matches by comment ID and removes only the first match. When no ID matches, the list is
     * unchanged but the view is still refreshed.
     */
    public void deleteComment(CommentModel commentModel) {
        if (comment != null) {
            for (int i = 0; i < comment.size(); i++) {
                if (comment.get(i).getID().equals(commentModel.getID())) {
                    comment.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * When ispraise is true, the user is appended without a duplicate check. Otherwise the first
     * entry with the same account is removed. Either way, the likers row and the praise button
     * colour are redrawn.
     */
    public void updateView(UserModel userModel, boolean ispraise) {
        if (ispraise) {
            if (praise == null) {
                praise = new ArrayList<>();
            }
            praise.add(userModel);
        } else {
            if (praise != null) {
                for (int i = 0; i < praise.size(); i++) {
                    if (praise.get(i).getAccount().equals(userModel.getAccount())) {
                        praise.remove(i);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the same list the adapter renders, not a copy, so changes made through it alter the
     * image rows.
     */
    public List<String> getImgs() {
        return imgs;
    }

    public List<CommentModel> getComment() {
        return comment;
    }

    /**
     * Returns an empty string when there are no images, never null.
     */
    public String getArticleFistImg() {
        return imgs == null || imgs.size() == 0 ? "" : imgs.get(0);
    }

    public String getArticle_content() {
        return article_content;
    }

    /**
     * Reads the cached logged-in user as JSON under "UserModel" and returns its account. It
     * returns null when nothing is cached, the value is blank, or parsing throws.
     */
    private String getUserAccount() {
        try {
            String modelStr = AppCache.getString("UserModel", null);
            if (modelStr != null && !modelStr.trim().equals("")) {
                UserModel model = (new Gson()).fromJson(modelStr, UserModel.class);
                return model.getAccount();
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * With 2 images and 3 comments, the count is 1 + 2 + 1 + 1 + 1 + 3 = 9. With no images and no
     * comments, it is 5, because the empty placeholder still takes one row.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        count++;        // 作者信息
        count += imgs == null ? 0 : imgs.size();        // 多张图片
        count++;        // 文章内容信息
        count++;        // 玩家列表
        count++;        // 评论标题
        count += comment == null || comment.size() == 0 ? 1 : comment.size();        // 评论列表
        return count;
    }

    /**
     * Subtracting the header and the image count gives the offset of the fixed rows. With 2
     * images: 0 is the header, 1–2 are images, 3 is the detail, 4 is the player row, 5 is the
     * title, and 6 onward are comments.
     */
    @Override
    public int getItemViewType(int position) {
        int imgCount = imgs == null ? 0 : imgs.size();

        if (position == 0) {        // 作者信息
            return VIEW_TYPE_USER_INFO;

        } else if ((position - 1) < imgCount) {      // 多张图片
            return VIEW_TYPE_IMGS;

        } else if ((position - 1 - imgCount) == 0) {       // 文章内容信息
            return VIEW_TYPE_DETAIL;

        } else if ((position - 1 - imgCount) == 1) {       // 玩家列表
            return VIEW_TYPE_PLAYER;

        } else if ((position - 1 - imgCount) == 2) {       // 评论标题
            return VIEW_TYPE_COMMENT_TITLE;

        } else {        // 评论列表
            // Every position past the title becomes one comment row, or the single placeholder
            // when the list is null or empty. This matches the count in getItemCount.
            return (comment != null && comment.size() != 0) ? VIEW_TYPE_COMMENT : VIEW_TYPE_COMMENT_EMPTY;
        }
    }

    @Override
    public ArticleDetailAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ArticleDetailAdapter.BaseViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_USER_INFO) {
            viewHolder = new UserInfoViewHolder(inflater.inflate(R.layout.article_detail_item_userinfo, parent, false));

        } else if (viewType == VIEW_TYPE_IMGS) {
            viewHolder = new ImgViewHolder(inflater.inflate(R.layout.article_detail_item_img, parent, false));

        } else if (viewType == VIEW_TYPE_DETAIL) {
            viewHolder = new DetailViewHolder(inflater.inflate(R.layout.article_detail_item_detail, parent, false));

        } else if (viewType == VIEW_TYPE_PLAYER) {
            viewHolder = new PlayerViewHolder(inflater.inflate(R.layout.article_detail_item_player, parent, false));

        } else if (viewType == VIEW_TYPE_COMMENT_TITLE) {
            viewHolder = new TitleViewHolder(inflater.inflate(R.layout.article_detail_item_comment_title, parent, false));

        } else if (viewType == VIEW_TYPE_COMMENT_EMPTY) {
            viewHolder = new CommentEmptyViewHolder(inflater.inflate(R.layout.article_detail_item_comment_empty, parent, false));

        } else {
            viewHolder = new CommentViewHolder(inflater.inflate(R.layout.article_detail_item_comment, parent, false));

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // Branches on the type recomputed from the position rather than on the holder's class.
        // This relies on getItemViewType giving the same answer as when the holder was created.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_USER_INFO: {
                final UserInfoViewHolder viewHolder = (UserInfoViewHolder) holder;
                // If the avatar fails to load, a default drawable is shown. The other loading
                // callbacks do nothing.
                ImageLoader.getInstance().displayImage(avatar, viewHolder.avatar, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        viewHolder.avatar.setImageResource(R.drawable.avatar_default);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
                viewHolder.user_name.setText(user_name);
                viewHolder.create_time.setText(DateUtil.formatTimeDesc(create_time));
                // "0" shows the male label in the primary colour and "1" shows the female label in
                // red. Any other value, including an empty one, hides the label.
                if ("0".equals(sex)) {
                    viewHolder.user_sex.setVisibility(View.VISIBLE);
                    viewHolder.user_sex.setText(context.getResources().getString(R.string.user_sex_man));
                    viewHolder.user_sex.setTextColor(context.getResources().getColor(R.color.colorPrimary));

                } else if ("1".equals(sex)) {
                    viewHolder.user_sex.setVisibility(View.VISIBLE);
                    viewHolder.user_sex.setText(context.getResources().getString(R.string.user_sex_woman));
                    viewHolder.user_sex.setTextColor(context.getResources().getColor(R.color.woman_red));

                } else {
                    viewHolder.user_sex.setVisibility(View.GONE);
                }

                if (attention) {
                    viewHolder.attention_state.setText("已关注");
                } else {
                    viewHolder.attention_state.setText("+关注");
                }
                viewHolder.attention_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // Passes the opposite of the current flag, which is the state being
                            // requested. The flag itself only changes when updateView(boolean) is
                            // called.
                            listener.onAttentionClick(user_account, !attention);
                        }
                    }
                });


                // 跳转到用户详情
                viewHolder.itemRoorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onUserClick(user_account);
                        }
                    }
                });
                break;
            }

            case VIEW_TYPE_IMGS: {
                // Image rows start right after the header, so position 1 maps to imgs index 0.
                final int index = position - 1;
                final ImgViewHolder viewHolder = (ImgViewHolder) holder;

                ImageLoader.getInstance().displayImage(imgs.get(index),
                        viewHolder.imageView, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                viewHolder.imageView.setImageResource(R.drawable.info_default_img);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Scales the row to imgWidth and keeps the ratio. For example, a
                                // 800x600 bitmap with imgWidth 1020 gives a height of 1020 * 600 /
                                // 800 = 765.
                                int width = loadedImage.getWidth();
                                int height = loadedImage.getHeight();

                                int h = imgWidth * height / width;
                                ViewGroup.LayoutParams imgLayoutParams = viewHolder.imageView.getLayoutParams();
                                imgLayoutParams.width = imgWidth;
                                imgLayoutParams.height = h;
                                viewHolder.imageView.setLayoutParams(imgLayoutParams);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // Hands over the whole image list and the tapped index, so the
                            // receiver can page through all the images.
                            listener.onImgItemClick(imgs, index);
                        }
                    }
                });
                break;
            }

            case VIEW_TYPE_DETAIL: {
                final DetailViewHolder viewHolder = (DetailViewHolder) holder;
                viewHolder.article_desc.setText(article_content);
                // Concatenating with an empty string turns the int into text. Passing a bare int
                // to setText would be read as a resource ID.
                viewHolder.article_views.setText("" + views);

                viewHolder.btn_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Computed at click time: isPraise is true (a request to like) unless the
                        // cached user's account is already in praise, in which case it is false (a
                        // request to unlike). The account is read from the cache again for each
                        // entry.
                        if (listener != null) {
                            boolean isPraise = true;
                            if (praise != null) {
                                for (UserModel model : praise) {
                                    if (model.getAccount() != null && model.getAccount().equals(getUserAccount())) {
                                        isPraise = false;
                                        break;
                                    }
                                }
                            }
                            listener.onPraiseClick(ID, isPraise);
                        }
                    }
                });

                // Here the flag has the opposite meaning from the click handler: true means the
                // current user already liked the article, which colours the button with the
                // primary colour.
                boolean isPraise = false;
                if (praise != null) {
                    for (UserModel model : praise) {
                        if (model.getAccount() != null && model.getAccount().equals(getUserAccount())) {
                            isPraise = true;
                        }
                    }
                }
                if (isPraise) {
                    viewHolder.btn_praise.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                } else {
                    viewHolder.btn_praise.setTextColor(context.getResources().getColor(R.color.desc_text_color));
                }

                viewHolder.btn_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMoreClick(user_account);
                        }
                    }
                });


                viewHolder.btn_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Null tells the listener this is a comment on the article itself
                            // rather than a reply to an existing comment.
                            listener.onCommentItemClck(null);
                        }
                    }
                });
                break;
            }

            case VIEW_TYPE_PLAYER: {
                PlayerViewHolder viewHolder = (PlayerViewHolder) holder;
                // Passes the praise list as it is, so it may be null when the response had no
                // praise array.
                viewHolder.sitePlayerViews.setDataList(praise);
                break;
            }

            case VIEW_TYPE_COMMENT_TITLE: {
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                // Shows the real number of comments, so it reads 0 while the empty placeholder is
                // on screen.
                viewHolder.tip_title.setText("评论（" + (comment == null ? 0 : comment.size()) + "）");
                break;
            }

            case VIEW_TYPE_COMMENT: {
                // Subtracts the header, the images, and the detail, player and title rows. With 2
                // images, position 6 gives 6 - 2 - 4 = 0, the first comment.
                final int index = position - (imgs == null ? 0 : imgs.size()) - 4;
                final CommentViewHolder viewHolder = (CommentViewHolder) holder;

                ImageLoader.getInstance().displayImage(comment.get(index).getAvatar(), viewHolder.avatar, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        viewHolder.avatar.setImageResource(R.drawable.avatar_default);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
                // Tapping a comment's avatar opens that commenter, while tapping the rest of the
                // row is reported as a comment click.
                viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onUserClick(comment.get(index).getUser_account());
                        }
                    }
                });
                viewHolder.username.setText(comment.get(index).getName());
                viewHolder.time.setText(DateUtil.formatTimeDesc(comment.get(index).getCreate_time()));
                viewHolder.comment_text.setText(comment.get(index).getComment_content());

                // A comment that replies to another shows the parent's author name in colour,
                // followed by the parent's text. Without a parent, the line is hidden so a
                // recycled row does not keep an older reply.
                if (comment.get(index).getParent() != null) {
                    viewHolder.reply_parent.setVisibility(View.VISIBLE);
                    // user text is escaped so it cannot inject markup
                    viewHolder.reply_parent.setText(Html.fromHtml("<font color='#1195D9'>"
                            + TextUtils.htmlEncode(String.valueOf(comment.get(index).getParent().getName())) + "</font>："
                            + TextUtils.htmlEncode(String.valueOf(comment.get(index).getParent().getComment_content()))));
                } else {
                    viewHolder.reply_parent.setVisibility(View.GONE);
                }

                viewHolder.itemRoorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reports the tapped comment, which the listener can use as the target
                            // of a reply.
                            listener.onCommentItemClck(comment.get(index));
                        }
                    }
                });

                viewHolder.itemRoorView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onCommentItemLongClick(comment.get(index));
                        }
                        // Returning true consumes the long press, so the ordinary click listener
                        // does not also fire.
                        return true;
                    }
                });

                break;
            }
            default:
                break;
        }
    }

    /**
     * Click handlers read this field when the click happens, so a listener set after binding still
     * receives later clicks.
     */
    public void setOnArticleDetailAdapterListener(OnArticleDetailAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for user actions. The adapter only reports them; it changes its own state only
     * when the updateView methods are called.
     */
    public interface OnArticleDetailAdapterListener {

        void onCommentItemClck(CommentModel commentModel);

        void onCommentItemLongClick(CommentModel commentModel);

        void onImgItemClick(ArrayList<String> imgs, int index);

        void onUserClick(String account);

        void onPraiseClick(String articleID, boolean ispraise);

        void onMoreClick(String account);

        void onAttentionClick(String account, boolean isAttention);
    }

    /**
     * Shared base for every row holder. It keeps the root view so click listeners can be attached
     * to the whole row.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        View itemRoorView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            itemRoorView = itemView;
            // Applies the resolution scaling once, when the holder is created, rather than on
            // every bind.
            MultireSolutionManager.scale(itemView);
        }
    }

    // 用户基本信息
    class UserInfoViewHolder extends ArticleDetailAdapter.BaseViewHolder {
        /**
         * Views of the author header, looked up once per holder and reused on every bind.
         */
        ImageView avatar;
        TextView user_name;
        TextView create_time;
        TextView user_sex;
        TextView attention_state;

        public UserInfoViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            user_sex = (TextView) itemView.findViewById(R.id.user_sex);
            create_time = (TextView) itemView.findViewById(R.id.create_time);
            attention_state = (TextView) itemView.findViewById(R.id.attention_state);
        }
    }

    // 图片列表
    class ImgViewHolder extends ArticleDetailAdapter.BaseViewHolder {
        /**
         * The one image view of an image row. Its layout size is reset after each load.
         */
        ImageView imageView;

        public ImgViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    // 文章内容
    class DetailViewHolder extends ArticleDetailAdapter.BaseViewHolder {
        /**
         * Views of the article body row, including the praise, more and comment buttons.
         */
        TextView article_desc;
        TextView article_views;
        TextView btn_praise;
        TextView btn_more;
        TextView btn_comment;

        public DetailViewHolder(View itemView) {
            super(itemView);
            article_desc = (TextView) itemView.findViewById(R.id.article_desc);
            article_views = (TextView) itemView.findViewById(R.id.article_views);
            btn_praise = (TextView) itemView.findViewById(R.id.btn_praise);
            btn_comment = (TextView) itemView.findViewById(R.id.btn_comment);
            btn_more = (TextView) itemView.findViewById(R.id.btn_more);
        }
    }

    // 文章喜欢的人
    class PlayerViewHolder extends ArticleDetailAdapter.BaseViewHolder {
        /**
         * Shows the users who liked the article. It is filled from the praise list.
         */
        SitePlayerViews sitePlayerViews;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            sitePlayerViews = (SitePlayerViews) itemView.findViewById(R.id.sitePlayerViews);
        }
    }

    // 评论标题
    class TitleViewHolder extends ArticleDetailAdapter.BaseViewHolder {
        /**
         * Title text that shows the comment count.
         */
        TextView tip_title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            tip_title = (TextView) itemView.findViewById(R.id.tip_title);
        }
    }

    // 评论
    class CommentViewHolder extends ArticleDetailAdapter.BaseViewHolder {
        /**
         * Views of a single comment row. reply_parent is shown only for replies.
         */
        CircleImageView avatar;
        TextView username;
        TextView time;
        TextView comment_text;
        TextView reply_parent;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            username = (TextView) itemView.findViewById(R.id.username);
            time = (TextView) itemView.findViewById(R.id.time);
            reply_parent = (TextView) itemView.findViewById(R.id.reply_parent);
            comment_text = (TextView) itemView.findViewById(R.id.comment_text);
        }
    }

    // 空评论
    class CommentEmptyViewHolder extends ArticleDetailAdapter.BaseViewHolder {
        /**
         * The placeholder has no views to look up. onBindViewHolder has no branch for its type and
         * leaves it as inflated.
         */
        public CommentEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
