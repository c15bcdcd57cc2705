/*
 * Tests UpsightWrapper with PlayHaven classes that record the last open, preload and purchase
 * tracking. Its games come from IapTest with an UnpaidBinder billing service, which owns nothing
 * and knows no products. The first case shows that placements are preloaded only once the IAP
 * query has been answered. The second shows that purchases from shown content go to IAPController
 * after that, and that before it each purchase shows a dialog.
 */
package net.syvevo.gofa.marketing.upsight;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingServiceStandIn.UnpaidBinder;
import com.playhaven.android.Placement;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.PurchaseTrackingRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView.DismissType;

import java.util.ArrayList;

import net.syvevo.gofa.Engine;
import net.syvevo.gofa.IapTest;
import net.syvevo.gofa.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpsightWrapperTest
{
	@Test
	public void opensPreloadsOnceInventoryIsInAndTracks() throws Exception
	{
		OpenRequest.lastSent = null;
		// Resets the recorded requests so that the checks see only this test's.
		Placement.lastPreloaded = null;
		MainActivity game = IapTest.game(new UnpaidBinder()).get();
		assertEquals("upsight-token", PlayHaven.token);
		assertEquals("upsight-secret", PlayHaven.secret);
		assertNotNull(OpenRequest.lastSent);

		IapTest.startQuery();
		UpsightWrapper.sendRequest("shop");
		// The query is started but not yet answered, so nothing is preloaded.
		assertNull(Placement.lastPreloaded);
		IapTest.iapCalls();
		UpsightWrapper.sendRequest("shop");
		assertEquals("shop", Placement.lastPreloaded.getPlacementTag());
		IapTest.iapCalls();
		assertNull(shadowOf(game).getNextStartedActivity());

		// A tracked purchase with false is recorded as Cancelled, with quantity 1 and the price
		// string kept as given.
		UpsightWrapper.sendIAPTrackingRequest("gold_small", "0,99 €", false);
		Purchase tracked = PurchaseTrackingRequest.lastSentPurchase;
		assertEquals("gold_small", tracked.getSKU());
		assertEquals(1, tracked.getQuantity());
		assertEquals("0,99 €", tracked.getPrice());
		assertEquals(Purchase.Result.Cancelled, tracked.getResult());
	}

	@Test
	public void purchasesFromContentGoToIapOrShowTheShopErrorEach() throws Exception
	{
		MainActivity game = IapTest.game(new UnpaidBinder()).get();
		// Made displayable so that contentLoaded shows it, as a FullScreen activity started for a
		// result.
		UpsightWrapper.INSTANCE.contentLoaded(new Placement("shop")
		{
			@Override
			public boolean isDisplayable()
			{
				return true;
			}
		});
		IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(FullScreen.class.getName(), shown.intent.getComponent().getClassName());
		ArrayList<Purchase> purchases = new ArrayList<>();
		for (String sku : asList("gold_small", "gold_big"))
		{
			Purchase p = new Purchase();
			p.setSKU(sku);
			purchases.add(p);
		}
		Bundle data = new Bundle();
		data.putParcelableArrayList("data.purchase", purchases);
		Intent result = new Intent().putExtra("dismissType", DismissType.Purchase).putExtra("data", data);

		IapTest.startQuery();
		shadowOf(game).receiveResult(shown.intent, Activity.RESULT_OK, result);
		// The query is still unanswered, so each of the two purchases shows one dialog.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		IapTest.iapCalls();
		Engine.clear();
		shadowOf(game).receiveResult(shown.intent, Activity.RESULT_OK, result);
		// Once answered, the same result buys each SKU with quantity 1, and the dialog count stays
		// at 2.
		assertEquals(asList("IAPController.nativePurchaseProduct(gold_small, 1)", "IAPController.nativePurchaseProduct(gold_big, 1)"),
				Engine.calls("IAPController."));
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
