/*
 * Shows one circle post with its comments and lets the reader refresh, comment or reply, praise,
 * follow the author, bookmark, share and delete. The post ID comes from the launching intent, and
 * every request this screen sends carries it. The first successful detail load builds the adapter,
 * and later loads pass their responses into it, so the toolbar buttons do nothing until that first
 * load has succeeded. Actions that need a user send a logged-out reader to LoginActivity instead.
 * Login events from the bus reload the bookmark state; the subscription starts in
 * onActivityCreated and ends in onRelease.
 */
package com.lansano.fly.activity.main.circle.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.circle.CommentModel;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.main.user.UserinfoActivity;
import com.lansano.fly.base.BaseShareActivity;
import com.lansano.fly.eventbus.AttentionEvent;
import com.lansano.fly.eventbus.LoginEvent;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.previewimg.PreviewActivity;
import com.lansano.fly.utils.SoftUtil;
import com.lansano.fly.widget.diviler.ArticleDetailDivider;
import com.lansano.lsn.dialog.AlertDialog;
import com.lansano.lsn.dialog.MoreDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 帖子详细
 */

public class ArticleDetailActivity extends BaseShareActivity implements ArticleDetailAdapter.OnArticleDetailAdapterListener {

    /**
     * Pull-to-refresh container around the list; both the success and the error path of the detail
     * load stop its spinners.
     */
    private SwipeToLoadLayout swipeToLoadLayout = null;
    private RecyclerView swipe_target = null;
    /**
     * Null until the first code-0 detail response. The toolbar buttons and the comment-submit
     * response both check it, and later detail loads update it in place instead of replacing it.
     */
    private ArticleDetailAdapter adapter = null;
    /**
     * Kept so that building the adapter replaces an earlier divider instead of adding a second
     * one.
     */
    private ArticleDetailDivider detailDivider = null;

    /**
     * Bookmark toggle; its text colour is the only visible sign of the bookmark state.
     */
    private TextView btn_toolbar_right_icon = null;
    private TextView btn_toolbar_right_2_icon = null;

    private EditText edit_input = null;
    private TextView edit_text_view = null;

    /**
     * Post ID from the intent's "data" extra. Each request sends it as ID, article_ID, source_ID
     * or articleId.
     */
    private String ID = null;

    /**
     * The comment the next submit replies to; null means a top-level comment. It is read again
     * when the submit response arrives, to attach the parent to the new comment.
     */
    private CommentModel parentComment = null;

    /**
     * Last bookmark state reported by the server; the toggle request sends it back as the current
     * state.
     */
    private boolean collection = false;

    @Override
    public int getViewLayout() {
        return R.layout.article_detail;
    }

