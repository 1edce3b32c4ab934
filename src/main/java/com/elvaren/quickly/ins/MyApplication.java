package com.elvaren.quickly.ins;

import android.app.Application;

import com.elvaren.quickly.ins.net.ApiClient;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.PrefsUtil;

import org.litepal.LitePal;

/**
 * The app object: sets up the process-wide state every screen relies on.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The system property apiBaseUrl points the app at another server (a test or local one).
        AppConfig.apiBaseUrl = System.getProperty("apiBaseUrl", AppConfig.apiBaseUrl);
        PrefsUtil.setContext(this);
        new EventLogger(this);
        ApiClient.initRequestQueue(this);
        LitePal.initialize(this);
    }
}
