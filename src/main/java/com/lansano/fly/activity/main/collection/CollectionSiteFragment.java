/*
 * Lists collected sites from the same collection query endpoint with type "2", in a
 * pull-to-refresh list that pages 20 items at a time. initFragment creates the list and adapter,
 * shows the loading state, turns on the refresh spinner after 200 ms and registers with the
 * default EventBus; onDestroy unregisters. Refresh, reload and every LoginEvent restart at page 1,
 * and load-more continues from the inherited page counter. Each response ends in updateView, which
 * passes the list to the adapter and chooses between the state view and the list.
 */
package com.lansano.fly.activity.main.collection;

import android.content.Intent;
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
import com.lansano.fly.activity.main.site.SiteAdapter;
import com.lansano.fly.activity.main.site.SiteModel;
import com.lansano.fly.activity.main.site.detail.SiteDetailActivity;
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.eventbus.LoginEvent;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.garrivan.loadingview.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionSiteFragment extends HitFragment implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;

    /**
     * Starts as an empty list in initFragment and is replaced by a new list each time page 1
     * loads.
     */
    private List<SiteModel> list = null;
    private SiteAdapter adapter = null;

    private final int REQUEST_CODE_ADD_SITE = 1000;
    /**
     * Request code used to open the detail screen; onActivityResult only passes results on to the
     * superclass.
     */
    private final int REQUEST_CODE_DETAIL = 1001;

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
        list =  new ArrayList<SiteModel>();
        adapter = new SiteAdapter(getContext(), list);
        adapter.setOnSiteAdapterListener(new SiteAdapter.OnSiteAdapterListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // The position is looked up in this fragment's list, which updateView keeps in
                // step with the adapter. Only the site ID is passed, under the key "data".
                bundle.putString("data", list.get(position).getID());
                lancherActivity(SiteDetailActivity.class, bundle, REQUEST_CODE_DETAIL);
            }
        });
        swipe_target.setAdapter(adapter);
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        // Registered here and unregistered in onDestroy, so LoginEvent reloads arrive only between
        // these two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReload() {
        page = 1;
        // Unlike onRefresh, reload puts the LOADING state view back over the list before fetching.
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
        loadData();
    }

    /**
     * Because the list is passed to the adapter first, every response path redraws the rows. An
     * empty list shows EMPTY after success or ERROR after failure. Any rows show COMPLETE with the
     * list visible, even after a failure.
     */
    private void updateView(boolean success) {
        adapter.updateView(list);
        if (list == null || list.size() == 0) {
            if (success)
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

    private void loadData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("type", "2");
        HitRequest hitRequest = new HitRequest(getContext(), "https://api.example/fvb-2-0-0/app/collection/queryList.do", map, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                int code = response.optInt("code");
                if (code == 0) {
                    // Page 1 always gets a new list, so a refresh replaces the rows; later pages
                    // are appended to the current list.
                    if (list == null || page == 1) {
                        list = new ArrayList<SiteModel>();
                    }
                    JSONArray data = response.optJSONArray("data");
                    // When data is absent or empty, load-more keeps its previous setting and page
                    // does not change.
                    if (data != null && data.length() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            list.add(gson.fromJson(data.optJSONObject(i).toString(), SiteModel.class));
                        }
                        // Example: 20 items on page 1 move page to 2 and enable load-more. A later
                        // page of 12 items is appended and turns load-more off.
                        if (data.length() >= 20) {
                            page++;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    updateView(true);
                } else {
                    // A non-zero code shows the server's "message" text as a toast, then redraws
                    // either the existing rows or the ERROR state.
                    showToast(response.optString("message"));
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // A Volley error only stops the spinners and redraws; rows already loaded stay
                // visible.
                updateView(false);
            }
        });
        executeRequest(hitRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void handlerLoginEvent(LoginEvent loginEvent) {
        // A login event restarts at page 1 without showing the loading state and replaces the list
        // when the response succeeds.
        page = 1;
        loadData();
    }

}
