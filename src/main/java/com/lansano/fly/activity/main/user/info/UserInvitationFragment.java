/*
 * Shows one account's activities as a paged list and lets the user add a new one. initFragment
 * reads the account from the fragment arguments, wires the adapter and item clicks, shows the
 * loading state and schedules the first load of page 1 after 200 ms. Each loadData call sends the
 * current page and account. Its response handler replaces or appends rows, advances page only
 * after a reply of 20 or more rows, and toggles load-more. updateView then chooses between the
 * state view and the list. An activity created through addActivity comes back in onActivityResult
 * and is put at the top of the list without asking the server.
 */
package com.lansano.fly.activity.main.user.info;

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

public class UserInvitationFragment extends HitFragment implements OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;
    private InvitationAdapter adapter = null;
    private List<InvitationModel> list = null;

    /**
     * Request code that ties the AddActivityActivity result back to onActivityResult.
     */
    private final int CODE_ADD_ACTIVITY = 1000;

    /**
     * Set once in initFragment and sent with every page request; an empty string when the argument
     * is absent.
     */
    private String account = null;

    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void initFragmentView(View parent) {
        swipeToLoadLayout = (SwipeToLoadLayout) parent.findViewById(R.id.swipeToLoadLayout);
        // Both gestures start off; only loadData turns load-more on, after a full page, and
        // nothing in this class turns refresh on.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipe_target = (RecyclerView) parent.findViewById(R.id.swipe_target);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(manager);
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
        // getArguments is dereferenced directly, so the fragment must be created with an arguments
        // bundle.
        account = getArguments().getString("account", "");
        adapter = new InvitationAdapter(getContext(), list);
        adapter.setOnInvitationAdapterListener(new InvitationAdapter.OnInvitationAdapterListener() {
            @Override
            public void onItemClick(InvitationModel model) {
                Bundle bundle = new Bundle();
                // The detail screen receives the tapped activity's ID under the key "ID".
                bundle.putString("ID", model.getID());
                lancherActivity(InvitationDetailActivity.class, bundle);
            }
        });
        swipe_target.setAdapter(adapter);
        // The first request runs 200 ms later on the layout's message queue, always starting from
        // page 1.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                loadData();
            }
        }, 200);

        // Loading is shown and the list hidden until the first response reaches updateView.
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        getStateView().setState(State.LOADING);
    }

    /**
     * With rows present the list is shown whether or not the load succeeded, so a failed load-more
     * after 20 rows keeps those 20 visible. With no rows the state view shows EMPTY on success and
     * ERROR on failure.
     */
    private void updateView(boolean susscee) {
        if (susscee) {
            if (list == null || list.size() == 0) {
                getStateView().setVisibility(View.VISIBLE);
                getFragmentContainer().setVisibility(View.GONE);
                getStateView().setState(State.EMPTY);
            } else {
                getStateView().setVisibility(View.GONE);
                getFragmentContainer().setVisibility(View.VISIBLE);
            }
        } else {
            if (list == null || list.size() == 0) {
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
        // Only this fragment's add request with RESULT_OK is handled; a cancelled add leaves the
        // list as it was.
        if (requestCode == CODE_ADD_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                // The new activity arrives serialized under the extra key "data".
                ActivityModel activityModel = (ActivityModel) data.getSerializableExtra("data");
                if (list == null) {
                    list = new ArrayList<>();
                }
                // The row is built locally: owner fields come from the signed-in user, with both
                // account and user_account set to that user's account, and activity fields are
                // copied from the returned model.
                UserModel userModel = getUserModel();
                InvitationModel model = new InvitationModel();
                model.setAvatar(userModel.getAvatar());
                model.setName(userModel.getName());
                model.setAccount(userModel.getAccount());
                model.setUser_account(userModel.getAccount());
                model.setSex(userModel.getSex());
                model.setID(activityModel.getID());
                model.setActivity_title(activityModel.getActivity_title());
                model.setActivity_img(activityModel.getActivity_img());
                model.setActivity_desc(activityModel.getActivity_desc());
                model.setActivity_state(activityModel.getActivity_state());
                model.setCheck_state(activityModel.getCheck_state());
                model.setStart_time(activityModel.getStart_time());
                model.setEnd_time(activityModel.getEnd_time());
                model.setCreate_time(activityModel.getCreate_time());
                model.setActivity_cost(activityModel.getActivity_cost());
                model.setAddress(activityModel.getAddress());
                // limits arrives as text and is parsed to an int; text that is not a number throws
                // NumberFormatException here.
                model.setLimits(Integer.parseInt(activityModel.getLimits()));
                model.setSite_ID(activityModel.getSite_ID());
                // Index 0 puts the new activity first; page is left unchanged.
                list.add(0, model);
                adapter.updateView(list);
                updateView(true);
            }
        }
    }

    @Override
    public void onReload() {
        // Restarts at page 1 without switching the state view back to loading.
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
        // Uses page as last advanced by a full response; for example, a first reply of 20 rows
        // sets page to 2, so load-more requests page 2.
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("account", account);
        HitRequest request = new HitRequest(getActivity(), "https://api.example/fvb-2-0-0/app/user/getPersionalActivity.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Both spinners are stopped, whichever gesture started the request.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // optInt returns 0 when "code" is missing, so such a reply is treated as success.
                if (response.optInt("code") == 0) {
                    JSONArray data = response.optJSONArray("data");
                    // An empty or missing array changes neither the list nor the page, and ends
                    // load-more.
                    if (data != null && data.length() > 0) {
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // Page 1 replaces the rows; later pages append to them.
                        if (page == 1) {
                            list.clear();
                        }
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            // Each array element is turned back into JSON text and parsed by Gson
                            // into an InvitationModel.
                            list.add(gson.fromJson(data.optJSONObject(i).toString(), InvitationModel.class));
                        }
                        adapter.updateView(list);
                        // a full page of 20 means more pages may follow
                        if (data.length() >= 20) {
                            page = page + 1;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else {
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                        }
                    } else {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    // Called even when no rows came back, so an empty first page shows EMPTY.
                    updateView(true);
                } else {
                    // A nonzero code keeps any rows already loaded and shows ERROR only when there
                    // are none.
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or parse errors end the same way as a nonzero code.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView(false);
            }
        });
        executeRequest(request);
    }
}
