/*
 * Shows one news item in an X5WebView. The screen reads an InfoModel from the launching intent,
 * titles the toolbar with its name, loads its web URL and posts a read record for its newsId. When
 * the user is logged in, a toolbar star toggles the item's collected state through a server
 * request; otherwise the star opens LoginActivity. The collection flag and the star's color are
 * updated together from each successful server reply. Login changes arrive over EventBus, which is
 * registered in onActivityCreated and unregistered in onRelease.
 */
package com.lansano.fly.activity.main.info.item.detail;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.HitRequest;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.info.item.InfoModel;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.base.BaseActivity;
import com.lansano.fly.eventbus.LoginEvent;
import com.lansano.fly.widget.x5webview.X5WebView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 资讯详情
 *
 */

public class InfoDetailActivity extends BaseActivity {
    /**
     * Set in onActivityCreated. setRead, loadCollectionState and changeColletion all read its
     * newsId, so none of them may run before that.
     */
    private InfoModel infoModel = null;
    private X5WebView webview = null;
    private TextView btn_toolbar_right_icon = null;
    private TextView btn_toolbar_close = null;
    /**
     * Last collected state reported by the server. It stays false until a state reply arrives, and
     * it is sent back as the current state when the star is pressed.
     */
    public boolean collection = false;
    private String js = "if($('.back-homepage')){" +
            "$('.back-homepage').remove();" +
            "};" +
            "if($('.back')){" +
            "$('.back').remove();" +
            "};" +
            "if($('.separate-line')){" +
            "$('.separate-line').remove();" +
            "};" +
            "if($('#news_check')){" +
            "$('#news_check').remove();" +
            "};" +
            "if($('iframe')){" +
            "$('iframe').remove();" +
            "};" +
            "if($('.unfold-field__text')){" +
            "$('.unfold-field__text').click();" +
            "};" +
            "$('.hd_s1').remove();" +
            "$('.com_da').remove();" +
            "$('.lmn180129').remove();" +
            "$('.mno180127').remove();" +
            "$('.specSlide2Wrap').remove();" +
            "$('.j_native_mno180127').remove();" +
            "$('.s_card_white_m').remove();" +
            "$('.fl_words').remove();" +
            "$('.j_article_relevent').remove();" +
            "$('.hd_nav').remove();" +
            "$('.ft_cm').remove();" +
            "$('.j_native_lmn180129').remove();" +
            "$('.s_card_white_m').remove();" +
            "$('.j_native_mno180129').remove();" +
            "$('.warning_box').remove();" +
            "$('.j_native_jkl20180201').remove();" +
            "$('.j_article_relevent_news').remove();" +
            "$('#sinaads-ck-iframe').remove();" +
            "$('.specSlide2').remove();" +
            "$('.bottom_de').remove();" +
            "$('.adbox').remove();" +
            "$('.j_native_rst180211').remove();" +
            "$('.VF_wrap').remove();" +
            "$('.hd_s1').remove();" +
            "$('.callUp').remove();" +
            "$('.hots_video').remove();" +
            "$('.fl_words').remove();" +
            "$('.otherContent').remove();" +
            "$('.bottombar').remove();" +
            "$('.footer-sax').remove();" +
            "$('.hd_s1').remove();" +
            "$('.header').remove();" +
            "$('.footer').remove();" +
            "$('.primary').css('padding-top','0');" +
            "$('#2016_banner').hide();" +
            "$('.site_player').css('margin-top','0');" +
            "$('.btn_user_text').remove();" +
            "$('.site_nav').remove();" +
            "$('#channelbtn').remove();" +
            "$('.header_wrap').remove();" +
            "$('.header').remove();" +
            "$('.player-tips').remove();" +
            "$('.download-app').remove();" +
            "$('.bottom-alert').remove();" +
            "$('#download-modal').remove();" +
            "$('.qie-redpack').remove();" +
            "$('.APP-bar').remove();" +
            "$('.user-operate-btn').remove();" +
            "$('.modal-alert').remove();" +
            "$('.modal-alert-danmu').remove();" +
            "$('.copy-url-modal').remove();" +
            "$('.modal').remove();" +
            "$('.weui-weixin-em').remove();" +
            "$('.weui-footer').remove();" +
            "$('.page-padding').remove();" +
            "$('.mod-bottom-area').remove();" +
            "$('.ad_123').remove();" +
            "$('.live-top-bar').remove();" +
            "$('.media').remove();" +
            "$('.mbtime-download-bar').remove();";
    @Override
    public int getViewLayout() {
        return R.layout.info_list_item_detail;
    }

