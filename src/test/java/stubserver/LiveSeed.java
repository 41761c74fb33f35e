package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Tests' shortcut to the streams kept by stubs/server (its LiveRoutes are package-private). */
public final class LiveSeed {
    private LiveSeed() {
    }

    /** a stream that ended daysAgo days ago, so a playback; returns its ID */
    public static String playback(StubServer s, String title, int daysAgo) {
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long end = System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L;
        LiveRoutes.Zhibo z = new LiveRoutes.Zhibo();
        z.ID = s.store.id();
        z.title = title;
        z.img = s.store.image(8, 8, 0x646E78);
        z.starttime = minutes.format(new Date(end - 2 * 3600 * 1000L));
        z.endtime = minutes.format(new Date(end));
        z.createtime = z.starttime;
        z.ateam = "蓝鲸队";
        z.bteam = "飞鹰队";
        z.online_url = s.store.html(title, "");
        z.offline_url = z.online_url;
        z.html5 = z.online_url;
        synchronized (s.store) {
            s.live.zhibos.add(z);
        }
        return z.ID;
    }
}
