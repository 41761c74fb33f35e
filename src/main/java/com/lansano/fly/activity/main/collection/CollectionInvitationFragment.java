/*
 * Lists invitations fetched from the collection query endpoint with type "3", shown in a
 * pull-to-refresh list that pages 20 items at a time. initFragment builds the adapter, covers the
 * list with a loading state and turns on the refresh spinner after 200 ms. Refresh, reload and
 * load-more all go through loadData, whose handlers rebuild or extend the shared list, pass it to
 * the adapter and let updateView choose between the state view and the list container. The page
 * counter sent with each request is inherited from HitFragment, not declared here. An activity
 * created through AddActivityActivity is added to the top of the list locally, without a new
 * request.
 */
package com.lansano.fly.activity.main.collection;

import android.app.Activity;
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
import com.lansano.fly.activity.main.invitation.InvitationModel;
import com.lansano.fly.activity.main.invitation.add.AddActivityActivity;
import com.lansano.fly.activity.main.invitation.detail.InvitationDetailActivity;
import com.lansano.fly.activity.main.invitation.user.InvitationAdapter;
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.model.ActivityModel;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.garrivan.loadingview.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionInvitationFragment extends HitFragment implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;
    private InvitationAdapter adapter = null;
    /**
     * Rows on screen. This stays null until the first successful response or a returned new
     * activity, and page 1 replaces it with a new object, so the adapter must be given the current
     * list after every change.
     */
    private List<InvitationModel> list = null;
    /**
     * Request code for AddActivityActivity; onActivityResult only acts on results that carry this
     * code.
     */
    private final int CODE_ADD_ACTIVITY = 1000;

    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void initFragmentView(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        // Load-more starts off and is switched on only after a response returns a full page of 20
        // or more items.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initFragment() {
        // list is normally still null here, so the adapter gets its rows later through
        // adapter.updateView.
        adapter = new InvitationAdapter(getContext(), list);
        adapter.setOnInvitationAdapterListener(new InvitationAdapter.OnInvitationAdapterListener() {
            @Override
            public void onItemClick(InvitationModel data) {
                Bundle bundle = new Bundle();
                bundle.putString("ID", data.getID());
                // The detail screen receives only the invitation ID, under the key "ID".
                lancherActivity(InvitationDetailActivity.class, bundle);
            }
        });
        swipe_target.setAdapter(adapter);
        // The spinner is turned on 200 ms later through the view's message queue. No direct
        // loadData call is made here, so the first fetch depends on the layout passing this
        // refresh to onRefresh.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);
        // Until a response arrives, the state view covers the list and shows LOADING.
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        getStateView().setState(State.LOADING);
    }

    /**
     * If the list is empty, success shows EMPTY and failure shows ERROR. If it has rows, the rows
     * are shown in both cases.
     */
    private void updateView(boolean susscee) {
        if (susscee) {
            if (this.list == null || this.list.size() == 0) {
                getStateView().setVisibility(View.VISIBLE);
                getFragmentContainer().setVisibility(View.GONE);
                getStateView().setState(State.EMPTY);
            } else {
                getStateView().setVisibility(View.GONE);
                getFragmentContainer().setVisibility(View.VISIBLE);
            }
        } else {
            // After a failure, rows that are already loaded stay visible with the state view
            // hidden. ERROR is shown only when there is nothing to display.
            if (this.list == null || this.list.size() == 0) {
                getStateView().setVisibility(View.VISIBLE);
                getStateView().setState(State.ERROR);
                getFragmentContainer().setVisibility(View.GONE);
            } else {
                getStateView().setVisibility(View.GONE);
                getStateView().setState(State.COMPLETE);
                getFragmentContainer().setVisibility(View.VISIBLE);
            }
        }
    }

    public void addActivity() {
        lancherActivity(AddActivityActivity.class, CODE_ADD_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful return from the screen opened by addActivity. The new
        // ActivityModel is read from the extra "data".
        if (requestCode == CODE_ADD_ACTIVITY && resultCode == Activity.RESULT_OK) {
            ActivityModel activityModel = (ActivityModel) data.getSerializableExtra("data");
            if (list == null) {
                list = new ArrayList<InvitationModel>();
            }
            // Poster fields come from the current user and activity fields from the returned
            // ActivityModel, so the new row has the same shape as a fetched invitation.
            UserModel userModel = getUserModel();
            InvitationModel invitationModel = new InvitationModel();
            invitationModel.setAvatar(userModel.getAvatar());
            invitationModel.setName(userModel.getName());
            invitationModel.setAccount(userModel.getAccount());
            invitationModel.setUser_account(userModel.getAccount());
            invitationModel.setSex(userModel.getSex());
            invitationModel.setID(activityModel.getID());
            invitationModel.setActivity_title(activityModel.getActivity_title());
            invitationModel.setActivity_img(activityModel.getActivity_img());
            invitationModel.setActivity_desc(activityModel.getActivity_desc());
            invitationModel.setActivity_state(activityModel.getActivity_state());
            invitationModel.setCheck_state(activityModel.getCheck_state());
            invitationModel.setStart_time(activityModel.getStart_time());
            invitationModel.setEnd_time(activityModel.getEnd_time());
            invitationModel.setCreate_time(activityModel.getCreate_time());
            invitationModel.setActivity_cost(activityModel.getActivity_cost());
            invitationModel.setAddress(activityModel.getAddress());
            // limits arrives as a string and is parsed to an int; a non-numeric value throws
            // NumberFormatException.
            invitationModel.setLimits(Integer.parseInt(activityModel.getLimits()));
            invitationModel.setSite_ID(activityModel.getSite_ID());
            // Index 0 puts the new entry at the top. Calling updateView(true) afterwards hides an
            // EMPTY state if this is the first row.
            list.add(0, invitationModel);
            adapter.updateView(list);
            updateView(true);
        }
    }

    @Override
    public void onReload() {
        // Reload and refresh both restart at page 1, so the response replaces the list instead of
        // adding to it.
        page = 1;
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // page is not reset because the last full page already moved it on to the next page
        // number.
        loadData();
    }

    private void loadData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("type", "3");
        HitRequest hitRequest = new HitRequest(getActivity(), "https://api.example/fvb-2-0-0/app/collection/queryList.do", map, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Both spinners are stopped first, whatever the result.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                int code = response.optInt("code");
                if (code == 0) {
                    // page 1 starts a fresh list, so an empty refresh shows no old entries
                    if (list == null || page == 1) {
                        list = new ArrayList<InvitationModel>();
                    }
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        if (page == 1) {
                            list.clear();
                        }
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            list.add(gson.fromJson(data.optJSONObject(i).toString(), InvitationModel.class));
                        }
                        // The page number advances only on a full page. Example: page 1 returns 20
                        // items, so page becomes 2 and load-more is enabled. Page 2 then returns 7
                        // items, which are appended; page stays 2 and load-more is turned off.
                        if (data.length() >= 20) {
                            page++;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else {
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                        }
                    } else {
                        // An absent or empty data array leaves the list as it is, which is empty
                        // on page 1, and stops further paging.
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    // The adapter must get the list here because page 1 may have replaced the
                    // object it was created with.
                    adapter.updateView(list);
                    updateView(true);
                } else {
                    // A non-zero code is handled like a failed request; rows already loaded stay
                    // in place.
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // On a network or parse failure from Volley, the spinners stop and the list or
                // ERROR state is shown by the same rules as a non-zero code.
                updateView(false);
            }
        });
        executeRequest(hitRequest);
    }

}
