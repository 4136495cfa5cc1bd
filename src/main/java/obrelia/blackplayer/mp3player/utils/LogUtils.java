/*
 * Sends an error and its throwable to Android's error log under the caller's tag.
 */
package obrelia.blackplayer.mp3player.utils;

import android.util.Log;

public class LogUtils {

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
