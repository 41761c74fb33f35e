/*
 * Sends a POST request to the app's server and hands back the parsed JSON answer. The constructor
 * copies the caller's fields and adds the cached token. Without files, Volley form-encodes the
 * fields from getParams(); with files, getBody() builds a multipart body by hand, and
 * getBodyContentType() names the same boundary. parseNetworkResponse() turns the bytes into a
 * JSONObject, and deliverResponse() picks the listener by the answer's "code".
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.lansano.fly.application.AppCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's POST to its server. Fields go as a form; with files (field -> local path) the request
 * is multipart. The cached login token is added as the field "token". Every answer is
 * {code, message, data}; code 2 (token rejected) goes to the TokenListener when one is set,
 * everything else to the HitResponseListener.
 */
public class HitRequest extends Request<JSONObject> {

    public interface HitResponseListener {
        void onResponse(JSONObject response);
    }

    public interface TokenListener {
        void onTokenError(JSONObject response);
    }

    private static final int TOKEN_ERROR_CODE = 2;

    /**
     * The server splits the multipart body on this string, so it must not appear inside any field
     * value or file content, or that part would be cut short.
     */
    private static final String BOUNDARY = "----HitRequestBoundary7MA4YWxkTrZu0gW";

    private final Map<String, String> params;
    /**
     * Maps a field name to a local file path. When it is null or empty, the body is an ordinary
     * form.
     */
    private final Map<String, String> files;
    private final HitResponseListener listener;
    /**
     * Optional. If it is not set when the answer arrives, code-2 answers go to the normal listener
     * like any other.
     */
    private TokenListener tokenListener = null;

    public HitRequest(Context context, String url, Map<String, String> params, HitResponseListener listener, Response.ErrorListener errorListener) {
        this(context, url, params, null, listener, errorListener);
    }

    public HitRequest(Context context, String url, Map<String, String> params, Map<String, String> files, HitResponseListener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.files = files;
        // Volley refuses null values: fields without a value are left out.
        this.params = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // The token is read once, when the request is built. A token that is null, empty or only
        // whitespace is not sent. A "token" field the caller gave already is kept instead of the
        // cached one.
        String token = AppCache.getString("token", null);
        if (token != null && !token.trim().equals("") && !this.params.containsKey("token")) {
            this.params.put("token", token);
        }
    }

    public void setOnTokenListener(TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley's default getBody() form-encodes this map, so the non-multipart path sends
        // exactly these filtered fields.
        return params;
    }

    private boolean isMultipart() {
        return files != null && !files.isEmpty();
    }

    @Override
    public String getBodyContentType() {
        if (isMultipart()) {
            return "multipart/form-data; boundary=" + BOUNDARY;
        }
        // Volley's default form type, application/x-www-form-urlencoded with the params encoding,
        // which matches the body super.getBody() builds.
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (!isMultipart()) {
            return super.getBody();
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each field becomes a part made of a boundary line, a Content-Disposition header, a
            // blank line, the UTF-8 value and a CRLF. Fields come before files.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
                out.write(entry.getValue().getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            for (Map.Entry<String, String> entry : files.entrySet()) {
                // Entries with a null path or a file that is not there are skipped without error.
                // If every file is skipped, the body is still multipart and holds only the fields.
                if (entry.getValue() == null) {
                    continue;
                }
                File file = new File(entry.getValue());
                if (!file.exists()) {
                    continue;
                }
                out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
                out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
                // The part's type is guessed from the file name, not from its bytes.
                out.write(("Content-Type: " + contentType(file.getName()) + "\r\n\r\n").getBytes("UTF-8"));
                // The whole file is copied into the in-memory body, so memory use grows with the
                // file size.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Closed in finally so a read error does not leave the file open.
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The closing boundary has a trailing "--", which tells the server no parts follow.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return out.toByteArray();
        } catch (IOException e) {
            // getBody() may only throw AuthFailureError, so an I/O failure while building the body
            // is wrapped in one.
            throw new AuthFailureError("multipart body: " + e.getMessage());
        }
    }

    private static String contentType(String name) {
        // The extension test ignores case, so "A.JPG" gives image/jpeg and "photo.webp" falls to
        // application/octet-stream.
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type response header and falls back to UTF-8 when
            // the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The body must be a JSON object. An array or plain text throws JSONException and
            // becomes a ParseError for the error listener.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // A missing or non-numeric "code" reads as -1 and never matches. So {"code":2} goes to
        // tokenListener only, and {"code":0} or {} goes to listener.
        if (response.optInt("code", -1) == TOKEN_ERROR_CODE && tokenListener != null) {
            tokenListener.onTokenError(response);
            return;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
