/*
 * Shows either the user's following list or their fans list in a pull-to-refresh RecyclerView,
 * picked by the "index" extra. onInitView wires the layout and list, and onActivityCreated reads
 * the index, sets the title, attaches the adapter and starts the refresh state after 200 ms.
 * Refresh and reload reset the page counter to 1 before loadData, while load-more keeps the
 * counter that the previous full page advanced. loadData posts the page number, parses the "data"
 * array with Gson into the shared list, and updateView hands that list to the adapter and picks
 * the content, empty or error view.
 */
package com.lansano.fly.activity.main.attention;

import android.content.Intent;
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
import com.lansano.fly.activity.main.user.UserinfoActivity;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：关注列表或者粉丝列表
 */

public class AttentionUserListActivity extends BaseActivity implements OnRefreshListener,OnLoadMoreListener{

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;
    private AttentionAdapter adapter = null;
    private List<AttentionModel> list = null;
    private int index = 0;//当前是点击的关注还是粉丝，0：代表关注，1：代表粉丝

    @Override
    public int getViewLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void onInitView() {
        swipeToLoadLayout = (SwipeToLoadLayout)findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more starts off and is switched on only after a response brings at least 20 rows.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipe_target = (RecyclerView)findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getActivity()));
    }

    @Override
    public void onActivityCreated() {
        //title
        Intent intent = getIntent();
        // With no intent or no extras, index stays 0 and the following list is shown.
        if(intent != null&&getIntent().getExtras() != null){
            index = intent.getExtras().getInt("index",0);
        }
        if(index == 0){
            setToolbarTitle("我的关注");
        }else{
            setToolbarTitle("我的粉丝");
        }
        // The list is still null here, so the adapter starts with zero rows until the first
        // successful response assigns one.
        adapter = new AttentionAdapter(getActivity(),list,index);
        adapter.setOnAttentionAdapterListener(new AttentionAdapter.OnAttentionAdapterListener() {
            @Override
            public void onItemClick(AttentionModel attentionModel) {
                //进入他的主页
                Bundle bundle = new Bundle();
                // Opens the tapped user's page, passing their account under the key "account".
                bundle.putString("account",attentionModel.getAccount());
                lancherActivity(UserinfoActivity.class,bundle);
            }
        });
        swipe_target.setAdapter(adapter);
        // No load is started directly here; the request comes through onRefresh once the layout
        // enters its refreshing state, which is set after a 200 ms delay on the layout.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);
        showLoadingContent();
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the response handler start a new list, so a refresh replaces rows instead
        // of appending.
        page = 1;
        loadData();
    }

    @Override
    public void onReload() {
        // Same restart as a refresh, but it puts up the loading view before the request.
        page = 1;
        showLoadingContent();
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Requests the page counter as it stands; the last full response already moved it to the
        // next page.
        loadData();
    }

    /**
     * 描述：加载数据
     */
    private void loadData(){
        Map<String,String> params = new HashMap<>();
        // The page number is sent as a decimal string, for example "2".
        params.put("page","" + page);
        String url = null;
        // Index 0 queries the following list and any other value the fans list.
        if(index == 0){
            url = "https://api.example/fvb-2-0-0/app/user/queryAttentionList.do";
        }else{
            url = "https://api.example/fvb-2-0-0/app/user/queryFansList.do";
        }
        HitRequest request = new HitRequest(getActivity(), url, params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Both indicators are stopped whichever gesture started the request.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // Only code 0 counts as success; any other code goes to updateView(false), which
                // still shows content when earlier rows exist.
                if(response.optInt("code") == 0){
                    // First load or page 1 starts a fresh list; any later page appends to the
                    // existing rows.
                    if(list == null || page == 1){
                        list = new ArrayList<>();
                    }
                    //解析data
                    JSONArray data = response.optJSONArray("data");
                    if(data != null && data.length() > 0){
                        Gson gson = new Gson();
                        // This loop variable hides the field index inside the loop; the field that
                        // picks the endpoint is untouched.
                        for(int index = 0;index < data.length();index ++){
                            JSONObject jsonObject = data.optJSONObject(index);
                            AttentionModel attentionModel = gson.fromJson(jsonObject.toString(),AttentionModel.class);
                            list.add(attentionModel);
                        }
                        //页码
                        if(data.length() >= 20){
                            page ++;
                        }
                        swipeToLoadLayout.setLoadMoreEnabled(data.length() >= 20);
                    }else{
                        // An empty "data" array turns load-more off. On page 1 the list is then a
                        // new empty list, so updateView shows the empty view.
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    updateView(true);
                }else{
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures follow the same path as a non-zero code.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView(false);
            }
        });
        // The activity itself is registered as the request's token listener before the request is
        // executed.
        request.setOnTokenListener(this);
        executeRequest(request,false);
    }

    /**
     * 描述：更新UI
     */
    private void updateView(boolean haveInternet){
        // The adapter receives the same list reference the parser fills. Empty or null with
        // success shows the empty view, and empty or null after a failure shows the error view.
        // Any rows shows content regardless of the flag, so a failed load-more keeps the rows
        // already loaded.
        adapter.updateView(list);
        if(list == null || list.size() == 0){
            if(haveInternet){
                //无数据
                showEmpty();
            }else{
                //网络异常
                showError();
            }
        }else{
            //有数据
            showContentView(true);
        }
    }
}
