/*
 * Tests IabHelper's purchase signature check with a newly generated RSA key pair, and its consume
 * path against the device's billing service. Consume results arrive asynchronously, so settle()
 * settles the device for up to ten rounds until the listener has collected the expected number of
 * results.
 */
package net.syvevo.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import net.syvevo.gofa.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest
{
	@Test
	public void signatureVerifiesOnlyForItsKeyAndData() throws Exception
	{
		String data = "{\"productId\":\"gold_small\",\"developerPayload\":\"7:abc\"}";
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		// The signature is SHA1withRSA over the UTF-8 data, and the key is the public key's X.509
		// encoding; both are Base64 without line breaks.
		String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
		assertTrue(IabHelper.verifyPurchase(key, data, signature));
		// Changing the payload by one character makes the same signature fail.
		assertFalse(IabHelper.verifyPurchase(key, data.replace("7:", "8:"), signature));
		assertFalse(IabHelper.verifyPurchase("", data, signature));
	}

	static void settle(List<IabResult> results, int size) throws Exception
	{
		// Stops early once enough results are in; after ten rounds it returns anyway and lets the
		// asserts fail.
		for (int i = 0; i < 10 && results.size() < size; i++)
		{
			Device.settle(1000);
		}
	}

	@Test
	public void consumeSendsThePurchaseTokenAndPassesTheRefusalOn() throws Exception
	{
		Device.boot();
		IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), "");
		List<IabResult> results = new ArrayList<>();
		helper.startSetup(results::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.get(0).isSuccess());
		helper.consumeAsync(new Purchase(IabHelper.ITEM_TYPE_INAPP, "{\"productId\":\"gold_small\",\"purchaseToken\":\"t\"}", "s"),
				(purchase, result) -> results.add(result));
		settle(results, 2);
		helper.consumeAsync(new Purchase(IabHelper.ITEM_TYPE_INAPP, "{\"productId\":\"gold_small\"}", "s"),
				(purchase, result) -> results.add(result));
		settle(results, 3);
		// The purchase with a token reaches the service, whose ITEM_NOT_OWNED refusal is passed
		// on, while the one without purchaseToken ends in IABHELPER_BAD_RESPONSE.
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, results.get(1).getResponse());
		assertEquals(IabHelper.IABHELPER_BAD_RESPONSE, results.get(2).getResponse());
	}
}
