/*
 * Tests FyberWrapper over SponsorPay classes whose static fields record the last app ids, activity
 * and request listener. Each case starts a game and clears lastRequestListener so that an earlier
 * case's request cannot satisfy a check. The wrapper's calls do their work on the main looper, so
 * idle() runs it before the asserts, and results reach the engine as calls prefixed
 * "FyberWrapper.".
 */
package net.syvevo.gofa.marketing.fyber;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;

import java.util.List;

import net.syvevo.gofa.Engine;
import net.syvevo.gofa.Game;
import net.syvevo.gofa.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FyberWrapperTest
{
	private MainActivity game;

	@Before
	public void start() throws Exception
	{
		game = Game.start().get();
		SponsorPayPublisher.lastRequestListener = null;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startAndRequestOffersFindNone()
	{
		FyberWrapper.initFyberSDK("user", "app", "token");
		idle();
		// The wrapper takes user, app and token in that order and hands them to SponsorPay as app
		// id, user id and token.
		assertEquals(List.of("app", "user", "token"), List.of(SponsorPay.appId, SponsorPay.userId, SponsorPay.securityToken));

		FyberWrapper.requestOffers();
		idle();
		assertSame(game, SponsorPayPublisher.lastActivity);
		assertSame(FyberWrapper.INSTANCE, SponsorPayPublisher.lastRequestListener);
		// No offer callback has come, so the engine is told that none is available.
		assertEquals(List.of("FyberWrapper.isOfferAvailable(false)"), Engine.calls("FyberWrapper."));
	}

	@Test
	public void offerVideoPlaysForResultAndEachResultReachesTheEngine()
	{
		for (String[] result : new String[][] {{"CLOSE_FINISHED", "Completed"}, {"CLOSE_ABORTED", "Aborted"}, {"ERROR", "ErrorOccured"}})
		{
			Engine.clear();
			Intent offer = new Intent("offer");
			FyberWrapper.INSTANCE.onSPBrandEngageOffersAvailable(offer);
			FyberWrapper.startVideo();
			idle();
			var video = shadowOf(game).getNextStartedActivityForResult();
			assertSame(offer, video.intent);
			assertTrue(FyberWrapper.isVideoPlaying());

			FyberWrapper.requestOffers();
			idle();
			// While a video plays, requestOffers sends no new request.
			assertNull(SponsorPayPublisher.lastRequestListener);

			Intent status = new Intent().putExtra("ENGAGEMENT_STATUS", result[0]);
			// A result under a different request code is ignored and playback goes on.
			shadowOf(game).callOnActivityResult(video.requestCode + 1, Activity.RESULT_OK, status);
			assertTrue(FyberWrapper.isVideoPlaying());

			// The matching result ends playback, and its status maps to a callback: CLOSE_FINISHED
			// to Completed, CLOSE_ABORTED to Aborted, ERROR to ErrorOccured.
			shadowOf(game).receiveResult(video.intent, Activity.RESULT_OK, status);
			assertFalse(FyberWrapper.isVideoPlaying());
			assertEquals(List.of("FyberWrapper.isOfferAvailable(true)", "FyberWrapper.videoPlayback" + result[1] + "()"),
					Engine.calls("FyberWrapper."));
		}

		// Backing out of the video gives no result data.
		FyberWrapper.INSTANCE.onSPBrandEngageOffersAvailable(new Intent("offer"));
		FyberWrapper.startVideo();
		idle();
		// A cancel with no data still ends playback.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(FyberWrapper.isVideoPlaying());
	}

	@Test
	public void offerErrorReachesTheEngineAndDropsTheOffer()
	{
		FyberWrapper.INSTANCE.onSPBrandEngageOffersAvailable(new Intent("offer"));
		FyberWrapper.INSTANCE.onSPBrandEngageError("no fill");
		FyberWrapper.startVideo();
		idle();
		// After the error, startVideo has no offer left to launch.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertFalse(FyberWrapper.isVideoPlaying());
		assertEquals(List.of("FyberWrapper.isOfferAvailable(true)", "FyberWrapper.offerErrorOccured()"),
				Engine.calls("FyberWrapper."));
	}
}
