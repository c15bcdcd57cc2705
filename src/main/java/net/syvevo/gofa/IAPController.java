/*
 * Bridges native code to in-app billing through an IabHelper, keeping all state in static fields
 * so one controller serves the whole process. initialize creates the helper and starts setup.
 * Native code then fills skuList and calls queryProductsInformation, whose listener stores the
 * Inventory, reports each product back through addProductInformation or
 * setProductInformationInvalid, and signals QUERY_PRODUCTS_READY. Purchases and consumes report
 * their outcomes through paymentCallback with the AEPAYMENT_* codes, always passing cClassPointer,
 * which initC supplies and which is 0 until then. dispose frees the helper only once no inventory
 * query is still counted as pending.
 */
package net.syvevo.gofa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.playhaven.android.data.Purchase.Result;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import net.syvevo.ae3.AE3Activity;
import net.syvevo.gofa.marketing.upsight.UpsightWrapper;
import net.syvevo.util.IabHelper;
import net.syvevo.util.IabResult;
import net.syvevo.util.Inventory;
import net.syvevo.util.Purchase;
import net.syvevo.util.SkuDetails;

public class IAPController {
	// The helper object
	private static IabHelper mHelper = null;
	/**
	 * Set by initialize and read only for the device locale by getCurrencyCodeFromLocale and
	 * getCountryCode.
	 */
	private static Context mContext = null;
    /**
     * Hosts the purchase flow and receives every runOnUiThread hop, so initialize must run before
     * any method that posts work.
     */
    private static AE3Activity mActivity = null;
    /**
     * Opaque native handle that is passed back unchanged on every native callback.
     */
    private static long cClassPointer = 0;
    /**
     * True from the moment a query is launched until its listener runs or the launch fails. It
     * blocks overlapping queries and makes hasReceivedInventory false.
     */
    private static boolean isQueryingInventory = false;
    /**
     * Null until the first query finishes. Each finished query replaces it wholesale, and
     * purchases and consumes then update it in place.
     */
    private static Inventory mInventory;
    private static IabResult mQueryInventoryResult;
    /**
     * Static so the UI-thread runnable can read the purchase chosen by consumeProduct(sku,
     * serverID) after that method returns.
     */
    private static Purchase mCurrentPurchase;
    
    // product identifiers whose information should be queried
    private static ArrayList<String> skuList = new ArrayList<String>();

    // result codes reported to native code via paymentCallback
    static final int AEPAYMENT_NOT_AUTHORIZED    = 0;
    static final int AEPAYMENT_NOT_INITIALIZED   = 1;
    static final int AEPAYMENT_PRODUCT_NOT_FOUND = 2;
    static final int AEPAYMENT_QUERY_PRODUCTS_READY = 3;
    static final int AEPAYMENT_PRODUCT_RESTORED  = 4;
    static final int AEPAYMENT_PRODUCT_PURCHASED = 5;
    static final int AEPAYMENT_PRODUCT_PURCHASING = 6;
    static final int AEPAYMENT_PAYMENT_CANCELLED = 7;
    static final int AEPAYMENT_PAYMENT_FAILED = 8;
    static final int AEPAYMENT_RESTORED_FAILED = 9;
    static final int AEPAYMENT_RESTORED_FINISHED = 10;
    static final int AEPAYMENT_PRODUCT_CONSUMED  = 11;
        
    /**
     * Counts only inventory queries in flight. queryProductsInformation increments it; the
     * inventory listener or a failed launch decrements it.
     */
    private static int mAsyncOperations = 0;
    /**
     * Set by dispose and cleared by initialize. Together with mAsyncOperations it decides when the
     * helper may be disposed.
     */
    private static boolean mDestroyed = false;
    
    public static void initC(long cClassPtr) {
        cClassPointer = cClassPtr;
    }
    
    /**
     * The inventory listener iterates this same list when reporting results, so it should not
     * change while a query is pending.
     */
    public static void clearProductInformations() {
        Log.d("IAB", "Clearing products information.");
        skuList.clear();
    }

    /**
     * Duplicates are kept, so a product added twice is reported to native code twice.
     */
    public static void addProductIdentifier(String productIdentifier) {
        Log.d("IAB", "Enqueuing productIdentifier " + productIdentifier);        
        skuList.add(productIdentifier);
    }

