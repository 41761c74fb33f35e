/*
 * Robolectric tests for the court screens, run against the stub server: the user's own court list
 * and the form that adds a court, the courts tab fragment, and the court detail page with its map
 * screen. They cover form checks, server-side address search, image picking and removal, paging,
 * pull to refresh, praise and collect toggles, and hand-offs to other activities. Two failure
 * cases close the file: the page after its only post is deleted, and a post returned after the
 * page failed to load. Separate activities are not linked here, so each test captures the started
 * intent, starts or builds the next screen itself, and feeds results back with receiveResult. pick
 * plays the image picker, scroll gives a RecyclerView a real viewport, and stored reads a court
 * back through site/detail.do.
 */
package com.lansano.fly.activity.main.site;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mapapi.map.MapView;
import com.google.gson.Gson;
import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.circle.ArticleModel;
import com.lansano.fly.activity.main.circle.add.AddArticleActivity;
import com.lansano.fly.activity.main.invitation.detail.InvitationDetailActivity;
import com.lansano.fly.activity.main.site.add.AddSiteActivity;
import com.lansano.fly.activity.main.site.add.SelectAddressActivity;
import com.lansano.fly.activity.main.site.detail.SiteDetailActivity;
import com.lansano.fly.activity.main.site.detail.map.SiteMapActivity;
import com.lansano.fly.activity.main.site.user.UserSiteListActivity;
import com.lansano.fly.activity.main.user.UserinfoActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.previewimg.PreviewActivity;
import com.lansano.fly.widget.edit.EditInputView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.ArticlesSeed;
import stubserver.ServerCall;
import stubserver.SitesGamesSeed;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SiteScreensTest extends AppTestCase {

    private String png(String name) throws Exception {
        // The file is written under the app's cache directory so a real path can be handed to the
        // screen.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        // An 8 × 8 image in a single colour, produced by the store, serves as picture content.
        out.write(Store.png(8, 8, 0xC62828));
        out.close();
        return f.getAbsolutePath();
    }

    /** the picker's answer to the screen's image grid: these new files under "list" */
    private ArrayList<String> pick(Activity a, String... names) throws Exception {
        // Granting storage first makes the grid click go straight to the picker instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((GridView) a.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // The captured request is the intent the result must be addressed to.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            paths.add(png(name));
        }
        // The picker's answer is the "list" extra of absolute file paths, delivered with
        // RESULT_OK.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", paths));
        return paths;
    }

    private RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.swipe_target);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** lays the list out on a phone screen and scrolls it by dy (to the end with a large dy) */
    private static void scroll(RecyclerView rv, int dy) {
        // Without a measure and layout pass the list has no height, so scrollBy would not move it
        // or bind new rows; 1080 × 1920 px gives it a phone-sized viewport.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // scrollBy stops at the ends of the content, so ±1000000 simply means the bottom or the
        // top.
        rv.scrollBy(0, dy);
    }

    private static String token(String account) {
        // Looks up or makes the user through ArticlesSeed and returns a fresh login token for
        // acting as that user.
        return server.store.login(ArticlesSeed.user(server, account));
    }

    /** the court as stubs/server keeps it (site/detail.do as that user sees it) */
    private static JSONObject stored(String id, String token) throws Exception {
        // With a null token the court is read as an anonymous viewer; the praise checks pass the
        // logged-in token to get that user's view.
        return ServerCall.call(server, token, "site/detail.do", "ID", id);
    }

    @Test
    public void addCourtFromMyCourtsWithAddressSearchAndImageRemoval() throws Exception {
        Store.User me = loginAs("13800000011");
        // With the city set, the address search puts places in this city first, which is why the
        // expected first hit and district are both in it.
        AppCache.putString("city", "上海市");
        String old = SitesGamesSeed.court(server, me.account, "旧球场", "31.20", "121.50");
        // One praise from another user makes the header's praise count 1.
        ServerCall.call(server, token("13800000019"), "site/sitePraise.do", "site_ID", old);
        UserSiteListActivity mine = start(UserSiteListActivity.class);
        View header = mine.findViewById(R.id.site_header);
        waitFor(() -> list(mine).getChildCount() == 1);
        assertEquals("旧球场", text(list(mine).getChildAt(0), R.id.site_name));
        // my courts, the praises they got, my label
        assertEquals("1", text(header, R.id.my_site_num));
        assertEquals("1", text(header, R.id.site_num));
        assertEquals("新晋球友", text(header, R.id.user_class_lable));

        mine.findViewById(R.id.btn_add_site).performClick();
        // addIntent is kept so the add screen's result can later be delivered back to this screen.
        Intent addIntent = shadowOf(mine).getNextStartedActivityForResult().intent;
        AddSiteActivity add = start(AddSiteActivity.class, addIntent);

        // the form's own checks
        add.findViewById(R.id.toolbar_submit).performClick();
        // The form checks its fields in order: name, then address, then images (below).
        waitForToast("请输入球场名称");
        ((EditInputView) add.findViewById(R.id.site_name)).setText("西湖球场");
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("请输入球场地址");

        // the address: searched on the server through the popup, places in the user's city first
        add.findViewById(R.id.btn_map).performClick();
        ShadowActivity.IntentForResult addrFor = shadowOf(add).getNextStartedActivityForResult();
        SelectAddressActivity select = start(SelectAddressActivity.class, addrFor.intent);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.edittext)).setText("体育");
        RecyclerView results = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerView);
        waitFor(() -> results.getChildCount() > 0);
        assertEquals("源深体育中心", text(results.getChildAt(0), R.id.text));
        results.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        // The address screen's result is copied by hand into the add screen, since the two
        // activities are not linked here.
        shadowOf(add).receiveResult(addrFor.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(((TextView) add.findViewById(R.id.site_address)).getText().toString().contains("源深体育中心"));

        ((EditText) add.findViewById(R.id.site_introduction)).setText("室外沙滩排球场");
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("请选择球场图片");

        // two images from the picker, then one removed with its delete button
        GridView grid = (GridView) add.findViewById(R.id.gridView);
        ArrayList<String> paths = pick(add, "a.png", "b.png");
        // Two picked images plus the add cell give three grid children.
        waitFor(() -> grid.getChildCount() == 3);
        View del = grid.getChildAt(0).findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        // Position 2 is the add cell, which has no visible delete button.
        assertTrue(grid.getChildAt(2).findViewById(R.id.btn_del).getVisibility() != View.VISIBLE);
        del.performClick();
        waitFor(() -> grid.getChildCount() == 2);
        // The test expects the screen to remove the image from the very list it was handed.
        assertEquals(1, paths.size());

        add.findViewById(R.id.toolbar_submit).performClick();
        waitFor(add::isFinishing);
        Intent result = shadowOf(add).getResultIntent();
        SiteModel site = (SiteModel) result.getSerializableExtra("data");
        // Reading the court back from the server checks what was saved, not just what the result
        // intent carries.
        JSONObject kept = stored(site.getID(), null).optJSONObject("data");
        assertEquals("西湖球场", kept.optString("site_name"));
        assertEquals("室外沙滩排球场", kept.optString("site_desc"));
        assertEquals(1, kept.optString("site_img").split(",").length);
        // The district comes from the place picked in the address search.
        assertEquals("浦东新区", kept.optString("site_distect"));

        // back on my courts: the new court heads the list
        shadowOf(mine).receiveResult(addIntent, Activity.RESULT_OK, result);
        // The returned court is prepended, so the list grows from 1 to 2 and the header count
        // follows.
        waitFor(() -> list(mine).getChildCount() == 2);
        assertEquals("西湖球场", text(list(mine).getChildAt(0), R.id.site_name));
        assertEquals("2", text(header, R.id.my_site_num));

        list(mine).getChildAt(0).performClick();
        Intent detail = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets only the court's ID, in the "data" extra.
        assertEquals(site.getID(), detail.getStringExtra("data"));
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void courtsTabThenCourtPagePraiseCollectGameMapAndPosts() throws Exception {
        loginAs("13800000012");
        // 20 foreign courts plus the two below make 22, so the first page of 20 leaves 2 for the
        // next page.
        for (int i = 0; i < 20; i++) {
            SitesGamesSeed.court(server, "13800000013", "球场" + i, "30.20", "120.10");
        }
        String mineId = SitesGamesSeed.court(server, "13800000012", "我的球场", "30.28", "120.15");
        SitesGamesSeed.court(server, "13800000013", "别人的球场", "30.20", "120.10");
        String game = SitesGamesSeed.game(server, "13800000013", mineId, "球场上的约球", "2099-06-01 09:00", "2099-06-01 11:00");
        // 21 posts linked to the court (type "1" with the court ID) make one page of 20 plus one
        // more.
        for (int i = 0; i < 21; i++) {
            ServerCall.call(server, token("13800000013"), "article/addArticle.do", "content", "球场帖子" + i, "type", "1", "ID", mineId);
        }

        SiteFragment fragment = new SiteFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        RecyclerView courts = (RecyclerView) root.findViewById(R.id.swipe_target);
        waitFor(() -> courts.getChildCount() >= 2);
        assertEquals(20, courts.getAdapter().getItemCount());
        assertTrue(root.findViewById(R.id.btn_add_site).isShown());
        assertEquals("1", text(root, R.id.my_site_num));
        // no place is known here, so the newest court comes first
        assertEquals("别人的球场", text(courts.getChildAt(0), R.id.site_name));
        assertEquals("我的球场", text(courts.getChildAt(1), R.id.site_name));

        // at the bottom the next page comes; the header counts every court
        scroll(courts, 1000000);
        waitFor(() -> courts.getAdapter().getItemCount() > 20);
        // After the second page every court is loaded, so the shown count equals the adapter count
        // (22).
        assertEquals(courts.getAdapter().getItemCount() + "", text(root, R.id.site_num));

        // a pull starts again from page 1, the newest court first
        SitesGamesSeed.court(server, "13800000013", "新球场", "30.20", "120.10");
        ((SwipeToLoadLayout) root.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // A refresh reloads page 1 only, so the count drops back to 20.
        waitFor(() -> courts.getAdapter().getItemCount() == 20);
        // Scrolling back to the top makes child 0 the first row again.
        scroll(courts, -1000000);
        assertEquals("新球场", text(courts.getChildAt(0), R.id.site_name));

        // a court added from the tab heads its list and counts
        int total = Integer.parseInt(text(root, R.id.site_num));
        root.findViewById(R.id.btn_add_site).performClick();
        Intent addIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(AddSiteActivity.class.getName(), addIntent.getComponent().getClassName());
        // The court is seeded directly on the server, and its stored JSON is parsed into the
        // SiteModel the add screen would return.
        String addedId = SitesGamesSeed.court(server, "13800000012", "刚发现的球场", "30.30", "120.20");
        SiteModel added = new Gson().fromJson(stored(addedId, null).optJSONObject("data").toString(), SiteModel.class);
        shadowOf(host).receiveResult(addIntent, Activity.RESULT_OK, new Intent().putExtra("data", added));
        waitFor(() -> "刚发现的球场".equals(text(courts.getChildAt(0), R.id.site_name)));
        assertEquals("2", text(root, R.id.my_site_num));
        assertEquals((total + 1) + "", text(root, R.id.site_num));

        // The order is now 刚发现的球场, 新球场, 别人的球场, 我的球场, so child 3 is the user's own court.
        View row = courts.getChildAt(3);
        assertEquals("我的球场", text(row, R.id.site_name));
        row.performClick();
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(mineId, open.getStringExtra("data"));
        SiteDetailActivity page = Robolectric.buildActivity(SiteDetailActivity.class, open).setup().get();
        RecyclerView rows = list(page);
        // Posts start at adapter position 5 after five header rows, so 25 items means 5 headers
        // plus the first 20 of the 21 posts.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 25 && page.findViewById(R.id.btn_praise) != null);
        assertEquals("我的球场", text(page.getWindow().getDecorView(), R.id.site_name));
        assertEquals("我的球场的介绍", text(page.getWindow().getDecorView(), R.id.site_desc));
        assertEquals("用户0012", text(page.getWindow().getDecorView(), R.id.user_name));

        // an image opens the viewer, the owner's picture the owner's page
        ViewGroup imgs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.siteImgListView)).getChildAt(0);
        imgs.getChildAt(0).performClick();
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the court's complete stored image list, in stored order.
        assertEquals(Arrays.asList(stored(mineId, null).optJSONObject("data").optString("site_img").split(",")), viewer.getStringArrayListExtra("list"));
        page.findViewById(R.id.user_avatar).performClick();
        Intent owner = shadowOf(page).getNextStartedActivity();
        assertEquals(UserinfoActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals("13800000012", owner.getStringExtra("account"));

        // praise: the server toggles, the players who praised and the button follow
        String token = AppCache.getString("token", "");
        TextView praise = (TextView) page.findViewById(R.id.btn_praise);
        praise.performClick();
        // The first click praises: the count in the praisers' title becomes 1 and the button takes
        // the primary colour.
        waitFor(() -> praiseTitle(page).equals("球友点赞(1)"));
        assertEquals(page.getResources().getColor(R.color.colorPrimary), ((TextView) page.findViewById(R.id.btn_praise)).getCurrentTextColor());
        assertEquals("13800000012", stored(mineId, token).optJSONArray("player").optJSONObject(0).optString("account"));
        page.findViewById(R.id.btn_praise).performClick();
        // A second click toggles the praise off on the server, and the title follows.
        waitFor(() -> praiseTitle(page).equals("球友点赞(0)"));
        assertEquals(0, stored(mineId, token).optJSONArray("player").length());

        TextView collect = (TextView) page.findViewById(R.id.btn_toolbar_right_icon);
        collect.performClick();
        waitFor(() -> collect.getCurrentTextColor() == page.getResources().getColor(R.color.toolbar_collection_color));
        // The collection state is checked on the server, with type "2" and the court's ID as
        // source.
        assertTrue(ServerCall.call(server, token, "collection/collectionState.do", "type", "2", "source_ID", mineId).optBoolean("collect"));

        // The games row's first child is the game seeded on this court, and tapping it opens its
        // detail with the game ID.
        ViewGroup games = (ViewGroup) ((ViewGroup) page.findViewById(R.id.siteActivityViews)).getChildAt(0);
        games.getChildAt(0).performClick();
        Intent gameIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(InvitationDetailActivity.class.getName(), gameIntent.getComponent().getClassName());
        assertEquals(game, gameIntent.getStringExtra("ID"));

        // the map: one marker at the court; a tap hands over to Baidu's app, or says to install it
        page.findViewById(R.id.btn_site_map).performClick();
        Intent mapIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(SiteMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        SiteMapActivity map = Robolectric.buildActivity(SiteMapActivity.class, mapIntent).setup().get();
        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        assertEquals(1, mapView.getMap().getMarkers().size());
        // The map is centred on the court's latitude, 30.28.
        assertEquals(30.28, mapView.getMap().getMapStatus().target.latitude, 1e-6);
        // The marker's view is found by using the marker object as its tag.
        mapView.findViewWithTag(mapView.getMap().getMarkers().get(0)).performClick();
        android.net.Uri to = shadowOf(map).getNextStartedActivity().getData();
        assertTrue(to.toString().startsWith("baidumap://map/marker?location=30.28,120.15&title="));
        assertEquals("我的球场", to.getQueryParameter("title"));
        // With checkActivities on, Robolectric throws for intents no installed activity can
        // handle, so the next tap takes the not-installed path and shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mapView.findViewWithTag(mapView.getMap().getMarkers().get(0)).performClick();
        waitForToast("请安装百度地图APP");

        // its posts, 20 a page, all counted in the title; the bottom brings the rest
        assertEquals("球场圈(21)", articleTitle(rows));
        scroll(rows, 1000000);
        // Reaching the bottom loads the last post: 5 headers + 21 posts = 26.
        waitFor(() -> rows.getAdapter().getItemCount() == 26);

        // a post added from the court's page heads its posts
        page.findViewById(R.id.btn_add_article).performClick();
        ShadowActivity.IntentForResult addFor = shadowOf(page).getNextStartedActivityForResult();
        AddArticleActivity addPost = start(AddArticleActivity.class, addFor.intent);
        ((EditText) addPost.findViewById(R.id.article_desc)).setText("今晚有人打球吗");
        // One picked image is given as well.
        pick(addPost, "p.png");
        addPost.findViewById(R.id.toolbar_submit).performClick();
        waitFor(addPost::isFinishing);
        shadowOf(page).receiveResult(addFor.intent, Activity.RESULT_OK, shadowOf(addPost).getResultIntent());
        // Scrolling to the top makes positions 4 and 5 bound, so they can be read.
        scroll(rows, -1000000);
        waitFor(() -> "球场圈(22)".equals(articleTitle(rows)));
        // Position 5 is the first post row, so the new post heads the posts.
        assertEquals("今晚有人打球吗", text(rows.findViewHolderForAdapterPosition(5).itemView, R.id.title));
        assertEquals(22, ServerCall.call(server, null, "site/loadMoreSiteDetailArticle.do", "ID", mineId, "page", "1").optInt("articleCount"));
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void pullAfterTheOnlyPostIsDeletedShowsNoPosts() throws Exception {
        // The court and its single post are made by another user, and nobody logs in for this
        // test.
        String court = SitesGamesSeed.court(server, "13800000015", "南山球场", "30.25", "120.16");
        String post = ServerCall.call(server, token("13800000015"), "article/addArticle.do", "content", "唯一的帖子", "type", "1", "ID", court)
                .optJSONObject("data").optString("ID");
        SiteDetailActivity page = start(SiteDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteDetailActivity.class).putExtra("data", court));
        RecyclerView rows = list(page);
        waitFor(() -> "球场圈(1)".equals(articleTitle(rows)));

        ServerCall.call(server, token("13800000015"), "article/delArticle.do", "ID", post);
        ((SwipeToLoadLayout) page.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        waitFor(() -> "球场圈(0)".equals(articleTitle(rows)));
        // With no posts left, position 5 holds the empty-state row instead of a post.
        assertEquals("暂无帖子", text(rows.findViewHolderForAdapterPosition(5).itemView, R.id.empty_text));
    }

    @Test
    public void postReturnedAfterTheCourtPageFailedKeepsTheErrorPage() throws Exception {
        loginAs("13800000016");
        // "gone" is not a court ID on the server, so loading the page fails with the toast below.
        SiteDetailActivity page = start(SiteDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteDetailActivity.class).putExtra("data", "gone"));
        // The add-post screen is opened before the failure is reported, so its result arrives
        // after the error.
        page.findViewById(R.id.btn_add_article).performClick();
        ShadowActivity.IntentForResult addFor = shadowOf(page).getNextStartedActivityForResult();
        waitForToast("球场不存在");
        shadowOf(page).receiveResult(addFor.intent, Activity.RESULT_OK, new Intent().putExtra("data", new ArticleModel()));
        // Returning a post must not replace the error state view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.stateView).getVisibility());
    }

    /** the title of the praisers' row */
    private static String praiseTitle(Activity page) {
        // Climbs from the praisers' view to the row directly under the RecyclerView, so tip_title
        // is read from that row and not from another row that uses the same ID.
        View row = page.findViewById(R.id.sitePlayerViews);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return text(row, R.id.tip_title);
    }

    /** the title of the posts (the fifth row) */
    private static String articleTitle(RecyclerView rows) {
        // Position 4 is the posts' title row; "" is returned while it is not bound, so waitFor
        // keeps polling instead of failing.
        RecyclerView.ViewHolder title = rows.findViewHolderForAdapterPosition(4);
        return title == null ? "" : text(title.itemView, R.id.tip_title);
    }
}
