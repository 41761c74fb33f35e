/*
 * Shows a pull-to-refresh list of posts that the server returns page by page, and lets the user
 * open, praise, delete and preview the images of each post. The "index" argument picks the feed: 1
 * is the attention list, which needs a login, and any other value is the circle list. Refresh,
 * reload, login and attention events set the page counter to 1 and call loadData. Its response
 * rebuilds or extends the shared list and moves the counter forward after a full page, and
 * updateView switches between the state view and the list container. Praise, delete and addArticle
 * change that same list in place and push it to the adapter, and the EventBus registration made in
 * initFragment is removed in onDestroy.
 */
package com.lansano.fly.activity.main.circle;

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
import com.lansano.fly.activity.main.circle.detail.ArticleDetailActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.eventbus.AttentionEvent;
import com.lansano.fly.eventbus.LoginEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子列表
 */

public class ArticleFragment extends HitFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Load more starts disabled and is turned on only after a response brings a full page.
     */
    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;
    private ArticleAdapter adapter = null;
    /**
     * Shared with the adapter through updateView. A page-1 response replaces it, later pages
     * append to it, and praise, delete and addArticle edit it in place.
     */
    private List<ArticleModel> list = null;
    /**
     * Read from the "index" argument. 1 makes loadData use the attention endpoint with login
     * gating and a token listener.
     */
    private int index = 0;
    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void initFragmentView(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
    }

    @Override
    public void initFragment() {
        // Needs arguments to be set on the fragment. A missing key gives 0, which selects the
        // circle list.
        index = getArguments().getInt("index",0);
        list = new ArrayList<>();
        adapter = new ArticleAdapter(getContext(),list);
        adapter.setOnCircleAdapterListener(new ArticleAdapter.OnCircleAdapterListener() {
            @Override
            public void onItemClick(ArticleModel model) {
                Bundle bundle = new Bundle();
                bundle.putString("data",model.getID());
                lancherActivity(ArticleDetailActivity.class,bundle);
            }

            @Override
            public void onItemPraiseClick(ArticleModel model) {//帖子点赞
                // Praising needs a login, so a guest is sent to the login screen and no request is
                // made.
                if(!isLogin()){
                    lancherActivity(LoginActivity.class);
                }else{
                    doPraiseArticle(model);
                }
            }

            @Override
            public void onItemMoreClick(final ArticleModel model) {//更多按钮
                UserModel userModel = getUserModel();
                // The second argument is true only when a user is logged in and the post's account
                // equals that user's account.
                MoreDialog moreDialog = new MoreDialog(getActivity(),userModel != null && model.getAccount().equals(userModel.getAccount()));
                moreDialog.setOnMoreDialogListener(new MoreDialog.OnMoreDialogListener() {
                    @Override
                    public void onReportClick() {//举报

                    }

                    @Override
                    public void onMenuClick(int index) {//帖子菜单

                    }

                    @Override
                    public void onDeleteClick() {//删除帖子
                        AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
                        alertDialog.setMsg("你确认要删除该帖子吗？");
                        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The delete request is sent only after the user confirms the
                                // dialog. The cancel button just closes it.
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
                });
                moreDialog.show();
            }

            @Override
            public void onImgItemClick(ArrayList<String> imgList, int offset) {//图片点击
                Bundle bundle = new Bundle();
                bundle.putInt("offset",offset);
                bundle.putStringArrayList("list",imgList);
                lancherActivity(PreviewActivity.class,bundle);
            }
        });
        swipe_target.setAdapter(adapter);
        // loadData is not called directly here, so the first fetch depends on this refresh, which
        // starts 200 ms after setup.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);

        // The loading view covers the hidden list until the first updateView call picks the final
        // state.
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        // Subscribes handlerLoginEvent and handlerAttentionEvent. onDestroy unsubscribes them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReload() {
        // Unlike a pull refresh, reload hides the list again and shows the loading view until the
        // response arrives.
        page = 1;
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onRefresh() {
        // With page set to 1, the response replaces the list instead of appending to it.
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // The counter was already moved forward by the last full-page response, so this fetches
        // the next page.
        loadData();
    }
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        String url = "https://api.example/svc-2-0-0/app/article/queryCircleList.do";
        // Attention list without a login sends no request, ends the pull and shows the current
        // list, or the empty state in place of the loading one.
        if(index == 1){
            url = "https://api.example/svc-2-0-0/app/article/queryAttentionList.do";
            if(!isLogin()){
                swipeToLoadLayout.setRefreshing(false);
                updateView(true);
                return;
            }
        }
        params.put("page", page + "");

        HitRequest request = new HitRequest(getContext(), url, params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setRefreshing(false);
                // Both indicators are stopped because the same callback serves a refresh and a
                // load-more.
                swipeToLoadLayout.setLoadingMore(false);
                int code = response.optInt("code");
                if(code == 0){
                    // A new list object is created here. The adapter gets it through updateView,
                    // and praise or delete results find items by ID, so they still work on it.
                    if(list == null || page == 1){
                        list = new ArrayList<>();
                    }
                    JSONArray data = response.optJSONArray("data");
                    // Empty data leaves page unchanged and ends load-more.
                    if(data != null && data.length() > 0){
                        Gson gson = new Gson();
                        for(int i=0;i<data.length();i++){
                            list.add(gson.fromJson(data.optJSONObject(i).toString(),ArticleModel.class));
                        }
                        //每页20条数据 小于20条 则没有 下一页数据
                        if(data.length() >= 20) {
                            // Example: 20 items on page 1 move page to 2 and enable load more. 13
                            // items leave page at 1 and disable it.
                            page ++;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        }else{
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                        }
                    } else {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    updateView(true);
                }else{
                    // On a non-zero code the server message is shown. updateView(false) shows the
                    // error state only if the list is empty, so existing items stay visible.
                    showToast(response.optString("message"));
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView(false);
            }
        });
        // Only attention-list requests get the token listener.
        if(index == 1)request.setOnTokenListener(this);
        executeRequest(request);
    }

    /**
     * Pushes the list to the adapter, then picks the state. An empty or null list shows EMPTY on
     * success or ERROR on failure. A non-empty list always shows the container, even after a
     * failure.
     */
    private void updateView(boolean success){
        adapter.updateView(list);
        if(list == null || list.size() == 0){
            if(success){
                getStateView().setState(State.EMPTY);
            }else{
                getStateView().setState(State.ERROR);
            }
            getStateView().setVisibility(View.VISIBLE);
            getFragmentContainer().setVisibility(View.GONE);
        }else{
            getStateView().setState(State.COMPLETE);
            getStateView().setVisibility(View.GONE);
            getFragmentContainer().setVisibility(View.VISIBLE);
        }
    }
    private void doPraiseArticle(final ArticleModel model) {
        Map<String, String> params = new HashMap<>();
        // Sends the post's current flag as 1 or 0. The resulting state is read from the response's
        // "praise" field, not derived locally.
        params.put("praise", "" + (model.isPraiseFlag() ? 1 : 0));
        params.put("ID", model.getID());

        HitRequest request = new HitRequest(getContext(), "https://api.example/svc-2-0-0/app/article/praiseArticle.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if (code == 0) {
                    boolean praise = response.optBoolean("praise");
                    // Matches by ID instead of by reference, because a refresh during the request
                    // may have replaced the list with new objects.
                    for(int i=0;i<list.size();i++){
                        if(model.getID().equals(list.get(i).getID())){
                            if(praise){
                                list.get(i).setPraise(list.get(i).getPraise() + 1);
                            }else{
                                // The count never goes below 0. Un-praising a post that shows 0
                                // leaves it at 0.
                                if(list.get(i).getPraise() > 0){
                                    list.get(i).setPraise(list.get(i).getPraise() - 1);
                                }else{
                                    list.get(i).setPraise(0);
                                }
                            }
                            list.get(i).setPraiseFlag(praise);
                            adapter.updateView(list);
                            // Only the first matching item is updated. If the post is no longer in
                            // the list, nothing changes.
                            return;
                        }
                    }
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());

        executeRequest(request);
    }
    @Subscribe
    public void handlerLoginEvent(LoginEvent loginEvent) {
        // A login, or any login event on the circle feed, reloads from page 1. A logout on the
        // attention feed clears the list and shows the empty state without a request.
        if(loginEvent.isLogin() || index == 0){
            page = 1;
            loadData();
        }else{
            list = new ArrayList<ArticleModel>();
            adapter.updateView(list);
            updateView(true);
        }
    }
    @Subscribe
    public void handlerAttentionEvent(AttentionEvent attentionEvent) {
        // Attention changes reload only the attention feed. The circle feed ignores them.
        if(index == 1){
            page = 1;
            loadData();
        }
    }
    /**
     * Puts a new post at the top without a request. It creates the list if none has been loaded
     * yet, and updateView(true) shows the container.
     */
    public void addArticle(ArticleModel articleModel){
        if(list == null){
            list = new ArrayList<>();
        }
        list.add(0,articleModel);
        adapter.updateView(list);
        updateView(true);
    }
    private void deleteArticle(final ArticleModel model) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", model.getID());

        HitRequest request = new HitRequest(getContext(), "https://api.example/svc-2-0-0/app/article/delArticle.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is hidden on any server reply, whether the code reports success or
                // failure.
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    // Removes the first item with a matching ID. If none matches, the list and the
                    // view stay unchanged.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getID().equals(model.getID())) {
                            list.remove(i);
                            adapter.updateView(list);
                            updateView(true);
                            return;
                        }
                    }
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());

        executeRequest(request);
        // The loading dialog appears after the request is queued, and the response callback hides
        // it.
        showLoadingDialog();
    }

}
