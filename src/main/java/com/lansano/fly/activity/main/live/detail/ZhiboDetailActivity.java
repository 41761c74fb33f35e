/*
 * Shows one live broadcast. It reads the ID extra, fetches the play URL, title, cover image and an
 * optional HTML5 room link, sets up the embedded GSY video player with them, and loads a paged
 * comment list below it. onInitRootLayout runs the steps in order: initView binds every view
 * first, because the responses of loadUrl and loadCommentData write into those views. Comments are
 * posted, replied to and deleted through HTTP requests whose callbacks edit the shared list and
 * push it to the adapter, and parentComment carries the reply target from a click to the submit.
 * The lifecycle overrides pause, resume and release whichever player instance is on screen, and
 * rotation stays disabled until the stream has prepared.
 */
package com.lansano.fly.activity.main.live.detail;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.main.user.UserinfoActivity;
import com.lansano.fly.activity.main.webview.ZhiboRoomActivity;
import com.lansano.fly.base.AbstractActivity;
import com.lansano.fly.model.UserModel;
import com.lansano.fly.utils.NetUtil;
import com.lansano.fly.utils.SoftUtil;
import com.lansano.fly.widget.diviler.LiveDivider;
import com.lansano.fly.widget.video.LandLayoutVideo;
import com.lansano.lsn.dialog.AlertDialog;
import com.garrivan.multiresolution.MultireSolutionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the swipe layout's refresh and load-more callbacks. initView turns both gestures off,
 * so load-more becomes reachable only after loadCommentData sees a full page.
 */
