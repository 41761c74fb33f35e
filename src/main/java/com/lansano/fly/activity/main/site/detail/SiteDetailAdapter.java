/*
 * A RecyclerView adapter for a site detail screen. It shows five fixed rows (images, site info,
 * users who praised, activities, an article title), then one row per article, or one
 * empty-placeholder row when there are none. Site, user, player, praise and activity data come
 * from a JSON response read by parseData, both at construction and in updateView(JSONObject). The
 * article list and its total arrive separately through the list-based updateView overloads and
 * updateAddArticle. Clicks are passed to an OnSiteDetailAdapterListener and are dropped while no
 * listener is set.
 */
package com.lansano.fly.activity.main.site.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.circle.ArticleModel;
import com.lansano.fly.activity.main.site.detail.holder.ActivityViewHolder;
import com.lansano.fly.activity.main.site.detail.holder.ArticleEmptyViewHolder;
import com.lansano.fly.activity.main.site.detail.holder.ArticleTitleViewHolder;
import com.lansano.fly.activity.main.site.detail.holder.ArticleViewHolder;
import com.lansano.fly.activity.main.site.detail.holder.DetailViewHolder;
import com.lansano.fly.activity.main.site.detail.holder.ImgsViewHolder;
import com.lansano.fly.activity.main.site.detail.holder.InfoViewHolder;
import com.lansano.fly.activity.main.site.detail.holder.PlayerViewHolder;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.model.ActivityModel;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.DateUtil;
import com.lansano.fly.widget.main.site.detail.SiteImgListView;
import com.lansano.fly.widget.main.site.detail.activity.SiteActivityViews;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Positions 0 to 4 are always the fixed rows, so article i sits at adapter position i + 5.
 */
public class SiteDetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {
    private Context context = null;
    private LayoutInflater inflater = null;

    /**
     * The raw site_img string, passed unchanged to the image list view on each bind.
     */
    private String urls = null;
    private String siteName = null;
    /**
     * Coordinates are kept as the strings read from JSON and handed to onMapClick without parsing.
     */
    private String site_longitude = null;
    private String site_latitude = null;
    private String siteDesc = null;
    private String userAvatar = null;
    private String userName = null;
    private String account = null;

    /**
     * Users who praised the site. parseData refills this list, and setPraise adds or removes the
     * current user by account.
     */
    private List<UserModel> player = null;

    /**
     * Whether the current user has praised the site. It sets the praise button colour and is
     * flipped when reported through onPraiseClick.
     */
    private boolean praise = false;

    private List<ActivityModel> activity = null;

    /**
     * articleCount is the total shown in the article title. It is set by the caller and can differ
     * from article.size().
     */
    private List<ArticleModel> article = null;
    private int articleCount = 0;

    /**
     * For the first five types the value equals the fixed position of that row.
     */
    private final int VIEW_TYPE_IMGS = 0;
    private final int VIEW_TYPE_INFO = 1;
    private final int VIEW_TYPE_PLAYER = 2;
    private final int VIEW_TYPE_ACTIVITY = 3;
    private final int VIEW_TYPE_ARTICLE_TITLE = 4;
    private final int VIEW_TYPE_ARTICLE = 5;
    private final int VIEW_TYPE_ARTICLE_EMPTY = 6;

    private OnSiteDetailAdapterListener listener = null;


