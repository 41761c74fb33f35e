/*
 * Shows one of the signed-in user's invitation lists in a pull-to-refresh RecyclerView, picking
 * the endpoint from the "index" argument. Refresh and reload reset the inherited page counter to
 * 1; load-more reuses the current value. loadData posts the page, and the response handler
 * rebuilds or extends the list, advances the page only after a full page of 20, and turns
 * load-more on or off to match. updateView then hands the list to InvitationAdapter and switches
 * the state view between empty, error and the content. addActivity lets the host activity put a
 * locally built item at the front without a server round trip.
 */
package com.lansano.fly.activity.main.invitation.user;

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
import com.lansano.fly.activity.main.invitation.detail.InvitationDetailActivity;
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
     * 0 selects the list of posted activities; 1 selects the joined-activity endpoint, which also
     * needs the account.
     */
    private int index = 0;

    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void initFragmentView(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more starts off and is turned on only once a response returns a full page.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);
        swipe_target = (RecyclerView) view.findViewById(R.id.swipe_target);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(mLayoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
    }

    @Override
    public void initFragment() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The host stores this as a Serializable Integer; getInt still reads it, and a missing
            // key leaves 0.
            index = bundle.getInt("index",0);
        }
        // list is still null here; the adapter reports zero rows until the first response arrives.
        adapter = new InvitationAdapter(getActivity(),list);
        adapter.setOnInvitationAdapterListener(new InvitationAdapter.OnInvitationAdapterListener() {
            @Override
            public void onItemClick(InvitationModel model) {
                Bundle bundle = new Bundle();
                bundle.putString("ID",model.getID());
                lancherActivity(InvitationDetailActivity.class,bundle);
            }
        });
        swipe_target.setAdapter(adapter);
        // The refresh indicator is turned on after a 200 ms delay, while the state view covers the
        // content in the loading state.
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
        // A pull-to-refresh always asks for the first page, and the response handler then discards
        // the old list.
        page = 1;
        loadData();
    }

    @Override
    public void onReload() {
        // Reload starts from page 1 and, unlike refresh, shows the loading state view in place of
        // the content first.
        page = 1;
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onLoadMore() {
        // No reset: page already points at the next page, because a full previous response
        // advanced it.
        loadData();
    }

    private void loadData() {
        Map<String,String> params = new HashMap<>();
        params.put("page",page+"");

        String url = "https://app-server.example/fvb-2-0-0/app/activity/queryMineList.do";
        if (index == 1) {
            url = "https://app-server.example/fvb-2-0-0/app/user/getPersionalJionActivity.do";
            params.put("account",getUserModel().getAccount());
        }

        HitRequest request = new HitRequest(getContext(), url, params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if (response.optInt("code") == 0) {
                    // A response to page 1 replaces the list, so refresh results do not pile up on
                    // top of old rows.
                    if (list == null || page == 1) {
                        list = new ArrayList<InvitationModel>();
                    }
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i ++) {
                            JSONObject object = data.optJSONObject(i);
                            InvitationModel model = gson.fromJson(object.toString(),InvitationModel.class);
                            list.add(model);
                        }
                        // A full page of 20 means more may exist: page 1 becomes 2 and load-more
                        // is enabled. A reply of 15 leaves page at 1 and turns load-more off.
                        if (data.length() >= 20) {
                            page ++;
                        }
                        swipeToLoadLayout.setLoadMoreEnabled(data.length()>=20?true:false);
                    } else {
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    updateView(true);
                } else {
                    // A non-zero code keeps any rows already shown; the error view appears only
                    // when the list is empty.
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both spinners are stopped on network errors too, so neither stays showing.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView(false);
            }
        });
        request.setOnTokenListener(this);
        executeRequest(request);
    }

    /**
     * flag tells an empty list that loaded without error (empty view) from a failed one (error
     * view); a non-empty list always shows the content, even after a failure.
     */
    private void updateView(boolean flag) {
        adapter.updateView(list);
        if (list == null || list.size() == 0) {
            if (flag) {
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
     * Builds an InvitationModel for a newly created activity from the signed-in user and the
     * returned ActivityModel, then puts it at the top of the list.
     */
    public void addActivity(ActivityModel model) {
        if (list == null) {
            list = new ArrayList<>();
        }
        UserModel userModel = getUserModel();
        InvitationModel invitationModel = new InvitationModel();
        invitationModel.setAvatar(userModel.getAvatar()); //头像
        invitationModel.setName(userModel.getName()); //用户昵称
        invitationModel.setAccount(userModel.getAccount()); //用户账号
        invitationModel.setUser_account(userModel.getAccount()); //用户账号
        invitationModel.setSex(userModel.getSex()); //用户性别
        invitationModel.setID(model.getID()); //活动ID
        invitationModel.setActivity_title(model.getActivity_title()); //活动标题
        invitationModel.setActivity_img(model.getActivity_img()); //活动图片
        invitationModel.setActivity_desc(model.getActivity_desc()); //活动描述
        invitationModel.setActivity_state(model.getActivity_state()); //活动状态
        invitationModel.setCheck_state(model.getCheck_state()); //报名审核
        invitationModel.setStart_time(model.getStart_time()); //活动开始时间
        invitationModel.setEnd_time(model.getEnd_time()); //活动结束时间
        invitationModel.setCreate_time(model.getCreate_time()); //活动发布时间
        invitationModel.setActivity_cost(model.getActivity_cost()); //活动费用
        invitationModel.setAddress(model.getAddress()); //活动详细地址
        // Limits is carried as text in ActivityModel but as an int here, so it is parsed.
        invitationModel.setLimits(Integer.parseInt(model.getLimits())); //报名限制
        invitationModel.setSite_ID(model.getSite_ID()); //场地ID

        // Inserting at index 0 puts the new item first, and updateView then leaves the empty state
        // if it was showing.
        list.add(0,invitationModel);
        updateView(true);
    }
}
