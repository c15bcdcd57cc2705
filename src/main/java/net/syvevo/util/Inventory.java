package net.syvevo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one inventory query found: the owned purchases and the store details, each keyed by sku.
 * Holds at most one purchase per sku.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();
    Map<String, Integer> mRequestCodes = new HashMap<String, Integer>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
    /** Replaces any purchase already held for the same sku. */
    public void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
    public void erasePurchase(String sku) { mPurchaseMap.remove(sku); }
    public int getPurchaseCount() { return mPurchaseMap.size(); }
    /** A copy, in the order the purchases were added. */
    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchaseMap.values()); }
    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }

    /**
     * The request code for buying sku: a fresh RequestCodeFactory code the first time sku is asked,
     * the same code on every later call to this inventory.
     */
    public synchronized int getPurchaseRequestCode(String sku) {
        Integer code = mRequestCodes.get(sku);
        if (code == null) {
            code = RequestCodeFactory.getUniqueRequestCode();
            mRequestCodes.put(sku, code);
        }
        return code;
    }
}
