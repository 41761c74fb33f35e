package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Everything the stand-in backend keeps, in memory; public so every route file shares it. */
public final class Store {

    /** A user; Gson writes the fields that are not transient (the app's UserModel keys). */
    public static final class User {
        public String account;
        public String name;
        public String avatar;
        /** "0" male, "1" female, "2" unknown */
        public String sex = "2";
        public String introduction;
        public String city;
        /** message switches: "0" off, "1" on, "2" on with night mode */
        public String messageStatus = "1";
        public transient String password;     // MD5 as the app sends it
        public transient String token;
        public transient String openid;       // set for QQ / WeChat / Weibo accounts
        public transient String oauthType;
        public transient String unionid;
        public transient String deviceToken;  // push channel of the device last logged in
        public transient String deviceId;     // ID of the device last logged in
    }

    /** A notification; the field names are the app's MessageModel keys. */
    public static final class Msg {
        public String ID;
        public String msg_title;
        public String msg_content;
        /** 0 system, 1 comment, 2 praise, 3 new fan, 4 game, 5 other */
        public String msg_type;
        /** the user it is for */
        public String user_account;
        public String isRead = "0";
        /** what it is about (an article, a game, a user's account ...) */
        public Object source_ID;
        public String create_time;
    }

    /** follower -> followed */
    public static final class Follow {
        public String from;
        public String to;
    }

    /** type 0 news, 1 article, 2 site, 3 activity */
    public static final class Collect {
        public String account;
        public String type;
        public String objectId;
    }

    public static final class NewsTab {
        public String text;
        public String type;
    }

    public static final class News {
        public String newsId;
        public String name;
        public String weburl;
        public String img;
        public String type;
        public String create_time;
        public int readNum;
    }

    public static final class Ad {
        public String ID;
        public String title;
        public String img;
        public String link;
    }

    public static final class FileEntry {
        public final String contentType;
        public final byte[] data;

        public FileEntry(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** this server's URL (set once bound), for URLs handed out */
    public String baseUrl;
    private final AtomicLong ids = new AtomicLong(100);

    public final List<User> users = new CopyOnWriteArrayList<User>();
    public final List<Msg> messages = new CopyOnWriteArrayList<Msg>();
    public final List<Follow> follows = new CopyOnWriteArrayList<Follow>();
    public final List<Collect> collections = new CopyOnWriteArrayList<Collect>();
    public final List<NewsTab> newsTabs = new CopyOnWriteArrayList<NewsTab>();
    public final List<News> news = new CopyOnWriteArrayList<News>();
    public final List<Ad> startAds = new CopyOnWriteArrayList<Ad>();
    /** account -> the last validation code sent (getValidateCode.do) */
    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** WeChat web API stand-in: access_token -> openid */
    public final Map<String, String> wxTokens = new ConcurrentHashMap<String, String>();
    /** served at /files/name */
    public final Map<String, FileEntry> files = new ConcurrentHashMap<String, FileEntry>();
    /**
     * Collections hook: type ("0" news, "1" article, "2" site, "3" activity) -> id -> the object as that
     * tab's list reads it (null when gone). Each area route file puts its own type in.
     */
    public final Map<String, Function<String, Object>> objectsByType = new ConcurrentHashMap<String, Function<String, Object>>();
    /** the app's starts as initial/openApp.do reports them: channelId and deviceType of each */
    public final List<Map<String, String>> appOpens = new CopyOnWriteArrayList<Map<String, String>>();
    /** the app's version as the update check answers it */
    public int version = 1;
    public String versionName = "1.0";
    public String versionDesc = "";
    public String versionUrl;

    /** a fresh id: "101", "102", ... */
    public String id() {
        return String.valueOf(ids.incrementAndGet());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** page (from 1) of 20 */
    public static <T> List<T> page(List<T> list, int page) {
        int from = (Math.max(1, page) - 1) * 20;
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + 20)));
    }

    /** newest first copy */
    public static <T> List<T> reversed(List<T> list) {
        List<T> r = new ArrayList<T>(list);
        Collections.reverse(r);
        return r;
    }

