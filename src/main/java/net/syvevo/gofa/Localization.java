/*
 * Formats Unix timestamps, given in seconds as doubles, into time and date strings using the
 * device locale's formats. When the localized text holds any character outside printable ASCII, it
 * falls back to fixed US-English patterns. Formatters are created on first use and cached in
 * static fields. Most outputs are in GMT; only formatTimeToLocaleDDMMYYYY_HHMM uses the device
 * time zone. initialize must run first: it stores the Context needed by the DateUtils date paths
 * and passes the locale's grouping and decimal separators to native init.
 */
package net.syvevo.gofa;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class Localization
{
	/**
	 * Needed by the DateUtils calls in formatTimeDDMMYYYY and null until initialize runs.
	 */
	private static Context context = null;

	public static void initialize(Context c)
	{
		context = c;
		init(DecimalFormatSymbols.getInstance().getGroupingSeparator(), DecimalFormatSymbols.getInstance().getDecimalSeparator());
	}
	
	private static DateFormat	sDateFormatHHMMLocal = null;
	private static DateFormat	sDateFormatHHMM = null;
	private static DateFormat	sFallbackDateFormatHHMMLocal = null;
	private static DateFormat	sFallbackDateFormatHHMM = null;
	
	private static DateFormat	sDateFormatHHMMSS = null;
	private static DateFormat	sFallbackDateFormatHHMMSS = null;
	
	private static DateFormat sFallbackDateFormatDDMMYYYYLocal = null;
	private static DateFormat sFallbackDateFormatDDMMYYYY = null;
	
	private static DateFormat	sDateFormatDDMMYY_HHMM = null;
	private static DateFormat	sFallbackDateFormatDDMMYY_HHMM = null;

    private static String formatTimestamp(DateFormat df, double unixTimestamp)
    {
        // The cast applies to the seconds before multiplying, so fractions are dropped; for
        // example, 1.9 becomes 1000 ms.
        Date d = new Date((long) unixTimestamp * 1000l);
        return df.format(d);
    }

    private static boolean isAsciiPrintable(String text)
    {
        if(text == null)
        {
            return false;
        }
        else
        {
            for (int i = 0; i < text.length(); i++)
            {
                char c = text.charAt(i);
                // Printable ASCII is 32 to 126, so a null string, a non-breaking space or
                // non-Latin digits all trigger the fallback.
                if (c < 32 || c > 126)
                {
                    return false;
                }
            }
            return true;
        }
    }

    private static String formatTimeHHMM(double unixTimestamp, boolean useLocalTimeZone)
    {
        String resultStr = null;
        if (useLocalTimeZone)
        {
            if (sDateFormatHHMMLocal == null)
            {
                // No time zone is set here, so this formatter uses the device default.
                sDateFormatHHMMLocal = DateFormat.getTimeInstance(DateFormat.SHORT);
            }
            resultStr = formatTimestamp(sDateFormatHHMMLocal, unixTimestamp);
            if (!isAsciiPrintable(resultStr))
            {
                if (sFallbackDateFormatHHMMLocal == null)
                {
                    // h is the 1-12 hour. For example, 46800 s in GMT gives "1:00 PM", and 0 gives
                    // "12:00 AM".
                    sFallbackDateFormatHHMMLocal = new SimpleDateFormat("h:mm a", Locale.US);
                }
                resultStr = formatTimestamp(sFallbackDateFormatHHMMLocal, unixTimestamp);
            }

        } else
        {
            if (sDateFormatHHMM == null)
            {
                sDateFormatHHMM = DateFormat.getTimeInstance(DateFormat.SHORT);
                // GMT shows the timestamp as UTC wall time regardless of the device zone.
                sDateFormatHHMM.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            resultStr = formatTimestamp(sDateFormatHHMM, unixTimestamp);
            if (!isAsciiPrintable(resultStr))
            {
                if (sFallbackDateFormatHHMM == null)
                {
                    sFallbackDateFormatHHMM = new SimpleDateFormat("h:mm a", Locale.US);
                    sFallbackDateFormatHHMM.setTimeZone(TimeZone.getTimeZone("GMT"));
                }
                resultStr = formatTimestamp(sFallbackDateFormatHHMM, unixTimestamp);
            }
        }
        assert (resultStr != null);
        return resultStr;
    }

    public static String formatTimeHHMM(double unixTimestamp)
    {
        return formatTimeHHMM(unixTimestamp, false);
    }

    public static String formatTimeHHMMSS(double unixTimestamp)
    {
        if (sDateFormatHHMMSS == null)
        {
            // MEDIUM style adds seconds to the localized time.
            sDateFormatHHMMSS = DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
            sDateFormatHHMMSS.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        String resultStr = formatTimestamp(sDateFormatHHMMSS, unixTimestamp);
        if (!isAsciiPrintable(resultStr))
        {
            if (sFallbackDateFormatHHMMSS == null)
            {
                sFallbackDateFormatHHMMSS = new SimpleDateFormat("h:mm:ss a", Locale.US);
                sFallbackDateFormatHHMMSS.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            resultStr = formatTimestamp(sFallbackDateFormatHHMMSS, unixTimestamp);
        }
        assert (resultStr != null);
        return resultStr;
    }

    private static String formatTimeDDMMYYYY(double unixTimestamp, boolean useLocalTimeZone)
    {
        String resultStr = null;
        final long timeMs = (long) unixTimestamp * 1000l;

        if (useLocalTimeZone)
        {
            // DateUtils formats in the device time zone with a numeric date.
            resultStr = DateUtils.formatDateTime(context, timeMs, DateUtils.FORMAT_NUMERIC_DATE);
            if (!isAsciiPrintable(resultStr))
            {
                if (sFallbackDateFormatDDMMYYYYLocal == null)
                {
                    sFallbackDateFormatDDMMYYYYLocal = new SimpleDateFormat("M/dd/yyyy", Locale.US);
                }
                resultStr = formatTimestamp(sFallbackDateFormatDDMMYYYYLocal, unixTimestamp);
            }

        } else
        {
            // A range whose start equals its end yields a single date, and the last argument pins
            // it to GMT.
            resultStr = DateUtils.formatDateRange(context, new Formatter(), timeMs, timeMs, DateUtils.FORMAT_NUMERIC_DATE, "GMT").toString();
            if (!isAsciiPrintable(resultStr))
            {
                if (sFallbackDateFormatDDMMYYYY == null)
                {
                    // Month comes before day despite the method name; timestamp 0 gives
                    // "1/01/1970".
                    sFallbackDateFormatDDMMYYYY = new SimpleDateFormat("M/dd/yyyy", Locale.US);
                    sFallbackDateFormatDDMMYYYY.setTimeZone(TimeZone.getTimeZone("GMT"));
                }
                resultStr = formatTimestamp(sFallbackDateFormatDDMMYYYY, unixTimestamp);
            }
        }
        assert (resultStr != null);
        return resultStr;
    }

    public static String formatTimeDDMMYYYY(double unixTimestamp)
    {
        return formatTimeDDMMYYYY(unixTimestamp, false);
    }

    public static String formatTimeDDMMYY_HHMM(double unixTimestamp)
    {
        if (sDateFormatDDMMYY_HHMM == null)
        {
            sDateFormatDDMMYY_HHMM = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            sDateFormatDDMMYY_HHMM.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        String resultStr = formatTimestamp(sDateFormatDDMMYY_HHMM, unixTimestamp);
        if (!isAsciiPrintable(resultStr))
        {
            if (sFallbackDateFormatDDMMYY_HHMM == null)
            {
                // The fallback uses a four-digit year even though the localized SHORT style may
                // use two.
                sFallbackDateFormatDDMMYY_HHMM = new SimpleDateFormat("M/dd/yyyy h:mm a", Locale.US);
                sFallbackDateFormatDDMMYY_HHMM.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            resultStr = formatTimestamp(sFallbackDateFormatDDMMYY_HHMM, unixTimestamp);
        }
        assert (resultStr != null);
        return resultStr;
    }

    public static String formatTimeDDMMYYYY_HHMM(double unixTimestamp)
    {
        // Joins the GMT date and GMT time with a single space.
        return formatTimeDDMMYYYY(unixTimestamp, false) + " " + formatTimeHHMM(unixTimestamp, false);
    }

    public static String formatTimeToLocaleDDMMYYYY_HHMM(double unixTimestamp)
    {
        // Same layout as formatTimeDDMMYYYY_HHMM but in the device time zone.
        return formatTimeDDMMYYYY(unixTimestamp, true) + " " + formatTimeHHMM(unixTimestamp, true);
    }


    /**
     * Compares strings to determine order.
     *
     * @param s1 first string.
     * @param s2 second string.
     * @return Returns true if the first string comes before the second when sorted alphabetically, or else false.
     */
    public static boolean compareStringsWithLocale(String s1, String s2)
    {
        // A new Collator is built per call for the default locale. Canonical decomposition makes
        // composed and decomposed accents compare equal, and equal strings return false.
        Collator collator = Collator.getInstance();
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        return collator.compare(s1, s2) < 0;
    }

	private static native void init(char groupingSeparator, char decimalSeparator);


}
