package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request as a route sees it: its params, uploaded files, the caller (by "token") and extra answer fields. */
public final class Call {
    public final Map<String, String> params = new HashMap<String, String>();
    /** multipart file field -> URL where the stored upload is served back */
    public Map<String, String> files = new LinkedHashMap<String, String>();
    /** the user whose token was sent, or null */
    public Store.User user;
    final Map<String, Object> extra = new LinkedHashMap<String, Object>();

    public String p(String name) {
        return params.get(name);
    }

    public String p(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public int page() {
        try {
            return Math.max(1, Integer.parseInt(p("page", "1").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public Store.User me() throws Fail {
        if (user == null) {
            throw new Fail(2, "您的账号在其他设备登录！");
        }
        return user;
    }

    /** an extra top-level field of the answer, next to code/message/data */
    public void put(String key, Object value) {
        extra.put(key, value);
    }
}
