/*
 * Reports whether the device currently has a usable network, using the application-wide context
 * from MyApplication so callers need no Context of their own.
 */
package com.elvaren.quickly.ins.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvaren.quickly.ins.MyApplication;

public class NetworkUtil {
    public static boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager= ((ConnectivityManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no default network; only a non-null
        // network that is also available yields true.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null) { // connected to the internet
            if (activeNetworkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }
}
