package writer;

import android.media.MediaMuxer;

import com.prisario.music.entity.Music;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the audio editor writes a clip: the file of the new song {@code music} (its path says
 * where it goes). {@link clip.SoundFile} writes the clip's bytes through {@link #openOutputStream()}
 * or {@link #createMuxer(int)}, then {@link #finish(boolean)} adds the file to the device's media,
 * so the library can take it in with its media store id. {@link LegacyClipWriter} writes the file
 * by its path; {@link ScopedClipWriter} goes through the media store, as scoped storage asks.
 */
public abstract class ClipWriter {

    /** The new song; the writer brings its id, path and size up to date. */
    protected final Music music;

    protected ClipWriter(Music music) {
        this.music = music;
    }

    /** Opens the clip's file for writing, from its start. The caller closes the stream. */
    public abstract OutputStream openOutputStream() throws IOException;

    /** A muxer that writes a container of the given MediaMuxer.OutputFormat into the clip's file. */
    public abstract MediaMuxer createMuxer(int outputFormat) throws IOException;

    /**
     * Ends the writing. When {@code written}, the file is made known to the device's media and the
     * song gets its id and size; otherwise what was written is removed. Returns whether the clip
     * is in place.
     */
    public abstract boolean finish(boolean written);
}
