/*
 * Shows invitations near the user either as a pull-to-refresh list or as markers on a Baidu map,
 * and a toggle button switches between the two. initFragment wires the map listeners, starts a
 * single location fix after 100 ms and fires the first page load by setting the refresh spinner
 * after 200 ms. loadData posts the page number and cached coordinates; each returned model is
 * added both as a map marker and to the shared list that feeds the adapter. Tapping a marker fills
 * the info panel from the model stored on that marker, and tapping the panel opens the detail
 * screen. A newly created activity returned from the add screen is inserted at the top of the
 * list.
 */
package com.lansano.fly.activity.main.invitation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.invitation.add.AddActivityActivity;
import com.lansano.fly.activity.main.invitation.detail.InvitationDetailActivity;
import com.lansano.fly.activity.main.invitation.user.InvitationAdapter;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.application.ImageLoaderConfig;
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.model.ActivityModel;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.DateUtil;
import com.lansano.fly.utils.location.BdDLocationInstance;
import com.lansano.fly.utils.location.OnBDLocationListener;
import com.lansano.fly.widget.CircleImageView;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.garrivan.loadingview.State;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the location, refresh and load-more callbacks itself; initFragment and
 * initFragmentView register this instance with the locator and the swipe layout.
 */
public class InvitationFragment extends HitFragment implements OnBDLocationListener, OnRefreshListener, OnLoadMoreListener {
    private TextureMapView mapView = null;
    private BaiduMap mBaiduMap = null;
    private BdDLocationInstance locationInstance = null;
    private TextView btn_display_mode = null;
    private View list_container = null;
    private View map_container = null;
    private View info_container = null;

    private TextView activity_title = null;
    private TextView activity_time = null;
    private TextView activity_address = null;
    private ImageView imageview = null;
    private CircleImageView avatar = null;
    private TextView username = null;
    private TextView activity_cost = null;
    private View btn_locate = null;

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;
    private InvitationAdapter adapter = null;

    /**
     * Stays null until a successful response or a returned new activity creates it, so the adapter
     * is first built with null; later changes hand this same list to adapter.updateView.
     */
    private List<InvitationModel> list = null;

    /**
     * Stacking counter for markers: each new marker takes the current value and then increments
     * it, and a click raises it again so the tapped marker ends up on top.
     */
    private int zIndex = 0;

    /**
     * Last fix from onLocateSuccess; while it is null, moveToCenter does nothing, so the locate
     * button has no effect before the first fix.
     */
    private BDLocation location = null;

    @Override
    public int getFragmentLayout() {
        return R.layout.main_invitation_fragment;
    }

