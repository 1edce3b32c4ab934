/*
 * Calls LuckyApi against the fake API server from AppTestBase and checks the parsed model objects
 * and the AppConfig fields the calls fill in. The tests cover parsing of the login and
 * version-check replies, a user-bound call made with no user yet, the notice dialog shown while a
 * call runs with AppConfig.isPremium set, and an error reply to the wheel config request. That
 * last case serves its reply from a local HttpServer and requires AppConfig.luckyWheelConfigJson
 * to stay as it was.
 */
package com.elvaren.quickly.ins.lucky;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.AppTestBase;
import com.elvaren.quickly.ins.lucky.model.RedeemRecord;
import com.elvaren.quickly.ins.lucky.model.RewardItem;
import com.elvaren.quickly.ins.lucky.model.StringList;
import com.elvaren.quickly.ins.lucky.model.WithdrawInfo;
import com.elvaren.quickly.ins.util.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LuckyApiTest extends AppTestBase {

    @Test
    public void repliesParseIntoTheModel() throws Exception {
        WithdrawInfo login = await(LuckyApi.login());
        assertEquals(0, login.getCode());
        assertTrue(login.getUserId() > 0);
        assertEquals(api.coins(login.getUserId()), login.getCoins());

        // setUpdate sets the fake's version-check reply as type, version, message and link; it is
        // set back to empty values at the end of the test.
        api.setUpdate(2, "1.2", "A new version is out", "https://play.google.com/store/apps/details?id=x.y");
        RedeemRecord update = await(LuckyApi.checkVersion());
        assertEquals(0, update.getCode());
        assertEquals(2, update.getType());
        assertEquals("A new version is out", update.getMessage());
        assertEquals("https://play.google.com/store/apps/details?id=x.y", update.getLink());
        api.setUpdate(0, "", "", "");
    }

    @Test
    public void callsThatNeedAUserRegisterFirst() throws Exception {
        // AppConfig.userId is not set here, so the call has to register a user itself; afterwards
        // userId is positive and AppConfig.coins matches that user's balance on the fake server.
        StringList ticker = await(LuckyApi.getRedeemHistory());
        assertEquals(0, ticker.getCode());
        assertTrue(AppConfig.userId > 0);
        assertEquals(api.coins(AppConfig.userId), AppConfig.coins);
    }

    @Test
    public void premiumNoticeShowsWhileTheCallGoesOn() throws Exception {
        // With isPremium set, checkinCoins shows a dialog whose ia view holds string es, checked
        // after the call has returned.
        AppConfig.isPremium = true;
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        RewardItem checkin = await(LuckyApi.checkinCoins(activity));
        assertEquals(0, checkin.getId());
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.ia);
        assertEquals(activity.getString(R.string.es), notice.getText().toString());
    }

    @Test
    public void wheelConfigErrorReplyKeepsTheWheel() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back through
        // getAddress().getPort().
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicBoolean answered = new AtomicBoolean();
        busy.createContext("/", x -> {
            // The handler answers every path with HTTP 200 and a JSON body carrying rc 12 and msg
            // busy, then flags that a request arrived.
            byte[] reply = "{\"rc\":12,\"msg\":\"busy\"}".getBytes("UTF-8");
            x.sendResponseHeaders(200, reply.length);
            x.getResponseBody().write(reply);
            x.close();
            answered.set(true);
        });
        busy.start();
        try {
            // Points every API call in this test at the local server instead of the fake.
            AppConfig.apiBaseUrl = "http://localhost:" + busy.getAddress().getPort() + "/v4";
            String wheel = AppConfig.luckyWheelConfigJson;
            await(LuckyApi.loadPlayConfig());
            // The call can return before its reply is handled, so the test waits for the server to
            // have answered and then gives pending work 300 ms plus one more waitFor pass before
            // comparing.
            waitFor(answered::get);
            Thread.sleep(300);
            waitFor(() -> true);
            assertEquals(wheel, AppConfig.luckyWheelConfigJson);
        } finally {
            // stop(0) closes the server at once, and runs even when an assertion fails.
            busy.stop(0);
        }
    }
}
