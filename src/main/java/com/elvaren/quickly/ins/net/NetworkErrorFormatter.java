/*
 * Wraps a Volley error so that toString gives a one-line summary. With an HTTP response, the
 * summary shows the status code. Without one, it shows the error's message or, when that is null,
 * the name of the first matching Volley error type. Every summary ends with the network time in
 * milliseconds.
 */
package com.elvaren.quickly.ins.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class NetworkErrorFormatter extends VolleyError {
    /**
     * toString reads only this wrapped error, not the wrapper's own fields.
     */
    private VolleyError error;

    public NetworkErrorFormatter(VolleyError error) {
        this.error = error;
    }

    @Override
    public String toString() {
        // For example, a 404 response after 350 ms gives "errCode 404, cost 350".
        if (error.networkResponse != null) {
            // Both branches print getNetworkTimeMs() in milliseconds.
            return "errCode " + error.networkResponse.statusCode + ", cost " + error.getNetworkTimeMs();
        } else {
            String errorMessage = error.getMessage();
            // The first matching instanceof wins. A TimeoutError with no message after 1200 ms
            // prints "TimeoutError, cost 1200", and a type that matches none prints
            // "unknownError".
            if (error.getMessage() == null) {
                errorMessage = "unknownError";
                if (error instanceof AuthFailureError) {
                    errorMessage = "AuthFailureError";
                } else if (error instanceof NetworkError) {
                    errorMessage = "NetworkError";
                } else if (error instanceof NoConnectionError) {
                    errorMessage = "NoConnectionError";
                } else if (error instanceof ParseError) {
                    errorMessage = "ParseError";
                } else if (error instanceof ServerError) {
                    errorMessage = "ServerError";
                } else if (error instanceof TimeoutError) {
                    errorMessage = "TimeoutError";
                }
            }
            return errorMessage + ", cost " + error.getNetworkTimeMs();
        }
    }
}
