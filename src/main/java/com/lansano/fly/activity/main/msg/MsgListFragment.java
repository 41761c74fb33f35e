/*
 * Loads one type of notification page by page from the server into a RecyclerView, with
 * pull-to-refresh, load-more and a state view that switches between loading, empty, error and
 * content. The type comes from the fragment arguments, and loadData sends it along with the
 * current page. The shared list is rebuilt on page 1 and appended to after that, and page advances
 * only after a full page of 20 arrives. Tapping a row, or calling setAllMsgRead, asks the server
 * to mark messages read; on success the code flips isRead in the same list the adapter shows.
 */
package com.lansano.fly.activity.main.msg;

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
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.garrivan.loadingview.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgListFragment extends HitFragment implements OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;
    private MsgAdapter adapter = null;
    /**
     * Stays null until the first successful response. After updateView the adapter holds this same
     * reference, so edits made here show up on redraw.
     */
    private List<MessageModel> list = null;
    /**
     * Defaults to 1 when no "type" argument is given.
     */
    private int type = 1;
    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void initFragmentView(View fragmentContainerView) {
        swipeToLoadLayout = (SwipeToLoadLayout) fragmentContainerView.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more starts switched off and is turned on only after a full page of results
        // arrives.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipe_target = (RecyclerView) fragmentContainerView.findViewById(R.id.swipe_target);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(manager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
    }

    @Override
    public void initFragment() {
        Bundle bundle = getArguments();
        if(bundle!= null){
            type = bundle.getInt("type", 1);
        }
        adapter = new MsgAdapter(getActivity(), list);
        adapter.setOnMsgAdapterListener(new MsgAdapter.OnMsgAdapterListener() {
            @Override
            public void onItemClick(MessageModel item) {
                setMsgRead(item);
            }
        });
        swipe_target.setAdapter(adapter);
        // Loading starts only through this posted setRefreshing(true); initFragment never calls
        // loadData itself. Until updateView runs, the state view shows LOADING and the list
        // container stays hidden.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 makes the response replace the list instead of appending to it.
        page = 1;
        loadData();
    }

    @Override
    public void onReload() {
        page = 1;
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Leaves page as the last full response advanced it, so this fetches the next page.
        loadData();
    }

    private void loadData(){
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("type", type + "");
        HitRequest request = new HitRequest(getContext(), "https://api.example/fvb-2-0-0/app/user/queryMsg.do", params,
                new HitRequest.HitResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both spinners are cleared, because either a refresh or a load-more may
                        // have started this request.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        int code = response.optInt("code");
                        if (code == 0) {
                            // On page 1 the old items are dropped and a new list is built; on
                            // later pages the new items are appended to the existing list.
                            if(list == null || page == 1){
                                list = new ArrayList<>();
                            }
                            JSONArray array = response.optJSONArray("data");
                            if(array != null && array.length() > 0) {
                                Gson gson = new Gson();
                                for(int i=0;i<array.length();i++){
                                    list.add(gson.fromJson(array.optJSONObject(i).toString(), MessageModel.class));
                                }
                                // For example, 20 items on page 1 move page to 2 and enable
                                // load-more. A following response of 7 items leaves page at 2,
                                // disables load-more and brings the list to 27. If a full page is
                                // followed by an empty array, the else branch below disables
                                // load-more.
                                if(array.length() >= 20){
                                    page ++;
                                }
                                swipeToLoadLayout.setLoadMoreEnabled(array.length() >= 20 ? true : false);
                            } else {
                                swipeToLoadLayout.setLoadMoreEnabled(false);
                            }
                            updateView(true);
                        } else {
                            // A non-zero code keeps the previous list. If it had items they stay
                            // on screen; otherwise the error state is shown.
                            updateView(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is handled the same way as a non-zero code.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        updateView(false);
                    }
                });
        request.setOnTokenListener(MsgListFragment.this);
        executeRequest(request);
    }

    /**
     * With no items, the state view shows EMPTY after a success and ERROR after a failure. With
     * any items, the content is shown whatever isSucceed is, so a failed load-more keeps the rows
     * already loaded.
     */
    private void updateView(boolean isSucceed) {
        adapter.updateView(list);
        if(list == null || list.size() == 0){
            if(isSucceed){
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

    /**
     * Changes local data only after code 0. Failures go to the shared error listener and leave
     * isRead unchanged.
     */
    private void setMsgRead(final MessageModel messageModel){
        Map<String, String> params = new HashMap<>();
        params.put("ID", messageModel.getID());
        HitRequest request = new HitRequest(getContext(), "https://api.example/fvb-2-0-0/app/user/setMsgRead.do", params,
                new HitRequest.HitResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            if(list != null){
                                for(int i=0;i<list.size();i++){
                                    // Matches by ID string and stops at the first match.
                                    // updateView(true) then redraws and restores the content
                                    // state.
                                    if(list.get(i).getID().equals(messageModel.getID())){
                                        list.get(i).setIsRead("1");
                                        adapter.updateView(list);
                                        updateView(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }, getErrorListener());
        request.setOnTokenListener(MsgListFragment.this);
        executeRequest(request);
    }

    public void setAllMsgRead(){
        // Sends no request when nothing has been loaded.
        if(list == null || list.size() == 0){
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Sends only the type, not the message IDs. Locally, only the items already loaded into
        // the list are set to "1".
        params.put("type", type + "");
        HitRequest request = new HitRequest(getContext(), "https://api.example/fvb-2-0-0/app/user/setAllMsgRead.do", params,
                new HitRequest.HitResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int code = response.optInt("code");
                        if (code == 0) {
                            if(list != null){
                                for(int i=0;i<list.size();i++){
                                    list.get(i).setIsRead("1");
                                }
                                // Only the adapter is refreshed; the list size is unchanged, so
                                // the state view does not need to change.
                                adapter.updateView(list);
                            }
                        }
                    }
                }, getErrorListener());
        request.setOnTokenListener(MsgListFragment.this);
        executeRequest(request);
    }
}
