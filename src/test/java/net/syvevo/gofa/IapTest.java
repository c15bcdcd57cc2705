/*
 * Runs the game's in-app billing against a fake Google Play binder, or against none, and checks
 * what IAPController reports to the engine. game() boots the device, installs or removes the
 * billing service, and opens the game. startQuery() plays the engine's product query with game id
 * 42. iapCalls() waits for the answer and returns the logged "IAPController." calls.
 * Engine.clear() empties the whole ShadowLog, including the "IAB" tag, so logged() only sees
 * messages written since the last startQuery or clear.
 */
package net.syvevo.gofa;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.BillingServiceStandIn.UnpaidBinder;

import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IapTest
{
	/** Google Play that opens its buy screen; what the screen answers is up to the test. */
	static class BuyScreen extends UnpaidBinder
	{
		/**
		 * The purchase flow gets a real PendingIntent here, so the game launches a buy screen and
		 * the test can read its request code.
		 */
		@Override
		public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload)
		{
			Bundle b = new Bundle();
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}
	}

	/** Boots the device with this billing service (null: none) and opens the game. */
	public static ActivityController<MainActivity> game(IBinder billing) throws Exception
	{
		Device.boot();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Removing the resolve info for the bind intent means billing setup finds no service, so
		// the "Problem setting up" path runs.
		if (billing == null)
		{
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeResolveInfosForIntent(bind, "com.android.vending");
		}
		else
		{
			Device.installBillingService(billing);
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, Game.intent()).setup();
		Device.settle(1000);
		return c;
	}

	/** The engine's product query. */
	public static void startQuery()
	{
		Engine.clear();
		// 42 is the id that comes back as the first argument of every IAPController callback
		// checked below.
		IAPController.initC(42);
		IAPController.clearProductInformations();
		IAPController.addProductIdentifier("gold_small");
		IAPController.addProductIdentifier("gold_big");
		IAPController.queryProductsInformation();
	}

	/** What the engine got from IAP once the query in flight, if any, has answered. */
	public static List<String> iapCalls() throws Exception
	{
		// The loop always settles at least once, even if inventory was already received, and then
		// keeps going while none has arrived, for at most 10 rounds. A query that never answers
		// therefore ends with whatever was logged by then.
		for (int i = 0; i < 10 && (i == 0 || !IAPController.hasReceivedInventory()); i++)
		{
			Device.settle(2000);
		}
		return Engine.calls("IAPController.");
	}

	/**
	 * Matches any part of a message in the billing helper's "IAB" log tag.
	 */
	static boolean logged(String text)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IAB"))
		{
			if (item.msg.contains(text))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void setupBindsBillingAndFailsWithoutIt() throws Exception
	{
		game(new UnpaidBinder());
		assertTrue(logged("Setup successful."));

		// The second boot has no billing service; a query made then answers only with
		// paymentCallback(42, 1) and no product data.
		game(null);
		assertTrue(logged("Problem setting up in-app billing"));
		startQuery();
		assertEquals(asList("IAPController.paymentCallback(42, 1)"), iapCalls());
	}

	@Test
	public void queryGivesEachIdInvalidThenReadyAndSkipsASecondQuery() throws Exception
	{
		game(new UnpaidBinder());
		startQuery();
		// A second query sent while the first is still in flight adds no second set of answers,
		// and the controller only counts as initialized once the first has answered.
		IAPController.queryProductsInformation();
		assertFalse(IAPController.isInitializedSuccessfully());
		assertEquals(asList("IAPController.setProductInformationInvalid(42, gold_small)",
				"IAPController.setProductInformationInvalid(42, gold_big)",
				"IAPController.paymentCallback(42, 3)"), iapCalls());
		assertTrue(IAPController.isInitializedSuccessfully());
	}

	@Test
	public void purchaseRefusedByGooglePlayFails() throws Exception
	{
		game(new UnpaidBinder());
		startQuery();
		iapCalls();
		Engine.clear();
		// Reset so the null check below shows that a refused purchase is never sent for tracking.
		com.playhaven.android.req.PurchaseTrackingRequest.lastSentPurchase = null;
		IAPController.purchaseProduct("gold_small", "7:abc");
		assertEquals(asList("IAPController.paymentCallback(42, 6)",
				"IAPController.setPurchaseError(42, , , Unable to buy item (response: Billing Unavailable))",
				"IAPController.paymentCallback(42, 8)"), iapCalls());
		assertNull(com.playhaven.android.req.PurchaseTrackingRequest.lastSentPurchase);
		// The sku stays pending after Google Play refuses the purchase.
		assertTrue(IAPController.isPendingSku("gold_small"));
	}

	@Test
	public void buyScreenAnswersOnlyItsCodeAndCancelOrUnverifiedPurchaseFail() throws Exception
	{
		MainActivity game = game(new BuyScreen()).get();
		startQuery();
		iapCalls();
		Engine.clear();
		IAPController.purchaseProduct("gold_small", "7:abc");
		// Only a result carrying this request code is handled; the next line shows that code + 1
		// is refused.
		int code = shadowOf(game).getLastIntentSenderRequest().requestCode;
		assertFalse(IAPController.handleActivityResult(code + 1, Activity.RESULT_CANCELED, null));
		game.onActivityResult(code, Activity.RESULT_CANCELED, null);

		// The second purchase after the cancel must reuse the same request code.
		IAPController.purchaseProduct("gold_small", "7:abc");
		assertEquals(code, shadowOf(game).getLastIntentSenderRequest().requestCode);
		// The data names the right product and payload, but the signature does not verify, so the
		// purchase fails and nothing is counted.
		game.onActivityResult(code, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gold_small\",\"developerPayload\":\"7:abc\",\"purchaseToken\":\"t\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
		assertEquals(asList("IAPController.paymentCallback(42, 6)", "IAPController.paymentCallback(42, 7)",
				"IAPController.paymentCallback(42, 6)",
				"IAPController.setPurchaseError(42, , , Signature verification failed. (response: Purchase signature verification failed))",
				"IAPController.paymentCallback(42, 8)"), iapCalls());
		assertEquals(0, IAPController.getPurchaseCount());
	}

	@Test
	public void ownedPurchaseThatDoesNotVerifyFailsTheQuery() throws Exception
	{
		// Google Play reports one owned purchase whose signature does not verify; the whole
		// inventory query fails, so the engine gets no calls and billing stays uninitialized.
		game(new UnpaidBinder()
		{
			@Override
			public Bundle getPurchases(int api, String pkg, String type, String token)
			{
				Bundle b = new Bundle();
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(asList("{\"productId\":\"gold_small\",\"purchaseToken\":\"t\"}")));
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(asList("c2lnbmF0dXJl")));
				return b;
			}
		});
		startQuery();
		assertEquals(emptyList(), iapCalls());
		assertTrue(logged("Failed to query inventory"));
		assertFalse(IAPController.isInitializedSuccessfully());
	}

	@Test
	public void lookupsWithNothingOwnedAndLocale() throws Exception
	{
		// The de-rDE qualifier sets the locale that the country and currency lookups at the end
		// read.
		RuntimeEnvironment.setQualifiers("de-rDE");
		game(new UnpaidBinder());
		startQuery();
		iapCalls();
		// With nothing owned, each lookup answers false, zero or null instead of throwing.
		assertFalse(IAPController.consumeProduct("gold_small"));
		assertFalse(IAPController.isPendingSku("gold_big"));
		assertEquals(0, IAPController.getPurchaseCount());
		assertNull(IAPController.getPurchase(0));
		assertNull(IAPController.getPurchaseByPayload("7:abc", 0));
		assertNull(IAPController.getToken("gold_small"));
		assertEquals("DE", IAPController.getCountryCode());
		assertEquals("EUR", IAPController.getCurrencyCodeFromLocale());
	}

	@Test
	public void destroyDuringQueryWaitsForItsAnswerThenSilencesTheEngine() throws Exception
	{
		ActivityController<MainActivity> first = game(new UnpaidBinder());
		startQuery();
		// Destroying during a query does not tear the helper down at once; teardown is logged only
		// after the query has answered in iapCalls.
		first.pause().stop().destroy();
		assertFalse(logged("Destroying helper."));
		assertEquals(emptyList(), iapCalls());
		assertTrue(logged("Destroying helper."));
		// After that teardown a new query reaches the engine with nothing.
		IAPController.queryProductsInformation();
		assertEquals(emptyList(), iapCalls());

		// a game screen opened later has billing again
		game(new UnpaidBinder());
		startQuery();
		assertTrue(iapCalls().contains("IAPController.paymentCallback(42, 3)"));
		// startQuery cleared the log, so this shows the new screen's query did not lead to another
		// teardown.
		assertFalse(logged("Destroying helper."));
	}
}
