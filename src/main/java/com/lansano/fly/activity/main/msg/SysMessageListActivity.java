/*
 * Shows a pull-to-refresh list of system notifications fetched page by page from the server, and
 * marks a tapped item as read. onInitView wires the swipe layout and RecyclerView, and
 * onActivityCreated attaches the adapter and switches the layout into its refreshing state shortly
 * afterwards. Refresh and load-more both end in loadData, which rebuilds the list on page 1 or
 * appends to it, moves the page on only after a full page of 20, and lets updateView choose
 * between the content, empty and error views. setMsgRead changes the matching entry in the shared
 * list only after the server confirms.
 */
package com.lansano.fly.activity.main.msg;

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
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysMessageListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;
    private MsgAdapter adapter = null;
    /**
     * Holds every loaded message; it stays null until the first successful response, is replaced
     * on page 1 and is appended to on later pages.
     */
    private List<MessageModel> list = null;

    public int getViewLayout() {
        return R.layout.list_layout;
    }

    public void onInitView() {
        this.swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        this.swipeToLoadLayout.setOnRefreshListener(this);
        this.swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more starts off because nothing has loaded yet; loadData turns it on only after a
        // page of 20 items.
        this.swipeToLoadLayout.setLoadMoreEnabled(false);
        this.swipeToLoadLayout.setRefreshEnabled(true);
        this.swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.swipe_target.setLayoutManager(layoutManager);
        this.swipe_target.addItemDecoration(new RecyclerViewDivider(getActivity()));
    }

    public void onActivityCreated() {
        showContentView(true);
        setToolbarTitle("系统通知");
        // The list is still null here, so the adapter gets no rows until updateView passes it the
        // first loaded list.
        adapter = new MsgAdapter(getActivity(), list);
        adapter.setOnMsgAdapterListener(new MsgAdapter.OnMsgAdapterListener() {
            @Override
            public void onItemClick(MessageModel messageModel) {
                setMsgRead(messageModel);
            }
        });
        swipe_target.setAdapter(adapter);
        // The refreshing state is set after a 200 ms delay through the layout's own message queue,
        // not during creation.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);
        showLoadingContent();
    }

    public void onRefresh() {
        // Resetting to page 1 makes the response handler replace the old list instead of appending
        // to it.
        page = 1;
        loadData();
    }

    public void onReload() {
        page = 1;
        showLoadingContent();
        loadData();
    }

    /**
     * The page is not changed here because loadData already advanced it after the previous full
     * page.
     */
    public void onLoadMore() {
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("type", "0");
        HitRequest request = new HitRequest(getActivity(), "https://app.example/api-2-0-0/app/user/queryMsg.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Both indicators are stopped whichever gesture started the request, because
                // loadData does not record which one did.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if (response.optInt("code") == 0) {
                    // Example: a refresh returns 20 items, so the list is rebuilt with 20, page
                    // becomes 2 and load-more is enabled; a load-more then returns 7, so the list
                    // grows to 27, page stays 2 and load-more is disabled.
                    if (list == null || page == 1) {
                        list = new ArrayList<MessageModel>();
                    }
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            list.add(gson.fromJson(data.optJSONObject(i).toString(), MessageModel.class));
                        }
                        // a full page of 20 means more may follow
                        if (data.length() >= 20) {
                            page++;
                        }
                        swipeToLoadLayout.setLoadMoreEnabled(data.length() >= 20 ? true : false);
                    } else {
                        // An empty or absent data array also disables load-more; on page 1 this
                        // leaves an empty list, so updateView shows the empty view.
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    updateView(true);
                } else {
                    // A non-zero code leaves the list as it was, so rows already loaded stay on
                    // screen.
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
        request.setOnTokenListener(this);
        executeRequest(request, false);
    }

    private void updateView(boolean success) {
        // The adapter is refreshed first; existing rows show the content even after a failed
        // request, and an empty list shows the empty view on success or the error view on failure.
        adapter.updateView(list);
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

    private void setMsgRead(final MessageModel messageModel) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", messageModel.getID());
        HitRequest request = new HitRequest(getActivity(), "https://app.example/api-2-0-0/app/user/setMsgRead.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Only the first entry with the same ID is marked as read; a failed request goes
                // to the base error listener and leaves the list unchanged.
                if (response.optInt("code") == 0) {
                    if (list == null) {
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getID().equals(messageModel.getID())) {
                            list.get(i).setIsRead("1");
                            adapter.updateView(list);
                            updateView(true);
                            break;
                        }
                    }
                }
            }
        }, getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request, false);
    }

}
