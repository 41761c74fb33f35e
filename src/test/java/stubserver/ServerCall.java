/*
 * Posts a form to the stub server at /app/<path> the same way the app does, for tests that act as
 * another user. It returns the parsed JSON answer and fails the test when that answer's code is
 * not 0.
 */
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Tests' shortcut for what another user does: a form post to stubs/server as the app sends it. */
public final class ServerCall {
    private ServerCall() {
    }

    /** posts path ("article/addComment.do") with the token and name/value pairs; the answer's JSON */
    public static JSONObject call(StubServer s, String token, String path, String... kv) throws Exception {
        // A null token is still sent, as an empty "token=".
        StringBuilder form = new StringBuilder("token=").append(token == null ? "" : token);
        // Pairs are read two at a time, and an odd last name with no value is dropped. Only values
        // are URL-encoded, so ("content", "a b") adds "&content=a+b".
        for (int i = 0; i + 1 < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(s.getUrl() + "/app/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws an IOException for an HTTP error status, so such an answer never
        // reaches the JSON check.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        JSONObject answer = new JSONObject(body.toString("UTF-8"));
        // optInt gives 0 for a missing code, so an answer without one counts as success.
        if (answer.optInt("code") != 0) {
            throw new AssertionError(path + ": " + answer.optString("message"));
        }
        return answer;
    }
}