    /**
     * Parses the response at once, so the fields are filled before the RecyclerView first asks for
     * items.
     */
    public SiteDetailAdapter(Context context, JSONObject response) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        parseData(response);
    }

    /**
     * Replaces all JSON-derived fields and redraws every row. Articles are left as they are.
     */
    public void updateView(JSONObject response) {
        parseData(response);
        notifyDataSetChanged();
    }

    /**
     * Reads in this order: data, user, player, praise, activity. If "data" or "user" is missing,
     * the NullPointerException is caught and printed, and every later step is skipped, so those
     * fields keep their earlier values.
     */
    private void parseData(JSONObject response) {
        Gson gson = new Gson();
        try {
            JSONObject data = response.optJSONObject("data");
            this.urls = data.optString("site_img");
            this.siteName = data.optString("site_name");
            this.site_longitude = data.optString("site_longitude");
            this.site_latitude = data.optString("site_latitude");
            this.siteDesc = data.optString("site_desc");

            JSONObject user = response.optJSONObject("user");
            this.userAvatar = user.optString("avatar");
            this.userName = user.optString("name");
            this.account = user.optString("account");


            // The existing list is cleared and reused rather than replaced, and a missing or empty
            // array leaves it empty.
            if (this.player == null) {
                this.player = new ArrayList<UserModel>();
            } else {
                this.player.clear();
            }
            JSONArray playerList = response.optJSONArray("player");
            if (playerList != null && playerList.length() > 0) {
                for (int i = 0; i < playerList.length(); i++) {
                    // Each element is turned back into JSON text and mapped to UserModel by Gson.
                    // An element that is not an object makes optJSONObject return null, and the
                    // resulting exception ends the whole parse.
                    this.player.add(gson.fromJson(playerList.optJSONObject(i).toString(), UserModel.class));
                }
            }


            // A missing "praise" key counts as not praised.
            this.praise = response.optBoolean("praise", false);


            // Cleared and refilled the same way as player, so a list obtained earlier from
            // getActivity sees the new contents.
            JSONArray activityList = response.optJSONArray("activity");
            if (this.activity == null) {
                this.activity = new ArrayList<ActivityModel>();
            } else {
                this.activity.clear();
            }
            if (activityList != null && activityList.length() > 0) {
                for (int i = 0; i < activityList.length(); i++) {
                    this.activity.add(gson.fromJson(activityList.optJSONObject(i).toString(), ActivityModel.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps player consistent with the new praise state by matching on account. Turning praise on
     * adds the user only if no entry has the same account; for example, a second call with true
     * leaves the list unchanged. Turning it off removes only the first matching entry.
     */
    public void setPraise(boolean status, UserModel user) {
        this.praise = status;

        if (this.praise) {
            boolean exist = false;
            if (this.player == null) {
                this.player = new ArrayList<UserModel>();
            }
            for (int i = 0; i < this.player.size(); i++) {
                if (this.player.get(i).getAccount().equals(user.getAccount())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                this.player.add(user);
            }
        } else {
            if (this.player != null) {
                for (int i = 0; i < this.player.size(); i++) {
                    if (this.player.get(i).getAccount().equals(user.getAccount())) {
                        this.player.remove(i);
                        break;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }


    /**
     * Stores the caller's list reference and total, then redraws. Passing null or an empty list
     * switches the tail to the single empty row.
     */
    public void updateView(List<ArticleModel> article, int articleCount) {
        this.article = article;
        this.articleCount = articleCount;

        notifyDataSetChanged();
    }

    /**
     * Expects a list that already contains the new article and raises the total by one, for
     * example from 7 to 8, without recounting the list.
     */
    public void updateAddArticle(List<ArticleModel> article) {
        this.article = article;
        this.articleCount++;

        notifyDataSetChanged();
    }

    /**
     * Replaces the activity list with the caller's list. getActivity then returns that same
     * reference.
     */
    public void updateView(List<ActivityModel> activity) {
        this.activity = activity;

        notifyDataSetChanged();
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSite_latitude() {
        return site_latitude;
    }

    public String getSite_longitude() {
        return site_longitude;
    }

    public List<ActivityModel> getActivity() {
        return activity;
    }

    /**
     * Five fixed rows, plus either every article or one empty row. For example, 3 articles give 8,
     * and a null or empty list gives 6.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        count++;
        count++;
        count++;
        count++;
        count++;
        if (this.article != null && this.article.size() > 0) {
            count = this.article.size() + 5;
        } else {
            count++;
        }

        return count;
    }

    /**
     * Any position of 5 or more is an article row when the list has entries, otherwise the empty
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        if (position == 0) {
            viewType = VIEW_TYPE_IMGS;
        } else if (position == 1) {
            viewType = VIEW_TYPE_INFO;
        } else if (position == 2) {
            viewType = VIEW_TYPE_PLAYER;
        } else if (position == 3) {
            viewType = VIEW_TYPE_ACTIVITY;
        } else if (position == 4) {
            viewType = VIEW_TYPE_ARTICLE_TITLE;
        } else if (article != null && article.size() > 0) {
            viewType = VIEW_TYPE_ARTICLE;
        } else {
            viewType = VIEW_TYPE_ARTICLE_EMPTY;
        }

        return viewType;
    }

    /**
     * Every type not matched below, which here is VIEW_TYPE_ARTICLE, gets an ArticleViewHolder.
     */
    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DetailViewHolder viewHolder;

        if (viewType == VIEW_TYPE_IMGS) {
            viewHolder = new ImgsViewHolder(inflater.inflate(R.layout.site_detail_adapter_imgs, parent, false));
        } else if (viewType == VIEW_TYPE_INFO) {
            viewHolder = new InfoViewHolder(inflater.inflate(R.layout.site_detail_adapter_info, parent, false));
        } else if (viewType == VIEW_TYPE_PLAYER) {
            viewHolder = new PlayerViewHolder(inflater.inflate(R.layout.site_detail_adapter_player, parent, false));
        } else if (viewType == VIEW_TYPE_ACTIVITY) {
            viewHolder = new ActivityViewHolder(inflater.inflate(R.layout.site_detail_adapter_activity, parent, false));
        } else if (viewType == VIEW_TYPE_ARTICLE_TITLE) {
            viewHolder = new ArticleTitleViewHolder(inflater.inflate(R.layout.site_detail_adapter_article_title, parent, false));
        } else if (viewType == VIEW_TYPE_ARTICLE_EMPTY) {
            viewHolder = new ArticleEmptyViewHolder(inflater.inflate(R.layout.article_detail_item_comment_empty, parent, false));
        } else {
            viewHolder = new ArticleViewHolder(inflater.inflate(R.layout.main_article_fragment_adapter, parent, false));
        }

        return viewHolder;
    }

    /**
     * Listeners are reattached on every bind and read the adapter's fields and listener when
     * clicked, so later data changes or a later setOnSiteDetailAdapterListener take effect without
     * rebinding.
     */
    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_IMGS) {
            final ImgsViewHolder viewHolder = (ImgsViewHolder) holder;

            viewHolder.siteImgListView.setUrls(this.urls);
            viewHolder.siteImgListView.setOnSiteImgListViewListener(new SiteImgListView.OnSiteImgListViewListener() {
                @Override
                public void onImgClick(int position, ArrayList<String> urls) {
                    if (listener != null) {
                        listener.onViewImgs(position, urls);
                    }
                }
            });


        } else if (getItemViewType(position) == VIEW_TYPE_INFO) {
            final InfoViewHolder viewHolder = (InfoViewHolder) holder;

            viewHolder.site_name.setText(this.siteName);
            viewHolder.btn_site_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMapClick(siteName, site_longitude, site_latitude);
                    }
                }
            });
            viewHolder.site_desc.setText(this.siteDesc);
            viewHolder.user_name.setText(this.userName);
            ImageLoader.getInstance().displayImage(this.userAvatar, viewHolder.user_avatar, ImageLoaderConfig.getDefaultDisplayImageOptions());
            viewHolder.user_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(account);
                    }
                }
            });


        } else if (getItemViewType(position) == VIEW_TYPE_PLAYER) {
            final PlayerViewHolder viewHolder = (PlayerViewHolder) holder;

            // Shows the current size of the player list, or 0 when it is null.
            viewHolder.tip_title.setText("球友点赞(" + (this.player == null ? 0 : this.player.size()) + ")");

            viewHolder.sitePlayerViews.setDataList(this.player);

            if (this.praise) {
                viewHolder.btn_praise.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.btn_praise.setTextColor(context.getResources().getColor(R.color.desc_text_color));
            }
            viewHolder.btn_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the opposite of the current state but does not change it. The
                        // row only updates once setPraise is called.
                        listener.onPraiseClick(!praise);
                    }
                }
            });


        } else if (getItemViewType(position) == VIEW_TYPE_ACTIVITY) {
            final ActivityViewHolder viewHolder = (ActivityViewHolder) holder;

            // Counts the current activity list, which updateView(List) may have replaced.
            viewHolder.tip_title.setText("约球(" + (this.activity == null ? 0 : this.activity.size()) + ")");

            viewHolder.siteActivityViews.setDataList(this.activity);
            viewHolder.siteActivityViews.setOnSiteActivityViewsListener(new SiteActivityViews.OnSiteActivityViewsListener() {
                @Override
                public void onItemClick(ActivityModel activityModel) {
                    if (listener != null) {
                        listener.onActivityItemClick(activityModel);
                    }
                }
            });


        } else if (getItemViewType(position) == VIEW_TYPE_ARTICLE_TITLE) {
            final ArticleTitleViewHolder viewHolder = (ArticleTitleViewHolder) holder;

            // Uses articleCount rather than the list size, so it can show a total larger than the
            // rows loaded.
            viewHolder.tip_title.setText("球场圈(" + this.articleCount + ")");


        } else if (getItemViewType(position) == VIEW_TYPE_ARTICLE_EMPTY) {
            final ArticleEmptyViewHolder viewHolder = (ArticleEmptyViewHolder) holder;

            viewHolder.empty_text.setText("暂无帖子");
        } else {
            // Turns the adapter position into a list index, for example position 7 into article 2.
            // The index is captured, so the click handler reads whatever article sits there at
            // click time.
            final int index = position - 5;

            final ArticleViewHolder viewHolder = (ArticleViewHolder) holder;

            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onArticleClick(article.get(index));
                    }
                }
            });

            viewHolder.imgContainerView.setImgUrls(article.get(index).getArticle_img());

            // Only the failure callback does anything: it replaces the avatar with the bundled
            // default image.
            ImageLoader.getInstance().displayImage(article.get(index).getAvatar(), viewHolder.avatar, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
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

            viewHolder.name.setText(article.get(index).getName());

            viewHolder.time.setText(DateUtil.formatTimeDesc(article.get(index).getCreate_time()));

            viewHolder.title.setText(article.get(index).getArticle_content());

            // The per-article praise flag picks the button colour, the same way the site-level
            // praise does.
            if (article.get(index).isPraiseFlag()) {
                viewHolder.btn_praise.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                viewHolder.btn_praise.setTextColor(context.getResources().getColor(R.color.icon_drawer_black));
            }
            viewHolder.praise_numbers.setText(article.get(index).getPraise() + "人点赞");


            // With no comments the block is hidden. Otherwise each comment becomes "name：content"
            // on its own line, and the "view all" text shows getTotal(), which can exceed the
            // number of comments listed here.
            if (article.get(index).getComment() == null || article.get(index).getComment().size() == 0) {
                viewHolder.comment_layout.setVisibility(View.GONE);
            } else {
                viewHolder.comment_layout.setVisibility(View.VISIBLE);
                String commentText = "";
                for (int i = 0; i < article.get(index).getComment().size(); i++) {
                    if (i != 0) {
                        commentText += "\n";
                    }
                    commentText += article.get(index).getComment().get(i).getName() + "：" + article.get(index).getComment().get(i).getComment_content();
                }
                viewHolder.comment.setText(commentText);
                viewHolder.comment_number.setText("查看全部" + article.get(index).getTotal() + "条评论");
            }
        }
    }


    /**
     * Only one listener is kept; a new call replaces it, and null makes all clicks do nothing.
     */
    public void setOnSiteDetailAdapterListener(OnSiteDetailAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for taps in the rows. The adapter only reports them: for example, onPraiseClick
     * does not change the praise state.
     */
    public interface OnSiteDetailAdapterListener {
        void onMapClick(String siteName, String site_longitude, String site_latitude);

        void onUserClick(String account);

        void onPraiseClick(boolean status);

        void onViewImgs(int position, ArrayList<String> urls);

        void onArticleClick(ArticleModel article);

        void onActivityItemClick(ActivityModel activityModel);
    }
}
