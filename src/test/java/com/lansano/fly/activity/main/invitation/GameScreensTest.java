/*
 * Tests the games screens against the stub server and the Baidu map view. It hosts the list
 * fragment in a bare FragmentActivity to check paging, map markers, the info panel and locate. It
 * creates games through AddActivityActivity, starting from the games tab and from a court page. It
 * also covers joining, leaving, following and collecting on a game's page, and the user's own
 * games screen. Data is seeded through SitesGamesSeed and read back through activity/detail.do, so
 * the assertions cover both what a screen shows and what the server kept. Results between screens
 * are handed over with receiveResult, because Robolectric only records startActivityForResult and
 * launches nothing.
 */
package com.lansano.fly.activity.main.invitation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.invitation.add.AddActivityActivity;
import com.lansano.fly.activity.main.invitation.add.SelectSiteActivity;
import com.lansano.fly.activity.main.invitation.detail.InvitationDetailActivity;
import com.lansano.fly.activity.main.invitation.user.UserInvitationListActivity;
import com.lansano.fly.activity.main.site.detail.SiteDetailActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.eventbus.AttentionEvent;
import com.lansano.fly.model.ActivityModel;
import com.lansano.fly.widget.edit.EditInputView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import stubserver.ServerCall;
import stubserver.SitesGamesSeed;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameScreensTest extends AppTestCase {

    /**
     * Searches depth first and returns the first view that is an instance of c, the root included,
     * or null if there is none.
     */
    private static View find(View v, Class<?> c) {
        if (c.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private FragmentActivity host(InvitationFragment fragment) {
        // A plain FragmentActivity hosts the fragment in android.R.id.content. commitNow attaches
        // it at once, so fragment.getView() is ready when this returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.swipe_target);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** the game as stubs/server keeps it (activity/detail.do) */
    private static JSONObject stored(String id) throws Exception {
        // Uses a null token: the game's detail is read back without any login.
        return ServerCall.call(server, null, "activity/detail.do", "ID", id);
    }

    @Test
    public void gamesTabListMapMarkerPanelLocateAndEmptyRefresh() throws Exception {
        // Clearing the games first means only this test's games are listed and counted.
        SitesGamesSeed.clearGames(server);
        String court = SitesGamesSeed.court(server, "13800000021", "黄龙球场", "30.27", "120.14");
        String newest = null;
        // Creates 21 games, one more than the first page of 20. The last one created, 约球20, is
        // kept as newest and is expected at the top of the list.
        for (int i = 0; i < 21; i++) {
            newest = SitesGamesSeed.game(server, "13800000021", court, "约球" + i, "2099-01-01 09:00", "2099-01-01 11:00");
        }

        InvitationFragment fragment = new InvitationFragment();
        FragmentActivity host = host(fragment);
        View root = fragment.getView();
        RecyclerView rows = list(root);
        // Waits for both the page size of 20 and at least one bound row, so the first row can be
        // read.
        waitFor(() -> rows.getChildCount() > 0 && rows.getAdapter().getItemCount() == 20);
        assertEquals("约球20", text(rows.getChildAt(0), R.id.activity_title));
        // at the bottom the next page comes
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Gives the list a phone-sized area so the large scroll reaches the last row and fetches
        // the remaining game, for 21 in all.
        rows.layout(0, 0, 1080, 1920);
        rows.scrollBy(0, 1000000);
        waitFor(() -> rows.getAdapter().getItemCount() == 21);

        TextView mode = (TextView) root.findViewById(R.id.btn_display_mode);
        mode.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.map_container).getVisibility());
        TextureMapView mapView = (TextureMapView) root.findViewById(R.id.mapView);
        BaiduMap map = mapView.getMap();
        // The map holds one marker for each loaded game, 21, so the second page's game is
        // included.
        assertEquals(21, map.getMarkers().size());
        // the stand-in's fix centred the map
        assertEquals(30.274, map.getMapStatus().target.latitude, 1e-6);

        Marker marker = map.getMarkers().get(0);
        // The marker's clickable view is found by the marker as its tag. Tapping it opens the info
        // panel with the first marker's game, the newest one.
        mapView.findViewWithTag(marker).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.info_container).getVisibility());
        assertEquals("约球20", text(root.findViewById(R.id.info_container), R.id.activity_title));
        root.findViewById(R.id.info_container).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(InvitationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the panel starts the game's page with the game's ID under "ID".
        assertEquals(newest, detail.getStringExtra("ID"));

        // the user moved the map away; locate brings it back to the fix
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(31.2, 121.5)).build()));
        // After the map has been moved to other coordinates, locate restores both the latitude and
        // the longitude of the earlier position.
        root.findViewById(R.id.btn_locate).performClick();
        assertEquals(30.274, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(120.155, map.getMapStatus().target.longitude, 1e-6);

        // an empty first page clears the rows and the markers
        SitesGamesSeed.clearGames(server);
        mode.performClick();
        // Calls onRefresh directly on an empty server, so the first page comes back empty and both
        // the rows and the markers must clear.
        fragment.onRefresh();
        waitFor(() -> list(root).getAdapter().getItemCount() == 0);
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    public void gamesTabShowsRowsBeforeAvatarsLoadAndClosedEarlyTakesNoFix() throws Exception {
        // an organiser's avatar still on its way holds up neither the rows nor the marker
        SitesGamesSeed.clearGames(server);
        java.util.concurrent.CountDownLatch shown = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicBoolean heldUp = new java.util.concurrent.atomic.AtomicBoolean();
        // The avatar route blocks until shown is counted down or five seconds pass. heldUp becomes
        // true only if the wait timed out, which would mean the rows were held back behind the
        // image.
        server.raw("/slow-avatar.png", c -> {
            heldUp.set(!shown.await(5, java.util.concurrent.TimeUnit.SECONDS));
            return null;
        });
        // The organiser's avatar is pointed at the slow route, so the row and the marker both need
        // this image.
        server.store.newUser("13800000034", "x", "慢头像").avatar = server.getUrl() + "/slow-avatar.png";
        String court = SitesGamesSeed.court(server, "13800000034", "慢球场", "30.27", "120.14");
        SitesGamesSeed.game(server, "13800000034", court, "慢头像的约球", "2099-08-01 09:00", "2099-08-01 11:00");
        InvitationFragment fragment = new InvitationFragment();
        host(fragment);
        waitFor(() -> list(fragment.getView()).getChildCount() == 1);
        // Releases the avatar request as soon as the row is on screen, so the handler returns
        // without timing out.
        shown.countDown();
        assertEquals(1, ((TextureMapView) fragment.getView().findViewById(R.id.mapView)).getMap().getMarkers().size());
        assertTrue(!heldUp.get());

        // closed before its location fix: the fix never reaches it
        InvitationFragment closed = new InvitationFragment();
        FragmentActivity host = host(closed);
        BaiduMap closedMap = ((TextureMapView) closed.getView().findViewById(R.id.mapView)).getMap();
        // Removes the fragment right after creating it. A second of idling then runs whatever the
        // main looper had queued, and the map still has no location data.
        host.getSupportFragmentManager().beginTransaction().remove(closed).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, closedMap.getLocationData());
    }

    /**
     * Clicking the field opens an AlertDialog holding a DatePicker and a TimePicker. The date is
     * set to 1 March of year, the time to hour:00, and the dialog is confirmed. Idling lets the
     * chosen time reach the field. For example, 2098 and 10 give the "2098-03-01 10:00" checked
     * later.
     */
    private void pickTime(AddActivityActivity add, int id, int year, int hour) {
        ((EditInputView) add.findViewById(id)).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        DatePicker date = (DatePicker) find(dialog.getWindow().getDecorView(), DatePicker.class);
        date.updateDate(year, Calendar.MARCH, 1);
        android.widget.TimePicker time = (android.widget.TimePicker) find(dialog.getWindow().getDecorView(), android.widget.TimePicker.class);
        time.setHour(hour);
        time.setMinute(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** one image from the picker */
    private void pickImage(AddActivityActivity add) throws Exception {
        // Granting storage permissions first makes the click open the picker instead of asking for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.imageView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        // Writes an 8x8 PNG to the cache dir and returns its path under "list", as if the picker
        // had chosen it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.png");
        FileOutputStream out = new FileOutputStream(f);
        out.write(Store.png(8, 8, 0x6A1B9A));
        out.close();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getAbsolutePath());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", paths));
    }

    @Test
    public void createGameFromGamesTabShowsItFirst() throws Exception {
        SitesGamesSeed.clearGames(server);
        String court = SitesGamesSeed.court(server, "13800000022", "钱塘球场", "30.25", "120.2");
        loginAs("13800000023");
        InvitationFragment fragment = new InvitationFragment();
        FragmentActivity host = host(fragment);
        View root = fragment.getView();
        // Waits until the empty state is shown with an empty adapter and no refresh running, so
        // the later single-row check counts only the new game.
        waitFor(() -> root.findViewById(R.id.stateView).getVisibility() == View.VISIBLE
                && list(root).getAdapter() != null && list(root).getAdapter().getItemCount() == 0
                && !((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) root.findViewById(R.id.swipeToLoadLayout)).isRefreshing());

        fragment.addActivity();
        // addActivity starts the form for a result; its intent is kept so the result can be handed
        // back to the host below.
        ShadowActivity.IntentForResult addFor = shadowOf(host).getNextStartedActivityForResult();
        AddActivityActivity add = Robolectric.buildActivity(AddActivityActivity.class, addFor.intent).setup().get();

        // the form's own checks, in its order
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("请选择活动图片");
        pickImage(add);
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("请输入活动主题");
        ((EditInputView) add.findViewById(R.id.activity_name)).setText("新年约球");
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("请选择开始时间");
        pickTime(add, R.id.activity_start_time, 2098, 10);
        pickTime(add, R.id.activity_end_time, 2098, 9);
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("开始时间不能大于结束时间");
        pickTime(add, R.id.activity_end_time, 2098, 12);
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("请选择活动场地");

        // the court, searched by keyword on the court screen
        add.findViewById(R.id.btn_map).performClick();
        // btn_map opens the court picker for a result, since no court has been set yet.
        ShadowActivity.IntentForResult siteFor = shadowOf(add).getNextStartedActivityForResult();
        SelectSiteActivity select = Robolectric.buildActivity(SelectSiteActivity.class, siteFor.intent).setup().get();
        waitFor(() -> list(select.getWindow().getDecorView()).getChildCount() > 0);
        select.findViewById(R.id.search_layout).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.edittext)).setText("钱塘");
        RecyclerView results = (RecyclerView) popup.getContentView().findViewById(R.id.recyclerView);
        waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        // The picker's result intent is handed back to the form by hand, which fills in the court
        // name.
        shadowOf(add).receiveResult(siteFor.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("钱塘球场", ((TextView) add.findViewById(R.id.activity_address)).getText().toString());

        add.findViewById(R.id.toolbar_submit).performClick();
        // The description is the last required field; persons and cost are filled in next, but the
        // court-page test shows a game saves without them.
        waitForToast("请输入球场描述");
        ((EditText) add.findViewById(R.id.activity_introduction)).setText("欢迎新手");
        ((EditInputView) add.findViewById(R.id.activity_persons)).setText("12");
        ((EditInputView) add.findViewById(R.id.activity_cost)).setText("30");
        add.findViewById(R.id.toolbar_submit).performClick();
        waitFor(add::isFinishing);
        // The finished form returns the new ActivityModel under "data". Its ID is used to read the
        // stored game and compare each field with what was entered.
        ActivityModel made = (ActivityModel) shadowOf(add).getResultIntent().getSerializableExtra("data");
        JSONObject kept = stored(made.getID()).optJSONObject("data");
        assertEquals("新年约球", kept.optString("activity_title"));
        assertEquals("2098-03-01 10:00", kept.optString("start_time"));
        assertEquals("2098-03-01 12:00", kept.optString("end_time"));
        assertEquals(court, kept.optString("site_ID"));
        // limits is stored as the number 12, while the cost is kept as the string "30".
        assertEquals(12, kept.optInt("limits"));
        assertEquals("30", kept.optString("activity_cost"));
        assertEquals("欢迎新手", kept.optString("activity_desc"));
        // The picked image was uploaded, so the stored image URL points at the stub server.
        assertTrue(kept.optString("activity_img").startsWith(server.getUrl()));

        // Passing the form's result to the host adds the game to the list without a reload; there
        // is one row because the list was empty.
        shadowOf(host).receiveResult(addFor.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor(() -> list(root).getChildCount() == 1);
        assertEquals("新年约球", text(list(root).getChildAt(0), R.id.activity_title));
    }

    @Test
    public void createGameFromCourtPageWithItsCourt() throws Exception {
        loginAs("13800000028");
        String court = SitesGamesSeed.court(server, "13800000028", "之江球场", "30.19", "120.12");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SiteDetailActivity.class).putExtra("data", court);
        SiteDetailActivity page = Robolectric.buildActivity(SiteDetailActivity.class, open).setup().get();
        waitFor(() -> page.findViewById(R.id.siteActivityViews) != null);
        // The court's games view holds its items in its first child. A court with no games has a
        // single item, the one that starts a game.
        ViewGroup games = (ViewGroup) ((ViewGroup) page.findViewById(R.id.siteActivityViews)).getChildAt(0);
        assertEquals(1, games.getChildCount());
        // the court's last game item starts a game there
        games.getChildAt(0).performClick();
        ShadowActivity.IntentForResult addFor = shadowOf(page).getNextStartedActivityForResult();
        AddActivityActivity add = Robolectric.buildActivity(AddActivityActivity.class, addFor.intent).setup().get();
        // The form opens with the court already filled in. btn_map then only shows a toast naming
        // that court and starts no picker.
        assertEquals("之江球场", text(add.getWindow().getDecorView(), R.id.activity_address));
        add.findViewById(R.id.btn_map).performClick();
        waitForToast("已经指定场地：之江球场");
        assertEquals(null, shadowOf(add).getNextStartedActivityForResult());

        pickImage(add);
        ((EditInputView) add.findViewById(R.id.activity_name)).setText("周三约球");
        pickTime(add, R.id.activity_start_time, 2097, 19);
        pickTime(add, R.id.activity_end_time, 2097, 21);
        ((EditText) add.findViewById(R.id.activity_introduction)).setText("江边的场");
        // Persons and cost are left empty here, and the game still saves.
        add.findViewById(R.id.toolbar_submit).performClick();
        waitFor(add::isFinishing);
        ActivityModel made = (ActivityModel) shadowOf(add).getResultIntent().getSerializableExtra("data");
        assertEquals(court, stored(made.getID()).optJSONObject("data").optString("site_ID"));

        // back on the court's page the new game comes first
        shadowOf(page).receiveResult(addFor.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // After the result comes back the list has two items, the new game first, showing 03-01
        // from pickTime's 1 March.
        waitFor(() -> games.getChildCount() == 2 && games.getChildAt(0).isShown());
        assertEquals("03-01", text(games.getChildAt(0), R.id.act_date));
        games.getChildAt(0).performClick();
        assertEquals(made.getID(), shadowOf(page).getNextStartedActivity().getStringExtra("ID"));
    }

    /** what the follow told the other screens */
    private AttentionEvent attention;

    /**
     * EventBus delivers the event on the posting thread. It arrives only after
     * gamePageJoinLeaveFollowCollect registers this test instance.
     */
    @Subscribe
    public void onAttention(AttentionEvent event) {
        attention = event;
    }

    /**
     * The tall-screen qualifier lets the detail page lay out at least four list rows, so the
     * header texts can be read.
     */
    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void gamePageJoinLeaveFollowCollect() throws Exception {
        // Sets up an organiser, an earlier player who has already joined, and a third user who
        // logs in. The third user joins, follows the organiser and collects the game.
        String court = SitesGamesSeed.court(server, "13800000024", "湖滨球场", "30.26", "120.16");
        String game = SitesGamesSeed.game(server, "13800000024", court, "湖滨约球", "2099-05-01 09:00", "2099-05-01 11:00");
        server.store.newUser("13800000024", "x", "组织者");
        server.store.newUser("13800000029", "x", "先来的球友");
        SitesGamesSeed.join(server, game, "13800000029");
        loginAs("13800000025");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationDetailActivity.class).putExtra("ID", game);
        InvitationDetailActivity page = Robolectric.buildActivity(InvitationDetailActivity.class, intent).setup().get();
        View d = page.getWindow().getDecorView();
        RecyclerView rows = list(d);
        waitFor(() -> rows.getChildCount() >= 4);
        assertEquals("湖滨约球", text(d, R.id.activity_title));
        assertEquals("组织者", text(d, R.id.user_name));
        // The page shows one player and no limit, because the seeded game sets no limits.
        assertEquals("已报名1人/不限人数", text(d, R.id.activity_persion));
        assertEquals("已报名（1）", text(d, R.id.tip_title));
        TextView jion = (TextView) page.findViewById(R.id.btn_jion);
        assertEquals("报名参加", jion.getText().toString());

        // join and leave: the server keeps it, the players and the button follow
        jion.performClick();
        waitFor(() -> "退出报名".equals(jion.getText().toString()));
        waitFor(() -> text(d, R.id.activity_persion).startsWith("已报名2人") && text(d, R.id.tip_title).equals("已报名（2）"));
        assertEquals(2, stored(game).optJSONArray("user").length());
        jion.performClick();
        waitFor(() -> "报名参加".equals(jion.getText().toString()));
        assertEquals(1, stored(game).optJSONArray("user").length());

        // a pull reloads the page: the players as kept, the view its opening counted
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) page.findViewById(R.id.swipeToLoadLayout);
        swipe.setRefreshing(true);
        waitFor(() -> !swipe.isRefreshing());
        // The view count is still 1 after the pull, so only opening the page counted a view.
        assertEquals("1", text(d, R.id.activity_views));
        assertTrue(text(d, R.id.activity_persion).startsWith("已报名1人"));

        // Registering before the follow tap means the AttentionEvent it posts lands in the
        // attention field.
        EventBus.getDefault().register(this);
        page.findViewById(R.id.attention_state).performClick();
        waitFor(() -> "已关注".equals(text(d, R.id.attention_state)));
        // The store now records the logged-in user following the organiser.
        assertTrue(server.store.follows("13800000025", "13800000024"));
        assertTrue(attention.isAttention());

        TextView collect = (TextView) page.findViewById(R.id.btn_toolbar_right_icon);
        collect.performClick();
        waitFor(() -> collect.getCurrentTextColor() == page.getResources().getColor(R.color.toolbar_collection_color));
        // Asks collectionState with the token saved in AppCache, the logged-in user's, to confirm
        // the server kept the collect.
        assertTrue(ServerCall.call(server, AppCache.getString("token", ""), "collection/collectionState.do", "type", "3", "source_ID", game).optBoolean("collect"));

        page.findViewById(R.id.btn_view_site).performClick();
        // View site opens the court's page, passing the court's ID under "data".
        Intent site = shadowOf(page).getNextStartedActivity();
        assertEquals(SiteDetailActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(court, site.getStringExtra("data"));
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void pullAfterTheOnlyPlayerLeftShowsNoPlayers() throws Exception {
        String court = SitesGamesSeed.court(server, "13800000031", "北山球场", "30.26", "120.15");
        String game = SitesGamesSeed.game(server, "13800000031", court, "北山约球", "2099-06-01 09:00", "2099-06-01 11:00");
        Store.User player = server.store.newUser("13800000032", "x", "来了又走的球友");
        SitesGamesSeed.join(server, game, "13800000032");
        loginAs("13800000033");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationDetailActivity.class).putExtra("ID", game);
        InvitationDetailActivity page = Robolectric.buildActivity(InvitationDetailActivity.class, intent).setup().get();
        View d = page.getWindow().getDecorView();
        waitFor(() -> list(d).getChildCount() >= 4);
        assertEquals("已报名（1）", text(d, R.id.tip_title));

        // The only player leaves directly on the server (jion=1). The pull must then show zero
        // players, the empty text and a count of 0.
        ServerCall.call(server, server.store.login(player), "activity/jionActivity.do", "activity_ID", game, "jion", "1");
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) page.findViewById(R.id.swipeToLoadLayout);
        swipe.setRefreshing(true);
        waitFor(() -> !swipe.isRefreshing() && text(d, R.id.tip_title).equals("已报名（0）"));
        assertEquals("暂无报名", text(d, R.id.empty_text));
        assertEquals("已报名0人/不限人数", text(d, R.id.activity_persion));
    }

    /**
     * Searches depth first and returns the first TextView whose text equals the given text
     * exactly, or null if there is none.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void myGamesCreatedAndJoined() throws Exception {
        String court = SitesGamesSeed.court(server, "13800000026", "城西球场", "30.29", "120.09");
        // The user creates one game and joins another user's game, so each tab of the user's games
        // screen has exactly one entry.
        SitesGamesSeed.game(server, "13800000027", court, "我发起的约球", "2099-07-01 09:00", "2099-07-01 11:00");
        String other = SitesGamesSeed.game(server, "13800000026", court, "别人的约球", "2099-07-02 09:00", "2099-07-02 11:00");
        SitesGamesSeed.join(server, other, "13800000027");
        loginAs("13800000027");

        UserInvitationListActivity mine = Robolectric.buildActivity(UserInvitationListActivity.class).setup().get();
        View content = mine.findViewById(R.id.invitationContent);
        // The wait checks isShown as well as presence, because a hidden tab's page can still hold
        // the view.
        waitFor(() -> withText(content, "我发起的约球") != null && withText(content, "我发起的约球").isShown());

        // a game created from here heads the games I created
        mine.findViewById(R.id.btn_toolbar_right_icon).performClick();
        ShadowActivity.IntentForResult addFor = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(AddActivityActivity.class.getName(), addFor.intent.getComponent().getClassName());
        // The game is created on the server directly. Its stored JSON is parsed with Gson into an
        // ActivityModel and handed back under "data", the same as the form's result.
        String made = SitesGamesSeed.game(server, "13800000027", court, "刚发起的约球", "2099-07-03 09:00", "2099-07-03 11:00");
        ActivityModel model = new Gson().fromJson(stored(made).optJSONObject("data").toString(), ActivityModel.class);
        shadowOf(mine).receiveResult(addFor.intent, Activity.RESULT_OK, new Intent().putExtra("data", model));
        // find returns the first RecyclerView under the content, which is the created-games list;
        // it then holds the new game on top of the old one.
        RecyclerView created = (RecyclerView) find(content, RecyclerView.class);
        waitFor(() -> created.getChildCount() == 2 && "刚发起的约球".equals(text(created.getChildAt(0), R.id.activity_title)));

        View tab = withText(mine.findViewById(R.id.infoTabStrip), "我报名的");
        // The label itself is not clickable, so the code climbs to the first clickable ancestor,
        // the tab.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        waitFor(() -> withText(content, "别人的约球") != null && withText(content, "别人的约球").isShown());
        // After switching, the joined game is shown and the created game's row is hidden.
        assertTrue(!withText(content, "我发起的约球").isShown());
    }
}
