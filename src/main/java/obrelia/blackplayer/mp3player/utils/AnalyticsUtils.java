/*
 * Logs each event at info level under the tag Analytics; category menu and action search give the
 * line menu: search.
 */
package obrelia.blackplayer.mp3player.utils;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events; the analytics service is not part of this build, so they go to the log.
 */
public class AnalyticsUtils {

    public static void logEvent(Context context, String category, String action) {
        Log.i("Analytics", category + ": " + action);
    }
}
