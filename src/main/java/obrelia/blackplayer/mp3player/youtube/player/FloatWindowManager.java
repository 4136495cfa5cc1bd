/*
 * Singleton that fans the online player's events out to registered float-window listeners.
 * OnlinePlayer.Player calls the package-private dispatch methods on each song load and each play
 * or pause. close can stop the queue first and then tells every listener that playback has
 * stopped.
 */
package obrelia.blackplayer.mp3player.youtube.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the float window's listeners about the online player.
 */
public class FloatWindowManager {
    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    public interface Listener {
        void onPlayStateChanged(boolean playing);

        void onSongChanged();

        void onPlayerIdle();

        void onPlaybackStopped();
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners during a dispatch while the loop
     * keeps iterating its snapshot.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        // A listener added twice is kept once, compared with equals.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    void dispatchPlayStateChanged(boolean playing) {
        for (Listener l : listeners) {
            l.onPlayStateChanged(playing);
        }
    }

    void dispatchSongChanged() {
        for (Listener l : listeners) {
            l.onSongChanged();
        }
    }

    /**
     * Closes the float window; with stopPlayback the online player's queue ends too.
     */
    public void close(boolean stopPlayback) {
        if (stopPlayback) {
            OnlinePlayer.getInstance().stop();
        }
        for (Listener l : listeners) {
            l.onPlaybackStopped();
        }
    }
}
