/*
 * Tests the screen that lists the logged-in user's followed users and fans, with follow edges
 * written straight into the stub server's store. open starts the activity with an "index" extra;
 * by the asserted titles, 0 is the following list and 1 is the fans list. It then idles the main
 * looper in small steps until the list has laid-out rows. row reads a TextView from one laid-out
 * child. The test checks the titles, row order, sex and city labels and the follow state, and that
 * tapping a row opens UserinfoActivity for that account.
 */
package com.lansano.fly.activity.main.attention;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lansano.fly.AppTestCase;
import com.lansano.fly.R;
import com.lansano.fly.activity.main.user.UserinfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AttentionUserListActivityTest extends AppTestCase {

    /**
     * Appends a from-to follow edge to the store without going through the app; nothing here
     * rejects duplicate edges.
     */
    private static void follow(String from, String to) {
        Store.Follow f = new Store.Follow();
        f.from = from;
        f.to = to;
        server.store.follows.add(f);
    }

    /**
     * The same helper opens either list, so the two halves of the test share one loading path.
     */
    private AttentionUserListActivity open(int index) throws Exception {
        AttentionUserListActivity a = start(AttentionUserListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttentionUserListActivity.class).putExtra("index", index));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.swipe_target);
        // the first load starts 200 ms after the screen opens
        waitFor(() -> {
            // Each poll advances the main looper by 50 ms. After about four polls the delayed
            // first load has run, which waitFor alone would not cause.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getChildCount() > 0;
        });
        return a;
    }

    /**
     * position is an index among laid-out children, not an adapter position, so it only reaches
     * rows that are on screen.
     */
    private static String row(AttentionUserListActivity a, int position, int id) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.swipe_target);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void followingAndFansListsOpenTheUsersPage() throws Exception {
        Store.User me = loginAs("13800000051");
        Store.User setter = server.store.newUser("13800000052", null, "二传手");
        // Sex "1" is expected to show as "女" and "0" as "男", as the row assertions below check.
        setter.sex = "1";
        setter.city = "杭州";
        server.store.newUser("13800000053", null, "自由人").sex = "0";
        server.store.newUser("13800000054", null, "接应");
        follow(me.account, "13800000052");
        follow(me.account, "13800000053");
        // 13800000054 follows me, so it appears only among the fans. The 052-to-053 edge does not
        // involve me and must not appear in either list.
        follow("13800000054", me.account);
        follow("13800000052", "13800000053");

        AttentionUserListActivity following = open(0);
        assertEquals("我的关注", ((TextView) following.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = (RecyclerView) following.findViewById(R.id.swipe_target);
        // Two users are followed, and the expected order (053 before 052) is the reverse of the
        // order the edges were added.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("自由人", row(following, 0, R.id.user_name));
        assertEquals("男", row(following, 0, R.id.user_sex));
        assertEquals("二传手", row(following, 1, R.id.user_name));
        assertEquals("女", row(following, 1, R.id.user_sex));
        assertEquals("杭州", row(following, 1, R.id.city));
        assertEquals("已关注", row(following, 1, R.id.attention_state));
        // A row click must start UserinfoActivity with the row user's account under "account".
        list.getChildAt(1).performClick();
        Intent page = nextStarted();
        assertEquals(UserinfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("13800000052", page.getStringExtra("account"));

        AttentionUserListActivity fans = open(1);
        assertEquals("我的粉丝", ((TextView) fans.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(1, ((RecyclerView) fans.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        assertEquals("接应", row(fans, 0, R.id.user_name));
        assertEquals("+关注", row(fans, 0, R.id.attention_state));
        ((RecyclerView) fans.findViewById(R.id.swipe_target)).getChildAt(0).performClick();
        assertEquals("13800000054", nextStarted().getStringExtra("account"));
    }
}
