package net.syvevo.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product, parsed from one entry of the DETAILS_LIST of getSkuDetails.
 * A missing field reads as "".
 */
public class SkuDetails {
    String mJson;
    String mSku;
    String mType;
    String mPrice;
    String mPriceAmountMicros;
    String mCurrencyCode;
    String mTitle;
    String mDescription;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        // A number in the JSON (e.g. 990000 for 0.99), kept as its text.
        mPriceAmountMicros = o.optString("price_amount_micros");
        mCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }
    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public String getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getCurrencyCode() { return mCurrencyCode; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public String toString() { return "SkuDetails: " + mJson; }
}
