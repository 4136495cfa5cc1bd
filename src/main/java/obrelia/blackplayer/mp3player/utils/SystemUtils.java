/*
 * Answers the notification question with a constant false.
 */
package obrelia.blackplayer.mp3player.utils;

public class SystemUtils {

    /**
     * No supported system needs the notification's time hidden.
     */
    public static boolean needsNotificationWorkaround() {
        return false;
    }
}
