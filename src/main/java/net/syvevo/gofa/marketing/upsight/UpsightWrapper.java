/*
 * Connects the app to the PlayHaven SDK for marketing content and purchase tracking. onCreate
 * stores the activity in a static field, configures the SDK from the token and secret string
 * resources, and sends an open request. Later calls use that stored activity, so onCreate has to
 * run first. sendRequest preloads a placement with the enum singleton as listener, and
 * contentLoaded starts the full-screen content for a result. onActivityResult then turns purchase
 * dismissals into IAPController purchases, or shows an error dialog per purchase if billing is not
 * initialized.
 */
package net.syvevo.gofa.marketing.upsight;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;
import com.playhaven.android.view.PlayHavenView.DismissType;

import net.syvevo.ae3.AE3Activity;
import net.syvevo.gofa.IAPController;
import net.syvevo.gofa.MainActivity;
import net.syvevo.gofa.R;
import net.syvevo.util.RequestCodeFactory;

import java.util.ArrayList;

/**
 * A single-value enum gives one listener object to register on every placement; all other state is
 * static.
 */
public enum UpsightWrapper implements PlacementListener {
    INSTANCE;

    private static AE3Activity activity;
    /**
     * Fixed once at class initialization, so contentLoaded starts content with the same code that
     * onActivityResult later compares against.
     */
    private static final int UPSIGHT_VGP_REQUEST_CODE = RequestCodeFactory.getUniqueRequestCode();

    public static void onCreate(AE3Activity activity) {

        // Assigned before configuring so that even if configuration throws, the tracking, preload
        // and listener paths still have an activity.
        UpsightWrapper.activity = activity;
        try {
            //playhaven SDK initialization.
            PlayHaven.configure(activity.getApplicationContext(),
                    R.string.token,
                    R.string.secret);
            OpenRequest open = new OpenRequest();

            // Not reached when configure throws, since both share the try block.
            open.send(activity);
        } catch (final PlayHavenException e) {
            e.printStackTrace();
            Log.e(MainActivity.GetLogTag(), "We have encountered an error", e);
        }
    }

    public static void sendRequest(String placement) {
        // Until the IAP inventory has arrived this call does nothing, and the placement request is
        // not queued for later.
        if( IAPController.hasReceivedInventory() )
        {
            Placement p = new Placement(placement);
            p.setListener(INSTANCE);
            // The outcome comes back through contentLoaded or contentFailed on INSTANCE.
            p.preload(activity);
        }
    }

    public static void sendIAPTrackingRequest(String productID, String price, boolean bought) {
        // true maps to Bought and false to Cancelled.
        sendIAPTrackingRequest(productID, price, bought ? Purchase.Result.Bought : Purchase.Result.Cancelled);
    }

    public static void sendIAPTrackingRequest(String productID, String price, Purchase.Result result) {
        Purchase purchase = new Purchase();
        purchase.setSKU(productID);
        // Quantity is always reported as 1, whatever was bought.
        purchase.setQuantity(1);
        purchase.setPrice(price);
        purchase.setResult(result);

        PurchaseTrackingRequest request = new PurchaseTrackingRequest(purchase);
        request.send(activity);
    }

    @Override
    public void contentLoaded(Placement placement) {
        MainActivity.Log("contentLoaded -> " + placement.getPlacementTag());
        // Loaded content that is not displayable is dropped without notice.
        if (placement.isDisplayable()) {
            Intent intent = FullScreen.createIntent(activity, placement, 0);
            // Started for a result so that the dismissal, including any purchases, reaches
            // onActivityResult under this code.
            activity.startActivityForResult(intent, UPSIGHT_VGP_REQUEST_CODE);
        }
    }

    /**
     * Dismissals are handled through onActivityResult rather than here.
     */
    @Override
    public void contentDismissed(Placement p, PlayHavenView.DismissType d, Bundle data) {

    }

    @Override
    public void contentFailed(Placement p, PlayHavenException exception) {

    }

    /**
     * Handles the result of the full-screen content started in contentLoaded.
     * Purchases made from the content are forwarded to the IAP controller,
     * or an error dialog is shown if the shop is not available.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results with another request code or without data are ignored.
        if (requestCode == UPSIGHT_VGP_REQUEST_CODE && data != null){
            DismissType dismissType = (DismissType) data.getSerializableExtra("dismissType");
            if (dismissType == DismissType.Purchase) {
                Bundle serialArgs = data.getBundleExtra("data");

                if (serialArgs != null) {
                    ArrayList<Purchase> purchases = serialArgs.getParcelableArrayList("data.purchase");
                    // Each purchase is handled on its own: two purchases give two purchaseProduct
                    // calls, or two dialogs when billing is not initialized.
                    for(Purchase purchase : purchases) {
                        if( IAPController.isInitializedSuccessfully() )
                        {
                            IAPController.purchaseProduct(purchase.getSKU(), 1);
                        }
                        else
                        {
                            // The dialog is posted to the UI thread, and its negative button has
                            // no listener, so it only closes the dialog.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(activity.getString(R.string.shop_error))
                                            .setMessage(R.string.shop_not_autherized)
                                            .setNegativeButton(android.R.string.no, null).create().show();
                                }
                            });
                        }
                    }
                }
            }
        }
    }
}
