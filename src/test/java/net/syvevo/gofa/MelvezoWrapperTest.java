/*
 * Checks that MelvezoWrapper hands session, user and poll requests to the Melvezo stub and
 * forwards the stub's poll callbacks to the engine. Poll requests are read back from the stub's
 * last-request fields once the main looper has run, and engine-bound calls from Engine's record.
 * The tests also pin the defaults each requestPolls overload fills in.
 */
package net.syvevo.gofa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvezo.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MelvezoWrapperTest
{
	/**
	 * Idles the main looper first so a request posted there has reached the stub; the list order
	 * is version, level, session count, session length, user type, tag, delegate.
	 */
	private static List<Object> lastPoll()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return Arrays.asList(Melvezo.lastGameVersion, Melvezo.lastLevel, Melvezo.lastSessionCount,
				Melvezo.lastSessionLength, Melvezo.lastUserType, Melvezo.lastTag, Melvezo.lastDelegate);
	}

	@Test
	public void sessionUserAndPollReachMelvezoAndTheEngineHearsOfNoPoll() throws Exception
	{
		MainActivity game = Game.start().get();
		MelvezoWrapper.initMelvezoSDK("key");
		MelvezoWrapper.setUserId(42L);
		MelvezoWrapper.setPayUser(true);
		MelvezoWrapper.requestPolls("", 3, 4, 5, "tag");
		// An empty version arrives as null, the pay flag as PJPayUser, and the wrapper instance is
		// the delegate.
		assertEquals(Arrays.asList(null, 3, 4, 5, PJUserType.PJPayUser, "tag", MelvezoWrapper.INSTANCE), lastPoll());
		// The numeric user id reaches the stub as a string, and the context is the application
		// context.
		assertEquals(Arrays.asList("key", game.getApplicationContext(), "42"), Arrays.asList(Melvezo.appKey, Melvezo.context, Melvezo.userId));
		// The only engine call is the not-available callback, with 204.
		assertEquals(Arrays.asList("MelvezoWrapper.pollNotAvailable(204)"), Engine.calls("MelvezoWrapper."));
	}

	@Test
	public void pollFormsAndShowReachMelvezo() throws Exception
	{
		Game.start();
		MelvezoWrapper m = MelvezoWrapper.INSTANCE;
		MelvezoWrapper.setPayUser(false);
		MelvezoWrapper.requestPolls("1.2", 1, 2, 3, "t");
		assertEquals(Arrays.asList("1.2", 1, 2, 3, PJUserType.PJNonPayUser, "t", m), lastPoll());
		// The no-argument form sends a null version and tag and zero counts; the pay flag set
		// earlier still applies.
		MelvezoWrapper.requestPolls();
		assertEquals(Arrays.asList(null, 0, 0, 0, PJUserType.PJNonPayUser, null, m), lastPoll());
		// This form sets only the level and tag, leaving the counts at zero.
		MelvezoWrapper.requestPolls(7, "level");
		assertEquals(Arrays.asList(null, 7, 0, 0, PJUserType.PJNonPayUser, "level", m), lastPoll());
		// Rating is a poll request with tag RATE and every other value at its default.
		MelvezoWrapper.showRateApp();
		assertEquals(Arrays.asList(null, 0, 0, 0, PJUserType.PJNonPayUser, "RATE", m), lastPoll());

		int shown = Melvezo.showPollCount;
		MelvezoWrapper.showPoll();
		assertEquals(shown + 1, Melvezo.showPollCount);
	}

	@Test
	public void callbacksHandThePollsToTheEngine() throws Exception
	{
		Game.start();
		PJPoll a = new PJPoll("1", "a");
		MelvezoWrapper m = MelvezoWrapper.INSTANCE;
		m.PJPollIsReady(new ArrayList<>(Arrays.asList(a, new PJPoll("2", "b"))));
		m.PJPollWillShow(a);
		m.PJPollDidShow(a);
		m.PJPollWillDismiss(a);
		m.PJPollDidDismiss(a);
		m.PJPollDidResponded(a);
		m.PJPollDidSkipped(a);
		List<String> calls = new ArrayList<>(Arrays.asList("MelvezoWrapper.pollIsReady([PJPoll[id=1, tag=a], PJPoll[id=2, tag=b]])"));
		// Each of the six remaining callbacks forwards the single poll, in the order called.
		for (String callback : "WillShow DidShow WillDismiss DidDismiss DidResponded DidSkipped".split(" "))
		{
			calls.add("MelvezoWrapper.poll" + callback + "(PJPoll[id=1, tag=a])");
		}
		assertEquals(calls, Engine.calls("MelvezoWrapper."));
	}
}
