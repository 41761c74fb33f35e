package stubserver;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Live streams (zhibo/*): the live tab's banner, rooms, official streams and match subscriptions, a stream's play
 * URL and comments, playbacks. The editorial content (banner, rooms, streams, matches) is seeded at install; its
 * pictures, pages and playlists are stored in and served by this server.
 */
final class LiveRoutes {

    /** a stream: live or coming (official list) or over (playback); keys of the app's ZhiboModel */
    static final class Zhibo {
        String ID;
        String title;
        String shorttitle;
        String img;
        /** "yyyy-MM-dd HH:mm" */
        String starttime;
        String endtime;
        String createtime;
        String ateam;
        String bteam;
        String ateamlogo;
        String bteamlogo;
        String ateamscore;
        String bteamscore;
        String online_url;
        String offline_url;
        /** the stream's web page */
        String html5;
        final List<ZComment> comments = new ArrayList<ZComment>();
    }

    /** a match to subscribe to (ZhiboSubscribeModel); source_id = the stream that shows it */
    static final class Match {
        String ID;
        String title;
        String start_time;
        String a_team_name;
        String a_team_pic;
        String b_team_name;
        String b_team_pic;
        String source_id;
        String link;
        final Set<String> subscribers = new LinkedHashSet<String>();
    }

    /** a web room (ZhiboRoomModel); state "1" live */
    static final class Room {
        String link;
        String img;
        String roomType;
        String roomName;
        String state;
    }

    static final class ZComment {
        String ID;
        String zhibo_ID;
        String user_account;
        String comment_content;
        String create_time;
        ZComment parent;
        boolean deleted;
    }

    private final Store store;
    private final List<Store.Ad> ads = new ArrayList<Store.Ad>();
    private final List<Room> rooms = new ArrayList<Room>();
    final List<Zhibo> zhibos = new ArrayList<Zhibo>();
    private final List<Match> matches = new ArrayList<Match>();

    private LiveRoutes(Store store) {
        this.store = store;
    }

    /** the live streams of the server, kept as StubServer.live */
    static LiveRoutes install(StubServer s) {
        final LiveRoutes l = new LiveRoutes(s.store);
        l.seed();

        // the live tab: ads[], room{title, list}, official{title, list}, subscribe{title, list}
        s.route("zhibo/queryZhiboList.do", c -> {
            List<Object> official = new ArrayList<Object>();
            for (Zhibo z : l.zhibos) {
                if (!"2".equals(status(z))) {
                    official.add(l.zhiboJson(z, c.user));
                }
            }
            List<Object> subscribe = new ArrayList<Object>();
            for (Match m : l.matches) {
                Date start = Areas.time(m.start_time);
                if (start == null || start.after(new Date())) {
                    subscribe.add(l.matchJson(m, c.user));
                }
            }
            c.put("ads", l.ads);
            c.put("room", Store.map("title", "达人直播", "list", l.rooms));
            c.put("official", Store.map("title", "官方直播", "list", official));
            c.put("subscribe", Store.map("title", "直播订阅栏，在线看比赛更及时", "list", subscribe));
            return null;
        });

        // ID, subscribe = the state wanted ("1" subscribe, "0" cancel): "subscribe" = the new state.
        // In the lists a match's "subscribe" is "1" when the caller subscribed, "0" when not.
        s.route("zhibo/subscribeZhibo.do", c -> {
            Store.User me = c.me();
            Match m = l.match(c.p("ID"));
            boolean subscribe = "1".equals(c.p("subscribe"));
            if (subscribe) {
                m.subscribers.add(me.account);
            } else {
                m.subscribers.remove(me.account);
            }
            c.put("subscribe", subscribe);
            c.put("number", m.subscribers.size());
            return null;
        });

        // ID: url (the live stream, or the recording once over), html5 (its web page), title, img
        s.route("zhibo/getPlayUrl.do", c -> {
            Zhibo z = l.zhibo(c.p("ID"));
            c.put("url", "2".equals(status(z)) ? z.offline_url : z.online_url);
            c.put("html5", z.html5);
            c.put("title", z.title);
            c.put("img", z.img);
            return l.zhiboJson(z, c.user);
        });

        // ID, page: newest first
        s.route("zhibo/queryCommentList.do", c -> {
            Zhibo z = l.zhibo(c.p("ID"));
            List<ZComment> shown = new ArrayList<ZComment>();
            for (ZComment cm : Store.reversed(z.comments)) {
                if (!cm.deleted) {
                    shown.add(cm);
                }
            }
            List<Object> out = new ArrayList<Object>();
            for (ZComment cm : Store.page(shown, c.page())) {
                out.add(l.commentJson(cm, true));
            }
            return out;
        });

        // ID, content, parent_ID ("" for none): the new comment
        s.route("zhibo/addComment.do", c -> {
            Store.User me = c.me();
            Zhibo z = l.zhibo(c.p("ID"));
            String content = c.p("content", "");
            if (content.trim().isEmpty()) {
                throw new Fail("评论内容不能为空");
            }
            ZComment parent = null;
            String parentId = c.p("parent_ID", "");
            if (!parentId.isEmpty()) {
                for (ZComment cm : z.comments) {
                    if (cm.ID.equals(parentId)) {
                        parent = cm;
                    }
                }
                if (parent == null || parent.deleted) {
                    throw new Fail("评论已删除");
                }
            }
            ZComment cm = new ZComment();
            cm.ID = l.store.id();
            cm.zhibo_ID = z.ID;
            cm.user_account = me.account;
            cm.comment_content = content;
            cm.create_time = Store.now();
            cm.parent = parent;
            z.comments.add(cm);
            return l.commentJson(cm, true);
        });

        // ID (a comment): its author deletes it
        s.route("zhibo/delZhiboComment.do", c -> {
            Store.User me = c.me();
            for (Zhibo z : l.zhibos) {
                for (ZComment cm : z.comments) {
                    if (cm.ID.equals(c.p("ID")) && !cm.deleted) {
                        if (!cm.user_account.equals(me.account)) {
                            throw new Fail("只能删除自己的评论");
                        }
                        cm.deleted = true;
                        return null;
                    }
                }
            }
            throw new Fail("评论不存在");
        });

        // page: the streams that are over, newest first
        s.route("zhibo/playbackList.do", c -> {
            List<Zhibo> over = new ArrayList<Zhibo>();
            for (Zhibo z : l.zhibos) {
                if ("2".equals(status(z))) {
                    over.add(z);
                }
            }
            Collections.sort(over, new Comparator<Zhibo>() {
                @Override
                public int compare(Zhibo x, Zhibo y) {
                    return y.endtime.compareTo(x.endtime);
                }
            });
            List<Object> out = new ArrayList<Object>();
            for (Zhibo z : Store.page(over, c.page())) {
                out.add(l.zhiboJson(z, c.user));
            }
            return out;
        });
        return l;
    }

    private Zhibo zhibo(String id) throws Fail {
        for (Zhibo z : zhibos) {
            if (z.ID.equals(id)) {
                return z;
            }
        }
        throw new Fail("直播不存在");
    }

    private Match match(String id) throws Fail {
        for (Match m : matches) {
            if (m.ID.equals(id)) {
                return m;
            }
        }
        throw new Fail("赛事不存在");
    }

    /** "0" coming, "1" live, "2" over */
    static String status(Zhibo z) {
        Date now = new Date();
        Date start = Areas.time(z.starttime);
        Date end = Areas.time(z.endtime);
        if (end != null && end.before(now)) {
            return "2";
        }
        return start != null && start.after(now) ? "0" : "1";
    }

    private Map<String, Object> zhiboJson(Zhibo z, Store.User viewer) {
        String status = status(z);
        boolean subscribed = false;
        for (Match m : matches) {
            if (z.ID.equals(m.source_id) && viewer != null && m.subscribers.contains(viewer.account)) {
                subscribed = true;
            }
        }
        return Store.map("ID", z.ID, "title", z.title, "shorttitle", z.shorttitle, "img", z.img,
                "starttime", z.starttime, "endtime", z.endtime, "createtime", z.createtime,
                "zhiboType", "2".equals(status) ? "2" : "1", "zhibo_status", status, "state", status,
                "subscribe", subscribed ? "1" : "0",
                "ateam", z.ateam, "bteam", z.bteam, "ateamlogo", z.ateamlogo, "bteamlogo", z.bteamlogo,
                "ateamscore", z.ateamscore, "bteamscore", z.bteamscore, "ateamdata", "", "bteamdata", "",
                "source_id", z.ID, "online_url", z.online_url, "offline_url", z.offline_url);
    }

    private Map<String, Object> matchJson(Match m, Store.User viewer) {
        boolean subscribed = viewer != null && m.subscribers.contains(viewer.account);
        return Store.map("ID", m.ID, "title", m.title, "start_time", m.start_time,
                "a_team_name", m.a_team_name, "a_team_pic", m.a_team_pic,
                "b_team_name", m.b_team_name, "b_team_pic", m.b_team_pic,
                "source_id", m.source_id, "link", m.link,
                "subscribe", subscribed ? "1" : "0", "number", m.subscribers.size());
    }

    /** ZhiboCommentModel; a reply carries its parent (one level) */
    private Map<String, Object> commentJson(ZComment cm, boolean withParent) {
        Store.User u = store.userByAccount(cm.user_account);
        Map<String, Object> m = Store.map("ID", cm.ID, "zhibo_ID", cm.zhibo_ID, "comment_content", cm.comment_content,
                "parent_ID", cm.parent == null ? "" : cm.parent.ID, "user_account", cm.user_account,
                "comment_del", cm.deleted ? "1" : "0", "create_time", cm.create_time);
        if (u != null) {
            m.put("name", u.name);
            m.put("avatar", u.avatar);
        }
        if (withParent && cm.parent != null) {
            m.put("parent", commentJson(cm.parent, false));
        }
        return m;
    }

    // ---- the seeded editorial content ----

    private void seed() {
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000L;
        long day = 24 * hour;

        String[][] teams = {
                {"蓝鲸队", "1E64C8"}, {"飞鹰队", "D2462D"}, {"海燕队", "1E9682"}, {"雷霆队", "8C3CB4"},
                {"猎豹队", "E6A01E"}, {"白鸽队", "5A6E82"}};
        String[] logos = new String[teams.length];
        for (int i = 0; i < teams.length; i++) {
            logos[i] = store.image(96, 96, Integer.parseInt(teams[i][1], 16));
        }

        // official streams: one live now, two coming
        Zhibo live = zhibo("城市排球联赛 第6轮", "直播中", teams, logos, 0, 1, now - hour / 2, now + 2 * hour, 0x2878C8, "2", "1");
        Zhibo next = zhibo("城市排球联赛 第7轮", "明晚开赛", teams, logos, 2, 3, now + day, now + day + 2 * hour, 0x3C8CDC, null, null);
        Zhibo later = zhibo("城市排球联赛 第8轮", "", teams, logos, 4, 5, now + 2 * day, now + 2 * day + 2 * hour, 0x50A0F0, null, null);
        // playbacks
        zhibo("城市排球联赛 第5轮", "回放", teams, logos, 1, 2, now - day - 2 * hour, now - day, 0x646E78, "3", "1");
        zhibo("城市排球联赛 第4轮", "回放", teams, logos, 3, 4, now - 3 * day - 2 * hour, now - 3 * day, 0x737D87, "2", "3");
        zhibo("城市排球联赛 第3轮", "回放", teams, logos, 5, 0, now - 7 * day - 2 * hour, now - 7 * day, 0x828C96, "3", "0");

        // matches to subscribe to: the coming streams
        match(next, logos[2], logos[3]);
        match(later, logos[4], logos[5]);

        // web rooms
        room("扣球教学：助跑与起跳", "教学", "1", 0xC86432);
        room("沙滩排球公开赛", "比赛", "1", 0xDCAA3C);
        room("二传技术答疑", "教学", "0", 0x6EAA50);
        room("周末业余联赛精选", "比赛", "0", 0x5082B4);

        // banner: a stream, a room, a page
        ad("城市排球联赛 正在直播", 0x1E64C8, "{\"href\":\"zhibo\",\"zhiboType\":\"1\",\"ID\":\"" + live.ID + "\"}");
        ad("达人直播间：扣球教学", 0xC86432, "{\"href\":\"room\",\"url\":\"" + rooms.get(0).link + "\"}");
        ad("城市排球联赛赛程", 0x1E9682, store.html("城市排球联赛赛程", "<p>第6轮：" + live.ateam + " vs " + live.bteam + "（" + live.starttime
                + "）</p><p>第7轮：" + next.ateam + " vs " + next.bteam + "（" + next.starttime + "）</p><p>第8轮：" + later.ateam
                + " vs " + later.bteam + "（" + later.starttime + "）</p>"));
    }

    private Zhibo zhibo(String title, String shorttitle, String[][] teams, String[] logos, int a, int b, long start, long end,
                        int colour, String scoreA, String scoreB) {
        Zhibo z = new Zhibo();
        z.ID = store.id();
        z.title = title;
        z.shorttitle = shorttitle;
        z.img = store.image(480, 270, colour);
        z.starttime = minutes(start);
        z.endtime = minutes(end);
        z.createtime = minutes(start - 3 * 24 * 3600 * 1000L);
        z.ateam = teams[a][0];
        z.bteam = teams[b][0];
        z.ateamlogo = logos[a];
        z.bteamlogo = logos[b];
        z.ateamscore = scoreA;
        z.bteamscore = scoreB;
        // The live playlist holds only HLS header tags and no media segments, so a player gets no
        // video from online_url, unlike a real live stream. The recording at offline_url is the
        // same kind of header, closed at once by #EXT-X-ENDLIST, so it also plays nothing.
        z.online_url = text("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n",
                "application/vnd.apple.mpegurl", ".m3u8");
        z.offline_url = text("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-ENDLIST\n",
                "application/vnd.apple.mpegurl", ".m3u8");
        z.html5 = store.html(title, "<p>" + z.ateam + " vs " + z.bteam + "</p><p>开播：" + z.starttime + "</p>"
                + "<video src=\"" + z.online_url + "\" controls style=\"width:100%\"></video>");
        zhibos.add(z);
        return z;
    }

    private void match(Zhibo z, String aPic, String bPic) {
        Match m = new Match();
        m.ID = store.id();
        m.title = z.title;
        m.start_time = z.starttime;
        m.a_team_name = z.ateam;
        m.a_team_pic = aPic;
        m.b_team_name = z.bteam;
        m.b_team_pic = bPic;
        m.source_id = z.ID;
        m.link = "";
        matches.add(m);
    }

    private void room(String name, String type, String state, int colour) {
        Room r = new Room();
        r.roomName = name;
        r.roomType = type;
        r.state = state;
        r.img = store.image(320, 180, colour);
        r.link = store.html(name, "<p>" + type + "直播间</p><p>" + ("1".equals(state) ? "正在直播" : "主播暂未开播") + "</p>");
        rooms.add(r);
    }

    private void ad(String title, int colour, String link) {
        Store.Ad ad = new Store.Ad();
        ad.ID = store.id();
        ad.title = title;
        ad.img = store.image(750, 300, colour);
        ad.link = link;
        ads.add(ad);
    }

    private String text(String content, String type, String ext) {
        try {
            return store.putFile(content.getBytes("UTF-8"), type, ext);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String minutes(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
