/*
 * Returns a constant false, so its callers take the music-stream path.
 */
package obrelia.blackplayer.mp3player.utils;

public class AudioUtils {

    /**
     * The volume keys always control the music stream.
     */
    public static boolean skipMusicStream() {
        return false;
    }
}