    public User userByAccount(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users) {
            if (account.equals(u.account)) {
                return u;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        if (token == null || token.length() == 0) {
            return null;
        }
        for (User u : users) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    /** a new token for the user, replacing the old one (the other device then gets code 2) */
    public String login(User u) {
        u.token = java.util.UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    /** a notification for a user; type 0 system, 1 comment, 2 praise, 3 new fan, 4 game, 5 other */
    public Msg message(User to, int type, String title, String content) {
        return message(to, type, title, content, null);
    }

    public Msg message(User to, int type, String title, String content, Object sourceId) {
        Msg m = new Msg();
        m.ID = id();
        m.msg_type = String.valueOf(type);
        m.msg_title = title;
        m.msg_content = content;
        m.user_account = to.account;
        m.source_ID = sourceId;
        m.create_time = now();
        messages.add(m);
        return m;
    }

    public boolean follows(String from, String to) {
        for (Follow f : follows) {
            if (f.from.equals(from) && f.to.equals(to)) {
                return true;
            }
        }
        return false;
    }

    public boolean collected(String account, String type, String objectId) {
        return findCollect(account, type, objectId) != null;
    }

    public Collect findCollect(String account, String type, String objectId) {
        for (Collect c : collections) {
            if (c.account.equals(account) && c.type.equals(type) && c.objectId.equals(objectId)) {
                return c;
            }
        }
        return null;
    }

    /** stores bytes, returns the URL they are served at */
    public String putFile(byte[] data, String contentType, String ext) {
        String name = id() + (ext == null ? "" : ext);
        files.put(name, new FileEntry(contentType, data));
        return fileUrl(name);
    }

    public String fileUrl(String name) {
        return baseUrl + "/files/" + name;
    }

    /** a solid-colour PNG stored and served by this server (seeded pictures) */
    public String image(int width, int height, int rgb) {
        return putFile(png(width, height, rgb), "image/png", ".png");
    }

    public static byte[] png(int width, int height, int rgb) {
        try {
            byte[] raw = new byte[(width * 3 + 1) * height];
            for (int y = 0; y < height; y++) {
                int o = y * (width * 3 + 1);
                for (int x = 0; x < width; x++) {
                    raw[o + 1 + x * 3] = (byte) (rgb >> 16);
                    raw[o + 2 + x * 3] = (byte) (rgb >> 8);
                    raw[o + 3 + x * 3] = (byte) rgb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) {
                z.write(buf, 0, d.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    /** a user as lists of users show it (the app's AttentionModel keys) */
    public static Map<String, Object> brief(User u) {
        return map("account", u.account, "avatar", u.avatar, "name", u.name, "city", u.city, "sex", u.sex);
    }

    /** a new account (password MD5 or null for sign-in service accounts), with a generated avatar */
    public User newUser(String account, String passwordMd5, String name) {
        User u = new User();
        u.account = account;
        u.password = passwordMd5;
        u.name = name;
        u.avatar = image(96, 96, 0x406080 + (Math.abs(account.hashCode()) % 0x80) * 0x010101);
        users.add(u);
        return u;
    }

    public int fansNum(String account) {
        int n = 0;
        for (Follow f : follows) {
            if (f.to.equals(account)) {
                n++;
            }
        }
        return n;
    }

    public int attentionNum(String account) {
        int n = 0;
        for (Follow f : follows) {
            if (f.from.equals(account)) {
                n++;
            }
        }
        return n;
    }

    /** a user's class label, by the fans the user has */
    public String lable(User u) {
        int fans = fansNum(u.account);
        return fans >= 100 ? "明星球友" : fans >= 10 ? "活跃球友" : "新晋球友";
    }

    /** an HTML page stored and served by this server; returns its URL */
    public String html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
        try {
            return putFile(page.getBytes("UTF-8"), "text/html; charset=UTF-8", ".html");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** a small map for answers: map("a", 1, "b", x) */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
