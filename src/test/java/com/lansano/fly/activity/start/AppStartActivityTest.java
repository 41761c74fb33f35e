/*
 * Tests of the start screen. On a first run it shows login choices and starts InitialService,
 * which the test runs by hand to cache the ad. Once an ad is cached, a later start shows it for
 * three seconds, or until skip is pressed, and opens MainActivity only once. A logged-in user goes
 * straight home.
 */
package com.lansano.fly.activity.start;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.MainActivity;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.model.AdsModel;
import com.lansano.fly.service.InitialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartActivityTest extends AppTestCase {

    /** Runs the service the start screen started, as the system would, until the ad is cached. */
    private void cacheAdThroughInitialService(AppStartActivity activity) throws Exception {
        // The screen only asks for the service; Robolectric does not run it, so it is built here
        // from the same intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InitialService.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(InitialService.class, service).create().startCommand(0, 1);
        waitFor(() -> AppCache.getString(AdsModel.class.getName(), null) != null);
    }

    @Test
    public void firstRunShowsLoginChoicesAndCachesTheAd() throws Exception {
        AppStartActivity activity = start(AppStartActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login_wx).getVisibility());
        cacheAdThroughInitialService(activity);
        // Caching the ad opens nothing, so the login choices stay up.
        assertNull(nextStarted());

        activity.findViewById(R.id.btn_login_others).performClick();
        assertEquals("com.lansano.fly.activity.main.user.LoginActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void cachedAdShowsThreeSecondsThenHomeOnce() throws Exception {
        cacheAdThroughInitialService(start(AppStartActivity.class));
        // Drops any intent left from the first start, so later checks see only the second
        // screen's.
        nextStarted();

        AppStartActivity activity = start(AppStartActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
        // Nothing opens at 2.9 s; by 3.1 s home has opened and the screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipGoesOnAtOnceAndHomeOpensOnce() throws Exception {
        cacheAdThroughInitialService(start(AppStartActivity.class));
        nextStarted();

        AppStartActivity activity = start(AppStartActivity.class);
        activity.findViewById(R.id.btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Once skip has opened home, the pending timer must not open it a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(nextStarted());
    }

    @Test
    public void loggedInUserGoesHome() throws Exception {
        // With a cached login, the start screen skips the ad and the login choices.
        loginAs("13800000001");
        start(AppStartActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
