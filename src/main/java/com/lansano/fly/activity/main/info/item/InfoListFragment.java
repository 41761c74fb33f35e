/*
 * Shows one tab's paged list of info items, taking the tab model passed in under "data" and
 * sending its type with each request. Pull-to-refresh and retry reset the inherited page counter
 * to 1. Load-more is switched on only while the server keeps returning full pages of 20. Each
 * response either replaces or extends the list, then updateView picks content, empty or error.
 * Tapping an item opens InfoDetailActivity with that item.
 */
package com.lansano.fly.activity.main.info.item;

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
import com.lansano.fly.activity.main.info.item.detail.InfoDetailActivity;
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.lansano.fly.widget.main.info.InfoTabModel;
import com.garrivan.loadingview.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoListFragment extends HitFragment
        implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;

    //Adapter
    private InfoAdapter adapter = null;
    /**
     * Items shown so far. It stays null until the first successful response and is replaced, not
     * cleared, when page 1 is loaded again.
     */
    private List<InfoModel> list = null;

    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    private InfoTabModel infoTabModel = null;

    @Override
    public void initFragmentView(View view) {
        // 列表
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more starts off and is turned on only after a response holds a full page.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
    }

    @Override
    public void initFragment() {
        infoTabModel = (InfoTabModel) getArguments().getSerializable("data");
        // list is still null here. updateView passes the adapter each new list, and the click
        // handler reads the field, so it indexes whatever list is current at click time.
        adapter = new InfoAdapter(getContext(), list);
        adapter.setOnInfoAdapterListener(new InfoAdapter.OnInfoAdapterListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", list.get(position));
                lancherActivity(InfoDetailActivity.class, bundle);
            }
        });
        swipe_target.setAdapter(adapter);
        // The first request is posted 500 ms later on the layout, while the LOADING state set just
        // below is shown.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 500);
        // 显示状态视图
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onReload() {
        page = 1;
        // 显示状态视图
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("type", infoTabModel.getType());
        HitRequest hitRequest = new HitRequest(getContext(), "https://api.example/v2/app/info/getInfoList.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Both indicators are stopped whichever gesture started the request, since the
                // response does not say which one did.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if (response.optInt("code") == 0) {
                    // page is 1 after refresh or retry, so a fresh list is started then; otherwise
                    // new items are appended to the current list.
                    if (list == null || page == 1) {
                        list = new ArrayList<>();
                    }
                    JSONArray jsonArray = response.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), InfoModel.class));
                        }
                        // page moves on only after a full page. For example, page 1 returning 20
                        // items sets page to 2 and enables load-more; page 2 returning 7 leaves
                        // page at 2 and disables it.
                        page += jsonArray.length() >= 20 ? 1 : 0;
                        swipeToLoadLayout.setLoadMoreEnabled(jsonArray.length() >= 20 ? true : false);
                    } else {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    updateView(true);
                } else {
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
        executeRequest(hitRequest);
    }

    /**
     * The state view covers the list only when nothing is loaded. Once items exist, a failed
     * refresh or load-more keeps them on screen, so success only picks EMPTY over ERROR for an
     * empty list.
     */
    private void updateView(boolean success) {
        adapter.updateView(list);
        if (list == null || list.size() == 0) {
            if (success) {
                getStateView().setState(State.EMPTY);
            } else {
                getStateView().setState(State.ERROR);
            }
            getStateView().setVisibility(View.VISIBLE);
            getFragmentContainer().setVisibility(View.GONE);
        } else {
            getStateView().setState(State.COMPLETE);
            getStateView().setVisibility(View.GONE);
            getFragmentContainer().setVisibility(View.VISIBLE);
        }
    }

}
