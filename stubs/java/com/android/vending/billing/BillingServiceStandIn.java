// Plain stand-in of Google Play's in-app billing service (the device's side of
// IInAppBillingService, not rebuilt) for this project. It always answers UNPAID: billing is
// "supported", nothing is owned, no product is known, nothing can be bought or consumed.
// There is no paid mode; a test that needs a paid service fakes one with its own code.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class BillingServiceStandIn extends Service {
    static final int RESULT_OK = 0;
    /** The refusal of every buy request and of every call it does not serve. */
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private final IBinder binder = new UnpaidBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    static Bundle reply(int responseCode) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", responseCode);
        return b;
    }

    /** The binder itself, public so a Robolectric test can hand it to bindService directly. */
    public static class UnpaidBinder extends IInAppBillingService.Stub {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        /** Owns nothing: OK with three empty lists and no continuation token. */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = reply(RESULT_OK);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return b;
        }

        /** Knows no products: OK with an empty DETAILS_LIST. */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle b = reply(RESULT_OK);
            b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return b;
        }

        /** Never sells: billing unavailable (3), no BUY_INTENT. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return reply(RESULT_BILLING_UNAVAILABLE);
        }

        /** Nothing is owned, so nothing can be consumed. */
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }

        @Override
        public int stub(int apiVersion, String packageName, String type) {
            return RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
            return reply(RESULT_BILLING_UNAVAILABLE);
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
            return reply(RESULT_BILLING_UNAVAILABLE);
        }

        @Override
        public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
            return reply(RESULT_BILLING_UNAVAILABLE);
        }

        @Override
        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
            return RESULT_BILLING_UNAVAILABLE;
        }
    }
}
