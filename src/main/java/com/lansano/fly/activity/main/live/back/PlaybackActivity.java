/*
 * Shows a paged list of playback videos fetched from a server, with pull-to-refresh, load-more,
 * and a tap that opens the detail screen for the tapped item's ID. onActivityCreated creates one
 * list that is shared with the adapter, then starts the first load by switching the layout into
 * refreshing. Both refresh and load-more go through loadData, which sends the current page number.
 * The response handler either replaces or extends the shared list, moves the page counter forward
 * only after a full page, and turns load-more on or off. updateView then picks the content, empty
 * or error state.
 */
package com.lansano.fly.activity.main.live.back;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.live.detail.ZhiboDetailActivity;
import com.lansano.fly.activity.main.live.model.ZhiboModel;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.widget.diviler.LiveDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;

    private ZhiboAdapter adapter = null;
    private List<ZhiboModel> list = null;

    @Override
    public int getViewLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void onInitView() {

        setToolbarTitle("视频回放");

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more stays off until a response returns a full page, so the user cannot page before
        // the first load finishes.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);

        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipe_target.addItemDecoration(new LiveDivider(getActivity()));
    }

    @Override
    public void onActivityCreated() {

        showLoadingContent();

        // This list instance is shared: the adapter holds it by reference, and loadData fills it
        // in place.
        list = new ArrayList<>();
        adapter = new ZhiboAdapter(getActivity(), list);
        adapter.setOnZhiboAdapterListener(new ZhiboAdapter.OnZhiboAdapterListener() {
            @Override
            public void onZhiboItemClick(ZhiboModel zhiboModel) {
                Bundle bundle = new Bundle();
                bundle.putString("ID", zhiboModel.getID());
                lancherActivity(ZhiboDetailActivity.class, bundle);
            }
        });
        swipe_target.setAdapter(adapter);

        // The first load is started by putting the layout into refreshing after 200 ms instead of
        // calling loadData directly, so the indicator shows and the load goes through onRefresh,
        // which resets the page.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the response handler clear the list before adding rows, so a
        // refresh replaces the contents instead of appending to them.
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // No increment here: the page was already advanced by the previous full response, so this
        // requests the next unseen page.
        loadData();
    }

    @Override
    public void onReload() {
        // The error state's retry starts again from page 1.
        page = 1;
        showLoadingContent();
        loadData();
    }

    private void loadData() {
        final String url = "https://video.example/v2/app/zhibo/playbackList.do";
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        HitRequest request = new HitRequest(getActivity(), url, params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {

                // Both indicators are stopped whichever gesture started the request, because the
                // same handler serves refresh and load-more.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                int code = response.optInt("code");
                if (code == 0) {
                    JSONArray array = response.optJSONArray("data");
                    // Page 1 is checked at response time to decide whether to replace or append;
                    // pages after 1 keep the rows already loaded.
                    if (page == 1) {
                        list.clear();
                    }

                    Gson gson = new Gson();

                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is turned back into JSON text and parsed by Gson
                            // into a ZhiboModel.
                            list.add(gson.fromJson(array.optJSONObject(i).toString(), ZhiboModel.class));
                        }
                    }

                    // a full page of 20 means more may follow
                    boolean hasMore = array != null && array.length() >= 20;
                    // Example: page 1 returns 20 items, so page becomes 2 and load-more turns on;
                    // a later page with 7 items leaves page unchanged and turns load-more off.
                    if (hasMore) {
                        page++;
                    }
                    swipeToLoadLayout.setLoadMoreEnabled(hasMore);

                    // The adapter already holds this same list, so the call mainly redraws every
                    // row.
                    adapter.updateView(list);

                    updateView(true);
                } else {
                    // A non-zero code shows the server's message, and the list is left as it was.
                    showToast(response.optString("message"));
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
        executeRequest(request, false);
    }

    /**
     * On success an empty list shows the empty state; on failure an empty list shows the error
     * state. In either case, existing rows stay visible, so a failed load-more with 40 items
     * already shown keeps those 40 on screen.
     */
    private void updateView(boolean success) {
        if (success) {
            if (list == null || list.size() == 0) {
                showEmpty();
            } else {
                showContentView(true);
            }
        } else {
            if (list == null || list.size() == 0) {
                showError();
            } else {
                showContentView(true);
            }
        }
    }
}