    /**
     * True only after a query has finished successfully, none is running now, and it produced an
     * inventory. A successful setup alone does not count.
     */
    public static boolean isInitializedSuccessfully() {
        MainActivity.Log("mInventory != null? " + (mInventory != null ? "TRUE" : "FALSE"));
        return mQueryInventoryResult != null &&
                mQueryInventoryResult.isSuccess() &&
                hasReceivedInventory() && mInventory != null;
    }
    
    /**
     * Reports only that no query is in flight, so it is also true before any query has started.
     */
    public static boolean hasReceivedInventory() {
        MainActivity.Log("isQueryingInventory? " + (isQueryingInventory ? "TRUE" : "FALSE"));
        return !isQueryingInventory;
    }
    
    /**
     * Returns without any callback when no helper exists or a query is already running.
     */
    public static void queryProductsInformation() {
        if (mHelper == null) {
            Log.e("IAB", "Error: Cannot query products information!");
            return;
        } else if (isQueryingInventory) {
            Log.d("IAB", "Already querying inventory");
            return;
        }
        
        Log.d("IAB", "Querying products information for " + skuList.size() + " items");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            try {
                // The flag and counter are raised before the async call so that the listener's
                // reset and decrement always have something to undo.
                isQueryingInventory = true;
                    
                incAsyncOperations();
                mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
                } catch (IllegalStateException e) {
                    // Rolls back the flag and counter, which may also dispose the helper if
                    // dispose was requested meanwhile, then reports NOT_INITIALIZED.
                    isQueryingInventory = false;
                        
                    decAsyncOperations();
                    paymentCallback(cClassPointer, AEPAYMENT_NOT_INITIALIZED);
                }
            }
        });
    }

    /**
     * Hands the request straight to native code; no billing flow starts here.
     */
    public static void purchaseProduct(String sku, int quantity) {
        nativePurchaseProduct(sku, quantity);
    }

    /**
     * Reports PURCHASING synchronously, then launches the flow on the UI thread. The request code
     * is read from mInventory, so a query must have completed first.
     */
    public static void purchaseProduct(String sku, String payload) {
        Log.d("IAB", "Starting purchase for " + sku + " with payload: " + payload);
        
        // Stored in fields so the runnable can read them. From here on, isPendingSku also treats
        // this sku as pending.
        currentSku = sku;
        currentPayload = payload;
        paymentCallback(cClassPointer, AEPAYMENT_PRODUCT_PURCHASING);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHelper.launchPurchaseFlow(mActivity, currentSku, mInventory.getPurchaseRequestCode(currentSku), mPurchaseFinishedListener, currentPayload);
            }
        });
    }
    
    /**
     * These hold handleActivityResult's arguments for the runnable it posts.
     */
    private static int currentRequestCode;
    private static int currentResultCode;
    private static Intent currentIntentData;
    
    /**
     * Claims a result only when its request code equals the helper's, returning true at once and
     * forwarding it on the UI thread. Any other code, or a missing helper, returns false so the
     * caller can route the result elsewhere.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) {
            return false;
        } else if (requestCode == mHelper.getRequestCode()) {
            currentRequestCode = requestCode;
            currentResultCode = resultCode;
            currentIntentData = data;
            
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mHelper.handleActivityResult(currentRequestCode, currentResultCode, currentIntentData);
            }});
            return true;
            
        } else {
            return false;
        }
    }

    /**
     * Returns whether the inventory holds a purchase of sku, and if so starts consuming it on the
     * calling thread. The outcome arrives later in mConsumeFinishedListener.
     */
    public static boolean consumeProduct(String sku) {
        boolean hasPurchase = false;
        if (mInventory.hasPurchase(sku)) {
            mHelper.consumeAsync(mInventory.getPurchase(sku), mConsumeFinishedListener);
            hasPurchase = true;
        }
        return hasPurchase;
    }
    
    /**
     * A sku counts as pending while its purchase sits in the inventory, or while it is the sku
     * from the latest purchaseProduct(sku, payload) call. currentSku keeps that value until the
     * next such call.
     */
    public static boolean isPendingSku(String sku) {
        return mInventory.hasPurchase(sku) ||
          (currentSku != null && currentSku.equals(sku));
    }

    /**
     * Counts purchases whose developer payload equals the argument exactly, and gives 0 before any
     * inventory arrives. It pairs with getPurchaseByPayload for walking the matches by index.
     */
    public static int getPurchaseCountByPayload(String payload) {
    	int count = 0;
    	if (mInventory != null) {
        	List<Purchase> purchases = mInventory.getAllPurchases();
        	for (int i = 0; i < purchases.size(); ++i) {
        		if (purchases.get(i).getDeveloperPayload().equals(payload)) {
        			++count;
        		}
        	}
    	}
    	return count;
    }
    
	/**
	 * Counts only matching purchases, in inventory order. With payloads [a, b, a] and payload a,
	 * index 0 returns the first purchase and index 1 the third; index 2 or a missing inventory
	 * returns null.
	 */
	public static Purchase getPurchaseByPayload(String payload, int index) {
    	int count = 0;
    	if (mInventory != null) {
    		List<Purchase> purchases = mInventory.getAllPurchases();
    		for (int i = 0; i < purchases.size(); ++i) {
    			if (purchases.get(i).getDeveloperPayload().equals(payload)) {
    				if (index == count) {
    					return purchases.get(i);
    				}
    				++count;
    			}
    		}
    	}
		return null;
	}

	public static int getPurchaseCount() {
    	int count = 0;
    	if (mInventory != null) {
    		count = mInventory.getPurchaseCount();
    	}
    	return count;
	}
	
	/**
	 * An index at or past the end of the list, or a missing inventory, gives null.
	 */
	public static Purchase getPurchase(int index) {
    	Purchase purchase = null;
    	if (mInventory != null) {
    		List<Purchase> purchases = mInventory.getAllPurchases();
    		if (index < purchases.size()) {
    			purchase = purchases.get(index);
    		}
    	}
		return purchase;
	}
	
	/**
	 * The currency comes from the device configuration's locale, not from any product price.
	 * Currency.getInstance throws IllegalArgumentException when the locale's country is not a
	 * supported ISO 3166 code.
	 */
	public static String getCurrencyCodeFromLocale() {
		Configuration conf = mContext.getResources().getConfiguration();
		Locale locale = conf.locale;
		return Currency.getInstance(locale).getCurrencyCode();
	}
	
	public static String getCountryCode() {
		Configuration conf = mContext.getResources().getConfiguration();
		Locale locale = conf.locale;
		// Locale.getCountry returns an empty string for a locale without a country.
		return locale.getCountry();
	}
	    
	/**
	 * Picks the first purchase of sku whose payload begins with serverIDAsString followed by ':'.
	 * For example, id "42" matches "42:abc" but not "421:abc", because charAt(2) is '1'. A true
	 * result only means a match was found; the consume runs later on the UI thread.
	 */
	public static boolean consumeProduct(String sku, String serverIDAsString) {
        List<Purchase> purchases = mInventory.getAllPurchases();
		for (int i = 0; i < purchases.size(); ++i) {
			if (purchases.get(i).getSku().equals(sku)) {
				// find pending product for user: payload starts with "<serverID>:"
				final String developerPayLoad = purchases.get(i).getDeveloperPayload();
				final String tmpServerId = developerPayLoad.substring(0, serverIDAsString.length());
				if (tmpServerId.equals(serverIDAsString) && developerPayLoad.charAt(serverIDAsString.length()) == ':') {
					mCurrentPurchase = purchases.get(i);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mHelper.consumeAsync(mCurrentPurchase, mConsumeFinishedListener);
						}
					});
					return true;
				}
			}
		}
        return false;
	}
    
	/**
	 * Sends a tracking event only when both the purchase and its sku details in the current
	 * inventory exist, so failures that carry no purchase object are never tracked.
	 */
	private static void trackIapToUpsight(Purchase purchase, Result result) {
        if (purchase != null) {
        	SkuDetails skuDetails = mInventory.getSkuDetails(purchase.getSku()); 
        	if (skuDetails != null) {
        		UpsightWrapper.sendIAPTrackingRequest(purchase.getSku(), skuDetails.getPrice(), result);
        	}
        }
    }
	
    /**
     * Clears the destroyed flag so a later dispose works again and builds a fresh helper. It then
     * calls native init without waiting for the asynchronous setup, whose failure is only logged.
     */
    public static void initialize(Context context, AE3Activity activity) {
        mDestroyed = false;
        mContext = context;
        
        mActivity = activity;
        
        String base64EncodedPublicKey = getPublicKey();
                
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(context, base64EncodedPublicKey);

        // debug logging stays disabled
        mHelper.enableDebugLogging(false, "IAB");

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
                
                // dispose may have run before setup finished.
                if (mHelper == null) {
                	return;
                }
                Log.d("IAB", "Setup successful.");
            }
        });
        
        init();
    }
    
    /**
     * The output has the length of a, and the key repeats cyclically: with a 5-byte a and a 3-byte
     * key, the key indices used are 0, 1, 2, 0, 1.
     */
    private static byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i % key.length]);
        }
        return out;
    }

    // the license public key is assembled from XOR-obfuscated parts
    private static String getPublicKey() {
    	String key1 = "YOUR_XOR_KEY_PART_1";
        byte[] xorro1 = { /* YOUR_OBFUSCATED_KEY_PART_1 */ };

        String key2 = "YOUR_XOR_KEY_PART_2";
        byte[] xorro2 = { /* YOUR_OBFUSCATED_KEY_PART_2 */ };

        String key3 = "YOUR_XOR_KEY_PART_3";
        byte[] xorro3 = { /* YOUR_OBFUSCATED_KEY_PART_3 */ };

        String key4 = "YOUR_XOR_KEY_PART_4";
        byte[] xorro4 = { /* YOUR_OBFUSCATED_KEY_PART_4 */ };

        String key5 = "YOUR_XOR_KEY_PART_5";
        byte[] xorro5 = { /* YOUR_OBFUSCATED_KEY_PART_5 */ };

        String key6 = "YOUR_XOR_KEY_PART_6";
        byte[] xorro6 = { /* YOUR_OBFUSCATED_KEY_PART_6 */ };

        String tmp = new String(xorWithKey(xorro1, key1.getBytes()));
        tmp += new String(xorWithKey(xorro2, key2.getBytes()));
        tmp += new String(xorWithKey(xorro3, key3.getBytes()));
        tmp += new String(xorWithKey(xorro4, key4.getBytes()));
        tmp += new String(xorWithKey(xorro5, key5.getBytes()));
        tmp += new String(xorWithKey(xorro6, key6.getBytes()));
        
        return tmp;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d("IAB", "Query inventory finished.");

            // The inventory, the result and the cleared flag are stored before any early return,
            // so isInitializedSuccessfully also reflects a failed query.
            mInventory = inventory;
            mQueryInventoryResult = result;
            isQueryingInventory = false;
            
            // This decrement may dispose the helper, which the null check below then catches.
            decAsyncOperations();
            
            if (mHelper == null) {
            	return;
            }
            
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d("IAB", "Query inventory was successful.");
            
            // pass the details of every queried product to native code
            for (int i=0; i<skuList.size(); ++i)
            {
        		if (inventory.hasDetails(skuList.get(i)))
        		{
                    Log.d("IAB", "Detail information for " + skuList.get(i));
            		Log.d("IAB", inventory.getSkuDetails(skuList.get(i)).getDescription());
            		Log.d("IAB", inventory.getSkuDetails(skuList.get(i)).getPrice());
            		Log.d("IAB", "" + inventory.getSkuDetails(skuList.get(i)).getPriceAmountMicros());
            		Log.d("IAB", inventory.getSkuDetails(skuList.get(i)).getCurrencyCode());
            		Log.d("IAB", inventory.getSkuDetails(skuList.get(i)).getSku());
            		Log.d("IAB", inventory.getSkuDetails(skuList.get(i)).getTitle());
            		Log.d("IAB", inventory.getSkuDetails(skuList.get(i)).getType());
            		// Arguments map by position to the native signature, so getType fills
            		// subscriptionPeriod and the price in micros fills productPriceAmount.
            		addProductInformation(cClassPointer,
            			inventory.getSkuDetails(skuList.get(i)).getDescription(),
            			inventory.getSkuDetails(skuList.get(i)).getPrice(),
            			inventory.getSkuDetails(skuList.get(i)).getSku(),
            			inventory.getSkuDetails(skuList.get(i)).getTitle(),
            			inventory.getSkuDetails(skuList.get(i)).getType(),
            			inventory.getSkuDetails(skuList.get(i)).getPriceAmountMicros(),
            			inventory.getSkuDetails(skuList.get(i)).getCurrencyCode()
            		);
				}
            	else
            	{
                    Log.d("IAB", "No info received for " + skuList.get(i));            		
                    setProductInformationInvalid(cClassPointer, skuList.get(i));
            	}
            }
            
            // Sent only on success; a failed query returns earlier without any callback.
            paymentCallback(cClassPointer, AEPAYMENT_QUERY_PRODUCTS_READY);
        }
    };

    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d("IAB", "Purchase finished: " + result + ", purchase: " + purchase);
            Log.d("IAB", "Purchase response code: " + result.getResponse());            

            // if we were disposed of in the meantime, report a failure
            if (mHelper == null)
            {
                trackIapToUpsight(purchase, Result.Invalid);
            	paymentCallback(cClassPointer, AEPAYMENT_PAYMENT_FAILED);
                return;
            }

            if (result.isFailure()) 
            {
                complain("Error purchasing: " + result);
                
                // Only a user cancel is reported as a cancellation; every other failure is
                // reported as PAYMENT_FAILED.
                if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
                {
                    trackIapToUpsight(purchase, Result.Cancelled);
                	paymentCallback(cClassPointer, AEPAYMENT_PAYMENT_CANCELLED);
                }
                else
                {
                	if (purchase == null)
                	{
                        // Without a purchase object, empty sku and payload strings are sent.
                        // Otherwise the payload goes into the native transactionId argument.
                        setPurchaseError(cClassPointer, "", "", result.getMessage());
                	}
                	else
                	{
                        setPurchaseError(cClassPointer, purchase.getSku(), purchase.getDeveloperPayload(), result.getMessage());
                	}
                    trackIapToUpsight(purchase, Result.Invalid);
                	paymentCallback(cClassPointer, AEPAYMENT_PAYMENT_FAILED);
                }
                return;
            }

            Log.d("IAB", "Purchase successful.");
            // Added to the cached inventory so isPendingSku, both consumeProduct methods and the
            // payload lookups see it before any new query runs.
            mInventory.addPurchase(purchase);
        
            // The test sku is consumed at once, before PURCHASED is reported; the consume
            // completes later.
            if (purchase.getSku().equals("android.test.purchase")) {
            	consumeProduct(purchase.getSku());
            }
            
            paymentCallback(cClassPointer, AEPAYMENT_PRODUCT_PURCHASED);
        }
    };

    // Called when consumption is complete
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        // On success it tracks a Bought event, removes the sku from the inventory and reports
        // CONSUMED. Failures are only logged and send no native callback.
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            Log.d("IAB", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null)
            	return;
            
            if (result.isSuccess()) 
            {
                Log.d("IAB", "Consumption successful. Provisioning.");
                trackIapToUpsight(purchase, Result.Bought);
                mInventory.erasePurchase(purchase.getSku());
            	paymentCallback(cClassPointer, AEPAYMENT_PRODUCT_CONSUMED);
            }
            else
            {
                complain("Error while consuming: " + result);
            }
            Log.d("IAB", "End consumption flow.");
        }
    };

    private static void complain(String message)
    {
    	Log.e("IAB", "**** GOF Alliances Error: " + message);
    }
    
    private static void alert(String message)
    {
        // Like any dialog, it must be shown from the UI thread; the OK button only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        builder.create().show();
    }
    
    public static String getToken(String purchasedSku)
    {
        // Returns null when the inventory holds no purchase for the sku.
        Purchase p = mInventory.getPurchase(purchasedSku);
        if (p != null)
        {
            return p.getToken();
        }
        return null;
    }

    /**
     * These are written by purchaseProduct(sku, payload) and read by its runnable and by
     * isPendingSku.
     */
    private static String currentSku;
    private static String currentPayload;

    private static void incAsyncOperations() {
    ++mAsyncOperations;
    }
    
    private static void decAsyncOperations() {
    --mAsyncOperations;
    // The helper is disposed once the counter is at or below zero and dispose has been requested.
    if (mAsyncOperations <= 0 && mDestroyed) {
        maybeDisposeHelper();
    }
    }
    
    private static void maybeDisposeHelper() {
    if (mDestroyed && mAsyncOperations <= 0) {
        Log.d("IAB", "Destroying helper.");
        // When the helper is already gone, repeated calls only log.
        if (mHelper != null) {
        mHelper.dispose();
        mHelper = null;
        }
    }
    }
    
    /**
     * The helper is disposed now if no query is pending, otherwise by the last decAsyncOperations.
     * Purchase flows and consumes are not counted, so their listeners can run after disposal and
     * find mHelper null.
     */
    public static void dispose() {
    mDestroyed = true;
    maybeDisposeHelper();
    }
 
    /**
     * Native callbacks are keyed by the pointer that initC stores.
     */
    private static native void addProductInformation(long cPointer, String description, String price, String productIdentifier, String productName, String subscriptionPeriod, String productPriceAmount, String productCurrencyCode);

    private static native void setPurchaseError(long ptr, String sku, String transactionId, String errorMessage);

    private static native void setProductInformationInvalid(long ptr, String sku);

    private static native void paymentCallback(long cPointer, int responseType);

    /**
     * Invoked at the end of initialize, before helper setup has finished.
     */
    private static native void init();

    private static native void nativePurchaseProduct(String productIdentifier, int quantity);
}
