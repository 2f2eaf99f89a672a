package app.search;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled, expandable group of the search results: the songs, or the albums, artists,
 * folders or playlists. Songs are kept as MusicItems, sets as MusicSetItems.
 */
public class SearchSection {

    private final int titleRes;
    private boolean expanded;
    private List<SearchItem> musicItems = new ArrayList<>();
    private List<SearchItem> setItems = new ArrayList<>();

    public SearchSection(int titleRes) {
        this.titleRes = titleRes;
    }

    /** String resource of the section's title. */
    public int getTitleRes() {
        return titleRes;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<SearchItem> getMusicItems() {
        return musicItems;
    }

    /**
     * Wraps each song as a MusicItem; null gives an empty section.
     */
    public void setMusicItems(List<Music> musics) {
        List<SearchItem> items = new ArrayList<>();
        if (musics != null) {
            for (Music music : musics) {
                items.add(new MusicItem(music));
            }
        }
        musicItems = items;
    }

    public List<SearchItem> getSetItems() {
        return setItems;
    }

    /**
     * Wraps each set as a MusicSetItem; null gives an empty section.
     */
    public void setSetItems(List<MusicSet> sets) {
        List<SearchItem> items = new ArrayList<>();
        if (sets != null) {
            for (MusicSet set : sets) {
                items.add(new MusicSetItem(set));
            }
        }
        setItems = items;
    }
}
