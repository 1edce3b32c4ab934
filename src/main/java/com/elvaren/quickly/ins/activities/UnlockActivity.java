/*
 * Subscription purchase screen built on the Play in-app billing service (API version 3) over its
 * AIDL interface. onCreate binds the service when Play services are available, and the connection
 * callback immediately loads SKU details. The buy button calls buyProduct, which either starts the
 * Play purchase flow with request code 10 or, for an already-owned item, looks up the existing
 * purchase. onActivityResult and buyProduct both report through notifyPurchaseResult to
 * showPurchaseResult, which on success saves the VIP flag and shows a confirmation dialog.
 */
package com.elvaren.quickly.ins.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import billing.PurchaseRecord;
import billing.SkuInfo;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.elvaren.elf.pro.R;
import com.elvaren.quickly.ins.util.AppConfig;
import com.elvaren.quickly.ins.util.DebugLog;
import com.elvaren.quickly.ins.util.EventLogger;
import com.elvaren.quickly.ins.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class UnlockActivity extends BaseActivity {

    /**
     * Set in onCreate when Play services report SUCCESS; the buy button checks it before calling
     * buyProduct.
     */
    private boolean billingAvailable = false;
    /**
     * The buy button buys index 0, and loadSkuDetails queries the whole list.
     */
    private static ArrayList<String> skuList = new ArrayList<String>() {
        {
            add("repostpro_subscriptionmonth");
        }
    };
    /**
     * Null until onServiceConnected and again after a disconnect. Calls made on it while null end
     * in the catch blocks of buyProduct and findOwnedPurchase.
     */
    private IInAppBillingService billingService;
    private android.support.v7.app.AlertDialog dialog;
    /**
     * Keyed by SKU and replaced as a whole on each successful details query; it stays null if no
     * query succeeds.
     */
    HashMap<String, SkuInfo> skuDetails;

    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            // Details are requested as soon as the service is usable, because any billing call
            // before this point would find billingService null.
            loadSkuDetails();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    private void completePurchase(PurchaseRecord purchase) {
        // The purchase record is not inspected, so any parsed record counts as success.
        notifyPurchaseResult(true);
    }

    private void buyProduct(String sku) {
        EventLogger.logPurchase("buy", sku);
        try {
            // Asks for a subscription purchase intent with a fixed developer payload string.
            Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "subs", "payload");

            // getResponseCode turns a missing code into 0, so a bundle without RESPONSE_CODE
            // proceeds as OK.
            int responseCode = getResponseCode(buyIntentBundle);
            DebugLog.logInfo("buy code : " + responseCode);
            if (responseCode == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Request code 10 ties the result to onActivityResult; the zeros mean no fill-in
                // intent flags and no extra flags.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 10,
                        new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
                return;
            }
            // 7: the item is already owned
            if (responseCode == 7) {
                // Code 7 means the item is already owned, so an owned record for this SKU
                // completes the purchase without a new payment.
                PurchaseRecord purchase = findOwnedPurchase(sku);
                if (purchase != null) {
                    completePurchase(purchase);
                    return;
                }
            }
            // Reached for any other code, or for code 7 when no matching record is found.
            DebugLog.logError("buy fail: " + responseCode);
            EventLogger.logPurchase("buy fail", "" + responseCode);
        } catch (Exception e) {
            DebugLog.logError("buy fail: " + e.toString());
            EventLogger.logPurchase("buy fail", e.toString());
        }

        // Reached only after a logged failure or an exception; every success path returns earlier.
        notifyPurchaseResult(false);
    }

    private void showPurchaseResult(boolean success, boolean retry) {
        // The AppsFlyer event is sent before the isFinishing check, so it is tracked even when no
        // dialog can be shown.
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "purRes_" + success, null);
        if (isFinishing()) {
            return;
        }
        if (success) {
            // The stored isVIP flag keeps the unlocked state beyond this process.
            PrefsUtil.putPreference("isVIP", true);
            AppConfig.isTrialUsed = true;
            EventLogger.logPurchase("AllSuccess", "");
            View dialogView = getLayoutInflater().inflate(R.layout.c_, null);
            // A tap anywhere on the dialog view dismisses it through the dialog field, which holds
            // the dialog created below.
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog = new android.support.v7.app.AlertDialog.Builder(UnlockActivity.this).setView(dialogView).create();
            // A default ColorDrawable replaces the window's framed background, so only the
            // inflated layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            dialog.show();
        } else {
            EventLogger.logPurchase("AllFail", "");
        }
    }

    /**
     * Returns the first owned subscription whose SKU equals productId, or null on a null id, a
     * non-OK response, no match or any exception.
     */
    private PurchaseRecord findOwnedPurchase(String productId) {
        if (productId == null) {
            DebugLog.logError("null productId");
            EventLogger.logPurchase("exception3", "null productId " + "");
            return null;
        }
        try {
            // With a null continuation token only the first page of owned items is read.
            Bundle ownedItems = billingService.getPurchases(3, this.getPackageName(), "subs", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (purchaseDataList != null && purchaseDataList.size() > 0) {
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        // Purchase data and signatures are paired by index in the two parallel
                        // lists.
                        PurchaseRecord purchase = new PurchaseRecord(purchaseDataList.get(i), signatureList.get(i));
                        if (purchase.getSku().equals(productId)) {
                            return purchase;
                        }
                    }
                }
                DebugLog.logError(purchaseDataList.toString());
            }
            // Logged with the response code whenever no matching record was returned, including an
            // OK response that had no match.
            EventLogger.logPurchase("exception1", response + "");
        } catch (Exception e) {
            EventLogger.logPurchase("exception2", e.toString() + "");
            e.printStackTrace();
        }
        return null;
    }

    private void notifyPurchaseResult(boolean success) {
        showPurchaseResult(success, false);
    }

    private void loadSkuDetails() {
        // Wraps the SKU list so the remote query can run on the io scheduler and its result can be
        // parsed on the main thread.
        Observable productsObservable = Observable.just(skuList);
        Observable<Bundle> ucsObservable = productsObservable.flatMap(new Function<ArrayList<String>, ObservableSource<Bundle>>() {
            @Override
            public ObservableSource<Bundle> apply(ArrayList<String> skus) throws RemoteException {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skus);
                // A blocking remote call, which is why the chain subscribes on Schedulers.io.
                Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "subs", querySkus);
                return Observable.just(skuDetails);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        ucsObservable.subscribe(new Consumer<Bundle>() {
            @Override
            public void accept(Bundle bundle) throws JSONException {
                // The activity may have finished while the query ran, so the result is dropped.
                if (UnlockActivity.this.isFinishing()) {
                    DebugLog.logInfo("finished...");
                    return;
                }
                int response = bundle.getInt("RESPONSE_CODE");
                if (response == 0) {
                    skuDetails = new HashMap<>();
                    ArrayList<String> responseList
                            = bundle.getStringArrayList("DETAILS_LIST");
                    DebugLog.logInfo(response + "====" + responseList.toString());
                    // Each DETAILS_LIST entry is parsed into a SkuInfo. A JSONException thrown
                    // here is routed by RxJava to the error consumer below.
                    for (String thisResponse : responseList) {
                        SkuInfo object = new SkuInfo(thisResponse);
                        skuDetails.put(object.getSku(), object);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                EventLogger.logPurchase("getDetailException", throwable.getMessage());
            }
        });
    }

    /**
     * Normalizes the bundle's response code to an int: a missing code gives 0, Integer and Long
     * are converted (a Long 7L gives 7), and any other type throws.
     */
    int getResponseCode(Bundle skuDetails) {
        Object responseCode = skuDetails.get("RESPONSE_CODE");
        if (responseCode == null) {
            DebugLog.logError("Bundle with null response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        } else if (responseCode instanceof Long) {
            return (int) (long) (Long) responseCode;
        } else {
            DebugLog.logError("Unexpected type for bundle response code.");
            DebugLog.logError(responseCode.getClass().getName());
            // Inside buyProduct this exception is caught and reported as a failed purchase.
            throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10: result of the purchase flow started in buyProduct
        if (requestCode == 10) {
            // A null result intent is treated as a failed purchase.
            if (data == null) {
                EventLogger.logPurchase("nullIntent", "");
                notifyPurchaseResult(false);
                return;
            }
            // A missing extra defaults to 0, which together with RESULT_OK counts as success.
            int resCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Success requires both the activity result and the billing code to be OK.
            if (resultCode == RESULT_OK && resCode == 0) {
                EventLogger.logPurchase("purchaseSuccess", AppConfig.userId + ", " + purchaseData);
                try {
                    PurchaseRecord purchase = new PurchaseRecord(purchaseData, dataSignature);
                    completePurchase(purchase);
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventLogger.logPurchase("error", purchaseData + ", " + e.toString());
                    notifyPurchaseResult(false);
                }
            } else if (resCode == 7) {
                EventLogger.logPurchase("AllSuccess", "");
            } else if (resCode == 1) {
                DebugLog.logInfo("user canceled...");
                EventLogger.logPurchase("purchaseCanceled","");
                notifyPurchaseResult(false);
            } else if (resCode == 2) {
                DebugLog.logInfo("gp connection timed out.");
                EventLogger.logPurchase("GPConnectionTimeout","resCode: " + resultCode);
                notifyPurchaseResult(false);
            } else {
                DebugLog.logError("purchase fail: " + purchaseData
                        + ", resultCode: " + resultCode + ", resCode: " + resCode);
                EventLogger.logPurchase("warn", purchaseData
                        + ", resultCode: " + resultCode + ", resCode: " + resCode);
                notifyPurchaseResult(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa);
        // cf closes the screen, and ja starts the purchase.
        findViewById(R.id.cf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ja).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without Play services a toast asks the user to install Google Play instead of
                // starting a purchase.
                if (billingAvailable) {
                    buyProduct(skuList.get(0));
                } else {
                    EventLogger.logPurchase("unInstallGP", "");
                    Toast.makeText(UnlockActivity.this, "please install google play first", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The billing service is bound only when Play services are available, so billingService
        // stays null otherwise.
        int gpAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (gpAvailable == ConnectionResult.SUCCESS) {
            billingAvailable = true;
            // Platform rules require an explicit package for service intents, which restricts the
            // bind to the Play Store app.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while the connection has set billingService.
        if (billingService != null) {
            unbindService(billingConnection);
        }
    }
}
