/*
 * Volley request that decodes each response body into a JSONObject and keeps a JSESSIONID session
 * across requests. parseNetworkResponse first records any session id from Set-Cookie, then decodes
 * the body with the charset named in the headers; any failure becomes a ParseError. getHeaders
 * sends a User-Agent of "key/value;" pairs describing app and device, plus a JSESSIONID cookie
 * once a session id is known. Errors are wrapped in NetworkErrorFormatter before they reach the
 * error listener.
 */
package com.elvaren.quickly.ins.net;

import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elvaren.quickly.ins.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyJsonRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    /**
     * Static, so a session id taken from one response is sent by every later request from any
     * instance.
     */
    private static String sessionId;
    private final Response.ErrorListener errorListener;

    public VolleyJsonRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Runs before the body is decoded, so the session id is kept even when the body is not
        // valid JSON.
        storeSessionCookie(response.headers);
        JSONObject jsonObject;
        try {
            // Volley's parseCharset falls back to ISO-8859-1 when Content-Type names no charset.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
        return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
    }

    public final void storeSessionCookie(Map<String, String> headers) {
        // Only a Set-Cookie header starting with JSESSIONID is read. For example, "JSESSIONID=abc;
        // Path=/" stores "abc", and "JSESSIONID=; Path=/" stores "", so no cookie is sent after it.
        String cookie;
        if (headers.containsKey("Set-Cookie") && headers.get("Set-Cookie").startsWith("JSESSIONID")) {
            cookie = headers.get("Set-Cookie");
            if (cookie.length() > 0) {
                String[] splitCookie = cookie.split(";");
                // The limit of 2 keeps any "=" inside the value, so "JSESSIONID=a=b; Path=/"
                // stores "a=b".
                String[] splitSessionId = splitCookie[0].split("=", 2);
                sessionId = splitSessionId[1];
            }
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // super.deliverError passes the wrapped error on to the error listener given to the
        // constructor.
        super.deliverError(new NetworkErrorFormatter(error));
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        StringBuilder stringBuilder = new StringBuilder();
        // Each pair is "key/value;", for example "vc/689;uid/42;locale/en_US;..." for user id 42.
        stringBuilder.append("vc").append("/").append("689").append(";");
        stringBuilder.append("uid").append("/").append(AppConfig.userId).append(";");
        try {
            // The locale is URL-encoded so spaces or ";" cannot break the pair format, e.g. "en
            // US" becomes "en+US"; if encoding throws, the locale pair is left out.
            stringBuilder.append("locale").append("/").append(URLEncoder.encode(AppConfig.locale, "UTF-8")).append(";");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        stringBuilder.append("country").append("/").append(AppConfig.countryCode).append(";");
        stringBuilder.append("model").append("/").append(Build.MODEL).append(";");
        stringBuilder.append("imei").append("/").append(AppConfig.imei).append(";");
        stringBuilder.append("aid").append("/").append(AppConfig.androidId).append(";");
        stringBuilder.append("code").append("/").append("435").append(";");
        stringBuilder.append("os").append("/").append("Android ").append(Build.VERSION.RELEASE).append(";");
        stringBuilder.append("os").append("/").append("Android ").append(Build.VERSION.RELEASE).append(";");
        headers.put("User-Agent", stringBuilder.toString());

            // The cookie is sent only once a non-empty session id has been stored.
            if (sessionId != null && sessionId.length() > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("JSESSIONID");
                builder.append("=");
                builder.append(sessionId);
                String existingCookies = headers.get("Cookie");
                if (existingCookies != null) {
                    builder.append("; ");
                    builder.append(existingCookies);
                }
                headers.put("Cookie", builder.toString());
            }
        return headers;
    }
}
