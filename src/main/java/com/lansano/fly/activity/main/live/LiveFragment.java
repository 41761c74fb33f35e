/*
 * Shows a pull-to-refresh grid of live-stream content built from one list request that returns
 * four sections: ads, a room section, an official section and a subscribe section. loadData parses
 * each section with Gson into fresh lists. On the first success it creates the adapter, a
 * two-column grid manager, the click listener and a divider; on later successes it hands the new
 * lists to the existing adapter and rebuilds the divider. updateView then chooses the error or
 * content state only by whether an adapter exists, so a failed first load shows the error view
 * while later failures keep the old content. subscribeZhibo flips one subscribe item on the server
 * and patches that item's flag and count in place.
 */
package com.lansano.fly.activity.main.live;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.live.detail.ZhiboDetailActivity;
import com.lansano.fly.activity.main.live.model.ZhiboAdsModel;
import com.lansano.fly.activity.main.live.model.ZhiboModel;
import com.lansano.fly.activity.main.live.model.ZhiboRoomModel;
import com.lansano.fly.activity.main.live.model.ZhiboSubscribeModel;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.main.webview.ZhiboRoomActivity;
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.utils.HrefUtil;
import com.lansano.fly.widget.diviler.LiveHomeDivider;
import com.garrivan.loadingview.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveFragment extends HitFragment implements OnRefreshListener,OnLoadMoreListener  {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;

    private LiveAdapter adapter = null;
    private LiveHomeDivider liveHomeDivider = null;

    /**
     * These four lists are replaced by new instances on every successful load and passed to the
     * adapter. The span lookup and subscribeZhibo read the fields, so they always see the latest
     * load's lists.
     */
    private List<ZhiboAdsModel> adsList = null;
    private List<ZhiboRoomModel> roomList = null;
    private List<ZhiboModel> zhiboList = null;
    private List<ZhiboSubscribeModel> zhiboSubscribeList = null;

    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void initFragmentView(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more is switched off, and onLoadMore would only repeat the full reload anyway,
        // because the request has no paging parameters.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
    }

    @Override
    public void initFragment() {
        // initFragment never calls loadData itself. The first request depends on the refresh
        // listener reacting to this setRefreshing(true), which is delayed 200 ms on the layout's
        // message queue.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        },200);
        // The content container stays hidden behind the loading state until updateView runs after
        // the first response or error.
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
    }

    @Override
    public void onReload() {
        // A reload from the state view shows the loading state and requests directly, without the
        // swipe refresh indicator.
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    private void loadData(){
        // The params map is empty, so every call fetches the whole list; refresh and load-more do
        // not differ.
        Map<String, String> params = new HashMap<>();
        HitRequest request = new HitRequest(getContext(), "https://api.example/app/zhibo/queryZhiboList.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Both indicators are cleared whichever one started the request, so neither
                // spinner is left running.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                int code = response.optInt("code");
                // Only code 0 counts as success. Any other code shows the server's message and
                // leaves the previous lists and adapter untouched.
                if(code==0){
                    adsList = new ArrayList<>();
                    roomList = new ArrayList<>();
                    zhiboList = new ArrayList<>();
                    zhiboSubscribeList = new ArrayList<>();

                    JSONArray ads = response.optJSONArray("ads");
                    JSONObject room = response.optJSONObject("room");
                    JSONObject official = response.optJSONObject("official");
                    JSONObject subscribe = response.optJSONObject("subscribe");

                    // These titles are fallbacks for a section that is missing entirely. optString
                    // below also falls back to them when a section exists but has no title.
                    String roomTitle = "达人直播";
                    String officialTitle = "官方直播";
                    String zhiboSubscribeTitle = "直播订阅栏，在线看比赛更及时";

                    Gson gson = new Gson();

                    // Each array element is turned back into a JSON string so that Gson can map it
                    // onto the model class.
                    if(ads!=null&&ads.length()>0){
                        for(int i=0;i<ads.length();i++){
                            adsList.add(gson.fromJson(ads.optJSONObject(i).toString(),ZhiboAdsModel.class));
                        }
                    }
                    if(room!=null){
                        roomTitle = room.optString("title","达人直播");
                        JSONArray list = room.optJSONArray("list");
                        if(list!=null&&list.length()>0){
                            for(int i=0;i<list.length();i++){
                                roomList.add(gson.fromJson(list.optJSONObject(i).toString(),ZhiboRoomModel.class));
                            }
                        }
                    }
                    if(official!=null){
                        officialTitle = official.optString("title","官方直播");
                        JSONArray list = official.optJSONArray("list");
                        if(list!=null&&list.length()>0){
                            for(int i=0;i<list.length();i++){
                                zhiboList.add(gson.fromJson(list.optJSONObject(i).toString(),ZhiboModel.class));
                            }
                        }
                    }
                    if(subscribe!=null){
                        zhiboSubscribeTitle = subscribe.optString("title","直播订阅栏，在线看比赛更及时");
                        JSONArray list = subscribe.optJSONArray("list");
                        if(list!=null&&list.length()>0){
                            for(int i=0;i<list.length();i++){
                                zhiboSubscribeList.add(gson.fromJson(list.optJSONObject(i).toString(),ZhiboSubscribeModel.class));
                            }
                        }
                    }

                    // The adapter, layout manager and listener are built only once. The span
                    // lookup is a closure over the roomList field, not over this load's local
                    // value, so it stays correct after later reloads replace the list.
                    if(adapter==null){
                        adapter = new LiveAdapter(getContext(),adsList,roomTitle,roomList,officialTitle,zhiboList,zhiboSubscribeTitle,zhiboSubscribeList);
                        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // room items share a row two at a time, everything else spans the full width
                                int count = roomList==null?0:roomList.size();
                                // Positions 0 and 1 always span the full width. The next count
                                // positions hold one room each at half width. For example, with 3
                                // rooms, positions 2, 3 and 4 return 1 and positions 5 onward
                                // return 2. With no rooms, every position returns 2.
                                return (count==0)?2:((count>0&&position>1&&position<count+2)?1:2);
                            }
                        });
                        adapter.setOnLiveAdapterListener(new LiveAdapter.OnLiveAdapterListener() {
                            @Override
                            public void onAdsItemClick(ZhiboAdsModel adsModel) {
                                // An ad tap passes its link to HrefUtil, which decides where to
                                // go.
                                HrefUtil.handleHref(getActivity(),adsModel.getLink());
                            }

                            @Override
                            public void onRoomItemClick(ZhiboRoomModel roomModel) {
                                Bundle bundle  = new Bundle();
                                bundle.putString("url",roomModel.getLink());
                                // A room tap opens the web-view room screen with the room link
                                // under the key "url".
                                lancherActivity(ZhiboRoomActivity.class,bundle);
                            }

                            @Override
                            public void onZhiboItemClick(ZhiboModel zhiboModel) {
                                Bundle bundle  = new Bundle();
                                // An official item opens the detail screen, keyed by the item's ID
                                // under "ID".
                                bundle.putString("ID",zhiboModel.getID());
                                lancherActivity(ZhiboDetailActivity.class,bundle);
                            }

                            @Override
                            public void onSubscribeItemClick(ZhiboSubscribeModel subscribeModel) {
                                // A subscribe item that has a source_id opens the same detail
                                // screen with that id. An item without one falls back to its link,
                                // like an ad.
                                if(subscribeModel.getSource_id()!=null&&!TextUtils.isEmpty(subscribeModel.getSource_id())){
                                    Bundle bundle  = new Bundle();
                                    bundle.putString("ID",subscribeModel.getSource_id());
                                    lancherActivity(ZhiboDetailActivity.class,bundle);
                                }else{
                                   HrefUtil.handleHref(getActivity(),subscribeModel.getLink());
                                }
                            }

                            @Override
                            public void onSubscribeClick(ZhiboSubscribeModel subscribeModel) {
                                // A logged-out user is sent to the login screen and no subscribe
                                // request is made.
                                if(!isLogin()){
                                    lancherActivity(LoginActivity.class);
                                }else{
                                    subscribeZhibo(subscribeModel);
                                }
                            }
                        });
                        swipe_target.setLayoutManager(layoutManager);

                        // The old divider is removed before a new one is added, so decorations do
                        // not stack on each refresh.
                        if(liveHomeDivider!=null) swipe_target.removeItemDecoration(liveHomeDivider);

                        // The divider is given the room and official counts, so it must be rebuilt
                        // whenever those list sizes can change.
                        liveHomeDivider = new LiveHomeDivider(getActivity(),roomList==null?0:roomList.size(),zhiboList==null?0:zhiboList.size());

                        swipe_target.addItemDecoration(liveHomeDivider);

                        swipe_target.setAdapter(adapter);
                    }else{
                        // On later loads the existing adapter receives the new lists and titles.
                        // Only the divider is recreated, because it is the one piece that holds
                        // fixed sizes.
                        adapter.updateView(adsList,roomTitle,roomList,officialTitle,zhiboList,zhiboSubscribeTitle,zhiboSubscribeList);

                        if(liveHomeDivider!=null) swipe_target.removeItemDecoration(liveHomeDivider);

                        liveHomeDivider = new LiveHomeDivider(getActivity(),roomList==null?0:roomList.size(),zhiboList==null?0:zhiboList.size());

                        swipe_target.addItemDecoration(liveHomeDivider);
                    }
                    // updateView runs after both success and failure so the loading state always
                    // ends.
                    updateView();
                }else{
                    showToast(response.optString("message"));
                    updateView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, content that is already showing stays visible. Only a first
                // load with no adapter yet switches to the error state.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView();
            }
        });

        executeRequest(request);
    }

    private void updateView(){
        // Whether an adapter exists is the only test: it exists only after at least one successful
        // load.
        if(adapter==null){
            getStateView().setState(State.ERROR);
            getStateView().setVisibility(View.VISIBLE);
            getFragmentContainer().setVisibility(View.GONE);
        }else{
            getStateView().setState(State.COMPLETE);
            getStateView().setVisibility(View.GONE);
            getFragmentContainer().setVisibility(View.VISIBLE);
        }
    }

    public void  subscribeZhibo(final ZhiboSubscribeModel subscribeModel){

        Map<String, String> params = new HashMap<>();
        params.put("ID", subscribeModel.getID());
        // The requested value is the opposite of the current flag. "0" becomes "1", and any other
        // value, null included, becomes "0".
        if("0".equals(subscribeModel.getSubscribe())){
            params.put("subscribe", "1");
        }else{
            params.put("subscribe", "0");
        }

        HitRequest request = new HitRequest(getContext(), "https://api.example/app/zhibo/subscribeZhibo.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is hidden here on success. The error path goes through the base
                // class's getErrorListener.
                hideLoadingDialog();
                int code = response.optInt("code");
                if(code==0){
                    // The toast and the local update follow the server's returned subscribe flag,
                    // not the value that was requested.
                    boolean subscribe = response.optBoolean("subscribe",false);
                    if(subscribe){
                        showCenterToast("订阅成功，赛事开始前五分钟会提醒您哦");
                    }else{
                        showCenterToast("已取消订阅");
                    }
                    if(zhiboSubscribeList!=null){
                        // Items are matched by ID. Only the first match is updated, then the loop
                        // stops.
                        for(int i =0;i<zhiboSubscribeList.size();i++){
                            if(zhiboSubscribeList.get(i).getID().equals(subscribeModel.getID())){
                                int number = zhiboSubscribeList.get(i).getNumber();
                                if(subscribe){
                                    number++;
                                    zhiboSubscribeList.get(i).setSubscribe("1");
                                }else{
                                    number--;
                                    zhiboSubscribeList.get(i).setSubscribe("0");
                                }
                                // The count is clamped at zero. For example, a count of 0 with an
                                // unsubscribe gives -1, which is stored as 0.
                                if(number<=0) number=0;
                                zhiboSubscribeList.get(i).setNumber(number);
                                // Only the subscribe list is passed back to the adapter. The other
                                // sections keep their current data.
                                adapter.updateView(zhiboSubscribeList);
                                break;
                            }
                        }
                    }
                }
            }
        }, getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request);
        // The loading dialog is shown right after the request is queued and stays up until the
        // success listener hides it.
        showLoadingDialog();
    }

}
