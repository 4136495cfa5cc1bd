/*
 * Joins the host, taken from the system property or the default, with /vi/, the id and
 * /mqdefault.jpg. A custom host needs its scheme and no trailing slash.
 */
package obrelia.blackplayer.mp3player.youtube.util;

public class YoutubeUrls {
    /** System property that points thumbnails at another host. */
    public static final String THUMBNAIL_HOST = "youtube.thumbnail.host";

    public static String getThumbnailUrl(String id) {
        return System.getProperty(THUMBNAIL_HOST, "https://i.ytimg.com") + "/vi/" + id + "/mqdefault.jpg";
    }
}
