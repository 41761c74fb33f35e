package com.lansano.fly.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.lansano.fly.application.HitApplication;

/**
 * The app's one Volley queue. When the system property "fly.server" is set (e.g.
 * http://127.0.0.1:8080), every URL's scheme and host are replaced by it, path and query kept.
 */
public class RequestManager {

    private static RequestQueue requestQueue = null;

    // the "fly.server" value the queue was built with
    private static String queueServer = null;

    private RequestManager() {
    }

    /**
     * Builds the queue (HitApplication.onCreate); a queue built before is stopped.
     */
    public static synchronized void init(Context context) {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        final String server = System.getProperty("fly.server");
        queueServer = server;
        if (server != null && !server.trim().equals("")) {
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewrite(originalUrl, server.trim());
                }
            });
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
        } else {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /**
     * Replaces scheme, host and port of url by server; what follows the host stays.
     */
    static String rewrite(String url, String server) {
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        int queryStart = url.indexOf('?', schemeEnd + 3);
        if (pathStart < 0 || (queryStart >= 0 && queryStart < pathStart)) {
            pathStart = queryStart;
        }
        if (pathStart < 0) {
            return server;
        }
        return server + url.substring(pathStart);
    }

    /**
     * The queue is built again when "fly.server" changed since it was built.
     */
    private static synchronized RequestQueue getRequestQueue() {
        String server = System.getProperty("fly.server");
        if (requestQueue == null || (server == null ? queueServer != null : !server.equals(queueServer))) {
            init(HitApplication.getInstance());
        }
        return requestQueue;
    }

    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        getRequestQueue().add(request);
    }

    public static void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
