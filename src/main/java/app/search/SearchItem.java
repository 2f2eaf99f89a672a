package app.search;

/**
 * One row of the search results: a song (MusicItem) or a set (MusicSetItem).
 */
public abstract class SearchItem {

    public abstract boolean isMusicItem();
}
