/*
 * Compares the running API level with M for runtime permissions. release is an empty hook, so
 * calling it any number of times has no effect.
 */
package obrelia.blackplayer.mp3player.utils;

import android.os.Build;

public class VersionUtils {

    /**
     * Android 6.0 and later ask for dangerous permissions at run time.
     */
    public static boolean hasRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Called when an activity is destroyed; the answer above is read from the platform each time,
     * so nothing is held to release.
     */
    public static void release() {
    }
}
