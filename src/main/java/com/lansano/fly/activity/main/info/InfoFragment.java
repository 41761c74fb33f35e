/*
 * Hosts the info section as a row of tabs with one lazily created list fragment per tab. The tab
 * list is cached in AppCache as a JSON array under the InfoTabModel class name. On start, cached
 * tabs are parsed and shown at once, and the network is still asked for a fresh list. Without a
 * cache the tabs come only from that response, with a state view for loading, empty and error.
 * Each tab selection swaps which child fragment is visible. The list and fragments fields are
 * filled together, and onTabSelect reads both.
 */
package com.lansano.fly.activity.main.info;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.info.item.InfoListFragment;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.base.AbstractFragment;
import com.lansano.fly.widget.main.info.InfoTabModel;
import com.lansano.fly.widget.main.info.InfoTabStrip;
import com.garrivan.loadingview.State;
import com.garrivan.loadingview.StateView;
import com.garrivan.loadingview.StateViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends AbstractFragment implements InfoTabStrip.OnInfoTabStripListener {

    private StateView stateView = null;
    private View contentLayout = null;

    private InfoTabStrip infoTabStrip = null;

    /**
     * Tab models in strip order. fragments is a parallel array of the same length: index i holds
     * the child for tab i, or null until that tab is first selected.
     */
    private List<InfoTabModel> list = null;
    private InfoListFragment[] fragments = null;

    @Override
    public int getViewLayoutResId() {
        return R.layout.main_info_fragment;
    }

    @Override
    public void initView(View view) {
        stateView = (StateView) view.findViewById(R.id.stateView);
        stateView.setOnStateViewListener(new StateViewListener() {
            @Override
            public void onReload() {
                // Retry repeats the cache check from onActCreated, so a later cache write turns a
                // retry into a background refresh.
                String jsonString = AppCache.getString(InfoTabModel.class.getName(), null);
                // A null, empty or whitespace-only string counts as no cache; for example "  "
                // trims to "" and gives false.
                boolean hasCache = jsonString == null || jsonString.trim().equals("") ? false : true;
                loadData(hasCache);
            }
        });
        contentLayout = view.findViewById(R.id.contentLayout);
        infoTabStrip = (InfoTabStrip) view.findViewById(R.id.infoTabStrip);
        infoTabStrip.setOnInfoTabStripListener(this);
    }

    @Override
    public void onTabSelect(InfoTabModel infoModel, int position) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Every child that exists is hidden first, so after the transaction only the selected
        // tab's list is visible.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                fragmentTransaction.hide(fragments[i]);
            }
        }
        if (fragments[position] != null) {
            fragmentTransaction.show(fragments[position]);
        } else {
            // The first visit to a tab creates its fragment with the tab model under "data", which
            // InfoListFragment reads back; later visits only show the stored instance.
            InfoListFragment listFragment = new InfoListFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", list.get(position));
            listFragment.setArguments(bundle);
            fragments[position] = listFragment;
            fragmentTransaction.add(R.id.infoContent, fragments[position]);
        }
        // commitAllowingStateLoss lets the switch go through even after the host has saved its
        // state, at the cost of that change possibly not surviving a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onActCreated() {
        String jsonString = AppCache.getString(InfoTabModel.class.getName(), null);
        boolean hasCache = jsonString == null || jsonString.trim().equals("") ? false : true;
        if (hasCache) {
            stateView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                Gson gson = new Gson();
                list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), InfoTabModel.class));
                }
                fragments = new InfoListFragment[list.size()];
                infoTabStrip.setMenuDataList(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadData(true);
        } else {
            loadData(false);
        }
    }

    /**
     * hasCache decides two things: whether a response may rebuild the tabs, and whether a failure
     * may replace visible content with the state view.
     */
    private void loadData(final boolean hasCache) {
        HitRequest hitRequest = new HitRequest(getActivity(), "https://api.example/v2/app/info/queryInfoTabList.do", null, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("code") == 0) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Any non-empty array from the server overwrites the cache, so the next
                        // start reads this list even when it is not applied now.
                        AppCache.putString(InfoTabModel.class.getName(), jsonArray.toString());
                        stateView.setState(State.COMPLETE);
                        stateView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // With a cache the strip was already built in onActCreated, so fresh data
                        // only goes into AppCache and appears on the next start. Without one, this
                        // builds list, fragments and the strip.
                        if (hasCache == false) {
                            Gson gson = new Gson();
                            list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), InfoTabModel.class));
                            }
                            fragments = new InfoListFragment[list.size()];
                            infoTabStrip.setMenuDataList(list);
                        }
                    } else {
                        // An empty or missing array keeps cached tabs on screen; with nothing
                        // cached the EMPTY state is shown.
                        if (hasCache) {
                            stateView.setState(State.COMPLETE);
                            stateView.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        } else {
                            stateView.setState(State.EMPTY);
                            stateView.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-zero code is treated like a network failure: cached content stays
                    // visible, otherwise the ERROR state shows so the user can retry through
                    // onReload.
                    if (hasCache) {
                        stateView.setState(State.COMPLETE);
                        stateView.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        stateView.setState(State.ERROR);
                        stateView.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley reports transport and HTTP errors here, and the same rule applies: cached
                // tabs win over the error view.
                if (hasCache) {
                    stateView.setState(State.COMPLETE);
                    stateView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    stateView.setState(State.ERROR);
                    stateView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }
            }
        });
        executeRequest(hitRequest);
        // 显示状态视图
        if (hasCache) {
            stateView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            stateView.setState(State.LOADING);
            stateView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

}
