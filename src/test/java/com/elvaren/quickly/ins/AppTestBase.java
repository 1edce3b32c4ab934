package com.elvaren.quickly.ins;

import android.os.Looper;
import android.provider.Settings;

import com.elvaren.quickly.ins.util.AppConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import stubs.ApiStandIn;
import stubs.BillingStandIn;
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
    protected static BillingStandIn billing;

    @BeforeClass
    public static void startServers() throws Exception {
        if (api == null) {
            api = ApiStandIn.start(0);
            posts = PostPageStandIn.start(0);
        }
        System.setProperty("apiBaseUrl", api.baseUrl());
        System.setProperty("postUrlPrefix", posts.baseUrl() + "/p/");
    }

    /**
     * Process-wide state lives in statics, which outlive a test: each test starts unregistered,
     * with no feed pages loaded, on a device of its own (its own android id), so the stand-in
     * gives it a new user; the device's store has a billing service of its own, unpaid.
     */
    @Before
    public void resetAppState() throws Exception {
        Field regions = AppConfig.class.getDeclaredField("pageRegions");
        regions.setAccessible(true);
        regions.set(null, null);
        AppConfig.androidId = Long.toHexString(System.nanoTime());
        Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, AppConfig.androidId);
        AppConfig.userId = 0;
        AppConfig.coins = 0;
        AppConfig.isPremium = false;
        AppConfig.isTrialUsed = false;
        billing = BillingStandIn.bind(app());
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

    /** Runs one of the app's API calls as its screens do (io thread) and returns what it emits. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(Observable<?> call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        call.subscribeOn(Schedulers.io()).subscribe(result::set, result::set);
        waitFor(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        return (T) result.get();
    }
}
