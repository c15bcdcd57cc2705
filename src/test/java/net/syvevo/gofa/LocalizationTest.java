/*
 * Checks the formats, separators and string order that Localization gives the engine, with the
 * default zone set to Tokyo. Before each test, every static DateFormat field is nulled and the
 * game is restarted, so formats are built again in the current locale and zone. The six formatters
 * are run on the engine thread, and their outputs are compared as one list.
 */
package net.syvevo.gofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalizationTest
{
	private static final double T = 1700000000; // 2023-11-14 22:13:20 GMT, 11-15 7:13 in Tokyo
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void tokyoWithFormatsMadeAfresh() throws Exception
	{
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		// the formats are kept once made, in the locale and zone of their first use
		for (Field f : Localization.class.getDeclaredFields())
		{
			if (f.getType() == DateFormat.class)
			{
				f.setAccessible(true);
				// Nulling the cached format makes the next call build it again in the locale and
				// zone of this test.
				f.set(null, null);
			}
		}
		Game.start();
	}

	@After
	public void restore()
	{
		TimeZone.setDefault(zone);
	}

	private static List<String> formatOnEngineThread() throws InterruptedException
	{
		String[] texts = new String[6];
		MoviePlayerTest.onEngineThread(() -> {
			// 46800 seconds is 13 hours, giving "1:00 PM". These time-of-day formats ignore the
			// Tokyo zone, as do the next three date formats, which show T as 22:13 GMT. Only the
			// "ToLocale" variant shows Tokyo's 7:13 AM.
			texts[0] = Localization.formatTimeHHMM(46800);
			texts[1] = Localization.formatTimeHHMMSS(46800 + 59);
			texts[2] = Localization.formatTimeDDMMYYYY(T);
			texts[3] = Localization.formatTimeDDMMYY_HHMM(T);
			texts[4] = Localization.formatTimeDDMMYYYY_HHMM(T);
			texts[5] = Localization.formatTimeToLocaleDDMMYYYY_HHMM(T);
		});
		return Arrays.asList(texts);
	}

	@Test
	public void engineGetsSeparatorsTextsAndOrder() throws Exception
	{
		assertTrue(Engine.calls().contains("Localization.init(,, .)"));
		assertEquals(Arrays.asList("1:00 PM", "1:00:59 PM", "11/14/2023", "11/14/23, 10:13 PM",
				"11/14/2023 10:13 PM", "11/15/2023 7:13 AM"), formatOnEngineThread());

		// True only when the first string sorts strictly before the second; case is ignored, so
		// "apple" comes before "Banana".
		assertTrue(Localization.compareStringsWithLocale("apple", "Banana"));
		assertFalse(Localization.compareStringsWithLocale("Banana", "apple"));
		assertFalse(Localization.compareStringsWithLocale("apple", "apple"));
		// A precomposed é and an e followed by a combining accent count as equal, so neither sorts
		// before the other.
		assertFalse(Localization.compareStringsWithLocale("\u00e9", "e\u0301"));
	}

	@Test
	public void localeWithoutAsciiDigitsFallsBackToUsPatterns() throws Exception
	{
		// Under fa-IR, the expected outputs match the US results, except that the short
		// date-and-time format now shows a four-digit year and no comma.
		Locale.setDefault(new Locale("fa", "IR"));
		assertEquals(Arrays.asList("1:00 PM", "1:00:59 PM", "11/14/2023", "11/14/2023 10:13 PM",
				"11/14/2023 10:13 PM", "11/15/2023 7:13 AM"), formatOnEngineThread());
	}
}
