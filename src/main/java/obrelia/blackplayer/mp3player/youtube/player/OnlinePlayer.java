/*
 * Singleton that holds the online queue, the current index and one lazily created WebView player.
 * play copies the queue and loads the chosen song, and previous and next move around it with
 * wraparound. togglePlayPause flips the page's video, and stop empties the queue and blanks the
 * page. Each load and play-state change is reported through FloatWindowManager.
 */
package obrelia.blackplayer.mp3player.youtube.player;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import obrelia.blackplayer.mp3player.youtube.model.SongInfo;

/**
 * The online queue, played in a WebView that shows YouTube's embed page for the current song.
 */
public class OnlinePlayer {
    private static final OnlinePlayer INSTANCE = new OnlinePlayer();

    private List<SongInfo> songs = new ArrayList<>();
    private int position;
    private Player player;

    public static OnlinePlayer getInstance() {
        return INSTANCE;
    }

    public void play(Context context, List<SongInfo> songs, int position) {
        // Copied, so later changes to the caller's list leave the queue alone; songs must be
        // non-empty and position a valid index.
        this.songs = new ArrayList<>(songs);
        this.position = position;
        getPlayer(context).load(getCurrentSong());
    }

    /**
     * The song being played, or null with no queue.
     */
    public SongInfo getCurrentSong() {
        return songs.isEmpty() ? null : songs.get(position);
    }

    public void previous() {
        skip(-1);
    }

    public void next() {
        skip(1);
    }

    private void skip(int step) {
        if (!songs.isEmpty()) {
            // Adding the size keeps the sum non-negative. With 3 songs, previous from 0 gives (0 -
            // 1 + 3) % 3 = 2, and next from 2 gives 0.
            position = (position + step + songs.size()) % songs.size();
            player.load(getCurrentSong());
        }
    }

    public void togglePlayPause() {
        if (player != null && getCurrentSong() != null) {
            player.setPlaying(!player.isPlaying());
        }
    }

    void stop() {
        songs.clear();
        position = 0;
        if (player != null) {
            // Set directly, so stopping sends no play-state event.
            player.playing = false;
            player.loadUrl("about:blank");
        }
    }

    public Player getPlayer(Context context) {
        if (player == null) {
            // The application context keeps the long-lived WebView from holding on to an activity.
            player = new Player(context.getApplicationContext());
        }
        return player;
    }

    /**
     * The WebView that plays the current song and remembers whether it plays.
     */
    public static class Player extends WebView {
        private boolean playing;

        Player(Context context) {
            super(context);
            getSettings().setJavaScriptEnabled(true);
            // Lets the embed page start playing without a tap, which its autoplay request needs.
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        public boolean isPlaying() {
            return playing;
        }

        void load(SongInfo song) {
            loadUrl("https://www.youtube.com/embed/" + song.getId() + "?autoplay=1");
            playing = true;
            FloatWindowManager.getInstance().dispatchSongChanged();
        }

        void setPlaying(boolean play) {
            // The script runs asynchronously and its result is ignored, so playing reflects the
            // request rather than confirmed state.
            evaluateJavascript("document.querySelector('video')." + (play ? "play()" : "pause()"), null);
            playing = play;
            FloatWindowManager.getInstance().dispatchPlayStateChanged(play);
        }
    }
}
