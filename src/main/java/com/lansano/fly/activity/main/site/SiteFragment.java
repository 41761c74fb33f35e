/*
 * Shows a paged, pull-to-refresh list of sites with two count labels, and opens the add and detail
 * screens from it. initFragment relies on the views bound in initFragmentView, then builds the
 * list and adapter, registers with EventBus and starts the first refresh. Refresh, reload,
 * load-more and login events all end in loadData, which sends the page field and, in the reply,
 * fills the shared list and moves page forward. updateView then chooses between the content, empty
 * and error states. A site added on the add screen comes back through onActivityResult and is put
 * at the top without a network call.
 */
package com.lansano.fly.activity.main.site;

import android.app.Activity;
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
import com.lansano.fly.activity.main.site.add.AddSiteActivity;
import com.lansano.fly.activity.main.site.detail.SiteDetailActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.application.AppCache;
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

public class SiteFragment extends HitFragment implements OnRefreshListener, OnLoadMoreListener {

    // 头部 view
    private View site_header = null;

    // 下啦刷新
    private SwipeToLoadLayout swipeToLoadLayout = null;

    // 列表
    private RecyclerView swipe_target = null;

    // 球场列表
    private List<SiteModel> list = null;

    // 适配器
    private SiteAdapter adapter = null;

    // 发布数量
    private TextView my_site_num = null;

    // 球场数量
    private TextView site_num = null;

    // 发起球场
    private View btn_add_site = null;

    // 添加球场请求码
    private final int REQUEST_CODE_ADD_SITE = 1000;

    // 球场详情
    private final int REQUEST_CODE_DETAIL = 1001;

    @Override
    public int getFragmentLayout() {
        return R.layout.main_site_fragment;
    }

    @Override
    public void initFragmentView(View view) {
        site_header = view.findViewById(R.id.site_header);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more stays off until a reply returns a full page of 20.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
        my_site_num = (TextView) view.findViewById(R.id.my_site_num);
        site_num = (TextView) view.findViewById(R.id.site_num);
        btn_add_site = view.findViewById(R.id.btn_add_site);
        btn_add_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users who are not logged in go to login without a request code; the LoginEvent
                // handler below then reloads the list.
                if(!isLogin()) {
                    lancherActivity(LoginActivity.class);
                } else {
                    lancherActivity(AddSiteActivity.class, REQUEST_CODE_ADD_SITE);
                }
            }
        });
    }

    @Override
    public void initFragment() {
        list = new ArrayList<>();
        adapter = new SiteAdapter(getContext(), list);

        // 点击进入详情
        adapter.setOnSiteAdapterListener(new SiteAdapter.OnSiteAdapterListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // Only the site ID is passed, under the "data" key; position indexes the same list
                // the adapter shows.
                bundle.putString("data", list.get(position).getID());
                lancherActivity(SiteDetailActivity.class, bundle, REQUEST_CODE_DETAIL);
            }
        });
        swipe_target.setAdapter(adapter);
        // Nothing else here calls loadData on first show, so the first page depends on this
        // delayed switch to refreshing.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);
        // The state view covers the container while loading, until updateView decides what to
        // show.
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        // Paired with unregister in onDestroy; EventBus rejects registering the same subscriber
        // twice, so this must not run again before a destroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReload() {
        // Used from the error or empty state: restarts at page 1 and shows loading over the
        // container, unlike onRefresh, which keeps the current rows visible.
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
        // Uses the page value the last full reply moved to; replies shorter than 20 turn load-more
        // off, so this is only reached after a full page.
        loadData();
    }

    private void updateView(boolean isSuccess) {
        // The list reference is passed every time because loadData may have replaced it.
        adapter.updateView(list);
        // A failed later page keeps the rows already loaded on screen; the empty or error state
        // only appears when no rows are held.
        if(list != null && list.size() != 0) {
            getStateView().setState(State.COMPLETE);
            getStateView().setVisibility(View.GONE);
            getFragmentContainer().setVisibility(View.VISIBLE);
            site_header.setVisibility(View.VISIBLE);
        } else {
            // With no rows, a successful reply means the server has no sites and a failed one
            // means the load did not complete.
            if(isSuccess) {
                getStateView().setState(State.EMPTY);
            } else {
                getStateView().setState(State.ERROR);
            }
            getStateView().setVisibility(View.VISIBLE);
            getFragmentContainer().setVisibility(View.GONE);
            site_header.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        // The reply is read against the page it asked for, not the field a later request changed.
        final int asked = page;
        Map<String, String> params = new HashMap<>();
        // Location and city come from AppCache, each defaulting to an empty string when not
        // stored; keyword is always sent empty.
        params.put("latitude", AppCache.getString("latitude", ""));
        params.put("longitude", AppCache.getString("longitude", ""));
        params.put("city", AppCache.getString("city", ""));
        params.put("keyword", "");
        params.put("page", (asked + ""));

        HitRequest request = new HitRequest(getContext(), "https://app.example/app/site/queryList.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Both indicators stop first, so a refresh or a load-more ends whichever branch
                // follows.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if(jsonObject.optInt("code") == 0) {
                    // A page-1 reply replaces the list instead of appending, so a refresh drops
                    // the old rows.
                    if(list == null || asked == 1) {
                        list = new ArrayList<>();
                    }
                    JSONArray array = jsonObject.optJSONArray("data");
                    if(array != null && array.length() > 0) {
                        if(asked == 1) {
                            // Counts are taken only from page-1 replies that carry data; an empty
                            // page-1 reply leaves the previous numbers shown.
                            my_site_num.setText(jsonObject.optInt("mySiteNum") + "");
                            site_num.setText(jsonObject.optInt("siteNum") + "");
                        }
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(gson.fromJson(array.optJSONObject(i).toString(), SiteModel.class));
                        }
                        // A full page of 20 means more may follow. For example, page 1 returning
                        // 20 moves page to 2 and enables load-more. A later reply of 7 leaves page
                        // at 2 and disables it, as does an empty reply.
                        if(array.length() >= 20) {
                            page = asked + 1;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else {
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                        }
                    } else {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    updateView(true);
                } else {
                    // A non-zero code shows the server's message and passes false, so the error
                    // state appears when no rows are held.
                    showToast(jsonObject.optString("message"));
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures show no toast; with no rows held they end in the error state.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView(false);
            }
        });
        executeRequest(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add changes the list: the new site goes first and both counters grow
        // by one, so "4" becomes "5" without a reload.
        if(requestCode == REQUEST_CODE_ADD_SITE && resultCode == Activity.RESULT_OK) {
            list.add(0, (SiteModel) data.getSerializableExtra("data"));
            // The counters are read back from the labels' text, which loadData set from integers.
            my_site_num.setText((Integer.parseInt(my_site_num.getText().toString()) + 1) + "");
            site_num.setText((Integer.parseInt(site_num.getText().toString()) + 1) + "");
            updateView(true);
        }
    }

    @Subscribe
    public void handlerLoginEvent(LoginEvent event) {
        // A login restarts from page 1 so the list and counts are fetched again for the logged-in
        // user.
        page = 1;
        loadData();
    }

}
