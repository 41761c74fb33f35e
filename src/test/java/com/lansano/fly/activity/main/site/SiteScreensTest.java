package com.lansano.fly.activity.main.site;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.activity.main.site.add.AddSiteActivity;
import com.lansano.fly.activity.main.site.add.SelectAddressActivity;
import com.lansano.fly.activity.main.invitation.detail.InvitationDetailActivity;
import com.lansano.fly.activity.main.site.detail.SiteDetailActivity;
import com.lansano.fly.activity.main.site.detail.map.SiteMapActivity;
import com.baidu.mapapi.map.MapView;
import android.support.v4.app.FragmentActivity;
import stubserver.SitesGamesSeed;
import com.lansano.fly.activity.main.site.user.UserSiteListActivity;
import com.lansano.fly.widget.edit.EditInputView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SiteScreensTest extends AppTestCase {

    private String png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(Store.png(8, 8, 0xC62828));
        out.close();
        return f.getAbsolutePath();
    }

    private RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.swipe_target);
    }

    @Test
    public void addCourtFromMyCourtsWithAddressSearchAndImageRemoval() throws Exception {
        loginAs("13800000011");
        AppCache.putString("city", "上海市");
        UserSiteListActivity mine = start(UserSiteListActivity.class);
        waitFor(() -> list(mine).getAdapter().getItemCount() == 0 && !mine.findViewById(R.id.swipeToLoadLayout).isShown());

        mine.findViewById(R.id.btn_add_site).performClick();
        Intent addIntent = shadowOf(mine).getNextStartedActivityForResult().intent;
        AddSiteActivity add = start(AddSiteActivity.class, addIntent);

        // the form's own checks
        add.findViewById(R.id.toolbar_submit).performClick();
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
        assertEquals("源深体育中心", ((TextView) results.getChildAt(0).findViewById(R.id.text)).getText().toString());
        results.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        shadowOf(add).receiveResult(addrFor.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(((TextView) add.findViewById(R.id.site_address)).getText().toString().contains("源深体育中心"));

        ((EditText) add.findViewById(R.id.site_introduction)).setText("室外沙滩排球场");
        add.findViewById(R.id.toolbar_submit).performClick();
        waitForToast("请选择球场图片");

        // two images from the picker, then one removed with its delete button
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView grid = (GridView) add.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png("a.png"));
        paths.add(png("b.png"));
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", paths));
        waitFor(() -> grid.getChildCount() == 3);
        View del = grid.getChildAt(0).findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        assertTrue(grid.getChildAt(2).findViewById(R.id.btn_del).getVisibility() != View.VISIBLE);
        del.performClick();
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(1, paths.size());

        add.findViewById(R.id.toolbar_submit).performClick();
        waitFor(add::isFinishing);
        Intent result = shadowOf(add).getResultIntent();
        SiteModel site = (SiteModel) result.getSerializableExtra("data");
        assertEquals("西湖球场", site.getSite_name());
        assertEquals(1, site.getSite_img().split(",").length);
        assertEquals("浦东新区", site.getSite_distect());

        // back on my courts: the new court heads the list
        shadowOf(mine).receiveResult(addIntent, Activity.RESULT_OK, result);
        waitFor(() -> list(mine).getChildCount() == 1);
        assertEquals("西湖球场", ((TextView) list(mine).getChildAt(0).findViewById(R.id.site_name)).getText().toString());
        assertEquals("1", ((TextView) mine.findViewById(R.id.my_site_num)).getText().toString());

        list(mine).getChildAt(0).performClick();
        Intent detail = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(site.getID(), detail.getStringExtra("data"));
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    public void courtsTabThenCourtPagePraiseCollectGameAndMap() throws Exception {
        loginAs("13800000012");
        String mineId = SitesGamesSeed.court(server, "13800000012", "我的球场", "30.28", "120.15");
        SitesGamesSeed.court(server, "13800000013", "别人的球场", "30.20", "120.10");
        String game = SitesGamesSeed.game(server, "13800000013", mineId, "球场上的约球", "2099-06-01 09:00", "2099-06-01 11:00");

        SiteFragment fragment = new SiteFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        RecyclerView courts = (RecyclerView) root.findViewById(R.id.swipe_target);
        waitFor(() -> courts.getChildCount() >= 2);
        assertTrue(root.findViewById(R.id.btn_add_site).isShown());
        assertEquals("1", ((TextView) root.findViewById(R.id.my_site_num)).getText().toString());
        assertEquals(courts.getAdapter().getItemCount() + "", ((TextView) root.findViewById(R.id.site_num)).getText().toString());
        // no place is known here, so the newest court comes first
        assertEquals("别人的球场", ((TextView) courts.getChildAt(0).findViewById(R.id.site_name)).getText().toString());
        assertEquals("我的球场", ((TextView) courts.getChildAt(1).findViewById(R.id.site_name)).getText().toString());

        courts.getChildAt(1).performClick();
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(mineId, open.getStringExtra("data"));
        SiteDetailActivity page = Robolectric.buildActivity(SiteDetailActivity.class, open).setup().get();
        waitFor(() -> page.findViewById(R.id.btn_praise) != null && page.findViewById(R.id.site_name) != null);
        assertEquals("我的球场", ((TextView) page.findViewById(R.id.site_name)).getText().toString());

        page.findViewById(R.id.btn_praise).performClick();
        waitFor(() -> praiseTitle(page).equals("球友点赞(1)"));
        page.findViewById(R.id.btn_praise).performClick();
        waitFor(() -> praiseTitle(page).equals("球友点赞(0)"));

        TextView collect = (TextView) page.findViewById(R.id.btn_toolbar_right_icon);
        collect.performClick();
        waitFor(() -> collect.getCurrentTextColor() == page.getResources().getColor(R.color.toolbar_collection_color));

        android.view.ViewGroup games = (android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(R.id.siteActivityViews)).getChildAt(0);
        games.getChildAt(0).performClick();
        Intent gameIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(InvitationDetailActivity.class.getName(), gameIntent.getComponent().getClassName());
        assertEquals(game, gameIntent.getStringExtra("ID"));

        page.findViewById(R.id.btn_site_map).performClick();
        Intent mapIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(SiteMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        SiteMapActivity map = Robolectric.buildActivity(SiteMapActivity.class, mapIntent).setup().get();
        assertEquals(1, ((MapView) map.findViewById(R.id.mapView)).getMap().getMarkers().size());
        assertEquals(30.28, ((MapView) map.findViewById(R.id.mapView)).getMap().getMapStatus().target.latitude, 1e-6);
    }

    /** the title of the praisers' row */
    private static String praiseTitle(Activity page) {
        View row = page.findViewById(R.id.sitePlayerViews);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return ((TextView) row.findViewById(R.id.tip_title)).getText().toString();
    }
}
