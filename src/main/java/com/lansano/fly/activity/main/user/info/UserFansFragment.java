/*
 * Lists the followers of one account in pages and opens a follower's profile when a row is tapped.
 * initFragment reads the account argument, builds an AttentionAdapter over the shared list and
 * schedules the first load after 200 ms while showing LOADING. loadData requests a page, replaces
 * or extends list, and enables load-more only after a full page of 20. updateView then chooses
 * between the EMPTY or ERROR state and the content container.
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
import com.lansano.fly.activity.main.attention.AttentionAdapter;
import com.lansano.fly.activity.main.attention.AttentionModel;
import com.lansano.fly.activity.main.user.UserinfoActivity;
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.garrivan.loadingview.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户粉丝
 */
public class UserFansFragment extends HitFragment implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;

    private AttentionAdapter adapter = null;
    /**
     * Shared with the adapter; replaced when page 1 returns data and appended to on later pages.
     */
    private List<AttentionModel> list = null;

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
        // Pull gestures start off; only the response handler turns load-more on.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);

        swipe_target = view.findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
    }

    @Override
    public void initFragment() {
        // Requires the fragment to have arguments; an absent "account" becomes an empty string.
        account = getArguments().getString("account", "");

        list = new ArrayList<>();
        adapter = new AttentionAdapter(getActivity(), list, 1);
        adapter.setOnAttentionAdapterListener(new AttentionAdapter.OnAttentionAdapterListener() {
            @Override
            public void onItemClick(AttentionModel model) {
                Bundle bundle = new Bundle();
                // Tapping a follower opens that follower's profile, keyed by their account.
                bundle.putString("account", model.getAccount());
                lancherActivity(UserinfoActivity.class, bundle);
            }
        });
        swipe_target.setAdapter(adapter);

        // Delayed first load from page 1; the LOADING state set below stays up until it answers.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
            }
        }, 200);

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
        // Retries from the first page with the loading state shown again.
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
        // Relies on page having been advanced by the previous full-page response.
        loadData();
    }

    /**
     * flag matters only when nothing is listed: true shows EMPTY, false shows ERROR; with items,
     * the content is shown either way.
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

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("account", account);

        HitRequest request = new HitRequest(getContext(), "https://api.example/fvb-2-0-0/app/user/queryUserFansList.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                int code = response.optInt("code");
                if (code == 0) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Page 1 starts a new list so a refresh replaces the old followers.
                        if (list == null || page == 1)
                            list = new ArrayList<>();

                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AttentionModel model = gson.fromJson(jsonArray.optJSONObject(i).toString(), AttentionModel.class);
                            list.add(model);
                        }

                        // For example, 20 followers on page 1 move page to 2 and enable load-more,
                        // while 5 followers disable it and end paging.
                        if (jsonArray.length() >= 20) {
                            page++;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                    }

                    updateView(true);
                } else {
                    // A server error shows its message, and falls back to ERROR only if no
                    // followers are listed yet.
                    showToast(response.optString("message"));
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Spinners are cleared on failure too, so the list is not left in a loading
                // gesture.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView(false);
            }
        });
        executeRequest(request);
    }
}
