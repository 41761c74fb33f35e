/*
 * Robolectric tests drive the app's live section against the stub server: the home screen's live
 * tab, subscribing to matches, the stream screen's player and comments, the playback list, and web
 * rooms opened through HrefUtil. Each test reads its expected data straight from the stub server
 * with call(server, ...) and compares it with what the screens render, so the views and the server
 * state are checked against one source. The helpers lay lists out on a tall canvas so every row is
 * bound, collect views of a type from a tree, and flatten comment rows into strings so lists can
 * be compared in order.
 */
package com.lansano.fly.activity.main.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lansano.banner.BannerView;
import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.live.back.PlaybackActivity;
import com.lansano.fly.activity.main.live.detail.ZhiboDetailActivity;
import com.lansano.fly.activity.main.user.LoginActivity;
import com.lansano.fly.activity.main.webview.WebViewActivity;
import com.lansano.fly.activity.main.webview.ZhiboRoomActivity;
import com.lansano.fly.utils.HrefUtil;
import com.lansano.fly.widget.live.SubscribeItemView;
import com.lansano.fly.widget.video.LandLayoutVideo;
import com.lansano.fly.widget.x5webview.X5WebView;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.ArticlesSeed;
import stubserver.LiveSeed;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ServerCall.call;

public class LiveScreensTest extends AppTestCase {

    private static RecyclerView list(View root) {
        // Lists on these screens all sit under the id swipe_target inside a swipe-to-load layout;
        // this returns null if the tree has no such id and throws ClassCastException if the view
        // found is not a RecyclerView.
        return (RecyclerView) root.findViewById(R.id.swipe_target);
    }

