/*
 * Checks that the game's resume and pause reach Adjust along with the running activity, and that
 * AdjustWrapper.onCreate throws NullPointerException when it is given no activity.
 */
package net.syvevo.gofa.marketing.adjust;

import static org.junit.Assert.*;

import com.adjust.sdk.Adjust;

import net.syvevo.gofa.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustWrapperTest
{
	@Test
	public void resumeAndPauseReachAdjustWithTheActivity() throws Exception
	{
		var game = Game.start();
		assertSame(game.get(), Adjust.activity);
		assertTrue(Adjust.resumed);
		game.pause();
		assertFalse(Adjust.resumed);
	}

	@Test(expected = NullPointerException.class)
	public void onCreateRefusesNoActivity()
	{
		AdjustWrapper.onCreate(null);
	}
}
