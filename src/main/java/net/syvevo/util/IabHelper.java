/*
 * Wraps the billing service's binder calls in a setup step, a purchase flow, inventory queries and
 * consumption. startSetup binds the service, and its connection callback stores mService and sets
 * mSetupDone only when billing v3 for inapp items is supported; every later call reads both before
 * acting. launchPurchaseFlow records a request code and a listener, and handleActivityResult later
 * matches them. The query and consume paths copy mService into a local before their thread starts.
 * Replies are read through getResponseCode, and purchases are checked through verifyPurchase.
 */
package net.syvevo.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API version 3, "inapp" items only) over IInAppBillingService.
 * Purchases are trusted only if their signature verifies against the app's public key.
 * Inventory queries and consumption run on a background thread; their listeners are called on
 * the main looper. Setup and the purchase flow call their listeners on the calling/main thread.
 * After dispose() nothing is delivered any more and later calls are refused.
 */
public class IabHelper {
    // Response codes of the billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // Error codes of this helper
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * The helper's codes are negative so they never collide with the service's codes 0 to 8;
     * getResponseDesc maps both ranges.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_NOT_SET_UP = -1007;

    static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";
    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String VENDING_PACKAGE = "com.android.vending";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    /**
     * querySkuDetails asks getSkuDetails for at most this many SKUs per call and splits longer
     * lists.
     */
    static final int SKU_DETAILS_CHUNK = 20;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
    /**
     * The argument order differs from the other listeners: purchase first, then result.
     */
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    Context mContext;
    String mPublicKey;
    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";
    /**
     * Posts query and consume results back to the main thread, whichever thread started them.
     */
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * These are volatile because the main thread and the query and consume threads read them,
     * while the connection callbacks and dispose() write them.
     */
    volatile IInAppBillingService mService;
    volatile boolean mSetupDone = false;
    volatile boolean mDisposed = false;
    /**
     * Set once startSetup has found a service, even if binding then fails, so startSetup can get
     * past its checks only once per helper.
     */
    ServiceConnection mServiceConn;
    /**
     * True only after bindService returned true; dispose() unbinds only in that case.
     */
    boolean mBound = false;
    // -1 never comes back from startIntentSenderForResult, so it matches no result before a flow.
    int mRequestCode = -1;
    /**
     * Listener of the pending purchase flow; endPurchaseFlow clears it before calling it.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The key is kept as base64 text and decoded again in each verifyPurchase call; an empty key
     * makes every verification fail.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mPublicKey = base64PublicKey;
    }

    /**
     * Takes effect for later logDebug calls, including those made on background threads.
     */
    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds to Google Play's billing service. The listener is called at once when nothing answers
     * the bind intent, otherwise from onServiceConnected (main thread) after isBillingSupported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of.");
        if (mServiceConn != null) throw new IllegalStateException("IabHelper setup was already started.");
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        // When nothing resolves the bind intent, the listener gets BILLING_UNAVAILABLE
        // synchronously and mServiceConn stays null, so startSetup may be tried again.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the service is dropped and mSetupDone stays as it was, so later calls see
                // service == null and fail as not set up until onServiceConnected runs again.
                mService = null;
            }
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A bind that completes after dispose() must neither revive the helper nor call
                // the listener.
                if (mDisposed) return;
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                mService = service;
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A failed IPC is turned into the helper's remote-exception code, so setup
                    // reports failure instead of throwing.
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Any response other than 0 leaves setup incomplete while mService stays set,
                // which is why the other calls check both.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                logDebug("Billing v3 support response: " + response);
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        // A false result means onServiceConnected will not be called, so the listener is told
        // here; on true it is told later from the connection callback.
        mBound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Unbinds and drops the service and the listeners; later calls are refused. */
    public void dispose() {
        logDebug("Disposing.");
        mDisposed = true;
        mSetupDone = false;
        // unbindService is called only when bindService had succeeded.
        if (mBound && mServiceConn != null) mContext.unbindService(mServiceConn);
        mBound = false;
        mService = null;
        mPurchaseListener = null;
        // With the code reset to -1, handleActivityResult returns false for a purchase result that
        // arrives after disposal.
        mRequestCode = -1;
    }

    /**
     * The code of the last flow that passed the setup check, or -1 before any such flow and after
     * dispose().
     */
    public int getRequestCode() { return mRequestCode; }

    /**
     * Asks the billing service for a buy intent and starts it with requestCode. The result comes
     * through handleActivityResult. A refusal (also: not set up, disposed) calls the listener at
     * once with a null purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // Reading mService once keeps the null check and the binder calls below on the same object
        // even if the connection drops in between.
        IInAppBillingService service = mService;
        if (!mSetupDone || service == null) {
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
            return;
        }
        // Both are stored before the binder call, so even a refused buy intent reaches this
        // listener through endPurchaseFlow, which then clears it.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            logDebug("Getting buy intent for " + sku);
            // extraData goes to the service unchanged as the developer payload of getBuyIntent.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                endPurchaseFlow(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // A reply with response 0 but no PendingIntent under BUY_INTENT is treated as a bad
            // response.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                endPurchaseFlow(new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent in the reply."), null);
                return;
            }
            // flagsMask, flagsValues and extraFlags are all 0, so the sent intent keeps its own
            // flags; the outcome comes back through the activity's onActivityResult with
            // requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            endPurchaseFlow(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            endPurchaseFlow(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Ends the purchase flow started with requestCode and calls its listener once.
     * Returns false, doing nothing, for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) return false;
        // This is worked out before the branches: null data, or data without extras, gives
        // BAD_RESPONSE, and an absent RESPONSE_CODE counts as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        // A cancel is a cancel even when the purchase screen returned no data.
        if (resultCode == Activity.RESULT_CANCELED) {
            endPurchaseFlow(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (data == null) {
            endPurchaseFlow(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB activity result."), null);
        } else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (purchaseData == null || signature == null) {
                endPurchaseFlow(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchase data or signature."), null);
            } else if (!verifyPurchase(mPublicKey, purchaseData, signature)) {
                endPurchaseFlow(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            } else {
                try {
                    // The Purchase constructor declares JSONException; if it throws, the flow ends
                    // as BAD_RESPONSE with no purchase.
                    endPurchaseFlow(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } catch (JSONException e) {
                    endPurchaseFlow(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                }
            }
        } else {
            // Example: RESULT_OK with response 7 reports 7 (item already owned), while another
            // result code with response 0 reports UNKNOWN_PURCHASE_RESPONSE.
            int code = response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE;
            endPurchaseFlow(new IabResult(code, "Problem purchasing item."), null);
        }
        // True whenever the code matched; a flow that had already ended has no listener left, so
        // nothing is called twice.
        return true;
    }

    void endPurchaseFlow(IabResult result, Purchase purchase) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Clearing it before the call means that a listener which starts a new flow from inside
        // its callback keeps its new listener.
        mPurchaseListener = null;
        logDebug("Purchase flow finished: " + result);
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    /**
     * Queries the owned purchases and, if querySkuDetails, the details of moreSkus, on a background
     * thread. The listener gets, on the main looper, the inventory, or null with a failure result.
     * Throws IllegalStateException if setup has not completed or after dispose().
     */
    public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        // The service is read before the checks, so the thread uses the very object that passed
        // them.
        final IInAppBillingService service = mService;
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of.");
        if (!mSetupDone || service == null) throw new IllegalStateException("IabHelper is not set up.");
        // The list is copied, so the caller may change moreSkus after this returns; null means no
        // extra SKUs.
        final List<String> skus = moreSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreSkus);
        new Thread(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, inv);
                    // SKU details are fetched only after the purchases came back OK; with
                    // querySkuDetails false, the inventory holds purchases only.
                    if (result.isSuccess() && querySkuDetails) result = querySkuDetails(service, inv, skus);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult r = result;
                // On failure the listener gets a null inventory, even if some purchases had
                // already been added to inv.
                final Inventory i = result.isSuccess() ? inv : null;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // Checked on the main thread, so a dispose() that runs before this post is
                        // handled drops the callback.
                        if (!mDisposed) listener.onQueryInventoryFinished(r, i);
                    }
                });
            }
        }, "IabHelper-queryInventory").start();
    }

    /** Any purchase whose signature does not verify fails the whole query (VERIFICATION_FAILED). */
    IabResult queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
        String continuationToken = null;
        do {
            // A null token asks for the first page, and each reply may carry the token for the
            // next page.
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Data and signatures are paired by index, so lists of different lengths cannot be
            // matched.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bad owned items reply.");
            }
            for (int i = 0; i < dataList.size(); ++i) {
                if (!verifyPurchase(mPublicKey, dataList.get(i), signatureList.get(i))) {
                    logDebug("Signature verification failed: " + dataList.get(i));
                    // Purchases verified before this one stay in inv, but the caller discards inv
                    // on any failure.
                    return new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for an owned item.");
                }
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (continuationToken != null && continuationToken.length() > 0);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    IabResult querySkuDetails(IInAppBillingService service, Inventory inv, List<String> skus) throws RemoteException, JSONException {
        // Example: 45 SKUs are asked for as 0 to 19, 20 to 39 and 40 to 44, so three calls; an
        // empty list makes no call and returns OK.
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_CHUNK) {
            Bundle query = new Bundle();
            // The sublist is copied into a new ArrayList because putStringArrayList takes an
            // ArrayList.
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus.subList(start, Math.min(start + SKU_DETAILS_CHUNK, skus.size()))));
            Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            ArrayList<String> list = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            // A reply of 0 without a details list is a bad response, and details from earlier
            // chunks stay in inv.
            if (list == null) return new IabResult(IABHELPER_BAD_RESPONSE, "No details list in the reply.");
            for (String json : list) inv.addSkuDetails(new SkuDetails(json));
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Consumes purchase on a background thread; the listener is called on the main looper.
     * Before setup or after dispose() the listener gets IABHELPER_NOT_SET_UP instead.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = mService;
        // Readiness is decided on the calling thread; instead of throwing, the worker then reports
        // NOT_SET_UP through the listener.
        final boolean ready = mSetupDone && service != null;
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                if (!ready) {
                    result = new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up.");
                } else if (token == null || token.length() == 0) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase has no token: " + purchase.getSku());
                } else {
                    try {
                        int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        // The service's code is passed through unchanged, for example 8 when the
                        // item is not owned.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
                    }
                }
                final IabResult r = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // A null listener is allowed, and the result is then dropped.
                        if (!mDisposed && listener != null) listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    /** RESPONSE_CODE of a reply (an Integer or a Long); absent means OK, a null reply is bad. */
    static int getResponseCode(Bundle b) {
        if (b == null) return IABHELPER_BAD_RESPONSE;
        Object o = b.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        // Number covers both Integer and Long; for example, a Long 0 gives 0, which is OK.
        if (o instanceof Number) return ((Number) o).intValue();
        // Any other type, such as a String, counts as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * True only if signature (base64) is a valid SHA1withRSA signature of signedData under the
     * base64 X.509 RSA key. An empty or invalid key, data or signature gives false.
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // signedData may be empty and still reach verification; only the key and the signature
        // must be non-empty.
        if (base64PublicKey == null || base64PublicKey.length() == 0 || signedData == null
                || signature == null || signature.length() == 0) return false;
        try {
            // The key is decoded and rebuilt on every call, which is once per owned purchase in
            // queryPurchases.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the purchase data string exactly as
            // received, so that string must not be reformatted before this check.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Covers both the service's codes and the helper's negative codes; any other value gives
     * Unknown.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "User Canceled";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "Service Unavailable";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR: return "Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "Remote exception";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IABHELPER_VERIFICATION_FAILED: return "Purchase signature verification failed";
            case IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case IABHELPER_USER_CANCELLED: return "User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IABHELPER_NOT_SET_UP: return "Billing not set up";
            default: return "Unknown";
        }
    }

    /**
     * Logs only after enableDebugLogging(true, ...), under the tag given there.
     */
    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }
}
