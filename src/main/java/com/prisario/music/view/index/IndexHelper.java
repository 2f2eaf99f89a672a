package com.prisario.music.view.index;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.PositionConverter;
import app.config.MusicPreferences;
import util.FileNameUtils;

/**
 * Connects a list to its {@link RecyclerIndexBar}: from the rows shown it makes the letter
 * column (the first letter of the name the list is sorted by; '#' for digits and signs) and
 * jumps the list to a letter's first row when it is touched. A list not sorted by a name (by
 * date, size, its own order, ...) gets no letters, and the bar hides.
 */
public class IndexHelper implements RecyclerIndexBar.OnIndexTouchListener {

    private MusicRecyclerView recyclerView;
    private RecyclerIndexBar indexBar;
    private PositionConverter positionConverter;

    /** What the letters were made from, kept for {@link #refresh()}. */
    private List<?> items;
    private MusicSet musicSet;
    private boolean forSelect;

    /** The letters shown and the data index of each one's first row. */
    private final List<String> letters = new ArrayList<>();
    private final List<Integer> firstIndexes = new ArrayList<>();
    /** The list's own end padding, and the end padding this helper last gave it (-1: none yet). */
    private int ownEndPadding;
    private int endPadding = -1;

    public IndexHelper(MusicRecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        if (indexBar != null) {
            indexBar.setOnIndexTouchListener(this);
            indexBar.setLetters(null);
        }
    }

    /** The list puts extra rows (ads, headers) among the data rows; jumps are mapped through it. */
    public void setAdPositioner(PositionConverter converter) {
        this.positionConverter = converter;
    }

    /** Songs of {@code set}, in the order the list screens sort the set. */
    public void update(MusicSet set, List musics) {
        update(set, musics, false);
    }

    /** Songs of {@code set}; {@code forSelect}: in the order of the song picker's sort setting. */
    public void update(MusicSet set, List musics, boolean forSelect) {
        this.musicSet = set;
        this.forSelect = forSelect;
        this.items = musics;
        refresh();
    }

    /** Sets (albums, artists, folders, playlists) of the kind {@code setId}, by name. */
    public void update(int setId, List sets) {
        this.musicSet = null;
        this.items = sets;
        refresh();
    }

    /** Other named rows (such as lyric files), by name. */
    public void setItems(List items) {
        this.musicSet = null;
        this.items = items;
        refresh();
    }

    /** Makes the letters again (after a change of the sort order). */
    public void refresh() {
        letters.clear();
        firstIndexes.clear();
        if (items != null && !items.isEmpty()) {
            String field = musicSet == null ? "name"
                    : MusicPreferences.getInstance().resolveSortStyle(musicSet.getId(), forSelect);
            List<String> keys = new ArrayList<>(items.size());
            for (Object item : items) {
                String key = keyOf(item, field);
                if (key == null) {
                    // Not sorted by a name: no letters.
                    keys = null;
                    break;
                }
                keys.add(key);
            }
            if (keys != null && isGrouped(keys)) {
                for (int i = 0; i < keys.size(); i++) {
                    if (!keys.get(i).isEmpty() && (i == 0 || !keys.get(i).equals(keys.get(i - 1)))) {
                        letters.add(keys.get(i));
                        firstIndexes.add(i);
                    }
                }
            }
        }
        if (indexBar != null) {
            indexBar.setLetters(letters);
            // The rows keep clear of the letters' strip, so its touches leave their buttons alone.
            // The list's own end padding stays; a new one set by its screen is taken up.
            if (recyclerView.getPaddingEnd() != endPadding) {
                ownEndPadding = recyclerView.getPaddingEnd();
            }
            endPadding = ownEndPadding + (letters.isEmpty() ? 0 : indexBar.getLayoutParams().width);
            recyclerView.setPaddingRelative(recyclerView.getPaddingStart(), recyclerView.getPaddingTop(),
                    endPadding, recyclerView.getPaddingBottom());
        }
    }

    /** Lets go of the list and the bar (the screen goes away). */
    public void release() {
        if (indexBar != null) {
            indexBar.setOnIndexTouchListener(null);
        }
        indexBar = null;
        recyclerView = null;
        items = null;
    }

    @Override
    public void onIndexTouched(int index, String letter) {
        if (recyclerView == null || index < 0 || index >= firstIndexes.size()) {
            return;
        }
        int position = firstIndexes.get(index);
        if (positionConverter != null) {
            position = positionConverter.toAdapterPosition(position);
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * The index letter of {@code item} by {@code field}, "" for a row without one, or null when the
     * field is no name.
     */
    private static String keyOf(Object item, String field) {
        String name;
        if (item instanceof Music) {
            Music music = (Music) item;
            if ("title".equals(field)) {
                name = music.getTitle();
            } else if ("artist".equals(field)) {
                name = music.getArtist();
            } else if ("album".equals(field)) {
                name = music.getAlbum();
            } else {
                return null;
            }
        } else if (item instanceof MusicSet) {
            MusicSet set = (MusicSet) item;
            if (set.getId() == MusicSet.DIRECTORY || set.getId() == MusicSet.HIDDEN_FOLDERS) {
                // The folder tab's first and last rows lead to other screens: no letter.
                return "";
            }
            // A folder by the name its row shows and the folders are sorted by.
            name = set.getId() == MusicSet.FOLDER ? FileNameUtils.getFileName(set.getName()) : set.getName();
        } else if (item instanceof LyricFile) {
            name = ((LyricFile) item).getName();
        } else {
            return null;
        }
        return letterOf(name);
    }

    /** 'A'..'Z' for names starting with a letter (accents dropped), '#' for the rest. */
    private static String letterOf(String name) {
        if (name == null) {
            return "#";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "#";
        }
        String first = Normalizer.normalize(trimmed.substring(0, 1), Normalizer.Form.NFD)
                .substring(0, 1).toUpperCase(Locale.ROOT);
        char c = first.charAt(0);
        return c >= 'A' && c <= 'Z' ? first : "#";
    }

    /**
     * Whether each letter's rows lie together (the list is sorted by this name, either way); a
     * letter coming back after another would send a jump to the wrong place.
     */
    private static boolean isGrouped(List<String> keys) {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (key.isEmpty() || (i > 0 && key.equals(keys.get(i - 1)))) {
                continue;
            }
            if (seen.contains(key)) {
                return false;
            }
            seen.add(key);
        }
        return true;
    }
}
