package playlist;

/**
 * How many playlists there are and how many songs they hold together, as one line of text
 * (MusicSetUtil.formatPlaylistSummary).
 */
public class PlaylistSummary {
    private final int playlistCount;
    private final int musicCount;

    public PlaylistSummary(int playlistCount, int musicCount) {
        this.playlistCount = playlistCount;
        this.musicCount = musicCount;
    }

    public int getPlaylistCount() {
        return playlistCount;
    }

    public int getMusicCount() {
        return musicCount;
    }
}
