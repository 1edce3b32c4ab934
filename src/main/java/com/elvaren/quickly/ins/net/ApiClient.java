/*
 * Sends signed form POSTs through one shared Volley queue and returns JSON responses, either
 * blocking the caller or through listeners. The queue is built once by initRequestQueue over an
 * HTTPS stack whose trust store holds only one embedded certificate, so it must be called before
 * either post method. Each request signs its parameters when Volley builds the body: it adds a
 * timestamp and a fixed version value, joins the parameters in sorted key order, and adds an
 * MD5-based signature. showErrorToast turns server error codes into user messages.
 */
package com.elvaren.quickly.ins.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.rating.RateHelper;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.Md5Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class ApiClient {

    /**
     * Shared queue for every request; it stays null until initRequestQueue runs, and both post
     * methods dereference it without checking.
     */
    public static RequestQueue requestQueue;
    /**
     * Cached result of getSslSocketFactory; it stays null if the build failed, so the next call
     * tries again.
     */
    private static SSLSocketFactory sslSocketFactory;

    /**
     * Lazily builds a TLS factory whose trust managers accept only chains ending at the embedded
     * certificate. Any exception is printed and swallowed, so the method can return null.
     */
    public static SSLSocketFactory getSslSocketFactory() {
        if (sslSocketFactory != null) {
            return sslSocketFactory;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty store, so the embedded certificate
            // becomes its only trusted entry.
            keyStore.load(null);
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X.509");
            InputStream certificate = new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIIB+zCCAWQCCQCL7VaANP2clDANBgkqhkiG9w0BAQsFADBCMQswCQYDVQQGEwJY\nWDEVMBMGA1UEBwwMRGVmYXVsdCBDaXR5MRwwGgYDVQQKDBNEZWZhdWx0IENvbXBh\nbnkgTHRkMB4XDTE3MTEyMDEwMDY1NloXDTI3MTExODEwMDY1NlowQjELMAkGA1UE\nBhMCWFgxFTATBgNVBAcMDERlZmF1bHQgQ2l0eTEcMBoGA1UECgwTRGVmYXVsdCBD\nb21wYW55IEx0ZDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAx6gqgjqGqMce\n5nxym1Nqoy8gNKsOVRnqRZ/QdJMmRYEKutyJ5i0BKF1UoN4EfAm8+YhOKe9w/28Q\nXiqZvJFpOUdodUVL2YzCeQ+Hf7CZYqvHPweo1b9fGl3bXX2f9h4ypvkw7LjY2UDV\nYNhwDhnsS3/V3S15nD4lCbT2wCS/I10CAwEAATANBgkqhkiG9w0BAQsFAAOBgQBs\n9rukLWCffvUQTPtoX1RVdKK5Wgk5287/7qVuFMQa25N9wSBlBZ+aMw+ZQlGFY9pR\nwBsGf29v1JZWRDM+ynUVcdiCcAw9pXgjXruP0ZazGKvrP+2v0TO7v7IRu6EBB4Ub\n2uEk3l7aaq2eZ1CAzI1cp0rETQ+eOU4hyeqMURa5AQ==\n-----END CERTIFICATE-----"
                    .getBytes());
            try {
                keyStore.setCertificateEntry("ca-api",
                        certificateFactory.generateCertificate(certificate));
            } finally {
                if (certificate != null) {
                    try {
                        certificate.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            tmf.init(keyStore);
            // The context gets no key managers (null), so no client certificate is offered.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    /**
     * Blocks the calling thread until a response arrives or the 15 000 ms timeout expires.
     */
    public static JSONObject postSync(String url, final Map<String, String> params) throws
            InterruptedException, ExecutionException {

        int timeout = 15 * 1000;
        return postSyncWithTimeout(url, params, timeout);
    }

    public static JSONObject postSyncWithTimeout(String url, final Map<String, String> params,
                                                 int timeout) throws InterruptedException, ExecutionException {
        // The future acts as both the success and the error listener, so a Volley error is
        // rethrown from get() as an ExecutionException.
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        VolleyJsonRequest request = new VolleyJsonRequest
                (Request.Method.POST, url, future, future) {
            @Override
            protected Map<String, String> getParams() {
                return signParams(params);
            }
        };
        // Uses the given timeout in milliseconds with zero retries, so the backoff multiplier has
        // no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1.0F));
        requestQueue.add(request);//传入请求队列中
        // Waits with no timeout of its own, so the request's retry policy decides when a slow call
        // fails.
        JSONObject jsonObject = future.get();
        DebugLog.logInfo(jsonObject.toString());
        return jsonObject;
    }

    /**
     * Builds the queue only on the first call; later calls keep the existing queue and ignore
     * their context.
     */
    public static void initRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack
                    (null, getSslSocketFactory()) {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    // Plain HTTP connections are returned unchanged, and only HTTPS connections
                    // get the verifier.
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).setHostnameVerifier(new
                                                                                      HostnameVerifier() {
                            @Override
                            public boolean verify(String s, SSLSession sslSession) {
                                // Delegates to the platform default hostname check.
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                            }
                        });
                    }
                    return connection;
                }
            });
        }
    }

    /**
     * Maps known error codes to string resources. For example, code 19 or 0 leaves the message
     * empty, so nothing is logged or shown.
     */
    public static void showErrorToast(Context context, int errorCode, String event) {
        String tipMessage = "";
        switch (errorCode) {
            case 11:
                tipMessage = context.getString(R.string.dl);
                break;
            case 12:
                tipMessage = context.getString(R.string.c9);
                break;
            case 13:
                tipMessage = context.getString(R.string.dm);
                break;
            case 14:
                tipMessage = context.getString(R.string.e2);
                break;
            case 15:
                tipMessage = context.getString(R.string.cc);
                break;
            case 16:
                tipMessage = context.getString(R.string.dn);
                break;
            case 17:
                tipMessage = context.getString(2131493035);
                break;
            case 18:
                tipMessage = context.getString(R.string.dp);
                break;
            // Code 20 shows a dialog and then also logs the error and shows the same text as a
            // toast.
            case 20:
                tipMessage = context.getString(R.string.dq);
                RateHelper.showThanksDialog(context, tipMessage, false);
                break;
            default:
                break;
        }
        // The event is logged together with the code and the current user id only when a message
        // was found.
        if (!TextUtils.isEmpty(tipMessage)) {
            EventLogger.logLuckyError(event, "errCode: " + errorCode + " Uid: " + AppConfig
                    .userId);
            Toast.makeText(context, tipMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same request shape as postSyncWithTimeout but without blocking. A null listener is replaced
     * by one that only logs the result or error message.
     */
    public static void postAsync(String url, final Map<String, String> params,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorLisnter) {

        if (listener == null) {
            listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    DebugLog.logInfo(jsonObject.toString());
                }
            };
        }
        if (errorLisnter == null) {
            errorLisnter = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    DebugLog.logInfo(volleyError.getMessage());
                }
            };
        }
        VolleyJsonRequest jsonRequest = new VolleyJsonRequest(Request.Method.POST, url,
                listener, errorLisnter) {
            @Override
            protected Map<String, String> getParams() {
                return signParams(params);
            }
        };
        // Fixed 15 000 ms timeout with no retries, matching postSync.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0,
                1.0F));
        requestQueue.add(jsonRequest);
    }

    private static long timestamp() {
        return System.currentTimeMillis();//当前时间的毫秒数
    }

    private static List<String> keysOf(Map<String, String> params) {
        return new ArrayList<String>(params.keySet());//获取key
    }

    private static List<String> sortedKeys(Map<String, String> params) {
        List<String> keys = keysOf(params);
        Collections.sort(keys);
        return keys;
    }

    /**
     * Joins the parameters in sorted key order as key, ByteStringC text, value, ByteStringA text.
     * For example, {b=2, a=1} gives a, then 1, then b, then 2, each joined with those strings.
     */
    private static String buildParamString(Map<String, String> params) {
        List<String> keys = sortedKeys(params);
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            // A null value is appended as the text "null", because StringBuilder.append is given
            // the String directly.
            builder.append(key).append(ByteStringC.getString()).append(value).append(
                    ByteStringA.getString());
        }
        return builder.toString();
    }

    private static String trimmedParamString(Map<String, String> params) {
        String paramString = buildParamString(params);
        // Drops only the final character. An empty map would give an empty string, and
        // substring(0, -1) would throw, but signParams always adds entries first.
        return paramString.substring(0, paramString.length() - 1);
    }

    //加入时间戳和版本号后,对排序拼接的参数计算签名
    private static Map<String, String> signParams(Map<String, String> params) {
        // Runs when Volley asks for the body, so the timestamp is taken at send time, not when the
        // request was created.
        long now = timestamp();
        params.put(ByteStringF.getString(), "" + now);
        params.put(ByteStringB.getString(), "435");
        // The signature is computed after the timestamp and version entries are added and before
        // the signature entry itself, so the signature does not cover itself. The key argument is
        // derived from the same millisecond value that was just stored.
        String sign = Md5Util.md5Sign(trimmedParamString(params), DigitInterleaver.encode
                ("" + now));
        params.put(ByteStringG.getString(), sign);
        return params;
    }
}
