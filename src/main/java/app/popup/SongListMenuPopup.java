/*
 * Overflow menu for a song-list screen identified by sourceType. It always offers select; album,
 * artist and genre sources add view-as and sort entries, and folder sources add only sort.
 * onItemClick dismisses the popup, then launches multi-select editing with the held songs, opens
 * the sort dialog matching the source type, or chains into a ViewAsPopup on the same anchor.
 */
package app.popup;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import basepopup.BaseMenuPopup;
import basepopup.EditMenuItem;

import dialog.AlbumSortDialog;
import dialog.ArtistSortDialog;
import app.dialog.SortArtistDialog;
import app.dialog.SortGenreDialog;

public class SongListMenuPopup extends BaseMenuPopup {

    /**
     * One of the MusicSet type ids; it decides both the menu entries and which sort dialog opens.
     */
    private int sourceType;
    private List songs;

    public SongListMenuPopup(BaseActivity activity, int sourceType, List songs) {
        super(activity, false);
        this.sourceType = sourceType;
        this.songs = songs;
        setup();
    }

    @Override
    protected List getItems() {
        ArrayList<EditMenuItem> arrayList = new ArrayList<>();
        arrayList.add(EditMenuItem.create(R.string.select));
        // Any other source type gets only select.
        if (sourceType == MusicSet.ALBUM || sourceType == MusicSet.ARTIST || sourceType == MusicSet.GENRE) {
            arrayList.add(EditMenuItem.createArrow(R.string.view_as));
            arrayList.add(EditMenuItem.createArrow(R.string.sort_by));
        } else if (sourceType == MusicSet.FOLDER) {
            arrayList.add(EditMenuItem.createArrow(R.string.sort_by));
        }
        return arrayList;
    }

    @Override
    protected void onItemClick(EditMenuItem item) {
        dismiss();
        switch (item.getTitleId()) {
            case R.string.select:
                ActivityMusicSetEdit.launch(activity, sourceType, songs, null, 0);
                break;
            case R.string.sort_by:
                // Each source type maps to its own sort dialog, with FOLDER opening
                // SortArtistDialog; any other type does nothing.
                if (sourceType == MusicSet.ALBUM) {
                    AlbumSortDialog.newInstance().show(((BaseActivity) activity).obtainFragmentManager(), null);
                    return;
                } else if (sourceType == MusicSet.ARTIST) {
                    ArtistSortDialog.newInstance().show(((BaseActivity) activity).obtainFragmentManager(), null);
                    return;
                } else if (sourceType == MusicSet.FOLDER) {
                    SortArtistDialog.newInstance().show(((BaseActivity) activity).obtainFragmentManager(), null);
                    return;
                } else if (sourceType == MusicSet.GENRE) {
                    SortGenreDialog.newInstance().show(((BaseActivity) activity).obtainFragmentManager(), null);
                    return;
                } else {
                    return;
                }
            case R.string.view_as:
                // Reuses anchorView, so after the dismiss above the follow-up popup appears at the
                // same anchor as this one.
                new ViewAsPopup((BaseActivity) this.activity, sourceType).show(this.anchorView);
                break;
        }
    }
}
