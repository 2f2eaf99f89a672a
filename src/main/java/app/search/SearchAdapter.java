/*
 * Turns loaded sections into a flat list of header and item rows for a RecyclerView. Both setData
 * and filter call update, which rebuilds the matching copies in sections from allSections, and
 * then buildRows flattens those copies. Sections with no matches are skipped, and a section's
 * items are listed only while it is expanded. A header tap calls toggle, which flips the shown
 * copy, writes the state back to the loaded section at the same index and rebuilds the rows.
 * Holders bind from rows by position and highlight the query in titles.
 */
package app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.config.MusicSetUtil;
import artwork.MusicSetIcons;
import audio.mp3.free.music.player.R;
import image.AlbumArtLoader;
import player.MusicSetHelper;
import player.PlayerManager;
import skin.ThemeManager;
import util.FileNameUtils;

/**
 * The search results: the library's sections (songs, albums, artists, folders, playlists), each
 * cut down to what matches the query ({@link #filter}). A section with matches shows a header
 * row, which folds or unfolds its rows; matches are highlighted. An empty query matches all.
 */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when a row, or its menu button ({@code R.id.music_item_menu}), is tapped. */
    public interface OnItemClickListener {
        void onItemClick(View view, SearchItem item);
    }

    /**
     * A SearchSection row is a header; a SearchItem row is a music or set row, chosen by
     * isMusicItem.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MUSIC = 1;
    private static final int TYPE_SET = 2;

    private final LayoutInflater inflater;
    /** The library's sections as loaded. */
    private List<SearchSection> allSections = new ArrayList<>();
    /** The same sections, in the same order, holding only the matches. */
    private final List<SearchSection> sections = new ArrayList<>();
    /** The rows shown: a section (its header) or a search item. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * An empty query lets every item through in matches.
     */
    private String query = "";
    private OnItemClickListener listener;

    public SearchAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Takes newly loaded sections and shows what of them matches the query. */
    public void setData(List<SearchSection> data) {
        // Null becomes an empty list, so update and toggle can walk and index allSections without
        // checks; toggle writes expanded flags into the sections passed here.
        allSections = data == null ? new ArrayList<>() : data;
        update();
    }

    /** Shows what matches {@code keyword} (the caller trims and lower-cases it). */
    public void filter(String keyword) {
        // Null is treated as the empty query, which shows every item.
        query = keyword == null ? "" : keyword;
        update();
    }

    /** The sections as shown, one for each loaded section, holding only the matches. */
    public List<SearchSection> getSections() {
        return sections;
    }

    public int getSectionCount() {
        return sections.size();
    }

    /**
     * Each call builds every matching copy from scratch, and each copy starts with its loaded
     * section's expanded flag. Sections stay in the same order as allSections, which toggle relies
     * on.
     */
    private void update() {
        sections.clear();
        for (SearchSection section : allSections) {
            SearchSection matches = new SearchSection(section.getTitleRes());
            matches.setExpanded(section.isExpanded());
            List<Music> musics = new ArrayList<>();
            // These casts hold because SearchSection's setters wrap music lists only as MusicItems
            // and set lists only as MusicSetItems.
            for (SearchItem item : section.getMusicItems()) {
                Music music = ((MusicItem) item).getMusic();
                // A song matches if its title, artist or album contains the query; for example,
                // "love" keeps a song whose album is "Love Songs" even if its title does not
                // match.
                if (matches(music.getTitle()) || matches(music.getArtist()) || matches(music.getAlbum())) {
                    musics.add(music);
                }
            }
            // The matches are unwrapped to Music here and wrapped again by setMusicItems, so the
            // copy holds new MusicItem objects.
            matches.setMusicItems(musics);
            List<MusicSet> sets = new ArrayList<>();
            for (SearchItem item : section.getSetItems()) {
                MusicSet set = ((MusicSetItem) item).getMusicSet();
                // A set matches only on its display name, which is the same text its row
                // highlights.
                if (matches(MusicSetUtil.getSetDisplayName(set))) {
                    sets.add(set);
                }
            }
            matches.setSetItems(sets);
            sections.add(matches);
        }
        buildRows();
        notifyDataSetChanged();
    }

    private boolean matches(String text) {
        // Null text never matches a non-empty query, and text is lower-cased in the default locale
        // before the contains check.
        return query.isEmpty() || (text != null && text.toLowerCase(Locale.getDefault()).contains(query));
    }

    private void buildRows() {
        rows.clear();
        for (SearchSection section : sections) {
            // A section with no matches gets no header, so a query that matches nothing leaves
            // rows empty while sections still holds one entry per loaded section.
            int count = section.getMusicItems().size() + section.getSetItems().size();
            if (count == 0) {
                continue;
            }
            rows.add(section);
            // Within an expanded section, songs come before sets; a folded section shows only its
            // header.
            if (section.isExpanded()) {
                rows.addAll(section.getMusicItems());
                rows.addAll(section.getSetItems());
            }
        }
    }

    /** Folds or unfolds a section; the loaded section keeps the state for the next load. */
    private void toggle(SearchSection section) {
        boolean expanded = !section.isExpanded();
        section.setExpanded(expanded);
        // SearchSection has no equals of its own, so indexOf finds this exact copy. Because update
        // keeps the order of allSections, the same index gives the loaded section. The check skips
        // the write-back when the copy is no longer listed and indexOf gives -1.
        int index = sections.indexOf(section);
        if (index >= 0 && index < allSections.size()) {
            allSections.get(index).setExpanded(expanded);
        }
        // Only the rows are rebuilt, so the current matches stay as they are.
        buildRows();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof SearchSection) {
            return TYPE_HEADER;
        }
        // Any row that is not a section is a SearchItem, since buildRows adds nothing else.
        return ((SearchItem) row).isMusicItem() ? TYPE_MUSIC : TYPE_SET;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Songs and sets share ItemHolder but use different layouts; ItemHolder branches on the
        // item's own kind when it binds.
        if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.search_section_header, parent, false);
            holder = new HeaderHolder(view);
        } else if (viewType == TYPE_MUSIC) {
            view = inflater.inflate(R.layout.fragment_music_list_item, parent, false);
            holder = new ItemHolder(view);
        } else {
            view = inflater.inflate(R.layout.fragment_album_list_item, parent, false);
            holder = new ItemHolder(view);
        }
        // Theming is applied once when a view is created, and a recycled view keeps it.
        ThemeManager.getInstance().applyTheme(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The holder's class follows the view type at this same position, so the row cast matches
        // it.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind((SearchSection) row);
        } else {
            ((ItemHolder) holder).bind((SearchItem) row);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView title;
        private final TextView count;
        private final ImageView arrow;
        private SearchSection section;

        HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.search_section_title);
            count = view.findViewById(R.id.search_section_count);
            arrow = view.findViewById(R.id.search_section_arrow);
            view.setOnClickListener(this);
        }

        void bind(SearchSection section) {
            this.section = section;
            title.setText(section.getTitleRes());
            // This counts matches in the shown copy, not the loaded total; for example, 3 matches
            // out of 40 songs shows 3.
            count.setText(String.valueOf(section.getMusicItems().size() + section.getSetItems().size()));
            // The arrow points down while the rows are shown, right while they are folded.
            arrow.setRotation(section.isExpanded() ? 90f : 0f);
        }

        @Override
        public void onClick(View v) {
            // The section is null until the first bind, so a tap before that does nothing.
            if (section != null) {
                toggle(section);
            }
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final TextView title;
        private final TextView subtitle;
        private final PlayStateView playState;
        private SearchItem item;

        ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.music_item_album);
            title = view.findViewById(R.id.music_item_title);
            subtitle = view.findViewById(R.id.music_item_artist);
            playState = view.findViewById(R.id.music_item_state);
            view.setOnClickListener(this);
            // The row and its menu button share one listener, and the view passed on lets the
            // listener tell the two apart.
            view.findViewById(R.id.music_item_menu).setOnClickListener(this);
        }

        void bind(SearchItem item) {
            this.item = item;
            // The accent colour is read on every bind, so a rebind after a theme change picks up
            // the new colour.
            int highlight = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            if (item.isMusicItem()) {
                Music music = ((MusicItem) item).getMusic();
                AlbumArtLoader.load(image, music);
                title.setText(MusicSetHelper.highlightText(music.getTitle(), query, highlight));
                subtitle.setText(MusicSetHelper.highlightText(music.getArtist(), query, highlight));
                Music current = PlayerManager.getInstance().getCurrentMusic();
                // The play state is visible only for the song whose id equals the current song's
                // id; a layout without this view is skipped.
                if (playState != null) {
                    playState.setVisibility(current != null && current.getId() == music.getId());
                }
            } else {
                MusicSet set = ((MusicSetItem) item).getMusicSet();
                // Folders get an icon chosen from the file name taken from their name, and other
                // sets get one by id; the loader receives that icon along with the set.
                int icon = set.getId() == MusicSet.FOLDER
                        ? MusicSetIcons.getFolderIcon(FileNameUtils.getFileName(set.getName()))
                        : MusicSetIcons.getIcon(set.getId(), false);
                AlbumArtLoader.load(image, set, icon);
                title.setText(MusicSetHelper.highlightText(MusicSetUtil.getSetDisplayName(set), query, highlight));
                // Only the title is highlighted; the subtitle shows the set's title without a
                // highlight.
                subtitle.setText(MusicSetUtil.getSetTitle(set));
            }
        }

        @Override
        public void onClick(View v) {
            // A tap is ignored while no listener is set or before the holder has been bound.
            if (listener != null && item != null) {
                listener.onItemClick(v, item);
            }
        }
    }
}
