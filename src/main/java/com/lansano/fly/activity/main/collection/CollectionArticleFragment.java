/*
 * Lists articles from the collection query endpoint in a pull-to-refresh list, and lets the user
 * open, praise, delete or preview the images of each one. initFragment builds the adapter over the
 * shared list and starts the first refresh. onRefresh, onReload and onLoadMore all go through
 * loadData, which fills list page by page and passes it to updateView to switch between the list
 * and the loading, empty or error state view. Praise and delete responses edit the matching entry
 * of that same list in place and push it back to the adapter. The page counter is reset to 1
 * before a fresh load and is advanced only after a full page.
 */
package com.lansano.fly.activity.main.collection;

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
import com.lansano.fly.activity.main.circle.ArticleAdapter;
import com.lansano.fly.activity.main.circle.ArticleModel;
import com.lansano.fly.activity.main.circle.detail.ArticleDetailActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.base.HitFragment;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.previewimg.PreviewActivity;
import com.lansano.fly.widget.diviler.RecyclerViewDivider;
import com.lansano.lsn.dialog.AlertDialog;
import com.lansano.lsn.dialog.MoreDialog;
import com.garrivan.loadingview.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionArticleFragment extends HitFragment implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;

    private ArticleAdapter adapter = null;
    /**
     * Backing data for the adapter: loadData replaces it with a new list on page 1, while
     * addArticle, doPraiseArticle and deleteArticle edit it in place.
     */
    private List<ArticleModel> list = null;

    @Override
    public int getFragmentLayout() {
        return R.layout.list_layout;
    }

    @Override
    public void initFragmentView(View view) {
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Load-more stays off until a response returns a full page.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);

        swipe_target = view.findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        swipe_target.setLayoutManager(layoutManager);
        swipe_target.addItemDecoration(new RecyclerViewDivider(getContext()));
    }

    @Override
    public void initFragment() {
        list = new ArrayList<>();
        adapter = new ArticleAdapter(getContext(), list);
        adapter.setOnCircleAdapterListener(new ArticleAdapter.OnCircleAdapterListener() {
            @Override
            public void onItemClick(ArticleModel model) {
                Bundle bundle = new Bundle();
                bundle.putString("data", model.getID());
                lancherActivity(ArticleDetailActivity.class, bundle);
            }

            @Override
            public void onItemPraiseClick(ArticleModel model) {
                // Praising needs a login; without one the login screen opens and no request is
                // sent.
                if (!isLogin()) {
                    lancherActivity(LoginActivity.class);
                } else {
                    doPraiseArticle(model);
                }
            }

            @Override
            public void onItemMoreClick(final ArticleModel model) {
                final UserModel userModel = getUserModel();
                // The second argument is true only when someone is signed in and their account
                // equals the article's account; a null userModel yields false without calling
                // getAccount on it.
                MoreDialog moreDialog = new MoreDialog(getActivity(), userModel != null && model.getAccount().equals(userModel.getAccount()));
                moreDialog.setOnMoreDialogListener(new MoreDialog.OnMoreDialogListener() {
                    @Override
                    public void onReportClick() {
                    }

                    @Override
                    public void onDeleteClick() {
                        AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
                        alertDialog.setMsg("你确认要删除该帖子吗？");
                        // Deletion runs only from this positive button; the negative button's
                        // listener does nothing here.
                        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteArticle(model);
                            }
                        });
                        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        alertDialog.show();
                    }

                    @Override
                    public void onMenuClick(int index) {
                    }
                });
                moreDialog.show();
            }

            @Override
            public void onImgItemClick(ArrayList<String> imgList, int position) {
                Bundle bundle = new Bundle();
                // "offset" is the tapped image's index within imgList.
                bundle.putInt("offset", position);
                bundle.putStringArrayList("list", imgList);
                lancherActivity(PreviewActivity.class, bundle);
            }
        });
        swipe_target.setAdapter(adapter);

        // Turns on the refresh state after 200 ms instead of calling loadData here, so the first
        // request depends on that refresh reaching onRefresh.
        swipeToLoadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        }, 200L);
        // Until updateView decides, the state view shows loading and the list container is hidden.
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReload() {
        // Reload restarts from page 1 and shows the loading state before the request, whereas
        // onRefresh leaves the list visible while the layout's indicator runs.
        page = 1;
        getStateView().setState(State.LOADING);
        getStateView().setVisibility(View.VISIBLE);
        getFragmentContainer().setVisibility(View.GONE);
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Requests whatever page loadData last advanced to, without resetting it.
        loadData();
    }

    /**
     * Requests the current page, appends the parsed ArticleModel items to list and decides whether
     * more pages can exist. On page 1 the list is replaced first, so a refresh discards the old
     * items. Both the success and error paths stop the refresh and load-more indicators before
     * updating the view.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("type", "1");
        HitRequest request = new HitRequest(getContext(), "https://service.example/app-2-0-0/app/collection/queryList.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);

                int code = response.optInt("code");
                if (code == 0) {
                    if (list == null || page == 1) {
                        list = new ArrayList<>();
                    }
                    JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            list.add(gson.fromJson(data.optJSONObject(i).toString(), ArticleModel.class));
                        }

                        // a full page means there may be more to load
                        if (data.length() >= 20) {
                            // Example: page 1 returns 20 items, so page becomes 2 and load-more
                            // turns on; if page 2 then returns 7 items, page stays 2 and load-more
                            // turns off.
                            page++;

                            swipeToLoadLayout.setLoadMoreEnabled(true);
                        } else {
                            swipeToLoadLayout.setLoadMoreEnabled(false);
                        }
                    } else {
                        // An empty or missing data array also ends paging, but the items already
                        // held stay.
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }
                    updateView(true);
                } else {
                    // A nonzero code shows the server's message; the error state appears only if
                    // list is empty.
                    showToast(response.optString("message"));
                    updateView(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                updateView(false);
            }
        });
        request.setOnTokenListener(this);
        executeRequest(request);
    }

    /**
     * Pushes list to the adapter, then shows the list when it has items. Otherwise success picks
     * the empty state and failure picks the error state, so a failed later page keeps the earlier
     * items on screen.
     */
    private void updateView(boolean success) {
        adapter.updateView(list);
        if (list != null && list.size() != 0) {
            getStateView().setState(State.COMPLETE);
            getStateView().setVisibility(View.GONE);
            getFragmentContainer().setVisibility(View.VISIBLE);
        } else {
            if (success) {
                getStateView().setState(State.EMPTY);
            } else {
                getStateView().setState(State.ERROR);
            }
            getStateView().setVisibility(View.VISIBLE);
            getFragmentContainer().setVisibility(View.GONE);
        }
    }

    /**
     * 点赞
     */
    private void doPraiseArticle(final ArticleModel model) {
        Map<String, String> params = new HashMap<>();
        // Sends the item's current praise flag as 1 or 0; the new state comes from the response's
        // praise field, not from flipping the flag locally.
        params.put("praise", (model.isPraiseFlag() ? 1 : 0) + "");
        params.put("ID", model.getID());
        HitRequest request = new HitRequest(getContext(), "https://service.example/app-2-0-0/app/article/praiseArticle.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if (code == 0) {
                    boolean praise = response.optBoolean("praise");
                    // Finds the entry by ID in list instead of editing model, since a page-1 load
                    // may have replaced the list with new objects after the tap.
                    for (int i = 0; i < list.size(); i++) {
                        if (model.getID().equals(list.get(i).getID())) {
                            if (praise) {
                                list.get(i).setPraise(list.get(i).getPraise() + 1);
                            } else {
                                // The count moves by one and never goes below 0: 3 with praise
                                // true becomes 4, and 0 with praise false stays 0.
                                if (list.get(i).getPraise() > 0) {
                                    list.get(i).setPraise(list.get(i).getPraise() - 1);
                                } else {
                                    list.get(i).setPraise(0);
                                }
                            }
                            list.get(i).setPraiseFlag(praise);
                            adapter.updateView(list);
                            break;
                        }
                    }
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        executeRequest(request);
    }

    /**
     * 添加帖子
     */
    public void addArticle(ArticleModel articleModel) {
        if (list == null) {
            list = new ArrayList<>();
        }

        // New articles go in at index 0, so they appear first.
        list.add(0, articleModel);

        adapter.updateView(list);

        // Also replaces any empty or error state with the list, now that it holds at least one
        // item.
        updateView(true);
    }

    /**
     * 删除帖子
     */
    private void deleteArticle(final ArticleModel model) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", model.getID());
        HitRequest request = new HitRequest(getContext(), "https://service.example/app-2-0-0/app/article/delArticle.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    // Removes only the first entry whose ID matches; if none matches, nothing
                    // changes.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getID().equals(model.getID())) {
                            list.remove(i);

                            adapter.updateView(list);

                            // If the removal empties the list, this switches to the empty state.
                            updateView(true);

                            break;
                        }
                    }
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        executeRequest(request);

        // The loading dialog appears after the request is queued and is hidden in the success
        // listener.
        showLoadingDialog();
    }

}
