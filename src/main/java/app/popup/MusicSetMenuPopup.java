/*
 * Builds the overflow menu for one music set and carries out the chosen action. getItems picks
 * entries from the set's id (folder, all songs, recent, most played, album, artist, genre, or ids
 * above 1) and from shortcut pin support. onItemClick dismisses the popup and dispatches on the
 * item's title id. Actions that need the set's songs load them with MusicManager inside
 * BackgroundTask.execute and finish through BackgroundRunner.post, which shows toasts, fills the
 * queue or opens the playlist picker.
 */
package app.popup;

import android.text.TextUtils;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import basepopup.BaseMenuPopup;
import basepopup.EditMenuItem;

import util.BackgroundRunner;
import util.ConnectivityUtil;
import util.ToastUtil;

import app.dialog.ArtworkDialog;
import app.dialog.ConfirmDialog;
import app.dialog.MusicSetSortDialog;
import app.dialog.PlaylistNameDialog;

import model.MusicListBuilder;

import data.BackgroundTask;
import data.MusicManager;

import app.config.MusicSetLabelHelper;
import app.config.ShortcutUtil;

import shortcut.ShortcutManagerHelper;

import player.PlayerManager;

public class MusicSetMenuPopup extends BaseMenuPopup {
    private MusicSet musicSet;

    public MusicSetMenuPopup(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        setup();
    }

    @Override
    protected List getItems() {
        List<EditMenuItem> list = new ArrayList<>();
        // Every set except FOLDER offers select.
        if (musicSet.getId() != MusicSet.FOLDER) {
            list.add(EditMenuItem.create(R.string.select));
        }
        // Everything except ALL_SONGS gets play next, and the same flag gates the home-screen
        // shortcut below.
        boolean showPlayQueue = musicSet.getId() != MusicSet.ALL_SONGS;
        if (showPlayQueue) {
            list.add(EditMenuItem.create(R.string.play_next));
        }
        // Sorting is left out for recent, most played and folder sets.
        if (!(musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() == MusicSet.MOST_PLAYED ||
                musicSet.getId() == MusicSet.FOLDER)) {
            list.add(EditMenuItem.createArrow(R.string.sort_by));
        }
        // Album, artist and genre get a plain rename; other ids above 1 get rename_playlist
        // instead, because the else-if skips ids that already matched.
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE) {
            list.add(EditMenuItem.create(R.string.rename));
        } else if (musicSet.getId() > 1) {
            list.add(EditMenuItem.create(R.string.rename_playlist));
        }
        // Artwork management is offered for album, artist, genre and folder sets.
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE ||
                musicSet.getId() == MusicSet.FOLDER) {
            list.add(EditMenuItem.create(R.string.dlg_manage_artwork));
        }
        if (musicSet.getId() != MusicSet.ALL_SONGS) {
            list.add(EditMenuItem.create(R.string.add_to_queue));
        }
        if (musicSet.getId() != MusicSet.ALL_SONGS) {
            list.add(EditMenuItem.create(R.string.add_to_list));
        }
        if (showPlayQueue && ShortcutManagerHelper.isPinShortcutSupported(activity)) {
            list.add(EditMenuItem.create(R.string.add_to_home_screen));
        }

        // The clear entry appears only when MusicSetLabelHelper returns a non-empty tip, which
        // becomes its description.
        String clearContentTip = MusicSetLabelHelper.getClearTip(activity, musicSet);
        if (!TextUtils.isEmpty(clearContentTip)) {
            list.add(EditMenuItem.create(R.string.clear).setDescription(clearContentTip));
        }

        // Every id above 1 also gets delete_playlist.
        if (musicSet.getId() > 1) {
            list.add(EditMenuItem.create(R.string.delete_playlist));
        }
        return list;
    }

    @Override
    protected void onItemClick(EditMenuItem item) {
        // The popup is dismissed before any action, so dialogs and activities open over the
        // underlying screen.
        dismiss();
        switch (item.getTitleId()) {
            case R.string.add_songs:
                ActivityMusicSelect.start(activity, musicSet);
                return;
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                return;
            // Returns with no message when ConnectivityUtil.isConnected() is false. Otherwise the
            // songs are loaded in BackgroundTask, and the posted step toasts list_is_empty for an
            // empty list or opens ActivityPlaylistSelect with the list and 0.
            case R.string.add_to_list:
                // A too-quick repeat tap does nothing, with no message.
                if (!ConnectivityUtil.isConnected())
                    return;
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList musicList = MusicManager.getInstance().getMusicList(musicSet);
                        BackgroundRunner.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (musicList.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                } else {
                                    ActivityPlaylistSelect.open(activity, musicList, 0);
                                }
                            }
                        });
                    }
                });
                return;
            case R.string.add_to_queue:
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList musicList = MusicManager.getInstance().getMusicList(musicSet);
                        BackgroundRunner.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty set only gets a toast; otherwise an enqueue_msg_count
                                // toast with the song count comes before the songs are enqueued.
                                if (musicList.size() == 0) {
                                    ToastUtil.show(activity, R.string.list_is_empty);
                                } else {
                                    ToastUtil.show(activity, ((BaseActivity) activity).getString(R.string.enqueue_msg_count, Integer.valueOf(musicList.size())));
                                    PlayerManager.getInstance().enqueue(musicList);
                                }
                            }
                        });
                    }
                });
                return;
            case R.string.clear:
                // getMusicCount is checked first, so an empty set gets a toast instead of a
                // confirm dialog; the clearing itself is left to ConfirmDialog with
                // TYPE_CLEAR_SET.
                if (musicSet.getMusicCount() == 0) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_CLEAR_SET, new MusicListBuilder().setMusicSet(musicSet)).show(((BaseActivity) activity).obtainFragmentManager(), null);
                return;
            case R.string.delete_playlist:
                // Deletion also goes through a confirmation dialog, built from a MusicListBuilder
                // that wraps the set.
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_DELETE_SET, new MusicListBuilder().setMusicSet(musicSet)).show(((BaseActivity) activity).obtainFragmentManager(), null);
                return;
            case R.string.dlg_manage_artwork:
                ArtworkDialog.newInstance(ArtworkRequest.forMusicSet(musicSet)).show(((BaseActivity) activity).obtainFragmentManager(), null);
                return;
            // Unlike add to queue, there is no empty check here; whatever list loads is passed to
            // playNext.
            case R.string.play_next:
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList musicList = MusicManager.getInstance().getMusicList(musicSet);
                        BackgroundRunner.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                PlayerManager.getInstance().playNext(musicList);
                            }
                        });
                    }
                });
                return;
            case R.string.rename:
            case R.string.rename_playlist:
                // Both rename entries open the same PlaylistNameDialog for the set.
                PlaylistNameDialog.withSet(musicSet, 1).show(((BaseActivity) activity).obtainFragmentManager(), null);
                return;
            case R.string.select:
                if (musicSet == null) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                } else {
                    // Opens ActivityEdit for this set with null and 0 as the remaining arguments.
                    ActivityEdit.start(activity, musicSet, null, 0);
                }
                break;
            case R.string.shuffle_all:
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList musicList = MusicManager.getInstance().getMusicList(musicSet);
                        BackgroundRunner.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                PlayerManager.getInstance().playShuffle(musicSet, musicList);
                            }
                        });
                    }
                });
                return;
            case R.string.sort_by:
                MusicSetSortDialog.newInstance(musicSet).show(((BaseActivity) activity).obtainFragmentManager(), null);
                return;
            default:
                return;
        }
    }
}
