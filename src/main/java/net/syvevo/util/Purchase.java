package net.syvevo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as reported by Google Play: the purchase JSON and its signature.
 * The getters read fields of that JSON; a missing field reads as "".
 */
public class Purchase {
    String mItemType;
    String mOriginalJson;
    String mSignature;
    String mSku;
    String mOrderId;
    String mDeveloperPayload;
    String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mOrderId = o.optString("orderId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }
    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
    public String toString() { return "PurchaseInfo(type:" + mItemType + "): " + mOriginalJson; }
}
