/*
 * Singleton MemoryCache subclass with an entry map of its own, apart from the other caches.
 */
package obrelia.blackplayer.mp3player.cache;

/**
 * In-memory cache of loaded data.
 */
public class DataCache extends MemoryCache {
    private static final DataCache INSTANCE = new DataCache();

    public static DataCache getInstance() {
        return INSTANCE;
    }
}
