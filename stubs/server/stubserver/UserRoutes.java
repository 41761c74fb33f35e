/*
 * Serves the app's account, profile, follow, message, collection, start-screen, version and news
 * routes from one shared Store, seeded once by install before the routes are registered. It also
 * answers Weibo's users/show and WeChat's sns OAuth endpoints with made-up users derived from MD5
 * hashes of their inputs, and keeps the WeChat tokens it issues in the Store.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

/**
 * Accounts, profile, follows, messages, collections, the start screen's ad, the version check and
 * news ("info"); also the sign-in services' web APIs (Weibo users/show, WeChat sns).
 */
final class UserRoutes {
    private UserRoutes() {
    }

    private static final Random RANDOM = new Random();

    static void install(final StubServer s) {
        final Store st = s.store;
        seed(st);
        st.objectsByType.put("0", id -> news(st, id));

        // ---- accounts ----
        s.route("user/login.do", c -> {
            Store.User u = st.userByAccount(c.p("account"));
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            if (u.password == null || !u.password.equalsIgnoreCase(c.p("password", ""))) {
                throw new Fail("密码错误");
            }
            return loggedIn(st, u, c);
        });
        s.route("user/oauthLogin.do", c -> {
            String openid = c.p("openid", "");
            String type = c.p("type", "");
            if (openid.isEmpty() || !(type.equals("wx") || type.equals("qq") || type.equals("wb"))) {
                throw new Fail("授权登录失败");
            }
            String unionid = c.p("unionid", "");
            Store.User u = null;
            for (Store.User x : st.users) {
                if (type.equals(x.oauthType) && (openid.equals(x.openid)
                        || (!unionid.isEmpty() && unionid.equals(x.unionid)))) {
                    u = x;
                }
            }
            if (u == null) {
                u = st.newUser(type + st.id(), null, c.p("nickname", "").isEmpty() ? "球友" + openid.substring(Math.max(0, openid.length() - 4)) : c.p("nickname"));
                u.openid = openid;
                u.oauthType = type;
                u.unionid = unionid.isEmpty() ? null : unionid;
                if (!c.p("avatar", "").isEmpty()) {
                    u.avatar = c.p("avatar");
                }
                String sex = c.p("sex", "2");
                u.sex = sex.equals("0") || sex.equals("1") ? sex : "2";
            }
            return loggedIn(st, u, c);
        });
        s.route("user/getValidateCode.do", c -> {
            String account = c.p("account", "");
            if (!account.matches("1\\d{10}")) {
                throw new Fail("请输入正确的手机号");
            }
            boolean exists = st.userByAccount(account) != null;
            if ("0".equals(c.p("type")) && exists) {
                throw new Fail("该手机号已注册");
            }
            if ("1".equals(c.p("type")) && !exists) {
                throw new Fail("该手机号未注册");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.codes.put(account, code);
            return code;
        });
        s.route("user/regist.do", c -> {
            String account = c.p("account", "");
            if (st.userByAccount(account) != null) {
                throw new Fail("该手机号已注册");
            }
            checkCode(st, account, c.p("code"));
            if (c.p("password", "").isEmpty()) {
                throw new Fail("请输入密码");
            }
            Store.User u = st.newUser(account, c.p("password"), "球友" + account.substring(Math.max(0, account.length() - 4)));
            st.codes.remove(account);
            st.message(u, 0, "欢迎加入Fly排球", "注册成功，快去约球吧！");
            return loggedIn(st, u, c);
        });
        s.route("user/resetPwd.do", c -> {
            String account = c.p("account", "");
            Store.User u = st.userByAccount(account);
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            checkCode(st, account, c.p("code"));
            if (c.p("pwd", "").isEmpty()) {
                throw new Fail("请输入密码");
            }
            u.password = c.p("pwd");
            u.token = null;
            st.codes.remove(account);
            return null;
        });

        // ---- profile ----
        s.route("user/updateInfo.do", c -> {
            Store.User me = c.me();
            String value = c.p("value", "");
            switch (c.p("key", "")) {
                case "name":
                    if (value.trim().isEmpty()) {
                        throw new Fail("请输入昵称");
                    }
                    me.name = value;
                    break;
                case "sex":
                    if (!value.matches("[012]")) {
                        throw new Fail("性别不正确");
                    }
                    me.sex = value;
                    break;
                case "introduction":
                    me.introduction = value;
                    break;
                case "city":
                    me.city = value;
                    break;
                default:
                    throw new Fail("不能修改该项");
            }
            return null;
        });
        s.route("user/updateAvatar.do", c -> {
            Store.User me = c.me();
            String url = c.files.get("avatar");
            if (url == null) {
                throw new Fail("请选择头像");
            }
            me.avatar = url;
            return url;
        });
        s.route("user/setMgState.do", c -> {
            Store.User me = c.me();
            String state = c.p("state", "");
            if (!state.matches("[012]")) {
                throw new Fail("参数错误");
            }
            me.messageStatus = state;
            return null;
        });
        s.route("user/getUserInfo.do", c -> {
            Store.User u = st.userByAccount(c.p("account"));
            if (u == null) {
                throw new Fail("用户不存在");
            }
            Map<String, Object> user = Store.brief(u);
            user.put("introduction", u.introduction);
            c.put("user", user);
            c.put("attentionNum", st.attentionNum(u.account));
            c.put("fansNum", st.fansNum(u.account));
            c.put("attention", c.user != null && st.follows(c.user.account, u.account));
            c.put("lable", st.lable(u));
            return null;
        });

        // ---- follows ----
        s.route("user/addAttention.do", c -> {
            Store.User me = c.me();
            Store.User to = st.userByAccount(c.p("account"));
            if (to == null) {
                throw new Fail("用户不存在");
            }
            if (to == me) {
                throw new Fail("不能关注自己");
            }
            if ("0".equals(c.p("type"))) {
                if (!st.follows(me.account, to.account)) {
                    Store.Follow f = new Store.Follow();
                    f.from = me.account;
                    f.to = to.account;
                    st.follows.add(f);
                    st.message(to, 3, "新粉丝", me.name + " 关注了你", me.account);
                }
            } else {
                for (Store.Follow f : st.follows) {
                    if (f.from.equals(me.account) && f.to.equals(to.account)) {
                        st.follows.remove(f);
                    }
                }
            }
            return null;
        });
        s.route("user/queryAttentionList.do", c -> Store.page(followList(st, c.me().account, false), c.page()));
        s.route("user/queryFansList.do", c -> Store.page(followList(st, c.me().account, true), c.page()));
        s.route("user/queryUserFansList.do", c -> {
            Store.User u = st.userByAccount(c.p("account"));
            if (u == null) {
                throw new Fail("用户不存在");
            }
            return Store.page(followList(st, u.account, true), c.page());
        });

        // ---- messages ----
        s.route("user/queryMsg.do", c -> {
            Store.User me = c.me();
            String type = c.p("type");
            List<Store.Msg> mine = new ArrayList<Store.Msg>();
            for (Store.Msg m : Store.reversed(st.messages)) {
                if (m.user_account.equals(me.account) && (type == null || type.equals(m.msg_type))) {
                    mine.add(m);
                }
            }
            return Store.page(mine, c.page());
        });
        s.route("user/setMsgRead.do", c -> {
            Store.User me = c.me();
            for (Store.Msg m : st.messages) {
                if (m.ID.equals(c.p("ID")) && m.user_account.equals(me.account)) {
                    m.isRead = "1";
                    return null;
                }
            }
            throw new Fail("消息不存在");
        });
        s.route("user/setAllMsgRead.do", c -> {
            Store.User me = c.me();
            String type = c.p("type");
            for (Store.Msg m : st.messages) {
                if (m.user_account.equals(me.account) && (type == null || type.equals(m.msg_type))) {
                    m.isRead = "1";
                }
            }
            return null;
        });

        // ---- collections: type 0 news, 1 article, 2 site, 3 activity ----
        s.route("collection/collectionState.do", c -> {
            c.put("collect", c.user != null && st.collected(c.user.account, c.p("type", ""), c.p("source_ID", "")));
            return null;
        });
        s.route("collection/changeCollection.do", c -> {
            Store.User me = c.me();
            String type = c.p("type", "");
            String id = c.p("source_ID", "");
            Store.Collect old = st.findCollect(me.account, type, id);
            boolean collect = !"1".equals(c.p("collect"));
            if (collect && old == null) {
                Function<String, Object> lookup = st.objectsByType.get(type);
                if (lookup == null || lookup.apply(id) == null) {
                    throw new Fail("内容不存在");
                }
                Store.Collect n = new Store.Collect();
                n.account = me.account;
                n.type = type;
                n.objectId = id;
                st.collections.add(n);
            } else if (!collect && old != null) {
                st.collections.remove(old);
            }
            c.put("collection", collect);
            return null;
        });
        s.route("collection/queryList.do", c -> {
            Store.User me = c.me();
            String type = c.p("type", "");
            Function<String, Object> lookup = st.objectsByType.get(type);
            List<Object> out = new ArrayList<Object>();
            if (lookup != null) {
                for (Store.Collect x : Store.reversed(st.collections)) {
                    if (x.account.equals(me.account) && x.type.equals(type)) {
                        Object o = lookup.apply(x.objectId);
                        if (o != null) {
                            out.add(o);
                        }
                    }
                }
            }
            return Store.page(out, c.page());
        });

        // ---- start screen, version, news ----
        s.route("initial/openApp.do", c -> {
            Map<String, String> open = new LinkedHashMap<String, String>();
            open.put("channelId", c.p("channelId", ""));
            open.put("deviceType", c.p("deviceType", ""));
            st.appOpens.add(open);
            Map<String, Object> data = Store.map();
            if (!st.startAds.isEmpty()) {
                data.put("ads", st.startAds.get(st.startAds.size() - 1));
            }
            return data;
        });
        s.route("initial/checkVersion.do", c -> Store.map("version", st.version, "versionName", st.versionName,
                "url", st.versionUrl, "desc", st.versionDesc));
        s.route("info/queryInfoTabList.do", c -> st.newsTabs);
        s.route("info/getInfoList.do", c -> {
            String type = c.p("type");
            List<Store.News> list = new ArrayList<Store.News>();
            for (Store.News n : Store.reversed(st.news)) {
                if (type == null || type.equals(n.type)) {
                    list.add(n);
                }
            }
            return Store.page(list, c.page());
        });
        s.route("info/recordInfoRead.do", c -> {
            Store.News n = news(st, c.p("newsId"));
            if (n == null) {
                throw new Fail("资讯不存在");
            }
            n.readNum++;
            return null;
        });

        // ---- sign-in services' web APIs (answers as those services give them, no envelope) ----
        s.raw("/2/users/show.json", c -> {
            String uid = c.p("uid", "");
            if (uid.isEmpty() || c.p("access_token", "").isEmpty()) {
                return Store.map("error", "invalid_access_token", "error_code", 21332);
            }
            String h = Store.md5("wb" + uid);
            return Store.map("idstr", uid, "name", "微博用户" + h.substring(0, 6),
                    "profile_image_url", avatar(st, h), "gender", new String[]{"m", "f", "n"}[h.charAt(0) % 3]);
        });
        // The appid, secret and grant_type parameters that the real WeChat endpoint requires are
        // ignored here, and a code is never used up. A code always yields the same openid, but
        // each call adds a fresh token, whereas WeChat accepts a code only once.
        s.raw("/sns/oauth2/access_token", c -> {
            String code = c.p("code", "");
            if (code.isEmpty()) {
                return Store.map("errcode", 40029, "errmsg", "invalid code");
            }
            String h = Store.md5("wx" + code);
            String token = Store.md5("token" + code + st.id());
            String openid = "o" + h.substring(0, 27);
            // Tokens are kept with no expiry, so they stay valid after the 7200 seconds reported
            // in expires_in, unlike WeChat's.
            st.wxTokens.put(token, openid);
            return Store.map("access_token", token, "expires_in", 7200, "refresh_token", Store.md5(token),
                    "openid", openid, "scope", "snsapi_userinfo", "unionid", unionid(openid));
        });
        // Only openid, nickname, sex, headimgurl and unionid come back, without the province,
        // city, country and privilege fields WeChat returns. The openid given must match the one
        // the token was issued for, or the stub answers errcode 40001.
        s.raw("/sns/userinfo", c -> {
            String openid = st.wxTokens.get(c.p("access_token", ""));
            if (openid == null || !openid.equals(c.p("openid"))) {
                return Store.map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
            }
            String h = Store.md5("wx-user" + openid);
            return Store.map("openid", openid, "nickname", "微信用户" + h.substring(0, 6),
                    "sex", 1 + h.charAt(0) % 2, "headimgurl", avatar(st, h),
                    "unionid", unionid(openid));
        });
    }

    private static String unionid(String openid) {
        return "u" + Store.md5("union" + openid).substring(0, 27);
    }

    /** logs the user in on the calling device, whose push channel ("deviceToken") is kept */
    private static Object loggedIn(Store st, Store.User u, Call c) {
        u.deviceToken = c.p("deviceToken");
        u.deviceId = c.p("deviceId");
        return Store.map("token", st.login(u), "data", u);
    }

    private static void checkCode(Store st, String account, String code) throws Fail {
        String sent = st.codes.get(account);
        if (sent == null || !sent.equals(code)) {
            throw new Fail("验证码错误");
        }
    }

    /** those the account follows (fans false) or its fans (true), newest first */
    private static List<Object> followList(Store st, String account, boolean fans) {
        List<Object> out = new ArrayList<Object>();
        for (Store.Follow f : Store.reversed(st.follows)) {
            if ((fans ? f.to : f.from).equals(account)) {
                Store.User u = st.userByAccount(fans ? f.from : f.to);
                if (u != null) {
                    out.add(Store.brief(u));
                }
            }
        }
        return out;
    }

    private static Store.News news(Store st, String id) {
        for (Store.News n : st.news) {
            if (n.newsId.equals(id)) {
                return n;
            }
        }
        return null;
    }

    /** a stable picture for a sign-in service's user */
    private static String avatar(Store st, String hash) {
        String name = "avatar-" + hash.substring(0, 12) + ".png";
        if (!st.files.containsKey(name)) {
            st.files.put(name, new Store.FileEntry("image/png",
                    Store.png(96, 96, Integer.parseInt(hash.substring(0, 6), 16))));
        }
        return st.fileUrl(name);
    }

    /** the editor's content at start: news tabs and items, the start screen's ad, the app's version */
    private static void seed(Store st) {
        String[][] tabs = {{"推荐", "0"}, {"国内", "1"}, {"国际", "2"}, {"沙排", "3"}};
        for (String[] t : tabs) {
            Store.NewsTab tab = new Store.NewsTab();
            tab.text = t[0];
            tab.type = t[1];
            st.newsTabs.add(tab);
        }
        String[][] items = {
                {"0", "新赛季排球联赛开幕，各队积极备战"},
                {"0", "业余排球爱好者如何练好发球"},
                {"0", "周末约球指南：选场地、组队伍"},
                {"1", "全国排球锦标赛落幕，东道主夺冠"},
                {"1", "城市业余排球联赛报名开始"},
                {"1", "青少年排球训练营本月开营"},
                {"2", "世界排球联赛总决赛赛程公布"},
                {"2", "国际排联公布最新世界排名"},
                {"3", "沙滩排球巡回赛首站开赛"},
                {"3", "沙排入门：脚下功夫比手上更重要"},
        };
        for (String[] it : items) {
            Store.News n = new Store.News();
            n.newsId = st.id();
            n.type = it[0];
            n.name = it[1];
            n.img = st.image(160, 120, 0x3a7bd5 + Integer.parseInt(it[0]) * 0x201000);
            n.weburl = st.html(it[1], "<p>" + it[1] + "。</p><p>更多精彩内容，请关注Fly排球。</p>");
            n.create_time = Store.now();
            st.news.add(n);
        }
        Store.Ad ad = new Store.Ad();
        ad.ID = st.id();
        ad.title = "Fly排球，约球更简单";
        ad.img = st.image(360, 640, 0x1e88e5);
        ad.link = st.html(ad.title, "<p>找场地、约球友、看直播，都在Fly排球。</p>");
        st.startAds.add(ad);
        st.versionUrl = st.html("Fly排球 " + st.versionName, "<p>当前版本 " + st.versionName + "</p>");
    }
}
