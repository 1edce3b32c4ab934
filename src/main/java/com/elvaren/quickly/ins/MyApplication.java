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
        // The system properties apiBaseUrl and postUrlPrefix point the app at other servers (test
        // or local ones).
        AppConfig.apiBaseUrl = System.getProperty("apiBaseUrl", AppConfig.apiBaseUrl);
        AppConfig.postUrlPrefix = System.getProperty("postUrlPrefix", AppConfig.postUrlPrefix);
        PrefsUtil.setContext(this);
        new EventLogger(this);
        ApiClient.initRequestQueue(this);
        LitePal.initialize(this);
    }
}
