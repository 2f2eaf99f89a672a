package popup;

import android.app.Activity;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.SortPlaylistDialog;
import basepopup.BaseMenuPopup;
import basepopup.EditMenuItem;
import data.BackgroundTask;
import player.MusicSetHelper;
import player.PlayerManager;
import util.BackgroundRunner;
import util.ToastUtil;

/**
 * Overflow menu for a list of playlists. On the playlists tab (the list holds every playlist) it
 * offers "select", which opens the playlist edit screen, and "sort by"; on the playlist edit
 * screen (the list holds the chosen playlists, whose bottom bar already plays, enqueues, adds and
 * deletes) it offers "play next" and "shuffle all" for the songs of those playlists.
 */
public class PlaylistMenuPopup extends BaseMenuPopup {

    private final List<MusicSet> sets;

    public PlaylistMenuPopup(Activity activity, List<MusicSet> sets) {
        super(activity, false);
        this.sets = sets;
        setup();
    }

    private boolean onEditScreen() {
        return activity instanceof ActivityPlaylistEdit;
    }

    @Override
    protected List getItems() {
        List<EditMenuItem> items = new ArrayList<>();
        if (onEditScreen()) {
            items.add(EditMenuItem.create(R.string.play_next));
            items.add(EditMenuItem.create(R.string.shuffle_all));
        } else {
            items.add(EditMenuItem.create(R.string.select));
            items.add(EditMenuItem.createArrow(R.string.sort_by));
        }
        return items;
    }

    @Override
    protected void onItemClick(EditMenuItem item) {
        // Dismissed first, so the dialog or screen opened below is not covered by this menu.
        dismiss();
        int id = item.getTitleId();
        if (id == R.string.select) {
            ActivityPlaylistEdit.open(activity, sets);
        } else if (id == R.string.sort_by) {
            SortPlaylistDialog.newInstance().show(((BaseActivity) activity).obtainFragmentManager(), null);
        } else if (id == R.string.play_next || id == R.string.shuffle_all) {
            playSongs(id == R.string.shuffle_all);
        }
    }

    /** Collects the playlists' songs off the main thread (each song once), then queues them. */
    private void playSongs(final boolean shuffle) {
        final List<MusicSet> snapshot = new ArrayList<>(sets);
        BackgroundTask.execute(() -> {
            final List<Music> musics = MusicSetHelper.collectMusics(snapshot, true);
            BackgroundRunner.getInstance().post(() -> {
                if (musics.isEmpty()) {
                    ToastUtil.show(activity, R.string.select_musics_empty);
                } else if (shuffle) {
                    PlayerManager.getInstance().playShuffle(null, musics);
                } else {
                    PlayerManager.getInstance().playNext(musics);
                }
            });
        });
    }
}
