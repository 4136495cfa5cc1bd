package obrelia.blackplayer.mp3player.utils;

import android.os.Build;

public class VersionUtils {
    private static Boolean runtimePermissions;

    /**
     * Android 6.0 and later ask for dangerous permissions at run time.
     */
    public static boolean hasRuntimePermissions() {
        if (runtimePermissions == null) {
            runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        }
        return runtimePermissions;
    }

    /**
     * Drops the cached answer.
     */
    public static void release() {
        runtimePermissions = null;
    }
}