    @Override
    public void onInitView() {

        btn_toolbar_right_icon = (TextView) findViewById(R.id.btn_toolbar_right_icon);
        btn_toolbar_right_icon.setVisibility(View.VISIBLE);
        btn_toolbar_right_icon.setText(getResources().getString(R.string.font_collection));
        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.white));
        btn_toolbar_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Bookmarking needs a user; without one the reader goes to login and no
                    // request is made.
                    if (isLogin()) {
                        changeColletion();
                    } else {
                        lancherActivity(LoginActivity.class);
                    }
                }
            }
        });

        btn_toolbar_right_2_icon = (TextView) findViewById(R.id.btn_toolbar_right_2_icon);
        btn_toolbar_right_2_icon.setVisibility(View.VISIBLE);
        btn_toolbar_right_2_icon.setText(getResources().getString(R.string.font_share_icon));
        btn_toolbar_right_2_icon.setTextColor(getResources().getColor(R.color.white));
        btn_toolbar_right_2_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share data is set in the same step that makes adapter non-null, so sharing
                // before then would have nothing to send.
                if (adapter != null) {
                    doShare();
                }
            }
        });

        edit_text_view = (TextView) findViewById(R.id.edit_text_view);
        edit_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment bar always writes a top-level comment, never a reply to the last one.
                parentComment = null;
                SoftUtil.showSoft(edit_input, edit_text_view, "写评论...");
            }
        });

        edit_input = (EditText) findViewById(R.id.edit_input);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    lancherActivity(LoginActivity.class);
                } else {
                    // Whitespace-only text is rejected, but the untrimmed text is what gets sent.
                    String text = edit_input.getText().toString();
                    if (text == null || text.trim().length() == 0) {
                        showCenterToast("请输入评论内容");
                    } else {
                        submitComment(text);
                    }
                }
            }
        });

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        // loadData has no page parameter, so load-more is switched off and its listener stays
        // empty; only pull-to-refresh reloads.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(true);

        swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        swipe_target.setLayoutManager(layoutManager);

        swipe_target.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onActivityCreated() {
        setToolbarTitle("帖子详细");
        // When the "data" extra is missing, the default argument keeps ID at its current null
        // value.
        ID = getIntent().getExtras().getString("data", ID);
        // Sent first and not awaited; the detail load starts right after it.
        viewArticleRequest();
        loadData();
        // The bookmark state belongs to a user, so it is only fetched when someone is logged in; a
        // later login fetches it through handlerLoginEvent.
        if (isLogin()) {
            loadCollectionState();
        }
        // Paired with the unregister in onRelease, so login events stop reaching this screen once
        // it is released.
        EventBus.getDefault().register(this);
    }

    /**
     * On login the bookmark state is fetched again; on logout the icon is repainted in the
     * not-bookmarked colour without a request.
     */
    @Subscribe
    public void handlerLoginEvent(LoginEvent loginEvent) {
        if (loginEvent.isLogin()) {
            loadCollectionState();
        } else {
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
        // Runs the same detail request as pull-to-refresh; if the first load never succeeded, this
        // one builds the adapter.
        super.onReload();
        loadData();
    }

    @Override
    public void onUserClick(String account) {
        // UserinfoActivity receives the tapped account under the "account" key.
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        lancherActivity(UserinfoActivity.class, bundle);
    }

    @Override
    public void onAttentionClick(String account, boolean attention) {
        if (!isLogin()) {
            lancherActivity(LoginActivity.class);
        } else {
            // attention is the state asked for (the adapter passes the opposite of the shown one):
            // true sends type "0", a follow, which the response handler shows and posts as followed.
            doAttentionRequest(account, attention ? "0" : "1");
        }
    }

    /**
     * The ID argument is not used; the request always sends the post ID field. praise is the state
     * asked for: true sends "0" and false sends "1", as with attention.
     */
    @Override
    public void onPraiseClick(String ID, boolean praise) {
        if (!isLogin()) {
            lancherActivity(LoginActivity.class);
        } else {
            doPraiseRequest(praise ? "0" : "1");
        }
    }

    @Override
    public void onImgItemClick(ArrayList<String> imgList, int position) {
        Bundle bundle = new Bundle();
        // The preview opens at position within imgList, passed under the "offset" key.
        bundle.putInt("offset", position);
        bundle.putStringArrayList("list", imgList);
        lancherActivity(PreviewActivity.class, bundle);
    }

    @Override
    public void onMoreClick(final String account) {
        final UserModel userModel = getUserModel();
        // A reader who is not the author (logged in or not) gets the dialog in its non-owner
        // mode, and every menu action does nothing.
        if (userModel == null || !account.equals(userModel.getAccount())) {
            MoreDialog moreDialog = new MoreDialog(getActivity(), false);
            moreDialog.setOnMoreDialogListener(new MoreDialog.OnMoreDialogListener() {
                @Override
                public void onMenuClick(int index) {

                }

                @Override
                public void onDeleteClick() {

                }

                @Override
                public void onReportClick() {

                }
            });
            moreDialog.show();
        } else if (userModel != null && account.equals(userModel.getAccount())) {
            MoreDialog moreDialog = new MoreDialog(getActivity(), true);
            moreDialog.setOnMoreDialogListener(new MoreDialog.OnMoreDialogListener() {
                @Override
                public void onMenuClick(int index) {
                }

                @Override
                public void onDeleteClick() {
                    AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
                    alertDialog.setMsg("你确认要删除该帖子吗？");
                    alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletes this screen's post by its ID field; the screen closes only
                            // after the server confirms.
                            deleteArticle(ID);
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
                public void onReportClick() {

                }
            });
            moreDialog.show();
        }
    }

    @Override
    public void onCommentItemClck(CommentModel commentModel) {
        if (!isLogin()) {
            lancherActivity(LoginActivity.class);
        } else {
            // A null comment means a top-level comment. Any other value makes the next submit a
            // reply to that comment, until the comment bar clears it.
            parentComment = commentModel;
            if (commentModel == null) {
                SoftUtil.showSoft(edit_input, edit_text_view, "写评论...");
            } else {
                SoftUtil.showSoft(edit_input, edit_text_view, "回复" + commentModel.getName() + "：");
            }
        }
    }

    @Override
    public void onCommentItemLongClick(final CommentModel commentModel) {
        UserModel userModel = getUserModel();
        // Only the comment's author can delete it. A long press by anyone else, or with no user
        // logged in, does nothing.
        if (userModel != null && userModel.getAccount().equals(commentModel.getUser_account())) {
            AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
            alertDialog.setMsg("你确定要删除该评论吗?");
            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(commentModel);
                }
            });
            alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            alertDialog.show();
        }
    }

    /**
     * Fetches the post and its comments. The first code-0 response builds the adapter, the list
     * divider and the share data, and each later one, from pull-to-refresh or onReload, goes to
     * adapter.updateView. Every outcome stops both spinners, and an error or a non-zero code
     * switches to the error view.
     */
    private void loadData() {

        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);

        HitRequest request = new HitRequest(this, "https://service.example/fvb-2-0-0/app/article/queryArticleDetail.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if (response.optInt("code") == 0) {
                    if (adapter == null) {
                        adapter = new ArticleDetailAdapter(getActivity(), response);
                        adapter.setOnArticleDetailAdapterListener(ArticleDetailActivity.this);

                        if (detailDivider != null) {
                            swipe_target.removeItemDecoration(detailDivider);
                        }
                        // The divider gets the images and comments of this first response only;
                        // later updates never rebuild it.
                        detailDivider = new ArticleDetailDivider(getActivity(), adapter.getImgs(), adapter.getComment());
                        swipe_target.addItemDecoration(detailDivider);

                        swipe_target.setAdapter(adapter);

                        // The share link carries the post ID, and the shared text and image come
                        // from the loaded post.
                        setShareData(adapter.getArticle_content(), "分享帖子", adapter.getArticleFistImg(), "https://service.example/app/circleDetailPage.html?cid=" + ID);
                    } else {
                        adapter.updateView(response);
                    }
                    showFinishLoad();
                } else {
                    showError();
                    showToast(response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                showError();
            }
        });
        executeRequest(request, false);
    }

    private void viewArticleRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);

        // Both listeners are null, so nothing is done with the result or a failure of this call.
        HitRequest request = new HitRequest(this, "https://service.example/fvb-2-0-0/app/article/viewArticle.do", params, null, null);
        executeRequest(request, false);
    }

    /**
     * praise is "0" or "1", as chosen in onPraiseClick. The UI follows the server's "praise" flag,
     * which is false when absent, not the requested value, and the current user is passed along
     * with it.
     */
    private void doPraiseRequest(final String praise) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);
        params.put("praise", praise);

        HitRequest request = new HitRequest(this, "https://service.example/fvb-2-0-0/app/article/praiseArticle.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("code") == 0) {
                    adapter.updateView(getUserModel(), response.optBoolean("praise", false));
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request, false);
    }

    /**
     * The UI and the AttentionEvent follow the requested type, not a value from the response: "0"
     * shows and posts followed, any other value unfollowed. A non-zero code changes nothing and
     * shows the server's message.
     */
    private void doAttentionRequest(String account, final String type) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);
        params.put("account", account);
        params.put("type", type);
        HitRequest request = new HitRequest(this, "https://service.example/fvb-2-0-0/app/user/addAttention.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("code") == 0) {
                    if ("0".equals(type)) {
                        adapter.updateView(true);
                        EventBus.getDefault().post(new AttentionEvent(true));
                    } else {
                        adapter.updateView(false);
                        EventBus.getDefault().post(new AttentionEvent(false));
                    }
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request, false);
    }

    /**
     * Sends the current state, not the wanted one. For example, with collection false, collect is
     * "0"; if the server answers collection true, the icon turns the bookmark colour. The
     * response's "collection" flag, false when missing, becomes the new state, and non-zero codes
     * are ignored without a message.
     */
    private void changeColletion() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("source_ID", ID);
        params.put("collect", (collection ? 1 : 0) + "");
        HitRequest request = new HitRequest(this, "https://service.example/fvb-2-0-0/app/collection/changeCollection.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if (code == 0) {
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

    /**
     * Reads the state from the "collect" key, while the toggle response uses "collection". A
     * non-zero code leaves both the field and the icon unchanged.
     */
    private void loadCollectionState() {

        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("source_ID", ID);
        HitRequest request = new HitRequest(this, "https://service.example/fvb-2-0-0/app/collection/collectionState.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if (code == 0) {
                    collection = response.optBoolean("collect");

                    if (collection) {
                        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.toolbar_collection_color));
                    } else {
                        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        }, getErrorListener());
        executeRequest(request, false);
    }

    /**
     * parent_ID is an empty string for a top-level comment and the parent's ID for a reply.
     */
    private void submitComment(String text) {
        Map<String, String> params = new HashMap<>();
        params.put("article_ID", ID);
        params.put("content", text);
        if (parentComment == null) {
            params.put("parent_ID", "");
        } else {
            params.put("parent_ID", parentComment.getID());
        }
        HitRequest request = new HitRequest(this, "https://service.example/fvb-2-0-0/app/article/addComment.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    // On success the input is hidden and given the top-level hint again.
                    SoftUtil.hideSoft(edit_input, edit_text_view, "写评论...");
                    if (adapter != null) {
                        // The server's data object becomes the new comment. Its avatar and name
                        // are filled in from the current user, and parentComment is read now, at
                        // response time, not at submit time.
                        CommentModel commentModel = new Gson().fromJson(response.optJSONObject("data").toString(), CommentModel.class);
                        UserModel userModel = getUserModel();
                        commentModel.setAvatar(userModel.getAvatar());
                        commentModel.setName(userModel.getName());
                        if (parentComment != null) {
                            commentModel.setParent(parentComment);
                        }
                        adapter.updateView(commentModel);
                    }
                } else {
                    showCenterToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        request.setOnTokenListener(this);
        // The one-argument executeRequest is the form used where the response handler starts with
        // hideLoadingDialog.
        executeRequest(request);
    }

    /**
     * The post ID goes as articleId and the comment ID as ID. The adapter drops the comment only
     * after a code-0 response.
     */
    private void deleteComment(final CommentModel commentModel) {
        Map<String, String> params = new HashMap<>();
        params.put("articleId", ID);
        params.put("ID", commentModel.getID());

        HitRequest request = new HitRequest(this, "https://service.example/fvb-2-0-0/app/article/delComment.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    if (adapter != null) {
                        adapter.deleteComment(commentModel);
                    }
                } else {
                    showCenterToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request);
    }

    /**
     * The parameter shadows the ID field, and onMoreClick passes that field. Success closes the
     * screen; a failure keeps it open and shows the server's message.
     */
    private void deleteArticle(String ID) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);
        HitRequest request = new HitRequest(this, "https://service.example/fvb-2-0-0/app/article/delArticle.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                int code = response.optInt("code");
                if (code == 0) {
                    finish();
                } else {
                    showToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        executeRequest(request);
        // The loading dialog is shown after the request is queued, and the response handler hides
        // it.
        showLoadingDialog();
    }
}
