/*
 * Four argument-free callbacks, so a listener learns only which kind of change happened.
 */
package obrelia.blackplayer.mp3player.listeners;

/**
 * Player events that activities hand on to their listeners.
 */
public interface MusicStateListener {

    void onPlaybackServiceBound();

    void onMetaChanged();

    void onRefresh();

    void onPlaylistChanged();
}
