/*
 * Shows one site's detail screen. A detail request builds or refreshes the list adapter, and its
 * success then starts a paged request for the site's posts, which feeds the same adapter.
 * Pull-to-refresh restarts that chain, and load-more fetches the next page. The site ID is read
 * from the launching intent in onActivityCreated and sent with every request. Adapter callbacks
 * send taps to other screens, and login-gated actions send users who are not logged in to the
 * login screen. One boolean holds the favorite state, which the toolbar icon colour mirrors and
 * which login events from EventBus refresh or reset.
 */
package com.lansano.fly.activity.main.site.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.circle.ArticleModel;
import com.lansano.fly.activity.main.circle.add.AddArticleActivity;
import com.lansano.fly.activity.main.circle.detail.ArticleDetailActivity;
import com.lansano.fly.activity.main.invitation.add.AddActivityActivity;
import com.lansano.fly.activity.main.invitation.detail.InvitationDetailActivity;
import com.lansano.fly.activity.main.site.detail.map.SiteMapActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.main.user.UserinfoActivity;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.eventbus.LoginEvent;
import com.lansano.fly.model.ActivityModel;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.previewimg.PreviewActivity;
import com.lansano.fly.widget.diviler.SiteArticleDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the adapter's listener, so taps inside list rows (users, images, praise, activities,
 * map, posts) are handled here rather than in the adapter.
 */
public class SiteDetailActivity extends BaseActivity implements SiteDetailAdapter.OnSiteDetailAdapterListener {

    /**
     * Read from the intent's "data" extra before any request; a missing key gives an empty string,
     * which is still sent as the ID.
     */
    private String ID = null;                                               //场地ID

    private SwipeToLoadLayout swipeToLoadLayout = null;                     //加载控件
    private RecyclerView swipe_target = null;                               //展示列表

    private SiteDetailAdapter adapter = null;                               //适配器

    /**
     * Created on first use and cleared when page 1 arrives, so it holds every page loaded since
     * the last refresh, plus posts added from this screen.
     */
    private List<ArticleModel> article = null;                              //帖子

    /**
     * Fetched on the first successful praise answer and kept for later ones.
     */
    private UserModel userModel = null;                                     //当前登录用户

    /**
     * Its text colour shows the favorite state: toolbar_collection_color when collected, white
     * otherwise.
     */
    private TextView btn_toolbar_right_icon = null;                         //收藏按钮

    @Override
    public int getViewLayout() {
        return R.layout.site_detail_layout;
    }

