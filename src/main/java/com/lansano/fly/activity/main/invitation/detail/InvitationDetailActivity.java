/*
 * Shows one game invitation, identified by the "ID" intent extra, and lets the user join or leave
 * it, toggle a saved (collection) mark, share it and follow listed users. loadData fetches the
 * detail, keeps the parsed InvitationModel and builds or refreshes the adapter; the join button,
 * the join label and sharing all wait for both to exist. The collection flag and the toolbar icon
 * color are set by loadCollectionState at start and on login events, and by changeColletion on
 * each toggle. The EventBus registration made in onActivityCreated is undone in onRelease. Join
 * and follow results update the adapter in place instead of reloading the detail.
 */
package com.lansano.fly.activity.main.invitation.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.invitation.InvitationModel;
import com.lansano.fly.activity.main.site.detail.SiteDetailActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.main.user.UserinfoActivity;
import com.lansano.fly.base.BaseShareActivity;
import com.lansano.fly.eventbus.AttentionEvent;
import com.lansano.fly.eventbus.LoginEvent;
import com.lansano.fly.model.UserModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class InvitationDetailActivity extends BaseShareActivity implements InvitationDetailAdapter.OnInvitationDetailAdapterListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;
    private InvitationDetailAdapter adapter = null;

    private TextView btn_jion = null;
    private TextView btn_toolbar_right_icon = null;
    /**
     * Mirrors the server's saved state for this invitation; white icon text means not saved.
     */
    private boolean collection = false;

    private TextView btn_toolbar_right_2_icon = null;

    /**
     * Filled from the launching intent in onActivityCreated and sent as the key in every request.
     */
    private String ID = "";
    /**
     * Null until the first successful detail response, so the join, share and label code does
     * nothing before then.
     */
    private InvitationModel invitationModel = null;

    @Override
    public int getViewLayout() {
        return R.layout.invitation_detail;
    }

    @Override
    public void onInitView() {
        btn_jion = this.findViewById(R.id.btn_jion);
        btn_jion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel model = getUserModel();
                // Taps are ignored while logged out or before the detail has loaded, and also when
                // the status is "1", which resetJionText shows as an ended activity.
                if(model != null && adapter != null && invitationModel != null) {
                    if("1".equals(invitationModel.getActivity_status())) {//停止
                        return;
                    }
                    // "0" asks to join and "1" asks to leave. For example, if the current account
                    // appears in the adapter's user list, jion becomes "1" and the request removes
                    // the user.
                    String jion = "0";
                    List<UserModel> list = adapter.getUserList();
                    if(list != null) {
                        for (UserModel userModel : list) {
                            if (userModel.getAccount().equals(model.getAccount())) {
                                jion = "1";
                                break;
                            }
                        }
                    }
                    jionActivity(jion, model);
                }
            }
        });

        btn_toolbar_right_icon = this.findViewById(R.id.btn_toolbar_right_icon);
        btn_toolbar_right_icon.setVisibility(View.VISIBLE);
        btn_toolbar_right_icon.setText(getResources().getString(R.string.font_collection));
        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.white));
        btn_toolbar_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a loaded adapter. A logged-out user is sent to the login screen instead of
                // toggling.
                if (adapter != null) {
                    if(isLogin()) {
                        changeColletion();
                    }else{
                        lancherActivity(LoginActivity.class);
                    }
                }
            }
        });

        btn_toolbar_right_2_icon = this.findViewById(R.id.btn_toolbar_right_2_icon);
        btn_toolbar_right_2_icon.setVisibility(View.VISIBLE);
        btn_toolbar_right_2_icon.setText(getResources().getString(R.string.font_share_icon));
        btn_toolbar_right_2_icon.setTextColor(getResources().getColor(R.color.white));
        btn_toolbar_right_2_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && invitationModel != null) {
                    // The share target path carries the invitation ID as a query parameter, so it
                    // works before invitationModel changes again.
                    shareMiniProgram("pages/activity/detail/actdetail?ID="+ID);
                }
            }
        });

        swipeToLoadLayout = (SwipeToLoadLayout) this.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // Only pull-to-refresh is used, because the detail comes as one response and has no
        // further pages.
        swipeToLoadLayout.setOnLoadMoreListener(null);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);

        swipe_target = this.findViewById(R.id.swipe_target);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        swipe_target.setLayoutManager(linearLayoutManager);
        swipe_target.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onActivityCreated() {
        // The launching intent must carry extras; a missing "ID" key falls back to an empty
        // string.
        ID = getIntent().getExtras().getString("ID", "");
        setToolbarTitle("约球详细");
        // loadData is not called directly here. The refresh indicator is switched on in a post
        // delayed by 200 ms rather than at once.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);
        showLoadingContent();

        // A logged-out user keeps the white icon until a LoginEvent triggers the state fetch.
        if(this.isLogin()) {
            this.loadCollectionState();
        }

        EventBus.getDefault().register(this);

        // The view-count request has no listeners, so its result and errors are ignored.
        viewActivity();
    }

    @Subscribe
    public void handlerLoginEvent(LoginEvent event) {
        // On logout only the icon color is reset to white; the collection field keeps its last
        // value.
        if(event.isLogin()) {
            this.loadCollectionState();
        }else{
            btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onReload() {
        // Retries the detail fetch from the error view.
        super.onReload();
        loadData();
        showLoadingContent();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ID", ID);
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/activity/detail.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setRefreshing(false);
                // optInt returns 0 when "code" is absent, so a response with a data object and no
                // code counts as success.
                int code = response.optInt("code");
                JSONObject data = response.optJSONObject("data");
                // The adapter gets the whole response, not just data. The first success creates
                // the adapter and later ones refresh it in place. A success without a game is shown
                // as a failure.
                if (code == 0 && data != null) {
                    Gson gson = new Gson();
                    invitationModel = gson.fromJson(data.toString(), InvitationModel.class);
                    if (adapter == null) {
                        adapter = new InvitationDetailAdapter(InvitationDetailActivity.this.getActivity(), response);
                        adapter.setOnInvitationDetailAdapterListener(InvitationDetailActivity.this);
                        swipe_target.setAdapter(adapter);
                    } else {
                        adapter.updateView(response);
                    }
                    // The share card takes the title, description and image of the latest detail,
                    // with an empty fourth argument.
                    setShareData(invitationModel.getActivity_title(), invitationModel.getActivity_desc(), invitationModel.getActivity_img(), "");
                    // The label is recomputed because the adapter's user list may have changed
                    // with the new response.
                    resetJionText();
                    showFinishLoad();
                } else {
                    if (adapter == null) {
                        // With no content shown yet, the full error view replaces the loading
                        // state; otherwise the earlier content stays and only the loading state
                        // ends.
                        showError();
                    } else {
                        showFinishLoad();
                    }
                    showToast(response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeToLoadLayout.setRefreshing(false);
                if (adapter == null) {
                    showError();
                } else {
                    showFinishLoad();
                }
            }
        });
        executeRequest(request, false);
    }

    private void viewActivity() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ID", ID);
        // Both listeners are null, so this is fire-and-forget.
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/activity/viewActDetail.do", params, null, null);
        executeRequest(request, false);
    }

    private void jionActivity(final String jion, final UserModel userModel) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("activity_ID", ID);
        params.put("jion", jion);
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/activity/jionActivity.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Unlike most requests here, this one is run by the one-argument executeRequest,
                // and the handler hides the loading dialog before anything else.
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    // The adapter is updated locally, true for a join and false for a leave,
                    // instead of refetching the detail.
                    if("0".equals(jion)) {//参加
                        adapter.updateView(userModel, true);
                    }else{//退出
                        adapter.updateView(userModel, false);
                    }
                    resetJionText();
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, this.getErrorListener());
        // A token listener is set for the join, follow and collection-toggle requests, but not for
        // the detail or collection-state fetches.
        request.setOnTokenListener(this);
        this.executeRequest(request);
    }

    @Override
    public void onUserClick(String user_account) {
        Bundle params = new Bundle();
        params.putString("account", user_account);
        lancherActivity(UserinfoActivity.class, params);
    }

    @Override
    public void onAttentionClick(String user_account, boolean attention) {
        if(!this.isLogin()) {
            lancherActivity(LoginActivity.class);
        }else{
            // The type flips the current state: a followed user (true) sends "0", and an
            // unfollowed one sends "1".
            doAttentionRequest(user_account, attention ? "0" : "1");
        }
    }

    @Override
    public void onViewSite(String siteID, String lat, String lng) {
        Bundle bundle = new Bundle();
        // Only the site ID is passed, under the key "data".
        bundle.putString("data", siteID);
        this.lancherActivity(SiteDetailActivity.class, bundle);
    }

    private void resetJionText() {
        UserModel model = getUserModel();
        // Leaves the label unchanged while logged out or before the detail has loaded.
        if(model != null && adapter != null && invitationModel != null) {
            if("1".equals(invitationModel.getActivity_status())) {//停止
                btn_jion.setText("活动已结束");
            }else{
                // Membership is decided by the same account match as the join click handler, so
                // the label and the next request agree.
                boolean jion = false;
                List<UserModel> list = adapter.getUserList();
                if(list != null) {
                    for (UserModel userModel : list) {
                        if (userModel.getAccount().equals(model.getAccount())) {
                            jion = true;
                            break;
                        }
                    }
                }
                if(jion) {
                    btn_jion.setText("退出报名");
                }else{
                    btn_jion.setText("报名参加");
                }

            }
        }
    }

    private void doAttentionRequest(String account, final String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("type", type);
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/user/addAttention.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if(code == 0) {
                    // Type "0" gives updateView(true) and an AttentionEvent(true), and "1" gives
                    // false for both, so EventBus subscribers see the same result the adapter
                    // shows.
                    if("0".equals(type)) {//取消关注
                        adapter.updateView(true);
                        EventBus.getDefault().post(new AttentionEvent(true));
                    }else{
                        adapter.updateView(false);
                        EventBus.getDefault().post(new AttentionEvent(false));
                    }
                }else{
                    showToast(response.optString("message"));
                }
            }
        }, this.getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request, false);
    }

    private void changeColletion() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "3");
        params.put("source_ID", ID);
        // Sends the current state, 1 if saved and 0 if not. The new state comes from the response,
        // not from negating locally.
        params.put("collect", (collection ? 1 : 0) + "");
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/collection/changeCollection.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if (code == 0) {
                    // Reads the "collection" key. For example, with collection false "0" is sent,
                    // and a response with collection true turns the icon to the collection color.
                    collection = response.optBoolean("collection");
                    if (collection) {
                        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.toolbar_collection_color));
                    } else {
                        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }, getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request, false);
    }

    private void loadCollectionState() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "3");
        params.put("source_ID", ID);
        HitRequest request = new HitRequest(this, "https://app.example/fvb-2-0-0/app/collection/collectionState.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if (code == 0) {
                    // This endpoint reports the state under "collect". A missing key reads as
                    // false, which leaves the icon white.
                    collection = response.optBoolean("collect");
                    if (collection) {
                        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.toolbar_collection_color));
                    } else {
                        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }, getErrorListener());
        // No token listener is attached here, unlike the toggle request.
        executeRequest(request, false);
    }
}
