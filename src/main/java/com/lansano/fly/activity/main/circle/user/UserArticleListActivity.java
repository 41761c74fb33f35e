/*
 * Shows the signed-in user's own articles in a pull-to-refresh list, with paging, likes and
 * deletion. onActivityCreated binds an ArticleAdapter to the shared list and starts the first load
 * by putting the swipe layout into its refreshing state. onRefresh, onReload and onLoadMore all go
 * through loadData, which fills or extends the list and tracks the inherited page counter.
 * doPraiseArticle and deleteArticle change single entries, found by ID, and push the list back to
 * the adapter. updateView then picks the empty, error or content state.
 */
package com.lansano.fly.activity.main.circle.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.circle.ArticleAdapter;
import com.lansano.fly.activity.main.circle.ArticleModel;
import com.lansano.fly.activity.main.circle.detail.ArticleDetailActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.previewimg.PreviewActivity;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.lansano.lsn.dialog.AlertDialog;
import com.lansano.lsn.dialog.MoreDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Desc : 用户的帖子列表
 */
public class UserArticleListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;//刷新控件的列表控件

    private ArticleAdapter adapter = null;
    private List<ArticleModel> list = null;

    @Override
    public int getViewLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void onInitView() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more stays off until a response returns a full page of 20, so a short first result
        // cannot trigger a second request.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);

        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getActivity()));

    }

    @Override
    public void onActivityCreated() {
        setToolbarTitle("我的帖子");
        list = new ArrayList<ArticleModel>();
        adapter = new ArticleAdapter(getActivity(), list);
        adapter.setOnCircleAdapterListener(new ArticleAdapter.OnCircleAdapterListener() {
            @Override
            public void onItemClick(ArticleModel model) {
                Bundle mBundle = new Bundle();
                // The detail screen is given only the article ID under "data", not the model.
                mBundle.putString("data", model.getID());
                lancherActivity(ArticleDetailActivity.class, mBundle);
            }

            @Override
            public void onItemPraiseClick(ArticleModel model) {
                // Liking needs a signed-in user; otherwise the login screen opens and no request
                // is sent.
                if (!isLogin()) {
                    lancherActivity(LoginActivity.class);
                    return;
                }
                doPraiseArticle(model);
            }

            @Override
            public void onItemMoreClick(final ArticleModel model) {
                //删除和举报
                UserModel userModel = getUserModel();
                // The second argument is true only when a user is signed in and the article's
                // account equals that user's account.
                MoreDialog moreDialog = new MoreDialog(getActivity(),
                        userModel != null && model.getAccount().equals(userModel.getAccount()));
                moreDialog.setOnMoreDialogListener(new MoreDialog.OnMoreDialogListener() {
                    @Override
                    public void onReportClick() {

                    }

                    @Override
                    public void onDeleteClick() {
                        AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
                        alertDialog.setMsg("你确认要删除该帖子吗？");
                        // Deletion is sent only from the confirm button; cancelling just closes
                        // the dialog.
                        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteArticle(model);
                            }
                        });
                        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        alertDialog.show();
                    }

                    @Override
                    public void onMenuClick(int menuId) {

                    }
                });
                moreDialog.show();
            }

            @Override
            public void onImgItemClick(ArrayList<String> imglist, int position) {
                Bundle bundle = new Bundle();
                // The preview screen gets the tapped image's index as "offset" and the article's
                // full image URL list as "list".
                bundle.putInt("offset", position);
                bundle.putStringArrayList("list", imglist);
                lancherActivity(PreviewActivity.class, bundle);
            }
        });
        swipe_target.setAdapter(adapter);

        // The 200 ms delay lets the layout finish setting up; switching to refreshing then makes
        // SwipeToLoadLayout call onRefresh, which resets the page and runs the first loadData.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);
        showLoadingContent();
    }


    @Override
    public void onLoadMore() {
        // No reset here: page already points at the next page, because loadData advanced it after
        // the last full page.
        loadData();
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes the next successful response replace the list instead of
        // appending to it.
        page = 1;
        loadData();
    }

    @Override
    public void onReload() {
        // Used by the reload action on the error state; it shows the loading view itself because
        // no refresh animation runs.
        page = 1;
        showLoadingContent();
        loadData();
    }

    @Override
    public void onRelease() {
        super.onRelease();
    }

    private void loadData() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("page", page + "");
        // The only parameter is the page number; which user's articles come back is not chosen by
        // any parameter here.
        HitRequest hitRequest = new HitRequest(getActivity(), "https://api.example/app-2-0-0/app/article/queryUserArticle.do", param,
                new HitRequest.HitResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both indicators are stopped first, so the refresh and load-more spinners
                        // end on any response, whatever its code.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        int code = response.optInt("code");
                        if (code == 0) {
                            // A fresh list is made for page 1, so adapter.updateView must be given
                            // the new reference later; the adapter's original list is no longer
                            // filled.
                            if (list == null || page == 1) {
                                list = new ArrayList<ArticleModel>();
                            }
                            JSONArray jsonArray = response.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                for (int s = 0; s < jsonArray.length(); s++) {
                                    list.add(gson.fromJson(jsonArray.optJSONObject(s).toString(), ArticleModel.class));
                                }
                                // Example: 20 items on page 1 set page to 2 and enable load-more;
                                // 7 items leave page at 1 and disable it. An empty array leaves
                                // both page and the load-more setting as they were.
                                if (jsonArray.length() >= 20) {
                                    page++;
                                    swipeToLoadLayout.setLoadMoreEnabled(true);
                                } else {
                                    swipeToLoadLayout.setLoadMoreEnabled(false);
                                }
                            }
                            // This runs even when no items came back, so an empty first page shows
                            // the empty state.
                            updateView(true);
                        } else {
                            showToast(response.optString("message"));
                            // On a non-zero code the list is kept, so items already shown stay
                            // visible and only an empty list turns into the error view.
                            updateView(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // A network failure behaves like a server error: the error view shows only if
                // nothing is loaded yet.
                updateView(false);
            }
        });
        hitRequest.setOnTokenListener(this);
        executeRequest(hitRequest, false);
    }

    private void updateView(boolean success) {
        // The adapter is handed the current list reference first, so it still shows the right data
        // after loadData or a delete has replaced or shrunk the list.
        adapter.updateView(list);
        // Empty plus success means the user has no articles. Empty plus failure means nothing
        // could be loaded, which shows the error view with its reload option.
        if (list == null || list.size() == 0) {
            if (success) {
                showEmpty();
            } else {
                showError();
            }
        } else {
            showContentView(true);
        }
    }

    /**
     * 点赞
     */
    private void doPraiseArticle(final ArticleModel model) {
        Map<String, String> mData = new HashMap<String, String>();
        // The current flag is sent, 1 if already liked and 0 if not. The server's "praise" field
        // in the reply decides the new state.
        mData.put("praise", (model.isPraiseFlag() ? 1 : 0) + "");
        mData.put("ID", model.getID());
        HitRequest hitRequest = new HitRequest(getActivity(), "https://api.example/app-2-0-0/app/article/praiseArticle.do",
                mData, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if (code == 0) {
                    boolean praisebool = response.optBoolean("praise");
                    // The entry is looked up by ID instead of by reference, because a refresh
                    // during the request may have replaced the list with new model objects.
                    for (int i = 0; i < list.size(); i++) {
                        if (model.getID().equals(list.get(i).getID())) {
                            if (praisebool) {
                                //点赞成功
                                list.get(i).setPraise(list.get(i).getPraise() + 1);
                            } else {
                                //取消点赞
                                if (list.get(i).getPraise() > 0) {
                                    list.get(i).setPraise(list.get(i).getPraise() - 1);
                                } else {
                                    list.get(i).setPraise(0);
                                }
                            }
                            // The flag is set after the count in both branches, so the next tap
                            // sends the state the server just confirmed.
                            list.get(i).setPraiseFlag(praisebool);
                            adapter.updateView(list);
                            break;
                        }
                    }
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        executeRequest(hitRequest);
    }

    /**
     * 删除帖子
     */
    private void deleteArticle(final ArticleModel model) {
        Map<String, String> mData = new HashMap<String, String>();
        mData.put("ID", model.getID());
        HitRequest hitRequest = new HitRequest(getActivity(), "https://api.example/app-2-0-0/app/article/delArticle.do", mData, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Only the first entry with a matching ID is removed. updateView(true)
                        // then shows the empty state when that was the last article.
                        if (list.get(i).getID().equals(model.getID())) {
                            list.remove(i);
                            adapter.updateView(list);
                            updateView(true);
                            break;
                        }
                    }
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        executeRequest(hitRequest);
        // The loading dialog appears once the request is queued and is hidden at the top of the
        // success listener.
        showLoadingDialog();
    }
}