    @Override
    public void onInitView() {

        //下拉刷新、上拉加载
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // A refresh reruns the detail request, whose success resets the page counter and reloads
        // posts from page 1.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // Load-more asks for whatever page the counter holds; loadArticle advances it only after a
        // full page.
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadArticle();
            }
        });
        // Load-more starts off and is switched on only by a full page of posts or by a failed post
        // request.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);

        //展示列表
        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        swipe_target.setLayoutManager(layoutManager);

        //设置分割线
        swipe_target.addItemDecoration(new SiteArticleDivider(this));

        //ToolBar
        btn_toolbar_right_icon = (TextView) findViewById(R.id.btn_toolbar_right_icon);
        btn_toolbar_right_icon.setVisibility(View.VISIBLE);
        btn_toolbar_right_icon.setText(getResources().getString(R.string.font_collection));
        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.white));
        btn_toolbar_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the detail answer has built the adapter, so favoriting
                // waits for the first load.
                if(adapter != null) {
                    if(isLogin())
                        changeColletion();
                    else
                        lancherActivity(LoginActivity.class);
                }
            }
        });

        //添加帖子
        findViewById(R.id.btn_add_article).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isLogin()) {
                    lancherActivity(LoginActivity.class);
                    return ;
                }
                Bundle bundle = new Bundle();
                // The result returns under CODE_ADD_ARTICLE, and onActivityResult puts the new
                // post at the top.
                bundle.putString("articleType", "1");
                bundle.putString("ID", ID);
                lancherActivity(AddArticleActivity.class, bundle, CODE_ADD_ARTICLE);
            }
        });
    }

    @Override
    public void onActivityCreated() {
        setToolbarTitle("场地详细");

        //初始化已知信息
        ID = getIntent().getExtras().getString("data", "");

        loadData();
        // Logged-out users get no state request here; a later LoginEvent triggers it instead.
        if(isLogin())
            loadCollectionState();

        // Paired with the unregister in onRelease; without it, login changes made on other screens
        // would not reach the toolbar icon.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void handlerLoginEvent(LoginEvent loginEvent) {
        if(loginEvent.isLogin())
            loadCollectionState();
        else
            btn_toolbar_right_icon.setTextColor(SiteDetailActivity.this.getResources().getColor(R.color.white));
    }

    @Override
    public void onRelease() {
        super.onRelease();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReload() {
        super.onReload();
        // Reruns only the detail request, which in turn chains the post load.
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/site/detail.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Both indicators are stopped, because either gesture can end in this request.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if(response.optInt("code") == 0) {
                    // The first success creates the adapter and hooks up this listener; later ones
                    // update the existing adapter in place.
                    if(adapter == null) {
                        adapter = new SiteDetailAdapter(SiteDetailActivity.this, response);
                        adapter.setOnSiteDetailAdapterListener(SiteDetailActivity.this);
                        swipe_target.setAdapter(adapter);
                    }else {
                        adapter.updateView(response);
                    }
                    // The counter goes back to 1 so that the post answer clears the old list. For
                    // example, after pages 1 and 2 the counter is 3; a refresh sets it to 1 and
                    // reloads from the start.
                    page = 1;
                    loadArticle();
                    // This is called right after the post request is issued, without waiting for
                    // its answer.
                    showFinishLoad();
                }else {
                    showError();
                    showToast(response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // A failed detail request leaves any adapter that is already shown untouched.
                showError();
            }
        });
        executeRequest(request, false);
    }

    @Override
    public void onUserClick(String account) {
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        lancherActivity(UserinfoActivity.class, bundle);
    }

    @Override
    public void onViewImgs(int position, ArrayList<String> imgs) {
        // A null or empty image list opens nothing.
        if(imgs == null || imgs.size() == 0)
            return ;
        Bundle bundle = new Bundle();
        // The tapped position becomes the preview's starting offset into the list.
        bundle.putInt("offset", position);
        bundle.putStringArrayList("list", imgs);
        lancherActivity(PreviewActivity.class, bundle);
    }

    @Override
    public void onPraiseClick(final boolean praise) {
        if(!isLogin()) {
            lancherActivity(LoginActivity.class);
            return ;
        }
        Map<String, String> params = new HashMap<>();
        params.put("site_ID", ID);
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/site/sitePraise.do", params,
                new HitRequest.HitResponseListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoadingDialog();
                        if(response.optInt("code") == 0) {
                            try {
                                // The user is looked up once and cached; if none is found, the
                                // adapter is not updated, and any exception is only printed.
                                if(userModel == null)
                                    userModel = getUserModel();
                                if(userModel != null)
                                    adapter.setPraise(response.optBoolean("praise"), userModel);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            showToast(response.optString("message"));
                        }
                    }
                }, getErrorListener());
        executeRequest(request, false);
    }

    @Override
    public void onActivityItemClick(ActivityModel activityModel) {
        // An entry with an ID opens that invitation. An entry without one, including null, works
        // as the "add" entry and opens the create screen for logged-in users.
        if(activityModel != null && activityModel.getID() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ID", activityModel.getID());
            lancherActivity(InvitationDetailActivity.class, bundle);
        }
        else if(!isLogin())
            lancherActivity(LoginActivity.class);
        else {
            Bundle bundle = new Bundle();
            bundle.putString("siteID", ID);
            bundle.putString("siteName", adapter.getSiteName());
            // The site name comes from the loaded detail; the result returns under
            // CODE_ADD_ACTIVITY.
            lancherActivity(AddActivityActivity.class, bundle, CODE_ADD_ACTIVITY);
        }
    }

    @Override
    public void onMapClick(String siteName, String longitudeStr, String latitudeStr) {
        // Without a site name, no map is opened.
        if(siteName == null || siteName.equals(""))
            return ;
        // Any parse failure sets longitude to 0, and a zero in either coordinate cancels the map.
        // For example, "abc" throws, longitude becomes 0, and the method returns.
        double longitude = 0, latitude = 0;
        try {
            longitude = Double.parseDouble(longitudeStr);
            latitude = Double.parseDouble(latitudeStr);
        }catch (Exception e) {
            longitude = 0;
        }
        if(longitude == 0 || latitude == 0)
            return ;
        Bundle bundle = new Bundle();
        bundle.putString("ID", ID);
        bundle.putString("siteName", siteName);
        bundle.putDouble("longitude", longitude);
        bundle.putDouble("latitude", latitude);
        lancherActivity(SiteMapActivity.class, bundle);
    }

    @Override
    public void onArticleClick(ArticleModel articleModel) {
        Bundle bundle = new Bundle();
        // The post ID goes under "data", the same key this screen reads its own ID from.
        bundle.putString("data", articleModel.getID());
        lancherActivity(ArticleDetailActivity.class, bundle);
    }

    /**
     * 加载帖子
     */
    private void loadArticle() {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);
        // The counter is 1 after a refresh and advances by one after each full page.
        params.put("page", page + "");
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/site/loadMoreSiteDetailArticle.do", params,
                new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setLoadingMore(false);
                if(response.optInt("code") == 0) {
                    JSONArray data = response.optJSONArray("data");
                    int articleCount = 0;
                    // The list is created lazily and emptied only for page 1, so later pages
                    // append to what is already loaded.
                    if(article == null)
                        article = new ArrayList<>();
                    if(page == 1) {
                        article.clear();
                    }
                    // Every page carries the total; without it the count passed below is the
                    // number of posts loaded so far.
                    articleCount = response.optInt("articleCount", 0);
                    // An empty or missing data array leaves the adapter unchanged, except on page 1,
                    // where the cleared list is drawn.
                    if(data != null && data.length() > 0) {
                        Gson gson = new Gson();

                        for (int i = 0; i < data.length(); i++)
                            article.add(gson.fromJson(data.optJSONObject(i).toString(), ArticleModel.class));

                        // A page of 20 or more counts as full. For example, 20 posts move the
                        // counter from 1 to 2 and enable load-more, while 7 posts disable it.
                        if(data.length() >= 20) {
                            page ++;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        }else
                            swipeToLoadLayout.setLoadMoreEnabled(false);

                        // A zero or missing total falls back to the loaded size. For example, 27
                        // posts with no total pass 27.
                        adapter.updateView(article, articleCount == 0 ? article.size() : articleCount);
                    }else {
                        // An empty page ends paging too.
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                        if(page == 1)
                            adapter.updateView(article, articleCount);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The counter was not advanced, so re-enabling load-more lets the user retry the
                // same page.
                swipeToLoadLayout.setLoadingMore(false);
                swipeToLoadLayout.setLoadMoreEnabled(true);
            }
        });
        executeRequest(request, false);
    }

    /**
     * These request codes tell the two create screens apart in onActivityResult.
     */
    private final int CODE_ADD_ACTIVITY = 1000;
    private final int CODE_ADD_ARTICLE = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Until a detail answer has come there is no adapter; the next load brings the new item.
        if(adapter == null)
            return ;
        if(requestCode == CODE_ADD_ACTIVITY && resultCode == RESULT_OK){
            // The new activity goes to the head of the adapter's activity list; a new list is made
            // if the adapter returns none.
            ActivityModel activityModel = (ActivityModel) data.getSerializableExtra("data");
            List<ActivityModel> activity = adapter.getActivity();
            if(activity == null)
                activity = new ArrayList<>();
            activity.add(0, activityModel);
            adapter.updateView(activity);
        }else if(requestCode == CODE_ADD_ARTICLE && resultCode == RESULT_OK) {
            if(article == null)
                article = new ArrayList<>();
            // The new post goes to the head of the same list that page loads append to, so it
            // shows first without a reload.
            article.add(0, (ArticleModel) data.getSerializableExtra("data"));
            adapter.updateAddArticle(article);
        }
    }

    /**
     * 改变场地的收藏
     */
    private boolean collection = false;
    private void changeColletion() {
        Map<String, String> params = new HashMap<>();
        // Type "2" is the same value the state request sends, so both refer to the same favorite
        // record.
        params.put("type", "2");
        params.put("source_ID", ID);
        params.put("collect", (collection ? 1 : 0) + "");

        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/collection/changeCollection.do", params, new HitRequest.HitResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if(code == 0) {
                    // The toggle answer carries the new state under "collection", while the state
                    // request reads "collect".
                    collection = response.optBoolean("collection");
                    if(collection)
                        btn_toolbar_right_icon.setTextColor(SiteDetailActivity.this.getResources().getColor(R.color.toolbar_collection_color));
                    else
                        btn_toolbar_right_icon.setTextColor(SiteDetailActivity.this.getResources().getColor(R.color.white));
                }
            }
        }, getErrorListener());

        // Only the toggle request registers this screen as its token listener.
        request.setOnTokenListener(this);
        executeRequest(request, false);
    }

    /**
     * 获取场地的收藏状态
     */
    private void loadCollectionState() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("source_ID", ID);
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/collection/collectionState.do", params, new HitRequest.HitResponseListener() {

            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if(code == 0) {
                    // The state is read from "collect" here, and the colour is set exactly as in
                    // the toggle answer.
                    collection = response.optBoolean("collect");
                    if(collection)
                        btn_toolbar_right_icon.setTextColor(SiteDetailActivity.this.getResources().getColor(R.color.toolbar_collection_color));
                    else
                        btn_toolbar_right_icon.setTextColor(SiteDetailActivity.this.getResources().getColor(R.color.white));
                }
            }
        }, getErrorListener());
        executeRequest(request, false);
    }

}
