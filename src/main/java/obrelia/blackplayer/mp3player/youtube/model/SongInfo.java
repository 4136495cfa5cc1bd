/*
 * Immutable value of three strings set once in the constructor. The id is what OnlinePlayer.Player
 * puts into the embed page address.
 */
package obrelia.blackplayer.mp3player.youtube.model;

/**
 * An online song: its YouTube video id, title and artist.
 */
public class SongInfo {
    private final String id;
    private final String title;
    private final String artist;

    public SongInfo(String id, String title, String artist) {
        this.id = id;
        this.title = title;
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
}
