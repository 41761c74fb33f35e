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

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TextureMapView;
import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.invitation.add.AddActivityActivity;
import com.lansano.fly.activity.main.invitation.add.SelectSiteActivity;
import com.lansano.fly.activity.main.invitation.detail.InvitationDetailActivity;
import com.lansano.fly.widget.edit.EditInputView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import stubserver.SitesGamesSeed;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameScreensTest extends AppTestCase {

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

    private static View markerView(View map, Marker marker) {
        if (map.getTag() == marker) {
            return map;
        }
        if (map instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) map).getChildCount(); i++) {
                View f = markerView(((ViewGroup) map).getChildAt(i), marker);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private FragmentActivity host(InvitationFragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.swipe_target);
    }

    @Test
    public void gamesTabListMapMarkerPanelLocateAndEmptyRefresh() throws Exception {
        SitesGamesSeed.clearGames(server);
        String court = SitesGamesSeed.court(server, "13800000021", "黄龙球场", "30.27", "120.14");
        SitesGamesSeed.game(server, "13800000021", court, "周末约球", "2099-01-01 09:00", "2099-01-01 11:00");
        SitesGamesSeed.game(server, "13800000021", court, "晚间约球", "2099-01-02 19:00", "2099-01-02 21:00");

        InvitationFragment fragment = new InvitationFragment();
        FragmentActivity host = host(fragment);
        View root = fragment.getView();
        waitFor(() -> list(root).getChildCount() == 2);

        TextView mode = (TextView) root.findViewById(R.id.btn_display_mode);
        mode.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.map_container).getVisibility());
        TextureMapView mapView = (TextureMapView) root.findViewById(R.id.mapView);
        BaiduMap map = mapView.getMap();
        assertEquals(2, map.getMarkers().size());
        // the stand-in's fix centred the map
        assertEquals(30.274, map.getMapStatus().target.latitude, 1e-6);

        Marker marker = map.getMarkers().get(0);
        markerView(mapView, marker).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.info_container).getVisibility());
        String title = ((TextView) root.findViewById(R.id.activity_title)).getText().toString();
        assertTrue(title.equals("周末约球") || title.equals("晚间约球"));
        root.findViewById(R.id.info_container).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(InvitationDetailActivity.class.getName(), detail.getComponent().getClassName());

        root.findViewById(R.id.btn_locate).performClick();
        assertEquals(120.155, map.getMapStatus().target.longitude, 1e-6);

        // an empty first page clears the rows and the markers
        SitesGamesSeed.clearGames(server);
        mode.performClick();
        fragment.onRefresh();
        waitFor(() -> list(root).getAdapter().getItemCount() == 0);
        assertEquals(0, map.getMarkers().size());
    }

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

    @Test
    public void createGameFromGamesTabShowsItFirst() throws Exception {
        SitesGamesSeed.clearGames(server);
        SitesGamesSeed.court(server, "13800000022", "钱塘球场", "30.25", "120.2");
        loginAs("13800000023");
        InvitationFragment fragment = new InvitationFragment();
        FragmentActivity host = host(fragment);
        View root = fragment.getView();
        waitFor(() -> root.findViewById(R.id.stateView).getVisibility() == View.VISIBLE
                && list(root).getAdapter() != null && list(root).getAdapter().getItemCount() == 0
                && !((com.aspsine.swipetoloadlayout.SwipeToLoadLayout) root.findViewById(R.id.swipeToLoadLayout)).isRefreshing());

        fragment.addActivity();
        ShadowActivity.IntentForResult addFor = shadowOf(host).getNextStartedActivityForResult();
        AddActivityActivity add = Robolectric.buildActivity(AddActivityActivity.class, addFor.intent).setup().get();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.imageView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.png");
        FileOutputStream out = new FileOutputStream(f);
        out.write(Store.png(8, 8, 0x6A1B9A));
        out.close();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(f.getAbsolutePath());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", paths));

        ((EditInputView) add.findViewById(R.id.activity_name)).setText("新年约球");
        pickTime(add, R.id.activity_start_time, 2098, 10);
        pickTime(add, R.id.activity_end_time, 2098, 9);
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("开始时间不能大于结束时间");
        pickTime(add, R.id.activity_end_time, 2098, 12);
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("请选择活动场地");

        // the court, searched by keyword on the court screen
        add.findViewById(R.id.btn_map).performClick();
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
        shadowOf(add).receiveResult(siteFor.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("钱塘球场", ((TextView) add.findViewById(R.id.activity_address)).getText().toString());

        ((EditText) add.findViewById(R.id.activity_introduction)).setText("欢迎新手");
        add.findViewById(R.id.toolbar_submit).performClick();
        waitFor(add::isFinishing);

        shadowOf(host).receiveResult(addFor.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor(() -> list(root).getChildCount() == 1);
        assertEquals("新年约球", ((TextView) list(root).getChildAt(0).findViewById(R.id.activity_title)).getText().toString());
    }

    @Test
    public void gamePageJoinLeaveFollowCollect() throws Exception {
        String court = SitesGamesSeed.court(server, "13800000024", "湖滨球场", "30.26", "120.16");
        String game = SitesGamesSeed.game(server, "13800000024", court, "湖滨约球", "2099-05-01 09:00", "2099-05-01 11:00");
        server.store.newUser("13800000024", "x", "组织者");
        loginAs("13800000025");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationDetailActivity.class).putExtra("ID", game);
        InvitationDetailActivity page = Robolectric.buildActivity(InvitationDetailActivity.class, intent).setup().get();
        RecyclerView rows = list(page.getWindow().getDecorView());
        waitFor(() -> rows.getChildCount() >= 2);
        assertEquals("湖滨约球", ((TextView) page.findViewById(R.id.activity_title)).getText().toString());
        TextView jion = (TextView) page.findViewById(R.id.btn_jion);
        assertEquals("报名参加", jion.getText().toString());

        jion.performClick();
        waitFor(() -> "退出报名".equals(jion.getText().toString()));
        waitFor(() -> ((TextView) page.findViewById(R.id.activity_persion)).getText().toString().startsWith("已报名1人"));
        jion.performClick();
        waitFor(() -> "报名参加".equals(jion.getText().toString()));

        page.findViewById(R.id.attention_state).performClick();
        waitFor(() -> "已关注".equals(((TextView) page.findViewById(R.id.attention_state)).getText().toString()));

        TextView collect = (TextView) page.findViewById(R.id.btn_toolbar_right_icon);
        collect.performClick();
        waitFor(() -> collect.getCurrentTextColor() == page.getResources().getColor(R.color.toolbar_collection_color));

        page.findViewById(R.id.btn_view_site).performClick();
        Intent site = shadowOf(page).getNextStartedActivity();
        assertEquals(court, site.getStringExtra("data"));
    }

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
        SitesGamesSeed.game(server, "13800000027", court, "我发起的约球", "2099-07-01 09:00", "2099-07-01 11:00");
        String other = SitesGamesSeed.game(server, "13800000026", court, "别人的约球", "2099-07-02 09:00", "2099-07-02 11:00");
        SitesGamesSeed.join(server, other, "13800000027");
        loginAs("13800000027");

        com.lansano.fly.activity.main.invitation.user.UserInvitationListActivity mine =
                Robolectric.buildActivity(com.lansano.fly.activity.main.invitation.user.UserInvitationListActivity.class).setup().get();
        View content = mine.findViewById(R.id.invitationContent);
        waitFor(() -> withText(content, "我发起的约球") != null && withText(content, "我发起的约球").isShown());

        View tab = withText(mine.findViewById(R.id.infoTabStrip), "我报名的");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        waitFor(() -> withText(content, "别人的约球") != null && withText(content, "别人的约球").isShown());
        assertTrue(!withText(content, "我发起的约球").isShown());
    }
}
