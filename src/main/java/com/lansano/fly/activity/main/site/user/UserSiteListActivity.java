/*
 * Lists the user's own sites with pull-to-refresh and paged loading, plus a header showing the
 * site count, praise count and a label. onActivityCreated builds an empty list and adapter;
 * onRefresh, onReload and onLoadMore all go through loadData, which posts the current page number
 * and merges the JSON reply into list before updateView picks the content, empty or error screen.
 * Tapping a row opens that site's detail page, and a site created through the add button is
 * inserted at the top when that screen returns with RESULT_OK.
 */
package com.lansano.fly.activity.main.site.user;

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
import com.lansano.fly.activity.main.site.SiteAdapter;
import com.lansano.fly.activity.main.site.SiteModel;
import com.lansano.fly.activity.main.site.add.AddSiteActivity;
import com.lansano.fly.activity.main.site.detail.SiteDetailActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSiteListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private View site_header = null;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView swipe_target;
    private List<SiteModel> list = null;
    private SiteAdapter adapter = null;
    private TextView my_site_num = null;
    private TextView site_num = null;
    private View btn_add_site = null;

    private TextView user_class_lable = null;

    private final int REQUEST_CODE_ADD_SITE = 1000;
    private final int REQUEST_CODE_DETAIL = 1001;

    @Override
    public int getViewLayout() {
        return R.layout.site_mine_list;
    }

    @Override
    public void onInitView() {
        site_header = findViewById(R.id.site_header);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more starts disabled and is switched on only after a reply fills a whole page.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getActivity()));


        my_site_num = (TextView) findViewById(R.id.my_site_num);
        site_num = (TextView) findViewById(R.id.site_num);
        btn_add_site = findViewById(R.id.btn_add_site);
        btn_add_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to the login screen without a request code, so no add-site
                // result comes back from that path.
                if(!isLogin()){
                    lancherActivity(LoginActivity.class);
                }else{
                    lancherActivity(AddSiteActivity.class,REQUEST_CODE_ADD_SITE);
                }
            }
        });


        user_class_lable = (TextView) findViewById(R.id.user_class_lable);
    }

    @Override
    public void onActivityCreated() {
        setToolbarTitle("我的场地");
        list = new ArrayList<>();
        adapter = new SiteAdapter(getActivity(),list);
        adapter.setOnSiteAdapterListener(new SiteAdapter.OnSiteAdapterListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // Reads the field list at click time, which loadData may have replaced, so the
                // position indexes the same list last handed to the adapter.
                bundle.putString("data",list.get(position).getID());
                lancherActivity(SiteDetailActivity.class,bundle,REQUEST_CODE_DETAIL);
            }
        });
        swipe_target.setAdapter(adapter);

        // Shows the refresh indicator 200 ms after setup; the data itself is fetched only through
        // onRefresh, onReload or onLoadMore, the callers of loadData.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);

        showLoadingContent();
    }

    @Override
    public void onReload() {
        // Resetting page to 1 makes the next reply replace the list instead of appending to it.
        page = 1;
        showLoadingContent();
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
     * Hands the current list to the adapter, then picks the screen: with rows, the content and
     * header; with none, the empty view after a successful reply or the error view after a failed
     * one, header hidden. A failure with rows already loaded keeps them shown.
     */
    private void updateView(boolean success){
        adapter.updateView(list);
        if (list == null || list.size() == 0) {
            if (success) {
                showEmpty();
            } else {
                showError();
            }
            site_header.setVisibility(View.GONE);
        }else{
            showContentView(true);
            site_header.setVisibility(View.VISIBLE);
        }
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        HitRequest request = new HitRequest(getActivity(), "https://api.example/fvb-2-0-0/app/site/queryUserSiteList.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                int code = response.optInt("code");
                if (code == 0) {
                    // A first-page reply starts a fresh list; later pages append to the existing
                    // one.
                    if (list == null || page == 1) {
                        list = new ArrayList<>();
                    }
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        // Header numbers come only from a non-empty first page, so an empty first
                        // reply leaves them as they were.
                        if (page == 1) {
                            my_site_num.setText("" + response.optInt("mySiteNum"));
                            site_num.setText("" + response.optInt("praiseNum"));
                            user_class_lable.setText(response.optString("lable"));
                        }
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            list.add(gson.fromJson(data.optJSONObject(i).toString(), SiteModel.class));
                        }
                        // a full page of 20 means more may follow
                        if (data.length() >= 20) {
                            // Example: page 1 returns 20 rows, so page becomes 2 and load-more
                            // turns on; if page 2 then returns 7 rows, the list holds 27, page
                            // stays 2 and load-more turns off. An empty later page changes
                            // neither.
                            page++;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else {
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                        }
                    }
                    updateView(true);
                } else {
                    // A non-zero code shows the server message and keeps the rows already in list.
                    showToast(response.optString("message"));
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure stops both spinners and leaves list untouched, so existing
                // rows stay visible.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView(false);
            }
        });
        request.setOnTokenListener(this);
        executeRequest(request, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_ADD_SITE && resultCode == RESULT_OK) {
            // Expects the add screen to return the new SiteModel as a Serializable extra named
            // data; it is put first in the list.
            list.add(0, (SiteModel) data.getSerializableExtra("data"));
            // Needs my_site_num to hold an integer, as set from mySiteNum on a first-page load;
            // for example 3 becomes 4.
            my_site_num.setText((Integer.parseInt(my_site_num.getText().toString()) + 1) + "");
            updateView(true);
        }
    }
}
