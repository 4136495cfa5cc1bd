/*
 * Names storage reading as the one permission the app must hold and checks it through
 * PermissionHelper. MainActivity requests the same permission.
 */
package obrelia.blackplayer.mp3player.utils;

import android.Manifest;
import android.content.Context;

import obrelia.blackplayer.mp3player.permissions.PermissionHelper;

public class PermissionUtils {

    /**
     * The app needs to read the device's music.
     */
    public static boolean hasRequiredPermissions(Context context) {
        return PermissionHelper.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