public class ZhiboDetailActivity extends AbstractActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Broadcast ID taken from the launching intent, or an empty string when it can't be read. It
     * is sent as the ID parameter of the play-URL, comment-list and add-comment requests.
     */
    private String                         ID             = null;
    /**
     * Comment being replied to. When it is null, submitComment sends an empty parent_ID.
     */
    private ZhiboCommentModel              parentComment  = null;
    private LandLayoutVideo                detailPlayer;
    private AppBarLayout                   appBarLayout   = null;
    /**
     * Scroll distance over which the toolbar fades in. initView replaces the 600 default with the
     * scaled app bar height minus the scaled toolbar height.
     */
    private int                            appBarLayoutHeight = 600;//AppbarLayout高度
    private View                           toolbar_layout = null;
    private TextView                       btn_toolbar_back = null;
    private TextView                       toolbar_title  = null;
    private TextView                       comment_title      = null;
    private SwipeToLoadLayout              swipeToLoadLayout  = null;
    private RecyclerView                   recyclerView     = null;
    private ZhiboCommentAdapter            adapter          = null;
    /**
     * Comment rows in display order. loadCommentData swaps in a new list object on page 1, so
     * every change ends with adapter.updateView(list) instead of relying on the list the adapter
     * was built with.
     */
    private List<ZhiboCommentModel>        list           = null;
    private EditText                       edit_input         = null;
    private TextView                       edit_text_view      = null;
    private OrientationUtils orientationUtils;
    /**
     * HTML5 room link from the play-URL response. When it is null or empty, the switch button is
     * hidden and its click does nothing.
     */
    private String html5 = null;
    
    
    /**
     * Set once the stream has prepared. onRelease and onConfigurationChanged check it before they
     * touch the player.
     */
    private boolean isPlay;
    /**
     * True between onPause and onResume, so a rotation while the activity is paused does not
     * switch to fullscreen.
     */
    private boolean isPause;
    private View btn_switch_html5 = null;
    
    @Override
    public int getRootLayoutId() {
        return R.layout.zhibo_detail;
    }

    @Override
    public void onInitRootLayout() {
        initView();
        // Orientation tracking starts disabled and is enabled in the player's onPrepared callback,
        // so the screen cannot rotate into fullscreen before anything plays.
        orientationUtils = new OrientationUtils(this, detailPlayer);
        orientationUtils.setEnable(false);
        // getExtras() returns null when the intent carries no extras. The catch turns that case
        // into an empty ID.
        try{
            ID = getIntent().getExtras().getString("ID", "");
        } catch (Exception e) {
           ID = "";
        }
        // Both requests start here, and their callbacks fill the views bound in initView.
        loadUrl(); 
        loadCommentData();
    }
    
    
    private void initView() {
        // Example with scale 1: an app bar dimension of 250 and a toolbar dimension of 50 give
        // 200, the offset range over which the toolbar fades in.
        appBarLayoutHeight = (int) (getResources().getDimension(R.dimen.app_bar_height)*MultireSolutionManager.getScale()-getResources().getDimension(R.dimen.toolbar_height)*MultireSolutionManager.getScale());
        
        detailPlayer = (LandLayoutVideo)findViewById(R.id.detail_player);
        detailPlayer.getTitleTextView().setVisibility(View.GONE);
        detailPlayer.getBackButton().setVisibility(View.GONE);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
        // collapses. At 0 the toolbar is hidden. Inside the range, alpha =
        // -offset*255/appBarLayoutHeight; with a height of 200 and an offset of -100 that gives
        // 127. Beyond the range the toolbar, title and back text are fully opaque.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset >= 0) {
                    toolbar_layout.setVisibility(View.GONE);
                } else if (verticalOffset > -appBarLayoutHeight) {
                    toolbar_layout.setVisibility(View.VISIBLE);
                    // Multiplying before dividing keeps the integer result from truncating to 0
                    // early. Because the offset lies strictly between 0 and -appBarLayoutHeight,
                    // the value stays below 255.
                    int scare = -verticalOffset*255/appBarLayoutHeight;
                    toolbar_layout.setBackgroundColor(Color.argb(scare, 17,149,217));
                    toolbar_title.setTextColor(Color.argb(scare, 255, 255, 255));
                    btn_toolbar_back.setTextColor(Color.argb(scare, 255, 255, 255));
                } else {
                    toolbar_layout.setVisibility(View.VISIBLE);
                    toolbar_layout.setBackgroundColor(Color.argb(255, 17,149,217));
                    toolbar_title.setTextColor(Color.argb(255, 255, 255, 255));
                    btn_toolbar_back.setTextColor(Color.argb(255, 255, 255, 255));
                }
            }
        });
        
        
        toolbar_layout = findViewById(R.id.zhibo_toolbar_layout);
        btn_toolbar_back = (TextView)findViewById(R.id.btn_toolbar_back);
        btn_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar_title = (TextView)findViewById(R.id.toolbar_title);
        comment_title = (TextView)findViewById(R.id.comment_title);
        
        // swipe load layout
        swipeToLoadLayout = (SwipeToLoadLayout)findViewById(R.id.swipeToLoadLayout);
        // Both gestures start disabled. loadCommentData enables load-more after a page of 20 or
        // more comments, and nothing in this class ever enables pull-to-refresh.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);
        // swipe target
        recyclerView = (RecyclerView)findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LiveDivider(this));
        
        // The adapter receives this list when it is constructed; later changes reach it through
        // updateView.
        list = new ArrayList<>();
        adapter = new ZhiboCommentAdapter(this, list);
        adapter.setOnZhiboCommentAdapterListener(new ZhiboCommentAdapter.OnZhiboCommentAdapterListener() {
            @Override
            public void onUserClick(String account) {
                Bundle bundle = new Bundle();
                bundle.putString("account", account);
                lancherActivity(UserinfoActivity.class, bundle);
            }

            @Override
            public void onCommentItemClck(ZhiboCommentModel commentModel) {
                // Replying needs a signed-in user. Otherwise the login screen opens and
                // parentComment is left unchanged.
                if (!isLogin()) {
                    lancherActivity(LoginActivity.class);
                } else {
                    // The reply target lives in parentComment. It stays set for later submits
                    // until another item click or the comment bar clears it; null means a
                    // top-level comment.
                    parentComment = commentModel;
                    if (commentModel == null) {
                        SoftUtil.showSoft(edit_input, edit_text_view, "写评论...");
                    } else {
                        SoftUtil.showSoft(edit_input, edit_text_view, "回复" + commentModel.getName() + "：");
                    }
                }
            }

            @Override
            public void onCommentItemLongClick(final ZhiboCommentModel commentModel) {
                UserModel userModel = getUserModel();
                // Only the author of a comment gets the delete dialog. A long press on another
                // user's comment, or while signed out, does nothing.
                if (userModel != null && userModel.getAccount().equals(commentModel.getUser_account())) {
                    AlertDialog alertDialog = new AlertDialog(getActivity()).builder();
                    alertDialog.setMsg("你确定要删除该评论吗?");
                    alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteComment(commentModel);
                        }
                    });
                    // The cancel handler performs no action of its own.
                    alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });  
                    alertDialog.show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        
        // edit menu
        edit_text_view = (TextView)findViewById(R.id.edit_text_view);
        edit_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment bar always writes a top-level comment, never a reply to the last one.
                parentComment = null;
                SoftUtil.showSoft(edit_input, edit_text_view, "写评论...");
            }
        });
        edit_input = (EditText)findViewById(R.id.edit_input);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLogin()) {
                    lancherActivity(LoginActivity.class);
                } else {
                    // Input that is empty or only whitespace is rejected with a toast before any
                    // request is built.
                    String text = edit_input.getText().toString();
                    if (text == null || text.trim().length() == 0) {
                        showCenterToast("请输入评论内容");
                        return;
                    }
                    submitComment(text);
                }
            }
        });
        
        btn_switch_html5 = findViewById(R.id.btn_switch_html5);
        btn_switch_html5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is set only by a successful loadUrl response, so a click before that
                // returns at once.
                if ((html5 == null) || TextUtils.isEmpty(html5)) {
                    return;
                }
                // A playing player is paused before leaving.
                if (detailPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
                    detailPlayer.getStartButton().performClick();
                }
                // The room activity receives the link under the "url" key.
                Bundle bundle = new Bundle();
                bundle.putString("url", html5);
                lancherActivity(ZhiboRoomActivity.class, bundle);
            }
        });
    }
    
    /**
     * Makes the mobile-data warning fire at most once per activity. After the first time, losing
     * Wi-Fi no longer pauses playback.
     */
    private boolean wifyDisableTip = false;
    @Override
    public void onWifyDisable() {
        // Only a player that is playing is paused. If the player is paused or idle the flag stays
        // unset, so later playback can still raise the warning.
        if (detailPlayer.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
            if(!wifyDisableTip) {
                detailPlayer.getStartButton().performClick();
                showCenterToast("无线网络已断开，请确认是否使用流量观看");
                wifyDisableTip = true;
            }
        }
    }
    
    
    @Override
    public void onRefresh() {
        // Resetting page to 1 makes loadCommentData build a new list instead of appending to the
        // old one.
        page = 1;
        loadCommentData();
    }

    @Override
    public void onLoadMore() {
        // The previous full response already advanced page, so this call fetches the next page.
        loadCommentData();
    }

    private void loadUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);
        // Fetches the stream for ID and uses the response fields code (0 means success), url,
        // html5, title and img. Any other code leaves the player unconfigured and the views
        // unchanged.
        HitRequest request = new HitRequest(getActivity(), "https://service.example/api-2-0-0/app/zhibo/getPlayUrl.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading dialog is dismissed on every successful response, whatever its code.
                hideLoadingDialog();
                if (response.optInt("code") == 0) {
                    final String url = response.optString("url");
                    html5 = response.optString("html5");
                    toolbar_title.setText(response.optString("title"));
                    comment_title.setText("直播：" + response.optString("title"));
                    // Without a url the player is never configured and isPlay stays false, so
                    // onRelease and onConfigurationChanged leave the player alone.
                    if (url != null && !url.trim().equals("")) {
                        try{
                            // A new ImageView serves as the cover thumbnail, and ImageLoader fills
                            // it from the img field.
                            ImageView imageView = new ImageView(ZhiboDetailActivity.this);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ImageLoader.getInstance().displayImage(response.optString("img"), imageView);
                            // Touch seeking starts enabled, but onPrepared sets it again from the
                            // duration. Fullscreen can be locked, playback starts as soon as the
                            // player is prepared, and the stream is not cached.
                            GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
                            gsyVideoOption.setThumbImageView(imageView)
                                    .setIsTouchWiget(true)
                                    .setRotateViewAuto(false)
                                    .setLockLand(false)
                                    .setShowFullAnimation(false)
                                    .setNeedLockFull(true)
                                    .setStartAfterPrepared(true)
                                    .setSeekRatio(1)
                                    .setUrl(url)
                                    .setCacheWithPlay(false)
                                    .setVideoTitle(response.optString("title"))
                                    .setVideoAllCallBack(new GSYSampleCallBack() {
                                        @Override
                                        public void onPrepared(String url, Object... objects) {
                                            super.onPrepared(url, objects);
                                            //开始播放了才能旋转和全屏
                                            orientationUtils.setEnable(true);
                                            isPlay = true;
                                            // A duration of 0 or less means there is no timeline
                                            // to seek along, so seeking gestures are turned off in
                                            // both the inline and the fullscreen player. A
                                            // positive duration turns them back on.
                                            int duration = detailPlayer.getDuration();
                                            if (duration <= 0) {
                                                //没有时长不支持拖动
                                                detailPlayer.setIsTouchWiget(false);
                                                detailPlayer.setIsTouchWigetFull(false);
                                            } else {
                                                //有时长允许拖动
                                                detailPlayer.setIsTouchWiget(true);
                                                detailPlayer.setIsTouchWigetFull(true);
                                            }
                                        }

                                        @Override
                                        public void onEnterFullscreen(String url, Object... objects) {
                                            super.onEnterFullscreen(url, objects);
                                        }
                                        
                                        @Override
                                        public void onAutoComplete(String url, Object... objects) {
                                            super.onAutoComplete(url, objects);
                                        }

                                        @Override
                                        public void onClickStartError(String url, Object... objects) {
                                            super.onClickStartError(url, objects);
                                            // The toast appears only when there was a url to play.
                                            if (url != null && !TextUtils.isEmpty(url)) {
                                                showCenterToast("播放失败或者视频链接已经失效");
                                            }
                                        }
                                        
                                        @Override
                                        public void onPlayError(String url, Object... objects) {
                                            super.onPlayError(url, objects);
                                            showCenterToast("播放失败或者视频链接已经失效");
                                        }
                                        
                                        @Override
                                        public void onQuitFullscreen(String url, Object... objects) {
                                            super.onQuitFullscreen(url, objects);
                                            // Leaving fullscreen also returns the screen to
                                            // portrait.
                                            if (orientationUtils != null) {
                                                orientationUtils.backToProtVideo();
                                            }
                                        }
                                    }).setLockClickListener(new LockClickListener() {
                                        @Override
                                        public void onClick(View view, boolean lock) {
                                            if (orientationUtils != null) {
                                                // Locking the fullscreen controls also disables
                                                // rotation, and unlocking enables it again.
                                                orientationUtils.setEnable(!lock);
                                            }
                                        }
                                    }).build(detailPlayer);
    
                            // Replaces the fullscreen button's default action: it rotates to
                            // landscape first, then opens the fullscreen window with the action
                            // bar and status bar flags both true.
                            detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //直接横屏
                                    orientationUtils.resolveByClick();
                                    detailPlayer.startWindowFullscreen(ZhiboDetailActivity.this, true, true);
                                }
                            });
                        } catch (Exception e) {
                        }
    
                        // Starts playback automatically only on Wi-Fi; on mobile data the user has
                        // to tap start. The start click is posted with a 200 ms delay instead of
                        // running right after build.
                        if (url != null && !TextUtils.isEmpty(url) && NetUtil.isWifi(getActivity())) {
                            detailPlayer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    detailPlayer.getStartButton().performClick(); 
                                }
                            }, 200); 
                        }
                    }
                    // Button visibility follows whether a link came back, and this check runs even
                    // when url is empty.
                    if ((html5 == null) || TextUtils.isEmpty(html5)) {
                        btn_switch_html5.setVisibility(View.GONE);
                    } else {
                        btn_switch_html5.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, getErrorListener());
        executeRequest(request);
    }

    @Override
    public void onBackPressed() {
        // Portrait is restored before the fullscreen check, so one back press both rotates and
        // leaves fullscreen. The activity finishes only when no fullscreen window was closed.
        if(orientationUtils != null){
            orientationUtils.backToProtVideo();
        }
        if(GSYVideoManager.backFromWindowFull(this)){
            return;
        }
        super.onBackPressed();
    }

    /**
     * Pauses whichever player is on screen, fullscreen or inline.
     */
    @Override
    protected void onPause() {
        try{
            getCurPlay().onVideoPause();
        } catch (Exception e) {
        }
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        try{
            getCurPlay().onVideoResume();
        } catch (Exception e) {
        }
        super.onResume();
        isPause = false;
    }
    
    /**
     * The player is released only if a stream ever prepared. The orientation listener is released
     * whenever it exists.
     */
    @Override
    public void onRelease() {
        super.onRelease();
        try{
            if (isPlay) {
                getCurPlay().release();
            }
        } catch (Exception e) {
        }
        try{
            if (orientationUtils != null) {
                orientationUtils.releaseListener();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try{
            //如果旋转了就全屏
            if (isPlay && !isPause) {
                // Both true flags hide the action bar and the status bar when rotation switches to
                // fullscreen.
                detailPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * While fullscreen is open, the library shows a separate player instance, so pause, resume and
     * release have to target that instance instead of the inline view.
     */
    private GSYVideoPlayer getCurPlay() {
        if (detailPlayer.getFullWindowPlayer() != null) {
            return  detailPlayer.getFullWindowPlayer();
        }
        return detailPlayer;
    }
    
    
    /**
     * Fetches one page of comments for ID. A full page is 20 items, which advances page and
     * enables load-more. Example: page 1 returns 20 items, so page becomes 2; a load-more then
     * fetches page 2, and if that returns 7 items, page stays 2 and load-more is turned off. This
     * request passes false to executeRequest, and its callback never calls hideLoadingDialog.
     */
    private void loadCommentData() {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);
        params.put("page", page + "");
        HitRequest request = new HitRequest(this, "https://service.example/api-2-0-0/app/zhibo/queryCommentList.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Both swipe indicators are stopped on every response and every error, whichever
                // gesture started the load.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                
                if (response.optInt("code") == 0) {
                    JSONArray array = response.optJSONArray("data");
                    // Page 1 starts a fresh list and drops earlier rows; later pages append to the
                    // current list.
                    if (page == 1) {
                        list = new ArrayList<>();
                    }
                    // An empty or missing data array leaves page, the load-more state and the
                    // adapter as they were.
                    if (array != null && array.length() > 0) {
                        Gson gson = new Gson();
                        for (int i = 0, j = array.length(); i < j; i++) {
                            JSONObject object = array.optJSONObject(i);
                            // Gson turns each element's JSON string into a ZhiboCommentModel.
                            ZhiboCommentModel model = gson.fromJson(object.toString(), ZhiboCommentModel.class);
                            list.add(model);
                        }
                        if (array.length() >= 20) {
                            page++; 
                        }
                        swipeToLoadLayout.setLoadMoreEnabled(array.length() < 20 ? false : true);
                        adapter.updateView(list);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }
        });
        executeRequest(request, false);
    }
    
    /**
     * Posts text as a comment on ID, or as a reply when parentComment is set. Unlike the
     * comment-list request, it registers this activity as the token listener.
     */
    private void submitComment(String text) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);
        params.put("content", text);
        if (parentComment == null) {
            params.put("parent_ID", "");
        } else {
            params.put("parent_ID", parentComment.getID());
        }
        HitRequest request = new HitRequest(this, "https://service.example/api-2-0-0/app/zhibo/addComment.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                if (response.optInt("code") == 0) {
                    // On success the keyboard closes and the input goes back to the top-level
                    // prompt.
                    SoftUtil.hideSoft(edit_input, edit_text_view, "写评论...");
                    if (adapter != null) {
                        // The server's data object becomes the new row, and the signed-in user's
                        // avatar and name are filled in locally.
                        ZhiboCommentModel commentModel = new Gson().fromJson(response.optJSONObject("data").toString(), ZhiboCommentModel.class);
                        UserModel userModel = getUserModel();
                        commentModel.setAvatar(userModel.getAvatar());
                        commentModel.setName(userModel.getName());
                        // parentComment is read when the response arrives, not when the request
                        // was sent, so its value at that moment decides which comment the new row
                        // replies to.
                        if (parentComment != null) {
                            commentModel.setParent(parentComment);
                        }
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // New comments are inserted at the top without reloading the list.
                        list.add(0, commentModel);
                        adapter.updateView(list);
                    }
                } else {
                    // On failure the server's message is shown and the typed text stays in the
                    // input.
                    showCenterToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request);
    }
    
    /**
     * Deletes one comment by its own ID, then removes the first local row with the same ID. Rows
     * are matched by ID rather than object identity, so a row loaded again from the server still
     * matches.
     */
    private void deleteComment(final ZhiboCommentModel commentModel) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", commentModel.getID());
        HitRequest request = new HitRequest(this, "https://service.example/api-2-0-0/app/zhibo/delZhiboComment.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingDialog();
                if (response.optInt("code") == 0) {
                    if (adapter != null && list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (commentModel.getID().equals(list.get(i).getID())) {
                                list.remove(i);
                                break;
                            }
                        }
                        // The adapter is refreshed even when no row matched.
                        adapter.updateView(list);
                    }
                } else {
                    showCenterToast(response.optString("message"));
                }
            }
        }, getErrorListener());
        request.setOnTokenListener(this);
        executeRequest(request);
    }
}
