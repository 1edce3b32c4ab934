package com.elvaren.quickly.ins.net;

import com.c.a.a_2;
import com.c.a.j;
import com.c.a.l;
import com.c.a.m;
import com.c.a.s;
import com.c.a.t;
import com.c.a.u;

/**
 * Gives a Volley error a short toString: the status code and time, or an error type name when the
 * message is null.
 */
public class NetworkErrorFormatter extends u {
    private u error;

    public NetworkErrorFormatter(u error) {
        this.error = error;
    }

    @Override
    public String toString() {
        if (error.a != null) {
            // With a response present, error.a() is printed undivided. The other branch divides it
            // by 1000.
            return "errCode " + error.a.a + ", cost " + error.a();
        } else {
            String errorMessage = error.getMessage();
            // A non-null message is used as is. Type names only stand in when the message is null.
            if (error.getMessage() == null) {
                errorMessage = "unknownError";
                if (error instanceof a_2) {
                    errorMessage = "AuthFailureError";
                } else if (error instanceof j) {
                    errorMessage = "NetworkError";
                } else if (error instanceof l) {
                    errorMessage = "NoConnectionError";
                } else if (error instanceof m) {
                    errorMessage = "ParseError";
                } else if (error instanceof s) {
                    errorMessage = "ServerError";
                } else if (error instanceof t) {
                    errorMessage = "TimeoutError";
                }
            }
            return errorMessage + ", cost " + error.a() / 1000;
        }
    }
}
