/*
 * Writes each event name at info level under the tag Stats.
 */
package obrelia.blackplayer.mp3player.utils;

import android.content.Context;
import android.util.Log;

/**
 * Usage statistics; the analytics service is not part of this build, so they go to the log.
 */
public class StatsUtils {

    public static void logEvent(Context context, String event) {
        Log.i("Stats", event);
    }
}
