package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's backend: a small HTTP server on the loopback that keeps its data in memory
 * (Store) and answers each endpoint the app calls. Routed on the part of the path from "/app/" on,
 * whatever host or prefix comes before; /files/NAME serves uploads; a few sign-in services' paths
 * (Weibo, WeChat's web API) are routed by their whole path. Answers are {code, message, data}.
 */
public final class StubServer {

    public final Store store = new Store();
    /** courts, games and posts */
    final Areas areas = new Areas(store);
    /** live streams */
    final LiveRoutes live;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, Endpoint> rawRoutes = new ConcurrentHashMap<String, Endpoint>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService executor;

    private StubServer(HttpServer http) {
        this.http = http;
        store.baseUrl = getUrl();
        UserRoutes.install(this);
        SiteRoutes.install(this);
        GameRoutes.install(this);
        ArticleRoutes.install(this);
        live = LiveRoutes.install(this);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.start();
    }

    /** port 0 = a free port; binds 127.0.0.1 only */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        return new StubServer(http);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** path = the part after "/app/", e.g. "user/login.do" */
    public void route(String path, Endpoint e) {
        routes.put(path, e);
    }

    /** a whole path outside "/app/" (e.g. "/2/users/show.json") whose return value is the whole answer (Gson) */
    public void raw(String path, Endpoint e) {
        rawRoutes.put(path, e);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println(s.getUrl());
        Object forever = new Object();
        synchronized (forever) {
            try {
                forever.wait();
            } catch (InterruptedException e) {
                s.stop();
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                Store.FileEntry f = store.files.get(path.substring("/files/".length()));
                if (f == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes("UTF-8"));
                } else {
                    send(ex, 200, f.contentType, f.data);
                }
                return;
            }
            int at = path.indexOf("/app/");
            Endpoint raw = rawRoutes.get(path);
            Endpoint e = at >= 0 ? routes.get(path.substring(at + "/app/".length())) : null;
            if (e == null && raw == null) {
                sendJson(ex, 404, Store.map("code", 1, "message", "no such endpoint: " + path));
                return;
            }
            Call c = parse(ex);
            Object answer;
            if (raw != null) {
                synchronized (store) {
                    answer = raw.handle(c);
                }
                sendJson(ex, 200, answer);
                return;
            }
            c.user = store.userByToken(c.p("token"));
            try {
                Object data;
                synchronized (store) {
                    data = e.handle(c);
                }
                Map<String, Object> out = Store.map("code", 0, "message", "", "data", data);
                out.putAll(c.extra);
                answer = out;
            } catch (Fail f) {
                answer = Store.map("code", f.code, "message", f.getMessage());
            }
            sendJson(ex, 200, answer);
        } catch (Exception err) {
            err.printStackTrace();
            sendJson(ex, 500, Store.map("code", 1, "message", String.valueOf(err)));
        } finally {
            ex.close();
        }
    }

    private void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ---- requests: query string, url-encoded form, multipart ----

    private Call parse(HttpExchange ex) throws IOException {
        Call c = new Call();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, c);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            multipart(body, boundary(type), c);
        } else if (body.length > 0) {
            form(new String(body, "UTF-8"), c);
        }
        return c;
    }

    private static void form(String s, Call c) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            c.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String boundary(String type) {
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    private void multipart(byte[] body, String boundary, Call c) throws IOException {
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (headEnd < 0 || headEnd > end) {
                pos = next;
                continue;
            }
            String head = new String(body, start, headEnd - start, "UTF-8");
            byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (filename == null) {
                c.params.put(name, new String(content, "UTF-8"));
            } else {
                String ct = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        ct = line.substring("content-type:".length()).trim();
                    }
                }
                int dot = filename.lastIndexOf('.');
                String ext = dot >= 0 ? filename.substring(dot) : "";
                c.files.put(name, store.putFile(content, ct, ext));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        String k = key + "=\"";
        int i = 0;
        while ((i = head.indexOf(k, i)) >= 0) {
            char before = i > 0 ? head.charAt(i - 1) : ' ';
            if (before == ' ' || before == ';') {
                int e = head.indexOf('"', i + k.length());
                return head.substring(i + k.length(), e);
            }
            i += k.length();
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
