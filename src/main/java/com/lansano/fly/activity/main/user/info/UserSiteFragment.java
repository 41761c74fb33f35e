/*
 * Shows the sites belonging to one account as a paged list and opens a site's detail screen on
 * tap. initFragment reads the account from the arguments, creates the backing list and adapter,
 * shows loading and starts the first load from page 1 after 200 ms. onReload and onRefresh restart
 * at page 1, and onLoadMore requests the page left by the last full response. Each successful
 * reply replaces the list on page 1 or appends to it, and advances page after 20 or more rows.
 * updateView then pushes the list to the adapter and picks the empty, error or list view.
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
import com.lansano.fly.activity.main.site.SiteAdapter;
import com.lansano.fly.activity.main.site.SiteModel;
import com.lansano.fly.activity.main.site.detail.SiteDetailActivity;
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.garrivan.loadingview.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSiteFragment extends HitFragment implements OnRefreshListener,OnLoadMoreListener{
    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;
    private List<SiteModel> list = null;
    private SiteAdapter adapter = null;

    private final int REQUEST_CODE_ADD_SITE = 1000;
    /**
     * Request code passed when opening a site's detail screen.
     */
    private final int REQUEST_CODE_DETAIL = 1001;

    private String account = null;

    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void initFragmentView(View parent) {
        swipeToLoadLayout = (SwipeToLoadLayout) parent.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Both gestures start off; loadData enables load-more only after a full page.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);
        swipe_target = (RecyclerView) parent.findViewById(R.id.swipe_target);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(manager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
    }

    @Override
    public void initFragment() {
        // getArguments is dereferenced directly, so an arguments bundle is required; the account
        // defaults to an empty string.
        account = getArguments().getString("account", "");
        // The list exists before the adapter is built, so updateView and the click handler never
        // see it null from here on.
        list = new ArrayList<>();
        adapter = new SiteAdapter(getContext(), list);
        adapter.setOnSiteAdapterListener(new SiteAdapter.OnSiteAdapterListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // position indexes the current list field, and the site's ID is passed under the
                // key "data".
                bundle.putString("data", list.get(position).getID());
                lancherActivity(SiteDetailActivity.class, bundle, REQUEST_CODE_DETAIL);
            }
        });
        swipe_target.setAdapter(adapter);
        // The first request runs 200 ms later on the layout's message queue, starting from page 1.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
            }
        }, 200);

        // Loading stays visible until the first response reaches updateView.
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
        page = 1;

        // Unlike refresh, reload puts the state view back to loading before requesting.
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
     * The list goes to the adapter first on every path, failures included. With no rows the state
     * view shows EMPTY on success and ERROR on failure; otherwise it shows COMPLETE and the list.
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

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("account", account);
        HitRequest request = new HitRequest(getContext(), "https://api.example/fvb-2-0-0/app/user/getPersionalSite.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // optInt gives 0 for a missing code, so such a reply counts as success.
                int code = response.optInt("code");
                if (code == 0) {
                    JSONArray data = response.optJSONArray("data");
                    // With no rows, the list, page and load-more flag are all left as they were
                    // before updateView runs.
                    if (data != null && data.length() > 0) {
                        // Page 1 swaps in a new list object instead of clearing the old one;
                        // updateView hands it to the adapter, and the click handler reads the
                        // field, so both see the new list.
                        if (list == null || page == 1) {
                            list = new ArrayList<>();
                        }
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            list.add(gson.fromJson(data.optJSONObject(i).toString(), SiteModel.class));
                        }
                        // a full page of 20 means more pages may follow
                        if (data.length() >= 20) {
                            page++;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else {
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                        }
                    }
                    updateView(true);
                } else {
                    // The server's message is shown as a toast before the failure view.
                    showToast(response.optString("message"));
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or parse errors show no toast, only the failure view.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView(false);
            }
        });
        executeRequest(request);
    }
}
