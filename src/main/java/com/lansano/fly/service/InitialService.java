/*
 * Runs one ad refresh per start command. loadAds posts the channel id and device type. On a
 * successful answer it either caches the ad at once, when its image file already exists, or calls
 * downloadImage, which caches the ad once the file is in place. Every path, including network
 * errors, ends in stopSelf.
 */
package com.lansano.fly.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HitRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lansano.fly.application.AppCache;
import com.lansano.fly.application.HitApplication;
import com.lansano.fly.model.AdsModel;
import com.lansano.fly.utils.MD5;
import com.lansano.fly.utils.RequestManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Started by the start screen: asks initial/openApp.do for the start screen's ad, downloads its
 * image to getPath() + getFileName(img) and caches the ad's JSON under AdsModel.class.getName(),
 * so the next start shows it. No ad in the answer removes the cached one.
 */
public class InitialService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadAds();
        // The service is not restarted if its process is killed; the next start command runs the
        // refresh again.
        return START_NOT_STICKY;
    }

    /**
     * Folder of the downloaded ad images, ending in "/".
     */
    public static String getPath() {
        // Inside the app's private files folder, and created on demand on each call.
        File dir = new File(HitApplication.getInstance().getFilesDir(), "ads");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Local file name of an image URL: the URL's MD5 with the URL's extension.
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        // The query is cut off only to find the extension; the hash below still uses the full URL,
        // query included.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String ext = "";
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && path.length() - dot <= 5) {
            ext = path.substring(dot);
        }
        // The same URL always gives the same name, so an image already on disk is found again by
        // its URL.
        return MD5.getMD5String(url) + ext;
    }

    private void loadAds() {
        Map<String, String> params = new HashMap<String, String>();
        // The channel id is read from AppCache and is empty when none is stored.
        params.put("channelId", AppCache.getString("channelId", ""));
        params.put("deviceType", "0");
        HitRequest request = new HitRequest(this, "https://api.example/app-2-0-0/app/initial/openApp.do", params, new HitRequest.HitResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // optInt yields 0 when "code" is missing, so only a non-zero code counts as
                // failure, and the cached ad is then left unchanged.
                if (response.optInt("code") != 0) {
                    stopSelf();
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                JSONObject ads = data == null ? null : data.optJSONObject("ads");
                String img = ads == null ? null : ads.optString("img", null);
                // Absent data, ads or img, or a blank img, all mean no ad; the cached one is
                // removed so the next start shows none.
                if (img == null || img.trim().equals("")) {
                    AppCache.removeString(AdsModel.class.getName());
                    stopSelf();
                    return;
                }
                File file = new File(getPath(), getFileName(img));
                // A file only gets its final name after a complete write, so an existing file
                // means the image is whole, and the latest JSON is cached without downloading
                // again.
                if (file.exists()) {
                    AppCache.putString(AdsModel.class.getName(), ads.toString());
                    stopSelf();
                } else {
                    downloadImage(img, file, ads.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopSelf();
            }
        });
        RequestManager.addRequest(request, this);
    }

    /**
     * The image is written whole before the ad is cached, so the start screen never finds the ad
     * without its file.
     */
    private void downloadImage(String url, final File file, final String adsJson) {
        Request<byte[]> request = new Request<byte[]>(Request.Method.GET, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopSelf();
            }
        }) {
            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // The raw body bytes are passed on, with cache headers parsed from the response.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                // The image is written to a ".tmp" sibling and renamed afterwards, so a write cut
                // short never leaves a partial image under the final name.
                File tmp = new File(file.getAbsolutePath() + ".tmp");
                try {
                    FileOutputStream out = new FileOutputStream(tmp);
                    try {
                        out.write(response);
                    } finally {
                        out.close();
                    }
                    if (tmp.renameTo(file)) {
                        // The ad is cached only when the rename succeeded.
                        AppCache.putString(AdsModel.class.getName(), adsJson);
                    }
                } catch (Exception e) {
                    // A write error discards the partial temp file, and the cache keeps its
                    // previous ad.
                    tmp.delete();
                }
                // The service stops whether or not the write worked.
                stopSelf();
            }
        };
        RequestManager.addRequest(request, this);
    }
}
