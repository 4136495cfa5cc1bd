/*
 * Synchronized string-keyed map of arbitrary objects. Each instance, including each subclass
 * singleton, holds its own map.
 */
package obrelia.blackplayer.mp3player.cache;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache, emptied when the system runs low on memory.
 */
public class MemoryCache {
    private static final MemoryCache INSTANCE = new MemoryCache();

    private final Map<String, Object> entries = new HashMap<>();

    public static MemoryCache getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, value);
    }

    /**
     * Empties only this instance's map, so each cache singleton needs its own call.
     */
    public synchronized void clear(Context context) {
        entries.clear();
    }
}