    @Override
    public void initFragmentView(View view) {
        mapView = (TextureMapView) view.findViewById(R.id.mapView);
        mapView.showZoomControls(false);

        btn_display_mode = (TextView) view.findViewById(R.id.btn_display_mode);
        btn_display_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state doubles as the current mode, so each click flips
                // between map and list.
                showMap(!btn_display_mode.isSelected());
            }
        });

        list_container = view.findViewById(R.id.list_container);
        map_container = view.findViewById(R.id.map_container);
        info_container = view.findViewById(R.id.info_container);
        info_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overlayInvitation is set only by markerClick, so before any marker has been
                // tapped a click on the panel does nothing.
                if (overlayInvitation != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", overlayInvitation.getID());
                    lancherActivity(InvitationDetailActivity.class, bundle);
                }
            }
        });

        activity_title = (TextView) view.findViewById(R.id.activity_title);
        activity_time = (TextView) view.findViewById(R.id.activity_time);
        activity_address = (TextView) view.findViewById(R.id.activity_address);
        imageview = (ImageView) view.findViewById(R.id.imageview);
        avatar = (CircleImageView) view.findViewById(R.id.avatar);
        username = (TextView) view.findViewById(R.id.username);
        activity_cost = (TextView) view.findViewById(R.id.activity_cost);

        btn_locate = view.findViewById(R.id.btn_locate);
        btn_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCenter();
            }
        });

        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        // Load-more stays off until a response returns a full page of 20.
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
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // A fix that has not come yet must not reach this destroyed fragment.
        if (locationInstance != null) {
            locationInstance.stop();
        }
    }

    @Override
    public void initFragment() {
        // Relies on initFragmentView having already assigned mapView and the other views; run
        // before it, these calls would dereference null fields.
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.baidu.mapapi.map.Marker marker) {
                markerClick(marker);
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map space hides the info panel; it reappears only on the next
                // marker tap.
                info_container.setVisibility(View.GONE);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps unhandled here.
                return false;
            }
        });

        locationInstance = new BdDLocationInstance(getContext());
        locationInstance.setOnBDLocationListener(this);
        // The Handler is bound to the calling thread's looper, so start runs on that thread 100 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Not started for a fragment destroyed within these 100 ms.
                if (isAdded()) {
                    locationInstance.start();
                }
            }
        }, 100);

        // Starts in list mode; showMap(false) calls updateView(true), which with the list still
        // null sets the EMPTY state, and the statements at the end of this method replace that
        // with LOADING.
        showMap(false);


        adapter = new InvitationAdapter(getContext(), list);
        adapter.setOnInvitationAdapterListener(new InvitationAdapter.OnInvitationAdapterListener() {
            @Override
            public void onItemClick(InvitationModel invitationModel) {
                Bundle bundle = new Bundle();
                bundle.putString("ID", invitationModel.getID());
                lancherActivity(InvitationDetailActivity.class, bundle);
            }
        });
        swipe_target.setAdapter(adapter);

        // Triggers the first load through the refresh listener
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200);

        // The LOADING state stays until the first response or error calls updateView.
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        getStateView().setState(State.LOADING);
    }


    @Override
    public void onLocateSuccess(BDLocation location) {
        // Stopping after the first fix gives one fix per start; the locate button later recenters
        // on this stored fix without asking for a new one.
        this.location = location;
        locationInstance.stop();

        moveToCenter();
    }

    private void moveToCenter() {
        if (location != null) {
            // Feeds the fix into the map's my-location layer with its radius as accuracy, then
            // animates the camera to that point at zoom 16.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(16.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    private void addOverlay(final InvitationModel invitationModel) {
        // Inflated without a parent, one view per marker; the image listener below keeps a
        // reference to it so the same view can be rendered again.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.invitation_map_marker, null, false);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        // fromView renders the view into a bitmap at that moment, so the marker starts with the
        // default avatar and is drawn again when the avatar has loaded off the main thread.
        imageView.setImageResource(R.drawable.avatar_default);
        BitmapDescriptor free_view = BitmapDescriptorFactory.fromView(view);
        // Coordinates arrive as strings; a null or non-numeric value throws here, inside the
        // response handler's loop.
        LatLng latLng = new LatLng(Double.parseDouble(invitationModel.getSite_latitude()), Double.parseDouble(invitationModel.getSite_longitude()));
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(free_view)
                .zIndex(zIndex)
                .draggable(false);
        final Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
        Bundle bundle = new Bundle();
        // The whole model rides on the marker so markerClick can read it back without searching
        // the list.
        bundle.putSerializable("data", invitationModel);
        marker.setExtraInfo(bundle);
        // For a fresh page the first marker gets zIndex 0, the next 1, and so on, so later markers
        // stack above earlier ones.
        zIndex++;
        ImageLoader.getInstance().loadImage(invitationModel.getAvatar(), ImageLoaderConfig.getDefaultDisplayImageOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                // A null bitmap leaves the marker with the default avatar icon.
                if (loadedImage != null) {
                    imageView.setImageBitmap(loadedImage);
                    marker.setIcon(BitmapDescriptorFactory.fromView(view));
                }
            }
        });
    }

    /**
     * Model of the marker most recently tapped; read by the info panel's click listener to pick
     * the detail screen's ID.
     */
    private InvitationModel overlayInvitation = null;

    private void markerClick(com.baidu.mapapi.map.Marker marker) {
        // Markers without a "data" entry in their extras are ignored, leaving the panel as it was.
        if (marker != null && marker.getExtraInfo() != null && marker.getExtraInfo().containsKey("data")) {
            InvitationModel invitationModel = null;
            try {
                // A value that is not an InvitationModel leaves invitationModel null, so the click
                // then changes nothing.
                invitationModel = (InvitationModel) marker.getExtraInfo().getSerializable("data");
            } catch (Exception e) {
            }
            if (invitationModel != null) {
                overlayInvitation = invitationModel;
                // Bring the clicked marker to the front
                zIndex++;
                // Example: after five markers zIndex is 5; the click sets it to 6 and gives this
                // marker 6, above all others.
                marker.setZIndex(zIndex);

                activity_title.setText(invitationModel.getActivity_title());
                // The formatted start time gets a fixed suffix appended.
                activity_time.setText(DateUtil.getActivityTime(invitationModel.getStart_time()) + "开始");
                activity_address.setText(invitationModel.getSite_distect());
                ImageLoader.getInstance().displayImage(invitationModel.getActivity_img(), imageview, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On a failed load the panel image falls back to the default info picture
                        // instead of keeping the previous marker's image.
                        imageview.setImageResource(R.drawable.info_default_img);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                ImageLoader.getInstance().displayImage(invitationModel.getAvatar(), avatar, ImageLoaderConfig.getDefaultDisplayImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Same fallback for the avatar, so a failed load never shows another
                        // user's face left over from an earlier tap.
                        avatar.setImageResource(R.drawable.avatar_default);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                username.setText(invitationModel.getName());
                // Null, the string "null", "0" and the free label itself all show the free label;
                // any other value, e.g. "50", is shown as the amount followed by the currency and
                // offline suffix.
                if (invitationModel.getActivity_cost() == null || invitationModel.getActivity_cost().equals("null") || invitationModel.getActivity_cost().equals("0") || invitationModel.getActivity_cost().equals("免费")) {
                    activity_cost.setText("免费");
                } else {
                    activity_cost.setText(invitationModel.getActivity_cost() + "¥／线下");
                }
                // The panel is made visible only after all its fields have been filled.
                info_container.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Only list mode re-evaluates the state view; switching to the map leaves the state view as it
     * was.
     */
    private void showMap(boolean isShownMap) {
        btn_display_mode.setSelected(isShownMap);
        if (isShownMap) {
            btn_display_mode.setText(R.string.font_map_display_mode_list);
            map_container.setVisibility(View.VISIBLE);
            list_container.setVisibility(View.GONE);
        } else {
            btn_display_mode.setText(R.string.font_map_display_mode_map);
            map_container.setVisibility(View.GONE);
            list_container.setVisibility(View.VISIBLE);

            updateView(true);
        }
    }

    /**
     * With data present the container is shown whatever the outcome, so a failed refresh keeps
     * stale items visible; only an empty list shows EMPTY on success or ERROR on failure.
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

    /**
     * Request code that onActivityResult matches to recognise the add screen's result.
     */
    private final int CODE_ADD_ACTIVITY = 1000;

    public void addActivity() {
        lancherActivity(AddActivityActivity.class, CODE_ADD_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_ADD_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the created activity from the result extras; the result Intent is assumed
                // non-null when the result is OK.
                ActivityModel activityModel = (ActivityModel) data.getSerializableExtra("data");
                if (list == null) {
                    list = new ArrayList<>();
                }
                // Author fields come from the logged-in user and activity fields from the returned
                // model, since the add screen returns only the activity.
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
                // Limits arrive as a string and are parsed; a non-numeric value throws
                // NumberFormatException here.
                model.setLimits(Integer.parseInt(activityModel.getLimits()));
                model.setSite_ID(activityModel.getSite_ID());
                // Inserted at index 0 so the new activity heads the list; it is added to the list
                // only, and no marker is placed for it.
                list.add(0, model);
                adapter.updateView(list);
                updateView(true);
            }
        }
    }

    /**
     * Restarts from page 1 exactly as a pull-to-refresh does.
     */
    @Override
    public void onReload() {
        page = 1;
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    /**
     * Leaves page as the last full response advanced it, so this fetches the next page.
     */
    @Override
    public void onLoadMore() {
        loadData();
    }

    private void loadData() {
        Map<String, String> param = new HashMap<String, String>();
        // Location parameters come from AppCache with empty strings as the default, not from the
        // location field set by onLocateSuccess.
        param.put("page", "" + page);
        param.put("latitude", AppCache.getString("latitude", ""));
        param.put("longitude", AppCache.getString("longitude", ""));
        param.put("city", AppCache.getString("city", ""));
        HitRequest request = new HitRequest(getActivity(), "https://service.example/app/activity/queryList.do", param, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Both spinners are stopped because the same handler serves refresh and load-more
                // requests.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                // Only code 0 counts as success; any other code goes to updateView(false) and
                // leaves list, markers and page untouched.
                if (jsonObject.optInt("code") == 0) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // Page 1 replaces the list and the markers, even when it is empty. zIndex
                    // resets with them so marker stacking starts again from 0.
                    if (page == 1) {
                        list.clear();
                        // Clearing the map removes every overlay, including markers added by
                        // earlier pages.
                        mBaiduMap.clear();
                        zIndex = 0;
                        // The adapter is told about the cleared list before any new items arrive,
                        // so an empty first page still empties the visible list.
                        adapter.updateView(list);
                    }
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            // Each element is parsed with Gson, given a marker, then appended, so
                            // list order matches marker order and zIndex.
                            InvitationModel invitationModel = gson.fromJson(obj.toString(), InvitationModel.class);
                            addOverlay(invitationModel);
                            list.add(invitationModel);
                        }
                        adapter.updateView(list);

                        // A full page of 20 means more may follow
                        if (jsonArray.length() >= 20) {
                            // page advances only on a full page: page 1 returning 20 items makes
                            // the next load-more request page 2, while returning 7 turns load-more
                            // off.
                            page++;
                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else {
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                        }
                    } else {
                        // An empty page ends paging too.
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    updateView(true);
                } else {
                    // Failure keeps whatever items are already loaded; updateView shows ERROR only
                    // if the list is empty.
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error is handled like a non-zero code: spinners stop, and the list and
                // page stay unchanged.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                updateView(false);
            }
        });
        executeRequest(request);
    }

}
