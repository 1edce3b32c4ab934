// Stand-in for the store's in-app billing service: answers unpaid (owns nothing, a buy intent that never completes); only a test's own call sets a purchase.
package stubs;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class BillingStandIn extends IInAppBillingService.Stub {
    private final Application app;
    private final List<String> owned = new ArrayList<>();

    private BillingStandIn(Application app) {
        this.app = app;
    }

    /** Provides the service on this device where the app binds it (the store's package and action). */
    public static BillingStandIn bind(Application app) {
        BillingStandIn service = new BillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "billing.InAppBillingService"), service);
        return service;
    }

    /** A test's own call: the account owns sku from now on. */
    public void setPurchase(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        return reply("DETAILS_LIST", skus.getStringArrayList("ITEM_ID_LIST"));
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        Bundle reply = new Bundle();
        if (owned.contains(sku)) {
            reply.putInt("RESPONSE_CODE", 7);
        } else {
            // the store's purchase screen, where nobody pays: it never returns a result
            reply.putInt("RESPONSE_CODE", 0);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                    new Intent().setPackage("com.android.vending"), PendingIntent.FLAG_IMMUTABLE));
        }
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = reply("INAPP_PURCHASE_DATA_LIST", owned);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(owned.size(), "")));
        return reply;
    }

    /** An OK reply listing the store's JSON of each sku under key. */
    private static Bundle reply(String key, List<String> skus) {
        ArrayList<String> list = new ArrayList<>();
        for (String sku : skus) {
            list.add("{\"productId\":\"" + sku + "\"}");
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList(key, list);
        return reply;
    }
}
