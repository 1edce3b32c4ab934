package com.elvaren.quickly.ins;

import android.os.Looper;

import com.elvaren.quickly.ins.util.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.ApiStandIn;
import stubs.PostPageStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in servers, which start once and serve every
 * test; the app is pointed at them by its settings before it is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiStandIn api;
    protected static PostPageStandIn posts;

    @BeforeClass
    public static void startServers() throws Exception {
        if (api == null) {
            api = ApiStandIn.start(0);
            posts = PostPageStandIn.start(0);
        }
        System.setProperty("apiBaseUrl", api.baseUrl());
        System.setProperty("postUrlPrefix", posts.baseUrl() + "/p/");
    }

    /** Process-wide state lives in statics, which outlive a test: each test starts unregistered. */
    @Before
    public void resetAppState() {
        AppConfig.userId = 0;
        AppConfig.coins = 0;
        AppConfig.isPremium = false;
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper and the app's background work run until done holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
