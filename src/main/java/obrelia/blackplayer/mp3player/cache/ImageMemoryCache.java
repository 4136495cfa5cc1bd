/*
 * Singleton MemoryCache subclass whose entries are kept apart from DataCache and
 * MemoryCache.getInstance().
 */
package obrelia.blackplayer.mp3player.cache;

/**
 * In-memory cache of decoded images.
 */
public class ImageMemoryCache extends MemoryCache {
    private static final ImageMemoryCache INSTANCE = new ImageMemoryCache();

    public static ImageMemoryCache getInstance() {
        return INSTANCE;
    }
}
