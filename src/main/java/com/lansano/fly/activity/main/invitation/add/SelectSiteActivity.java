/*
 * Shows a paged list of sites and returns the one the user taps to the caller. Each query sends
 * the cached latitude, longitude and city. loadData fills the main list page by page, and a search
 * popup sends keyword queries through searchSiteList. Taps in the list and in the popup both end
 * in selectSite, which returns the SiteModel under "data" with RESULT_OK and finishes.
 */
package com.lansano.fly.activity.main.invitation.add;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.site.SiteModel;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.lansano.fly.widget.main.activity.SelectActivityPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择球场
 */
public class SelectSiteActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

	/**
	 * The popup opens as a drop-down below this view.
	 */
	private View rootView = null;
	private SelectActivityPopup selectActivityPopup = null;

	private SwipeToLoadLayout swipeToLoadLayout = null;
	private RecyclerView swipe_target = null;

	/**
	 * Null until the first successful response; the adapter is created with this null list.
	 */
	private List<SiteModel> list = null;
	private SelectSiteAdater adapter = null;


	//实际需要选择的场地ID
	private String siteID = null;



	@Override
	public int getViewLayout() {
		return R.layout.invitation_add_select_site;
	}

	@Override
	public void finish() {
		super.finish();
		// Overriding finish makes every exit, selectSite included, play the close animation.
		overridePendingTransition(0, R.anim.activity_close_top_end);
	}

	@Override
	public void onInitView() {

		rootView = getRootView();

		swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
		swipeToLoadLayout.setOnRefreshListener(this);
		swipeToLoadLayout.setOnLoadMoreListener(this);
		// Load-more starts disabled; loadData turns it on only after a full page.
		swipeToLoadLayout.setLoadMoreEnabled(false);
		swipeToLoadLayout.setRefreshEnabled(true);

		swipe_target = findViewById(R.id.swipe_target);

		//默认为纵向
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		swipe_target.setLayoutManager(layoutManager);

		RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL);
		recyclerViewDivider.setSize(2);
		recyclerViewDivider.setColor(getResources().getColor(R.color.black));
		recyclerViewDivider.setMarginLeft((int) getResources().getDimension(R.dimen.margin));
		swipe_target.addItemDecoration(recyclerViewDivider);


		findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showPopup();
			}
		});
	}

	@Override
	public void onActivityCreated() {
		showContentView(true);
		setToolbarTitle("选择场馆");

		if(getIntent() != null && getIntent().getExtras() != null){
			Bundle bundle = getIntent().getExtras();
			siteID = bundle.getString("siteID");

		}

		adapter = new SelectSiteAdater(getActivity(), list);
		adapter.setOnSelectSiteAdaterListener(new SelectSiteAdater.OnSelectSiteAdaterListener() {
			@Override
			public void onItemClick(SiteModel siteModel) {

				selectSite(siteModel);
			}
		});
		swipe_target.setAdapter(adapter);

		loadData();
	}

	/** 获取视图布局 **/
	private View getRootView(){
		View rootView = findViewById(android.R.id.content);
		// Uses the first child of the content view when there is one, and otherwise falls back to
		// toolbar_layout.
		return (rootView != null && rootView instanceof ViewGroup && ((ViewGroup) rootView).getChildCount() > 0) ? ((ViewGroup)rootView).getChildAt(0) : toolbar_layout;
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {

		// page is not declared here. Resetting it to 1 makes the next response replace the list
		// instead of adding to it.
		page = 1;
		loadData();
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {

		// Uses the page number that the last full response already moved forward.
		loadData();
	}

	private void loadData() {

		Map<String, String> params = new HashMap<>();
		//纬度
		params.put("latitude", AppCache.getString("latitude", ""));
		//经度
		params.put("longitude", AppCache.getString("longitude", ""));
		params.put("city", AppCache.getString("city", ""));
		params.put("keyword", "");
		params.put("page", page + "");

		HitRequest request = new HitRequest(getActivity(), "https://api.example/v-2-0-0/app/site/queryList.do", params, new HitRequest.HitResponseListener() {
			@Override
			public void onResponse(JSONObject response) {

				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);

				if(response.optInt("code") == 0){

					JSONArray jsonArray = response.optJSONArray("data");

					//第一页就强行创建
					if(list == null || page == 1){
						// On the first page, or before any list exists, a fresh list is made;
						// later pages are added to it.
						list = new ArrayList<>();
					}

					if(jsonArray != null && jsonArray.length() > 0){

						Gson gson = new Gson();
						for(int i = 0; i < jsonArray.length(); i++){
							list.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), SiteModel.class));
						}

						// Twenty items count as a full page. For example, 20 items on page 1 move
						// page to 2 and enable load-more, while 12 items disable it and leave page
						// as it is.
						if(jsonArray.length() >= 20){
							page++;
							swipeToLoadLayout.setLoadMoreEnabled(true);
						}else{
							swipeToLoadLayout.setLoadMoreEnabled(false);
						}
					}else{
						// An empty page ends paging too.
						swipeToLoadLayout.setLoadMoreEnabled(false);
					}

					// The adapter gets the same list object each time.
					adapter.updateView(list);
				}else{
					showToast(response.optString("message"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// An error only stops the indicators; the list and page stay as they were.
				swipeToLoadLayout.setRefreshing(false);
				swipeToLoadLayout.setLoadingMore(false);
			}
		});

		executeRequest(request, false);
	}

	/**
	 * 显示popupwindow
	 */
	private void showPopup(){

		// A new popup is made on each click.
		selectActivityPopup = new SelectActivityPopup(this);
		selectActivityPopup.setOnSelectActivityPopupListener(new SelectActivityPopup.OnSelectActivityPopupListener() {
			@Override
			public void onTextChange(String search) {

				searchSiteList(search);
			}

			@Override
			public void onItemClick(SiteModel siteModel) {

				selectSite(siteModel);
			}
		});
		selectActivityPopup.showAsDropDown(rootView);
	}

	private String searchName = null;

	/**
	 * 获取搜索结果列表
	 * @param siteName 搜索内容
	 */
	private void searchSiteList(final String siteName){

		// Only the answer to the latest text reaches the popup.
		searchName = siteName;

		Map<String, String> params = new HashMap<>();
		//纬度
		params.put("latitude", AppCache.getString("latitude", ""));
		//经度
		params.put("longitude", AppCache.getString("longitude", ""));
		params.put("city", AppCache.getString("city", ""));
		// No page is sent, so the popup shows only what one response returns.
		params.put("keyword", siteName);
		HitRequest request = new HitRequest(getActivity(), "https://api.example/v-2-0-0/app/site/queryList.do", params,new HitRequest.HitResponseListener() {
			@Override
			public void onResponse(JSONObject response) {

				// Drops a reply whose keyword is no longer the latest. For example, if "ab"
				// arrives after "abc" was typed, it is ignored.
				if(!siteName.equals(searchName)){
					return;
				}
				if(response.optInt("code") == 0){

					// This local list shadows the field, so search results never touch the main
					// list.
					List<SiteModel> list = new ArrayList<>();
					JSONArray jsonArray = response.optJSONArray("data");

					if(jsonArray != null && jsonArray.length() > 0){

						Gson gson = new Gson();
						for(int i = 0; i < jsonArray.length(); i++){
							list.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), SiteModel.class));
						}
					}
					selectActivityPopup.updateView(list);
				}else{
					showToast(response.optString("message"));
				}
			}
		}, getErrorListener());

		executeRequest(request, false);
	}

	/**
	 * 返回选中的场地
	 * @param siteModel 选中的场地
	 */
	private void selectSite(SiteModel siteModel){

		Intent intent = new Intent();
		// AddActivityActivity.onActivityResult reads this under "data".
		intent.putExtra("data", siteModel);
		setResult(RESULT_OK, intent);
		finish();
	}

}
