package lyric;

import com.prisario.music.entity.Music;

import app.data.LyricRecordStore;
import loader.LyricLoader;
import player.PlayerManager;

/**
 * Sets the lyric file of a song, as the user picked, saved or cleared it: the song object, the
 * stored record ({@link LyricRecordStore}) and the queued copies of the song take the new path, and
 * the play screens show the lyric again. Call on the main thread.
 */
public final class MusicLyricUpdater {

    private MusicLyricUpdater() {
    }

    /**
     * @param lyricPath the lyric file; null clears the choice (the .lrc file beside the song
     *                  shows again, if any)
     */
    public static void update(Music music, final String lyricPath) {
        if (music == null) {
            return;
        }
        music.setLyricPath(lyricPath);
        LyricRecordStore.setLyricPath(music.getPath(), lyricPath);
        // The file may have been rewritten in place (same path): the lyrics read before are stale.
        LyricLoader.getInstance().clearCache();
        final int id = music.getId();
        final String path = music.getPath();
        // The queue holds its own copies of the song; telling the player makes the play screens
        // (and the lock screen) load the lyric again.
        PlayerManager.getInstance().updateMusic((queued, position) -> {
            Music song = (Music) queued;
            if (song.getId() == id || (path != null && path.equals(song.getPath()))) {
                song.setLyricPath(lyricPath);
                return true;
            }
            return false;
        }, null);
    }
}