    /** lays the list out on a tall screen so that every row is bound */
    private static RecyclerView rows(RecyclerView rv) {
        // A RecyclerView only creates and binds the rows that fit its viewport, so an exact 1080
        // by 20000 size makes each row of the tests' data a child reachable through getChildAt,
        // for example row 22 of the 23 playback rows; it is called again after data changes so new
        // rows are bound too.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /** the list's row that holds v */
    private static View rowOf(View v) {
        // Climbs until the parent is the list itself, so v ends as the row's root view; a view
        // that is not inside a RecyclerView throws, through a null or non-View parent, rather than
        // returning.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String text(View v) {
        // Throws ClassCastException when v is not a TextView, so callers must pass a text view's
        // id.
        return ((TextView) v).getText().toString();
    }

    /**
     * Depth-first, parents before children and children in index order, with root itself included,
     * so get(0) is the first match in layout order.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** tab 2 of the home screen, once its page has loaded */
    private RecyclerView openLiveTab(MainActivity main) throws Exception {
        ((ViewGroup) main.findViewById(R.id.mainTabMenu)).getChildAt(2).performClick();
        // The condition is polled until the LiveFragment exists with a view and its adapter holds
        // more than three items, which the test treats as the page having loaded rather than an
        // empty adapter.
        waitFor(() -> liveList(main) != null && liveList(main).getAdapter() != null && liveList(main).getAdapter().getItemCount() > 3);
        return rows(liveList(main));
    }

    private static RecyclerView liveList(MainActivity main) {
        // Returns the first LiveFragment that already has a view; before the tab is created this
        // is null, which the wait above tolerates.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveFragment && f.getView() != null) {
                return list(f.getView());
            }
        }
        return null;
    }

    /** the live tab as stubs/server hands it to this user (null: a guest) */
    private static JSONObject liveTab(Store.User user) throws Exception {
        // A null token asks as a guest; with a token the server answers for that user, which is
        // how per-user subscribe state is read back.
        return call(server, user == null ? null : user.token, "zhibo/queryZhiboList.do");
    }

    private static String officialStream() throws Exception {
        // The first entry of the official list, as a guest sees it, is the stream most tests open.
        return liveTab(null).getJSONObject("official").getJSONArray("list").getJSONObject(0).getString("ID");
    }

    private ZhiboDetailActivity watch(String id) throws Exception {
        // The stream id goes in as the "ID" extra; the wait ends once the comment header has been
        // filled with its "直播：" prefix.
        ZhiboDetailActivity detail = start(ZhiboDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZhiboDetailActivity.class).putExtra("ID", id));
        waitFor(() -> text(detail.findViewById(R.id.comment_title)).startsWith("直播："));
        return detail;
    }

    /** the comments shown, top first, as "name:text" or "name:text>quoted" */
    private static List<String> comments(ZhiboDetailActivity detail) {
        List<String> l = new ArrayList<>();
        // Laid out again on each call so comments that arrived since the last call are bound as
        // rows; rows without comment_text are skipped.
        RecyclerView rv = rows(list(detail.getWindow().getDecorView()));
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            if (r.findViewById(R.id.comment_text) != null) {
                View quote = r.findViewById(R.id.reply_parent);
                // The quote part is added only when reply_parent is visible, so a plain comment
                // reads "name:text" and a reply reads "name:text>quoted".
                l.add(text(r.findViewById(R.id.username)) + ":" + text(r.findViewById(R.id.comment_text))
                        + (quote.getVisibility() == View.VISIBLE ? ">" + text(quote) : ""));
            }
        }
        return l;
    }

    /** the stream's comments kept by stubs/server, newest first, as "account:text" or "account:text>quoted" */
    private static List<String> serverComments(String id) throws Exception {
        // Only page 1 is read; the server names authors by account and gives a reply's parent as
        // content alone, so "13800000054:同意>评论20" here matches "用户0054:同意>用户0053：评论20" on screen.
        JSONArray data = call(server, null, "zhibo/queryCommentList.do", "ID", id, "page", "1").getJSONArray("data");
        List<String> l = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject c = data.getJSONObject(i);
            l.add(c.getString("user_account") + ":" + c.getString("comment_content")
                    + (c.has("parent") ? ">" + c.getJSONObject("parent").getString("comment_content") : ""));
        }
        return l;
    }

    private void comment(ZhiboDetailActivity detail, String content) throws Exception {
        ((TextView) detail.findViewById(R.id.edit_input)).setText(content);
        detail.findViewById(R.id.btn_submit).performClick();
        // New comments are shown at the top, so the wait ends when row 0 carries the submitted
        // text after its name.
        waitFor(() -> comments(detail).get(0).contains(":" + content));
    }

    @Test
    public void liveTabShowsBannerRoomsStreamsAndMatches() throws Exception {
        // Read as a guest, matching the user of the home screen started next.
        JSONObject tab = liveTab(null);
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = openLiveTab(main);

        // the banner: a page per ad with its title; a tap follows the ad's link (a stream) through HrefUtil
        BannerView banner = all(rv, BannerView.class).get(0);
        ViewPager pager = all(banner, ViewPager.class).get(0);
        JSONObject ad = tab.getJSONArray("ads").getJSONObject(0);
        assertEquals(3, pager.getAdapter().getCount());
        // The banner's first TextView carries the first ad's title.
        assertEquals(ad.getString("title"), text(all(banner, TextView.class).get(0)));
        pager.getChildAt(0).performClick();
        Intent stream = nextStarted();
        assertEquals(ZhiboDetailActivity.class.getName(), stream.getComponent().getClassName());
        // The ad's link is itself a JSON string, and its ID must be the extra handed to the stream
        // screen.
        assertEquals(new JSONObject(ad.getString("link")).getString("ID"), stream.getStringExtra("ID"));

        // a room opens its web page
        JSONObject room = tab.getJSONObject("room").getJSONArray("list").getJSONObject(0);
        // The first roomName in layout order belongs to the first room in the server's list.
        View roomName = rv.findViewById(R.id.roomName);
        assertEquals(room.getString("roomName"), text(roomName));
        // The tap goes to the whole row, found by climbing from the name, since the row is the
        // clickable view.
        rowOf(roomName).performClick();
        Intent web = nextStarted();
        assertEquals(ZhiboRoomActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(room.getString("link"), web.getStringExtra("url"));

        // an official stream opens its detail
        rowOf(rv.findViewById(R.id.zhiboTypeName)).performClick();
        Intent detail = nextStarted();
        assertEquals(ZhiboDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(officialStream(), detail.getStringExtra("ID"));

        // the matches to subscribe to, a card each
        JSONArray matches = tab.getJSONObject("subscribe").getJSONArray("list");
        // One card per match the server lists, in the same order.
        List<SubscribeItemView> cards = all(rv, SubscribeItemView.class);
        assertEquals(matches.length(), cards.size());
        assertEquals(matches.getJSONObject(0).getString("title"), text(cards.get(0).findViewById(R.id.zhiboTitle)));
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception {
        // Logged in, because subscriptions are kept per user on the server.
        Store.User me = loginAs("13800000051");
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = openLiveTab(main);
        // off is the unsubscribed state colour and on the subscribed one; each step below expects
        // the matching colour.
        int off = main.getResources().getColor(R.color.colorPrimary);
        int on = main.getResources().getColor(R.color.desc_text_color);
        // Each step pairs the toast a tap must show with the count and subscribe flag that must
        // follow, first after subscribing, then after cancelling.
        String[][] steps = {{"订阅成功，赛事开始前五分钟会提醒您哦", "1"}, {"已取消订阅", "0"}};
        SubscribeItemView first = all(rv, SubscribeItemView.class).get(0);
        assertEquals("0人", text(first.findViewById(R.id.subscribeNumber)));
        assertEquals(off, ((TextView) first.findViewById(R.id.subscribeState)).getCurrentTextColor());
        // a tap subscribes, a second tap undoes it: the card and the server agree each time
        for (String[] step : steps) {
            // The card is looked up again on each pass, since the list may rebind or replace its
            // views after a change.
            all(rv, SubscribeItemView.class).get(0).findViewById(R.id.subscribe_layout).performClick();
            waitForToast(step[0]);
            // The list is laid out again so the card is bound with the updated count.
            SubscribeItemView card = all(rows(rv), SubscribeItemView.class).get(0);
            assertEquals(step[1] + "人", text(card.findViewById(R.id.subscribeNumber)));
            assertEquals("1".equals(step[1]) ? on : off, ((TextView) card.findViewById(R.id.subscribeState)).getCurrentTextColor());
            // Read back with the user's token, so the flag and count are this user's view of the
            // match.
            JSONObject match = liveTab(me).getJSONObject("subscribe").getJSONArray("list").getJSONObject(0);
            assertEquals(step[1], match.getString("subscribe"));
            assertEquals(Integer.parseInt(step[1]), match.getInt("number"));
        }
    }

    @Test
    public void streamPlaysAtOnceOnWifiOnlyAndSwitchesToItsPage() throws Exception {
        String id = officialStream();
        // The play info gives the title shown by the player and toolbar and the html5 page used by
        // the switch button.
        JSONObject play = call(server, null, "zhibo/getPlayUrl.do", "ID", id);

        // on mobile data the player is set up (title, thumbnail) and waits for the user
        ZhiboDetailActivity detail = watch(id);
        LandLayoutVideo player = (LandLayoutVideo) detail.findViewById(R.id.detail_player);
        assertEquals(play.getString("title"), text(player.getTitleTextView()));
        assertEquals(play.getString("title"), text(detail.findViewById(R.id.toolbar_title)));
        ImageView thumb = all(player, ImageView.class).get(0);
        // Waits for the thumbnail to load, then runs the main looper 500 ms so any automatic start
        // would already have happened; state NORMAL then shows the player waits for the user.
        waitFor(() -> thumb.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(GSYVideoPlayer.CURRENT_STATE_NORMAL, player.getCurrentState());

        // on Wi-Fi it plays at once; its web page pauses it
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's active network becomes a connected Wi-Fi one, which the stream screen
        // opened next sees.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ZhiboDetailActivity onWifi = watch(id);
        LandLayoutVideo playing = (LandLayoutVideo) onWifi.findViewById(R.id.detail_player);
        // 300 ms of looper time is enough for the player to start on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(GSYVideoPlayer.CURRENT_STATE_PLAYING, playing.getCurrentState());
        onWifi.findViewById(R.id.btn_switch_html5).performClick();
        Intent page = nextStarted();
        assertEquals(ZhiboRoomActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(play.getString("html5"), page.getStringExtra("url"));
        // Leaving for the web page pauses the playing stream rather than leaving it running.
        assertEquals(GSYVideoPlayer.CURRENT_STATE_PAUSE, playing.getCurrentState());
    }

    @Test
    public void commentsLoadMoreCommentReplyAndDeleteMine() throws Exception {
        String id = officialStream();
        // A second user is logged in on the store directly, so its token can post comments without
        // going through the app.
        String other = server.store.login(ArticlesSeed.user(server, "13800000053"));
        // 21 comments fill one page of 20 and leave one for page 2; with newest first, 评论0 is the
        // one that arrives on page 2, at index 20.
        for (int i = 0; i < 21; i++) {
            call(server, other, "zhibo/addComment.do", "ID", id, "content", "评论" + i, "parent_ID", "");
        }
        // A guest tapping submit is sent to the login screen instead of posting.
        watch(id).findViewById(R.id.btn_submit).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loginAs("13800000054");
        ZhiboDetailActivity detail = watch(id);
        waitFor(() -> comments(detail).size() == 20);
        ((SwipeToLoadLayout) detail.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        waitFor(() -> comments(detail).size() == 21);
        assertEquals("用户0053:评论0", comments(detail).get(20));

        // a comment; a tap on another's comment replies to it; the comment bar writes a new comment again
        detail.findViewById(R.id.edit_text_view).performClick();
        comment(detail, "好球！");
        // After "好球！" sits at row 0, row 1 is the other user's 评论20; tapping it makes the next
        // comment a reply to it.
        rows(list(detail.getWindow().getDecorView())).getChildAt(1).performClick();
        comment(detail, "同意");
        assertEquals("用户0054:同意>用户0053：评论20", comments(detail).get(0));
        detail.findViewById(R.id.edit_text_view).performClick();
        comment(detail, "再来一个");
        assertEquals("用户0054:再来一个", comments(detail).get(0));
        // The server's four newest entries agree with the screen: three comments by this user on
        // top of the other user's last one.
        assertEquals(Arrays.asList("13800000054:再来一个", "13800000054:同意>评论20", "13800000054:好球！", "13800000053:评论20"),
                serverComments(id).subList(0, 4));

        // a long press on my comment deletes it after the confirm; others' comments offer nothing
        RecyclerView rv = rows(list(detail.getWindow().getDecorView()));
        // The latest dialog is kept so a long press that opens none leaves it unchanged.
        Object before = ShadowDialog.getLatestDialog();
        // Rows are now 再来一个, 同意, 好球！ and 评论20; row 3 is another user's, so the long press must
        // open no dialog.
        rv.getChildAt(3).performLongClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        rv.getChildAt(0).performLongClick();
        // Row 0 is this user's own comment; btn_pos on the dialog confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // With 再来一个 removed, the reply 同意 moves back to the top on screen and on the server.
        waitFor(() -> comments(detail).get(0).equals("用户0054:同意>用户0053：评论20"));
        assertEquals("13800000054:同意>评论20", serverComments(id).get(0));
    }

    @Test
    public void playbackListFromTheToolbarRetriesLoadsMoreAndOpensOne() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Twenty seeded playbacks fill one page; the list ends with 23 rows after a second
            // load.
            LiveSeed.playback(server, "往期比赛" + i, 10 + i);
        }
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.mainTabMenu)).getChildAt(2).performClick();
        // The toolbar's right icon on the live tab opens the playback list.
        main.findViewById(R.id.btn_toolbar_right_icon).performClick();
        Intent open = nextStarted();
        assertEquals(PlaybackActivity.class.getName(), open.getComponent().getClassName());

        // the server out of reach: the error state, whose retry loads the list
        System.setProperty("fly.server", "http://127.0.0.1:1");
        PlaybackActivity playback;
        try {
            playback = start(PlaybackActivity.class, open);
            waitFor(() -> playback.findViewById(R.id.error_layout).isShown());
        } finally {
            System.setProperty("fly.server", server.getUrl());
        }
        // A tap on the error layout retries the load, now against the stub server.
        playback.findViewById(R.id.error_layout).performClick();
        RecyclerView rv = list(playback.getWindow().getDecorView());
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        ((SwipeToLoadLayout) playback.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        waitFor(() -> rv.getAdapter().getItemCount() == 23);
        // The last row, index 22, holds 往期比赛19 in the order the list shows.
        assertEquals("往期比赛19", text(rows(rv).getChildAt(22).findViewById(R.id.zhiboTitle)));

        rv.getChildAt(0).performClick();
        Intent detail = nextStarted();
        assertEquals(ZhiboDetailActivity.class.getName(), detail.getComponent().getClassName());
        JSONObject newest = call(server, null, "zhibo/playbackList.do", "page", "1").getJSONArray("data").getJSONObject(0);
        assertEquals(newest.getString("ID"), detail.getStringExtra("ID"));
        // Playback rows show the server's title followed by the "（回放）" mark.
        assertEquals(newest.getString("title") + "（回放）", text(rv.getChildAt(0).findViewById(R.id.zhiboTitle)));
    }

    @Test
    public void webRoomsShowTheirPageAndTitleAndLinksOpenTheirScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject room = liveTab(null).getJSONObject("room").getJSONArray("list").getJSONObject(0);
        String url = room.getString("link");

        // a room link and an http link: the page in the X5 view, the page's title in the toolbar, close leaves
        HrefUtil.handleHref(app, "{\"href\":\"room\",\"url\":\"" + url + "\"}");
        Intent roomPage = nextStarted();
        HrefUtil.handleHref(app, url);
        Intent webPage = nextStarted();
        assertEquals(ZhiboRoomActivity.class.getName(), roomPage.getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), webPage.getComponent().getClassName());
        // The "\\A" delimiter makes the Scanner return the whole page as one token; the regex then
        // keeps only the text inside its title tag.
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        String title = html.replaceAll("(?s).*<title>(.*?)</title>.*", "$1");
        assertEquals(room.getString("roomName"), title);
        for (Intent intent : new Intent[]{roomPage, webPage}) {
            // Each screen is started from the very intent HrefUtil produced, by its class name.
            Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            X5WebView web = (X5WebView) screen.findViewById(R.id.webview);
            assertEquals(url, web.getUrl());
            android.webkit.WebView engine = (android.webkit.WebView) web.getView();
            // Calling the shadow's chrome client with the title stands in for the engine reporting
            // it after a load; the toolbar must then show it.
            shadowOf(engine).getWebChromeClient().onReceivedTitle(engine, title);
            assertEquals(title, text(screen.findViewById(R.id.toolbar_title)));
            // The close button must finish the screen.
            screen.findViewById(R.id.btn_toolbar_close).performClick();
            assertTrue(screen.isFinishing());
        }

        // a stream link opens the stream; one of type "3" opens its web page
        HrefUtil.handleHref(app, "{\"href\":\"zhibo\",\"zhiboType\":\"1\",\"ID\":\"7\"}");
        Intent stream = nextStarted();
        assertEquals(ZhiboDetailActivity.class.getName(), stream.getComponent().getClassName());
        assertEquals("7", stream.getStringExtra("ID"));
        // Type "3" opens its url in WebViewActivity instead of the stream screen.
        HrefUtil.handleHref(app, "{\"href\":\"zhibo\",\"zhiboType\":\"3\",\"ID\":\"7\",\"url\":\"" + url + "\"}");
        Intent type3 = nextStarted();
        assertEquals(WebViewActivity.class.getName(), type3.getComponent().getClassName());
        assertEquals(url, type3.getStringExtra("url"));
    }
}
