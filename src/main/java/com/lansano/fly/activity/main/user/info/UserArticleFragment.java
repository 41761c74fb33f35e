/*
 * Shows one user's posts as a paged list and lets the viewer open, like, delete or preview the
 * images of each post. initFragmentView wires the swipe layout and RecyclerView, then initFragment
 * reads the account argument, builds the adapter over the shared list and schedules the first load
 * 200 ms later while the state view shows LOADING. loadData fetches a page, parses each entry into
 * an ArticleModel added to list, and calls updateView, which switches between the state view and
 * the content container. Refresh and reload reset the page counter to 1 first, and the like,
 * delete and addArticle paths edit the same list in place.
 */
package com.lansano.fly.activity.main.user.info;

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
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.previewimg.PreviewActivity;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.lansano.lsn.dialog.AlertDialog;
import com.lansano.lsn.dialog.MoreDialog;
import com.garrivan.loadingview.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户动态
 */
public class UserArticleFragment extends HitFragment implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;

    private ArticleAdapter adapter = null;
    /**
     * Backing list shared with the adapter; replaced with a fresh list when page 1 returns data,
     * appended to on later pages, and edited in place by the like, delete and addArticle paths.
     */
    private List<ArticleModel> list = null;

    /**
     * Account whose posts are listed, read from the arguments in initFragment and sent with every
     * page request.
     */
    private String account = null;

    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void initFragmentView(View view) {
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Both pull gestures start disabled; load-more is switched on only after a full page of 20
        // items arrives.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);

        swipe_target = view.findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
    }

    @Override
    public void initFragment() {
        // getArguments() must be non-null here, so the fragment has to be created with a Bundle; a
        // missing "account" key gives an empty string.
        account = getArguments().getString("account", "");

        list = new ArrayList<>();
        adapter = new ArticleAdapter(getContext(), list);
        adapter.setOnCircleAdapterListener(new ArticleAdapter.OnCircleAdapterListener() {
            @Override
            public void onItemClick(ArticleModel model) {
                Bundle bundle = new Bundle();
                // The detail screen receives only the post ID, under the "data" key.
                bundle.putString("data", model.getID());
                lancherActivity(ArticleDetailActivity.class, bundle);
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
            public void onItemMoreClick(ArticleModel model) {
                UserModel userModel = getUserModel();
                // The second argument is true only when a user is signed in and owns the post; a
                // null user yields false instead of a null dereference.
                MoreDialog moreDialog = new MoreDialog(getActivity(), userModel != null && model.getAccount().equals(userModel.getAccount()));
                moreDialog.setOnMoreDialogListener(new MoreDialog.OnMoreDialogListener() {
                    @Override
                    public void onReportClick() {

                    }

                    @Override
                    public void onDeleteClick() {
                        // Deletion runs only after the user confirms; the cancel button's listener
                        // does nothing.
                        AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
                        alertDialog.setMsg("你确认要删除该帖子吗？");
                        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteArticle(model);
                            }
                        });
                        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        alertDialog.show();
                    }

                    @Override
                    public void onMenuClick(int position) {
                    }
                });
                moreDialog.show();
            }

            @Override
            public void onImgItemClick(ArrayList<String> strings, int position) {
                Bundle bundle = new Bundle();
                // The preview screen gets the whole image list plus the index of the tapped image
                // under "offset".
                bundle.putInt("offset", position);
                bundle.putStringArrayList("list", strings);
                lancherActivity(PreviewActivity.class, bundle);
            }
        });
        swipe_target.setAdapter(adapter);

        // The first load is posted with a 200 ms delay, and the page counter is set to 1 inside
        // the runnable so this request always starts from the first page.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
            }
        }, 200);

        // Until a response arrives, the loading state covers the list container.
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReload() {
        // Retries from the first page, showing the loading state again before the request goes
        // out.
        page = 1;
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Leaves the page counter alone: the response handler already advanced it after the last
        // full page, so this asks for the next one.
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        // Page is sent as a string, e.g. page 3 becomes "3".
        params.put("page", page + "");
        params.put("account", account);

        HitRequest request = new HitRequest(getContext(), "https://api.example/fvb-2-0-0/app/user/getPersionalArticle.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Both swipe indicators are cleared on every response, so neither spinner keeps
                // running.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                int code = response.optInt("code");
                if (code == 0) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Page 1 replaces the list so refreshed results do not pile onto old ones;
                        // later pages append.
                        if (list == null || page == 1)
                            list = new ArrayList<>();

                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ArticleModel model = gson.fromJson(jsonArray.optJSONObject(i).toString(), ArticleModel.class);
                            list.add(model);
                        }

                        // 20 items count as a full page: receiving 20 on page 2 sets page to 3 and
                        // enables load-more, while 7 items leave page at 2 and disable it.
                        if (jsonArray.length() >= 20) {
                            page++;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                    }

                    // Passing true makes an empty result show EMPTY rather than ERROR.
                    updateView(true);
                } else {
                    showToast(response.optString("message"));
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // A network failure shows ERROR only if nothing is listed; items already shown
                // stay visible.
                updateView(false);
            }
        });
        request.setOnTokenListener(this);
        executeRequest(request);
    }

    /**
     * flag tells whether the last request succeeded; it matters only when the list is empty,
     * picking EMPTY for true and ERROR for false.
     */
    private void updateView(boolean flag) {
        adapter.updateView(list);

        if (list == null || list.size() == 0) {
            if (flag)
                getStateView().setState(State.EMPTY);
            else
                getStateView().setState(State.ERROR);

            getStateView().setVisibility(View.VISIBLE);
            getFragmentContainer().setVisibility(View.GONE);
        } else {
            getStateView().setState(State.COMPLETE);
            getStateView().setVisibility(View.GONE);
            getFragmentContainer().setVisibility(View.VISIBLE);
        }
    }

    private void doPraiseArticle(final ArticleModel model) {
        Map<String, String> params = new HashMap<>();
        // The post's current praise flag is sent as 1 or 0; the server's "praise" answer then
        // decides the new state.
        params.put("praise", (model.isPraiseFlag() ? 1 : 0) + "");
        params.put("ID", model.getID());

        HitRequest request = new HitRequest(getContext(), "https://api.example/fvb-2-0-0/app/article/praiseArticle.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if (code == 0) {
                    boolean praise = response.optBoolean("praise");
                    // The entry is found by ID because model can be a different object from the
                    // list entry once a page-1 reload has replaced the list.
                    for (int i = 0; i < list.size(); i++) {
                        if (model.getID().equals(list.get(i).getID())) {
                            // The like count moves by one in the direction the server reports and
                            // never goes below zero: a count of 0 with praise false stays 0.
                            if (praise)
                                list.get(i).setPraise(list.get(i).getPraise() + 1);
                            else {
                                if (list.get(i).getPraise() > 0)
                                    list.get(i).setPraise(list.get(i).getPraise() - 1);
                                else
                                    list.get(i).setPraise(0);
                            }

                            list.get(i).setPraiseFlag(praise);
                            adapter.updateView(list);
                            break;
                        }
                    }
                } else
                    showToast(response.optString("message"));
            }
        }, getErrorListener());
        executeRequest(request);
    }

    /**
     * Prepends a post supplied by the caller so it appears first; updateView(true) then hides any
     * empty state because the list now has an item.
     */
    public void addArticle(ArticleModel model) {
        if (list == null)
            list = new ArrayList<>();

        list.add(0, model);
        adapter.updateView(list);
        updateView(true);
    }

    private void deleteArticle(final ArticleModel model) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", model.getID());

        HitRequest request = new HitRequest(getContext(), "https://api.example/fvb-2-0-0/app/article/delArticle.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Closes the loading dialog that deleteArticle opened after queueing this request.
                hideLoadingDialog();

                int code = response.optInt("code");
                if (code == 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Only the first entry with the same ID is removed, and the empty state is
                        // rechecked in case it was the last post.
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
        executeRequest(request);
        // The dialog is shown after the request is queued; the success callback hides it.
        showLoadingDialog();
    }
}
