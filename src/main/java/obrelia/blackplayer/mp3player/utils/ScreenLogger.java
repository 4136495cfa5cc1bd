/*
 * Writes each screen name at info level under the tag Screen.
 */
package obrelia.blackplayer.mp3player.utils;

import android.util.Log;

/**
 * Screen views; the analytics service is not part of this build, so they go to the log.
 */
public class ScreenLogger {

    public static void logScreen(String screen) {
        Log.i("Screen", screen);
    }
}
