/*
 * Lists items from the collection query endpoint, requested with type 0, as InfoModel entries in a
 * pull-to-refresh list. Tapping an item opens a detail screen that receives the whole tapped
 * model. initFragment builds the adapter, shows the loading state and starts the first loadData
 * after 500 ms. Refresh, reload and load-more all go through loadData, which rebuilds or extends
 * list and passes it to updateView. Paging uses a page counter this class does not declare: it is
 * reset to 1 on refresh or reload and advanced after a full page of 20.
 */
package com.lansano.fly.activity.main.collection;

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
import com.lansano.fly.activity.main.info.item.InfoAdapter;
import com.lansano.fly.activity.main.info.item.InfoModel;
import com.lansano.fly.activity.main.info.item.detail.InfoDetailActivity;
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.garrivan.loadingview.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionInfoFragment extends HitFragment implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;

    private InfoAdapter adapter = null;
    /**
     * Starts null; the first successful response creates it, and each page-1 response replaces it.
     */
    private List<InfoModel> list = null;

    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void initFragmentView(View view) {
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);

        swipe_target = view.findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
    }

    @Override
    public void initFragment() {
        // The adapter receives list as it is now, still null before the first response; updateView
        // later hands it each new list.
        adapter = new InfoAdapter(getContext(), list);
        adapter.setOnInfoAdapterListener(new InfoAdapter.OnInfoAdapterListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // position must index the current list.
                bundle.putSerializable("data", list.get(position));
                lancherActivity(InfoDetailActivity.class, bundle);
            }
        });
        swipe_target.setAdapter(adapter);

        // The first load is a direct loadData call after 500 ms and does not turn on the refresh
        // indicator.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 500L);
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
        // Reload restarts from page 1 and hides the list behind the loading state until the
        // response arrives.
        page = 1;
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    /**
     * Fetches the current page: a page-1 response replaces list, and later pages append to it.
     * Success and failure both stop the refresh and load-more indicators first.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("type", "0");
        HitRequest request = new HitRequest(getContext(), "https://service.example/app-2-0-0/app/collection/queryList.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                int code = response.optInt("code");
                if (code == 0) {
                    if (list == null || page == 1) {
                        list = new ArrayList<>();
                    }
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            list.add(gson.fromJson(data.optJSONObject(i).toString(), InfoModel.class));
                        }

                        // a full page means there may be more to load
                        if (data.length() >= 20) {
                            // Example: 20 items on page 1 move page to 2 and enable load-more; 12
                            // items leave page unchanged and disable it.
                            page++;
                        }
                        swipeToLoadLayout.setLoadMoreEnabled(data.length() >= 20);
                    } else {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    updateView(true);
                } else {
                    // A nonzero code shows no message here; the error state appears only when list
                    // is empty.
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView(false);
            }
        });
        request.setOnTokenListener(this);
        executeRequest(request);
    }

    /**
     * Shows the list whenever it has items, even after a failed request. An empty or null list
     * shows the empty state on success and the error state on failure.
     */
    private void updateView(boolean success) {
        adapter.updateView(list);
        if (list != null && list.size() != 0) {
            getStateView().setState(State.COMPLETE);
            getStateView().setVisibility(View.GONE);
            getFragmentContainer().setVisibility(View.VISIBLE);
        } else {
            if (success) {
                getStateView().setState(State.EMPTY);
            } else {
                getStateView().setState(State.ERROR);
            }
            getStateView().setVisibility(View.VISIBLE);
            getFragmentContainer().setVisibility(View.GONE);
        }
    }
}
