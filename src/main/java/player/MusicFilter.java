package player;

/**
 * Edits that the player runs over the songs it holds (the play queue), such as a renamed album
 * or artist taking effect on the songs already queued.
 */
public final class MusicFilter {

    private MusicFilter() {
    }

    /** Looks at one song and may change it. */
    public interface MusicVisitor {
        /**
         * @param music    the song (a {@link com.prisario.music.entity.Music})
         * @param position its place in the queue
         * @return whether the song was changed
         */
        boolean apply(Object music, int position);
    }
}
