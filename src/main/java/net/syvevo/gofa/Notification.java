/*
 * Builds system notifications for the game's push categories. For each category it keeps the set
 * of texts shown so far and a running count in MainActivity's SharedPreferences file. Each
 * notification id maps to one category string, which serves as the key for the text set; that key
 * plus ".count" holds the count. buildNotification first records the new text. When the count is 1
 * it shows a plain title and text; when the count is higher it shows an inbox-style stack with a
 * formatted title, up to five lines and a summary of the hidden entries.
 */
package net.syvevo.gofa;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Notification {

    // Notification categories
    public static final String CAT_GENERIC = "gofa.notif.generic";
    public static final String CAT_JOB_READY = "gofa.notif.jobready";
    public static final String CAT_NEW_MESSAGE = "gofa.notif.newmessage";
    public static final String CAT_ATTACK = "gofa.notif.attack";

    // Notification ids, one per category
    public static final int ID_TEXT_ONLY = 80000;
    /**
     * ID_TEXT_ONLY and ID_GENERIC map to the same category in getCategory, so they share one
     * stored text set and one count.
     */
    public static final int ID_JOB_READY = 80001;
    public static final int ID_GENERIC = 80002;
    public static final int ID_NEW_MESSAGE = 80003;
    public static final int ID_ATTACK = 80004;

    /**
     * Appended to a category to form its count key, e.g. "gofa.notif.attack.count".
     */
    public static final String COUNT_ID = ".count";

    /**
     * Adds newText to the category's stored set, increments its count, and returns the new set.
     * Because texts are kept in a set, a repeated text adds no new line but still raises the
     * count: the same text arriving twice gives a count of 2 with one stored line.
     */
    public static Set<String> updateNotificationTextsAndCount(Context context, int id, String newText) {
        Log.d("Notifications", "Updating notification texts");

        String textPrefsKey = getCategory(id);

        // Get texts saved in SharedPreferences:
        // NOTE: Make sure not to use the same key for a different kind of data!
        SharedPreferences prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        Set<String> defaults = new HashSet<String>();
        Set<String> texts = null;

        try {
            texts = prefs.getStringSet(textPrefsKey, defaults);
        } catch (ClassCastException e) {
            // Something else was saved under that key: remove it and try again
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(textPrefsKey);
            // After the bad entry is removed, the retry reads the default empty set. If the commit
            // fails, an empty set is returned and neither the text nor the count is recorded.
            if (editor.commit()) {
                return updateNotificationTextsAndCount(context, id, newText);
            }
            return defaults;
        }

        // A missing count reads as 0, so the first text stored gives a count of 1.
        int count = prefs.getInt(textPrefsKey + COUNT_ID, 0);

        ++count;
        SharedPreferences.Editor edit = prefs.edit();
        // A new set is built instead of editing the returned one, because SharedPreferences
        // requires that the set returned by getStringSet not be modified.
        Set<String> newTexts = new HashSet<String>();
        if (texts != null) {
            newTexts.addAll(texts);
        } else {
            Log.d("Notifications", "Texts = null!");
        }
        newTexts.add(newText);
        edit.putStringSet(textPrefsKey, newTexts);
        edit.putInt(textPrefsKey + COUNT_ID, count);

        // commit writes synchronously, so buildNotification reads this count back immediately
        // after the call.
        edit.commit();

        return newTexts;
    }

    public static android.app.Notification buildNotification(Context context, Intent intent, int id, String title, String text) {
        // The id doubles as the request code, so each id has one pending intent, which
        // FLAG_UPDATE_CURRENT refreshes with the newest intent's extras.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getSmallIconResId(id))
                .setLargeIcon(getLargeIcon(context.getResources(), id))
                .setContentIntent(pending).setAutoCancel(true).setLights(getLightColor(id), 1000, 2000);

        Set<String> texts = updateNotificationTextsAndCount(context, id, text);
        SharedPreferences prefs = context.getSharedPreferences(
                MainActivity.class.getSimpleName(), MainActivity.MODE_PRIVATE | MainActivity.MODE_MULTI_PROCESS);
        int count = prefs.getInt(getCategory(id) + COUNT_ID, 0);

        // Create different styles etc. depending on notification count
        if (count == 1) {
            builder.setContentTitle(title).setContentText(text);
        } else if(count > 1) {
            String stackedTitle = getStackedTitle(context, id, count);
            String summary = stackedTitle;

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            int i = 0;

            // HashSet iteration order is not defined, so the five lines shown are not necessarily
            // the newest five.
            for (String t : texts) {
                style.addLine(t);

                if (++i == 5) // show at most five lines
                {
                    break;
                }
            }

            // Add number of copies if we have too many to show
            if (count > i)
                summary = getStackedSummary(context, count - i);

            style.setBigContentTitle(stackedTitle).setSummaryText(summary);

            // setNumber shows the full count, including repeated texts that the set collapsed into
            // one line.
            builder.setNumber(count).setContentTitle(stackedTitle).setContentText(text).setStyle(style);
        }

        return builder.build();
    }

    /**
     * Returns notification ID
     */
    public static int getID(Bundle bundle) {
        // Any nonzero "genericId" selects ID_GENERIC; a missing key reads as 0 and gives
        // ID_JOB_READY.
        return bundle.getLong("genericId") != 0 ? ID_GENERIC : ID_JOB_READY;
    }

    /**
     * Returns notification ID
     */
    public static int getID(String locaKey) {
        // Both battle keys give ID_ATTACK and USER_NEW_MESSAGE gives ID_NEW_MESSAGE; any other
        // key, or null, keeps ID_GENERIC.
        int id = ID_GENERIC;

        if (locaKey != null) {
            if (locaKey.equals("BATTLE_ATTACK") || locaKey.equals("BATTLE_FLEE")) {
                id = ID_ATTACK;
            } else if (locaKey.equals("USER_NEW_MESSAGE")) {
                id = ID_NEW_MESSAGE;
            }
        }

        return id;
    }

    /**
     * Returns the category of a notification ID, or an empty string for unknown IDs
     */
    public static String getCategory(int id) {
        switch (id) {
            case ID_GENERIC:
            case ID_TEXT_ONLY:
                return CAT_GENERIC;
            case ID_JOB_READY:
                return CAT_JOB_READY;
            case ID_ATTACK:
                return CAT_ATTACK;
            case ID_NEW_MESSAGE:
                return CAT_NEW_MESSAGE;
            default:
                return "";
        }
    }

    public static List<String> getCategories() {
        // These are the four categories getCategory can return; ID_TEXT_ONLY has no category of
        // its own.
        List<String> categories = new ArrayList<String>();
        categories.add(CAT_GENERIC);
        categories.add(CAT_JOB_READY);
        categories.add(CAT_ATTACK);
        categories.add(CAT_NEW_MESSAGE);
        return categories;
    }

    private static String getStackedTitle(Context context, int id, int count) {
        String title = "";
        switch (id) {
            case ID_GENERIC:
            case ID_TEXT_ONLY:
                title = context.getResources().getString(R.string.NOTIFICATION_STACKED_GENERIC);
                break;
            case ID_JOB_READY:
                title = context.getResources().getString(R.string.NOTIFICATION_STACKED_JOB_READY);
                break;
            case ID_ATTACK:
                title = context.getResources().getString(R.string.NOTIFICATION_STACKED_ATTACK);
                break;
            case ID_NEW_MESSAGE:
                title = context.getResources().getString(R.string.NOTIFICATION_STACKED_NEW_MESSAGE);
                break;
            default:
                break;
        }
        // String.format puts the count into the chosen resource string; if the string has no
        // placeholder, the extra argument is ignored.
        title = String.format(title, count);
        return title;
    }

    private static String getStackedSummary(Context context, int hiddenCount) {
        String summary = context.getResources().getString(R.string.NOTIFICATION_STACKED_SUMMARY);
        summary = String.format(summary, hiddenCount);
        return summary;
    }

    private static Bitmap getLargeIcon(Resources res, int id) {
        // Ids without a case here, including ID_GENERIC and ID_TEXT_ONLY, keep the default
        // drawable.
        int resId = R.drawable.notif;
        switch (id) {
            case ID_JOB_READY:
                resId = R.drawable.notif_ready;
                break;
            case ID_ATTACK:
                resId = R.drawable.notif_attack;
                break;
            case ID_NEW_MESSAGE:
                resId = R.drawable.notif_message;
                break;
        }

        Bitmap large = BitmapFactory.decodeResource(res, resId);

        // Scaled to the platform's large-icon size; getDimension returns pixels as a float, which
        // the cast truncates.
        int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);

        // filter set to false uses nearest-neighbour scaling instead of bilinear filtering.
        return Bitmap.createScaledBitmap(large, width, height, false);
    }

    private static int getSmallIconResId(int id) {
        int resId = R.drawable.notif_small;
        switch (id) {
            case ID_JOB_READY:
                resId = R.drawable.notif_ready_small;
                break;
            case ID_ATTACK:
                resId = R.drawable.notif_attack_small;
                break;
            case ID_NEW_MESSAGE:
                resId = R.drawable.notif_message_small;
                break;
        }

        return resId;
    }

    private static int getLightColor(int id) {
        // White for every notification
        return Color.WHITE;
    }
}
