package com.elvaren.quickly.ins.net;

import android.os.Build;

import com.c.a.k;
import com.c.a.n;
import com.c.a.p;
import com.c.a.u;
import com.elvaren.quickly.ins.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A Volley request that yields a JSONObject. It keeps the last JSESSIONID in a static field and
 * sends it back on every request.
 */
public class VolleyJsonRequest extends n<JSONObject> {
    private final p.b_2<JSONObject> listener;
    private static String sessionId;
    private final p.a_2 errorListener;

    public VolleyJsonRequest(int method, String url, p.b_2<JSONObject> listener, p.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    protected p<JSONObject> a(k response) {
        storeSessionCookie(response.c);
        JSONObject jsonObject;
        try {
            String jsonString = new String(response.b,
                    com.c.a.a.e.a(response.c));
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        return p.a(jsonObject, com.c.a.a.e.a(response));
    }

    public final void storeSessionCookie(Map<String, String> headers) {
        // Only a Set-Cookie header starting with JSESSIONID is read. For example, "JSESSIONID=abc;
        // Path=/" stores "abc".
        String cookie;
        if (headers.containsKey("Set-Cookie") && headers.get("Set-Cookie").startsWith("JSESSIONID")) {
            cookie = headers.get("Set-Cookie");
            if (cookie.length() > 0) {
                String[] splitCookie = cookie.split(";");
                String[] splitSessionId = splitCookie[0].split("=");
                cookie = splitSessionId[1];
                // Because the field is static, the session id seen last by any request is shared
                // by all later requests.
                sessionId = cookie;
            }
        }
    }

    @Override
    protected void a(JSONObject response) {
        listener.a(response);
    }

    @Override
    public void b(u error) {
        // Wraps the error so that its toString shows a status code or error type together with the
        // elapsed time.
        super.b(new NetworkErrorFormatter(error));
    }

    @Override
    public Map<String, String> h() {
        Map<String, String> headers = new HashMap<String, String>();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("vc").append("/").append("689").append(";");
        stringBuilder.append("uid").append("/").append(AppConfig.userId).append(";");
        try {
            // The locale is URL-encoded so characters in it cannot break the ";" format. UTF-8 is
            // always supported, so the catch is not reached.
            stringBuilder.append("locale").append("/").append(URLEncoder.encode(AppConfig.lastTag, "UTF-8")).append(";");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        stringBuilder.append("country").append("/").append(AppConfig.countryCode).append(";");
        stringBuilder.append("model").append("/").append(Build.MODEL).append(";");
        stringBuilder.append("imei").append("/").append(AppConfig.channel).append(";");
        stringBuilder.append("aid").append("/").append(AppConfig.lastLanguage).append(";");
        stringBuilder.append("code").append("/").append("435").append(";");
        stringBuilder.append("os").append("/").append("Android ").append(Build.VERSION.RELEASE).append(";");
        stringBuilder.append("os").append("/").append("Android ").append(Build.VERSION.RELEASE).append(";");
        headers.put("User-Agent", stringBuilder.toString());

            // The cookie is added only after some response has supplied a session id.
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
