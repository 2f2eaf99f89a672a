package dialog;

import app.config.MusicPreferences;

/**
 * Sort menu of the artist list: the album menu's choices over the artist sort settings, which the
 * library reads for the artist sets (the folder list has its own menu, SortArtistDialog).
 */
public class ArtistSortDialog extends AlbumSortDialog {

    public static ArtistSortDialog newInstance() {
        return new ArtistSortDialog();
    }

    @Override
    protected String getNameStyle() {
        return "artist";
    }

    @Override
    protected String getSortStyle() {
        return MusicPreferences.getInstance().getArtistSortStyle();
    }

    @Override
    protected boolean isSortReverse() {
        return MusicPreferences.getInstance().isArtistSortReverse();
    }

    @Override
    protected void storeSort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setArtistSortStyle(style);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
    }
}