    @Override
    public void onInitView() {
        showContentView(true);
        btn_toolbar_right_icon = (TextView) findViewById(R.id.btn_toolbar_right_icon);
        btn_toolbar_right_icon.setText(getResources().getString(R.string.font_collection));
        btn_toolbar_right_icon.setVisibility(View.VISIBLE);
        btn_toolbar_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to log in instead of toggling, and the LoginEvent
                // handler then loads the real state.
                if(isLogin()){
                    changeColletion();
                }else{
                    lancherActivity(LoginActivity.class);
                }
            }
        });
        btn_toolbar_close = (TextView) findViewById(R.id.btn_toolbar_close);
        btn_toolbar_close.setVisibility(View.VISIBLE);
        btn_toolbar_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview = (X5WebView) findViewById(R.id.webview);
    }

    @Override
    public void onActivityCreated() {
        // Expects the intent extras to hold a serializable InfoModel under "data". It must be
        // assigned before the calls below because each of them reads its newsId.
        infoModel = (InfoModel) getIntent().getExtras().getSerializable("data");
        setToolbarTitle(infoModel.getName());
        webview.loadUrl(infoModel.getWeburl());
        setRead();
        // Collection state belongs to a user, so it is fetched only when logged in; otherwise the
        // star keeps its initial color until a LoginEvent arrives.
        if(isLogin()){
            loadCollectionState();
        }
        // Registered after infoModel is assigned, so handlerLoginEvent always has an item to
        // query.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Paired with the register in onActivityCreated so the bus stops delivering events to an
        // activity being released.
        EventBus.getDefault().unregister(this);
        try {
            // The WebView is destroyed only on Honeycomb or later and only if it was found; any
            // exception from destroy is swallowed so release still completes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webview != null) {
                webview.destroy();
            }
        } catch (Exception ignored) {
        }
    }

    @Subscribe
    public void handlerLoginEvent(LoginEvent loginEvent) {
        // A login reloads the star from the server. A logout only turns it white and leaves the
        // collection field as it was.
        if (loginEvent.isLogin()) {
            loadCollectionState();
        }else{
            btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.white));
        }
    }
    /**
     * Records that this item was read by posting its newsId. No success listener is given, so only
     * failures reach the shared error listener.
     */
    private void setRead(){
        Map<String, String> params = new HashMap<>();
        params.put("newsId",""+infoModel.getNewsId());
        HitRequest request = new HitRequest(this, "https://fly.example/fvb-2-0-0/app/info/recordInfoRead.do", params,
                null, getErrorListener());
        executeRequest(request, false);
    }
    private void loadCollectionState() {
        Map<String, String> params = new HashMap<>();
        // type "0" and source_ID identify the item in both collection requests. optInt returns 0
        // when "code" is absent, so a reply without a code is also taken as success.
        params.put("type","0");
        params.put("source_ID",""+infoModel.getNewsId());
        HitRequest request = new HitRequest(this, "https://fly.example/fvb-2-0-0/app/collection/collectionState.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if(code==0){
                    // The reply's "collect" boolean becomes the new state, and optBoolean gives
                    // false if the key is missing.
                    collection = response.optBoolean("collect");
                    if(collection){
                        // Highlight color marks a collected item and white marks an uncollected
                        // one, the same mapping changeColletion uses.
                        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.toolbar_collection_color));
                    }else{
                        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        },getErrorListener());
        executeRequest(request, false);
    }

    /**
     * Sends the state the user currently sees as "collect": for example, collection=true sends "1"
     * and false sends "0". The star then follows the reply rather than a local flip, so a non-zero
     * code or a failed request leaves both the flag and the color unchanged.
     */
    private void changeColletion() {
        Map<String, String> params = new HashMap<>();
        params.put("type","0");
        params.put("source_ID",""+infoModel.getNewsId());
        params.put("collect",(collection?"1":"0")+"");
        HitRequest request = new HitRequest(this, "https://fly.example/fvb-2-0-0/app/collection/changeCollection.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if(code==0){
                    // This reply is read under the key "collection", not the "collect" key used by
                    // the state query; a missing key yields false.
                    collection = response.optBoolean("collection");
                    if(collection){
                        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.toolbar_collection_color));
                    }else{
                        btn_toolbar_right_icon.setTextColor(getResources().getColor(R.color.white));
                    }
                }
            }
        },getErrorListener());
        executeRequest(request, false);
    }
    @Override
    public void onPause() {
        super.onPause();
        // X5WebView.onPause runs inside try, so any exception it throws is dropped and the
        // activity still pauses; onResume below does the same.
        try {
            webview.onPause();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            webview.onResume();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's own history first and leaves the screen only when there is
        // none. The close button finishes at once instead.
        if (webview.canGoBack()) {
            webview.goBack();
        }else{
            super.onBackPressed();
        }
    }
}
