package com.lansano.fly.activity.main.live;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansano.banner.BannerView;
import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.activity.main.live.back.PlaybackActivity;
import com.lansano.fly.activity.main.live.detail.ZhiboDetailActivity;
import com.lansano.fly.activity.main.webview.WebViewActivity;
import com.lansano.fly.activity.main.webview.ZhiboRoomActivity;
import com.lansano.fly.utils.HrefUtil;
import com.lansano.fly.widget.live.LiveSubscribeContainer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LiveScreensTest extends AppTestCase {

    private RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.swipe_target);
    }

    /** tab 2 of the home screen, once its page has loaded */
    private RecyclerView openLiveTab(MainActivity main) throws Exception {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mainTabMenu);
        tabs.getChildAt(2).performClick();
        waitFor(() -> {
            View page = findLive(main);
            return page != null && list(page).getAdapter() != null && list(page).getAdapter().getItemCount() > 3;
        });
        RecyclerView rv = list(findLive(main));
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    private View findLive(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private <T extends View> List<T> all(View root, Class<T> type) {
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

    @Test
    public void liveTabShowsBannerRoomsStreamsAndMatches() throws Exception {
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = openLiveTab(main);

        BannerView banner = all(rv, BannerView.class).get(0);
        ViewPager pager = all(banner, ViewPager.class).get(0);
        assertEquals(3, pager.getAdapter().getCount());

        // a room opens its web page
        View roomName = rv.findViewById(R.id.roomName);
        assertNotNull(roomName);
        ((View) roomName.getParent().getParent()).performClick();
        Intent room = nextStarted();
        assertEquals(ZhiboRoomActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(room.getStringExtra("url").startsWith("http"));

        // an official stream opens its detail
        View stream = rv.findViewById(R.id.zhiboTypeName);
        ((View) stream.getParent().getParent().getParent()).performClick();
        Intent detail = nextStarted();
        assertEquals(ZhiboDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getStringExtra("ID"));

        // the matches to subscribe to
        LiveSubscribeContainer matches = all(rv, LiveSubscribeContainer.class).get(0);
        assertEquals(View.VISIBLE, matches.getVisibility());
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception {
        loginAs("13800000051");
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = openLiveTab(main);
        LiveSubscribeContainer matches = all(rv, LiveSubscribeContainer.class).get(0);
        TextView number = (TextView) matches.findViewById(R.id.subscribeNumber);
        assertEquals("0人", number.getText().toString());

        matches.findViewById(R.id.subscribe_layout).performClick();
        waitForToast("订阅成功，赛事开始前五分钟会提醒您哦");
        rv = openLiveTabAgain(main);
        matches = all(rv, LiveSubscribeContainer.class).get(0);
        assertEquals("1人", ((TextView) matches.findViewById(R.id.subscribeNumber)).getText().toString());

        matches.findViewById(R.id.subscribe_layout).performClick();
        waitForToast("已取消订阅");
        rv = openLiveTabAgain(main);
        matches = all(rv, LiveSubscribeContainer.class).get(0);
        assertEquals("0人", ((TextView) matches.findViewById(R.id.subscribeNumber)).getText().toString());
    }

    private RecyclerView openLiveTabAgain(MainActivity main) {
        RecyclerView rv = list(findLive(main));
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    @Test
    public void playbackListOpensAStream() throws Exception {
        PlaybackActivity playback = start(PlaybackActivity.class);
        waitFor(() -> list(playback.getWindow().getDecorView()).getAdapter().getItemCount() >= 3);
        RecyclerView rv = list(playback.getWindow().getDecorView());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        rv.getChildAt(0).performClick();
        Intent detail = nextStarted();
        assertEquals(ZhiboDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void streamDetailSetsUpThePlayerAndTakesComments() throws Exception {
        MainActivity main = start(MainActivity.class);
        RecyclerView rv = openLiveTab(main);
        View stream = rv.findViewById(R.id.zhiboTypeName);
        ((View) stream.getParent().getParent().getParent()).performClick();
        Intent intent = nextStarted();

        loginAs("13800000052");
        ZhiboDetailActivity detail = start(ZhiboDetailActivity.class, intent);
        waitFor(() -> ((TextView) detail.findViewById(R.id.comment_title)).getText().length() > 3);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_switch_html5).getVisibility());

        detail.findViewById(R.id.edit_text_view).performClick();
        ((TextView) detail.findViewById(R.id.edit_input)).setText("好球！");
        detail.findViewById(R.id.btn_submit).performClick();
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.swipe_target);
        waitFor(() -> comments.getAdapter().getItemCount() == 1);

        detail.findViewById(R.id.btn_switch_html5).performClick();
        assertEquals(ZhiboRoomActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirScreens() {
        HrefUtil.handleHref(RuntimeEnvironment.getApplication(), "http://example.org/page");
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity page = start(WebViewActivity.class, web);
        page.findViewById(R.id.btn_toolbar_close).performClick();
        assertTrue(page.isFinishing());

        HrefUtil.handleHref(RuntimeEnvironment.getApplication(), "{\"href\":\"room\",\"url\":\"http://example.org/room\"}");
        assertEquals(ZhiboRoomActivity.class.getName(), nextStarted().getComponent().getClassName());
        HrefUtil.handleHref(RuntimeEnvironment.getApplication(), "{\"href\":\"zhibo\",\"zhiboType\":\"1\",\"ID\":\"7\"}");
        assertEquals(ZhiboDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
