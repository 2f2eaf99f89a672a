/*
 * Bottom sheet menu for one song set. addHeader shows the set's cover or icon, its name and a
 * subtitle, then starts a load of the set's songs; onDataLoaded appends their total duration to
 * that subtitle. createMenuItems decides from the set's id which actions appear.
 * onMenuItemSelected dismisses the sheet and carries out the chosen action, going through
 * runOnSongs for actions that need the song list. musicSet is filled by restoreState and read by
 * addHeader, createMenuItems, loadData and the actions.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import data.BackgroundTask;
import data.MusicManager;

import base.BaseBottomSheetDialog;
import base.MenuDialog;

import common.ShareHelper;
import app.config.MusicSetUtil;
import app.config.ShortcutUtil;

import image.AlbumArtLoader;
import artwork.MusicSetIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.MusicListBuilder;

import player.PlayerManager;

import shortcut.ShortcutManagerHelper;

import helper.ActivityHelper;

import util.BackgroundRunner;
import util.DurationFormatter;
import util.FileNameUtils;
import util.ResultCallback;
import util.ToastUtil;

/**
 * 歌曲集选项
 */
public class MusicSetMenuDialog extends BaseBottomSheetDialog {
    /**
     * Set from the arguments in restoreState. addHeader and createMenuItems dereference it without
     * a null check, so it must be in place before they run.
     */
    private MusicSet musicSet;
    /**
     * Subtitle view, kept so onDataLoaded can append the total duration to whatever addHeader
     * wrote there.
     */
    private TextView extraTextView;

    /**
     * Stores the set under the "set" key, which restoreState reads back.
     */
    public static MusicSetMenuDialog newInstance(MusicSet musicSet) {
        MusicSetMenuDialog dialog = new MusicSetMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Loads the set's songs on a background task. An empty list only shows a toast and the
     * callback is never called. Otherwise the callback receives the ArrayList through
     * BackgroundRunner, and its boolean result is ignored.
     */
    private void runOnSongs(final ResultCallback runnable) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Music> musics = MusicManager.getInstance().getMusicList(musicSet);
                if (musics.isEmpty()) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                } else {
                    BackgroundRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            runnable.onResult(musics);
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void addHeader(LayoutInflater inflater, LinearLayout parent) {
        super.addHeader(inflater, parent);
        inflater.inflate(R.layout.dialog_bottom_set_title, parent, true);
        ImageView bottomImage = parent.findViewById(R.id.bottom_image);
        TextView bottomMainText = parent.findViewById(R.id.bottom_main_text);
        extraTextView = parent.findViewById(R.id.bottom_extra_text);

        // Folder sets pick their icon from the last part of the folder name, other sets from the
        // set id. The icon is passed to AlbumArtLoader as the default resource.
        int defaultResId = musicSet.getId() == MusicSet.FOLDER ? MusicSetIcons.getFolderIcon(FileNameUtils.getFileName(musicSet.getName())) : MusicSetIcons.getIcon(musicSet.getId(), false);
        AlbumArtLoader.load(bottomImage, musicSet, defaultResId);
        // A folder's name is treated as a path. The title shows only its last segment, so
        // /music/rock gives rock, while the subtitle below shows the full path.
        if (musicSet.getId() == MusicSet.FOLDER) {
            bottomMainText.setText(new File(musicSet.getName()).getName());
        } else {
            bottomMainText.setText(musicSet.getName());
        }
        // Artist sets show MusicSetUtil.getSetTitle as the subtitle; sets other than artists and
        // folders show their song count.
        if (musicSet.getId() == MusicSet.ARTIST) {
            extraTextView.setText(MusicSetUtil.getSetTitle(musicSet));
        } else if (musicSet.getId() == MusicSet.FOLDER) {
            extraTextView.setText(musicSet.getName());
        } else {
            extraTextView.setText(MusicSetUtil.formatSongCount(musicSet.getMusicCount()));
        }
        // Triggers loadData, whose song list onDataLoaded turns into a total duration.
        startLoad();
    }


    @Override
    protected void onMenuItemSelected(MenuDialog.MenuAction item) {
        // The sheet is dismissed first, with state loss allowed, so it closes even after the
        // activity's state is saved. Actions that need the songs finish later through runOnSongs.
        dismissAllowingStateLoss();
        switch (item.getTitleId()) {
            case R.string.add_to_home_screen:
                ShortcutUtil.addToHomeScreen(activity, musicSet);
                break;
            case R.string.add_to_list:
                runOnSongs(new ResultCallback() {
                    @Override
                    public boolean onResult(Object musics) {
                        ActivityPlaylistSelect.open(activity, (ArrayList<Music>) musics, 0);
                        return true;
                    }
                });
                break;
            case R.string.add_to_queue:
                runOnSongs(new ResultCallback() {
                    @Override
                    public boolean onResult(Object musics) {
                        PlayerManager.getInstance().enqueue((ArrayList<Music>) musics);
                        return true;
                    }
                });
                break;
            case R.string.change_cover:
                ArtworkDialog.newInstance(ArtworkRequest.forMusicSet(musicSet)).show(((BaseActivity) activity).obtainFragmentManager(), null);
                break;
            // Both delete entries open the same TYPE_DELETE_SET confirmation for the whole set;
            // createMenuItems decides which of the two entries appears.
            case R.string.delete_playlist:
            case R.string.delete_from_device:
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_DELETE_SET, new MusicListBuilder().setMusicSet(musicSet)).show(((BaseActivity) activity).obtainFragmentManager(), null);
                break;
            case R.string.operation_play_2:
                runOnSongs(new ResultCallback() {
                    @Override
                    public boolean onResult(Object musics) {
                        PlayerManager.getInstance().play((ArrayList<Music>) musics, 0, 5);
                        return true;
                    }
                });
                break;
            case R.string.play_next:
                runOnSongs(new ResultCallback() {
                    @Override
                    public boolean onResult(Object musics) {
                        PlayerManager.getInstance().playNext((ArrayList<Music>) musics);
                        return true;
                    }
                });
                break;
            case R.string.rename_playlist:
                PlaylistNameDialog.withSet(musicSet, 1).show(((BaseActivity) activity).obtainFragmentManager(), null);
                break;
            case R.string.share_music:
                runOnSongs(new ResultCallback() {
                    @Override
                    public boolean onResult(Object musics) {
                        ShareHelper.shareMusics(activity, (ArrayList<Music>) musics);
                        return true;
                    }
                });
                break;
            case R.string.edit_tags:
                ActivityEditTags.openMusicSet(activity, musicSet);
                break;
            case R.string.hide_folder:
                // Hiding runs on a background task: the folder is marked hidden in MusicManager,
                // removed from the player by its name, and then the activity is refreshed.
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicManager.getInstance().hideFolders(Collections.singletonList(musicSet), true);
                        PlayerManager.getInstance().removeFolder(musicSet.getName());
                        ActivityHelper.refresh(activity);
                    }
                });
                break;

        }
    }

    @Override
    public void restoreState(Bundle arguments) {
        musicSet = arguments.getParcelable("set");
    }

    @Override
    protected Object loadData(Object key) {
        // Every key returns the set's full song list.
        return MusicManager.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object key, Object data) {
        // A null list leaves the subtitle alone. Otherwise the song durations are summed and
        // appended after " | ", so a song-count subtitle becomes that count, the separator and the
        // formatted total; an empty list appends the format of 0.
        List<Music> musics = (List<Music>) data;
        if (musics != null) {
            long duration = 0;
            for (Music m : musics) {
                duration += m.getDuration();
            }
            // Guards against a result arriving before addHeader has bound the view.
            if (extraTextView != null)
                extraTextView.setText(extraTextView.getText().toString() + " | " + DurationFormatter.format(duration));
        }
    }

    @Override
    protected List createMenuItems() {
        // Items are added in the order below, each under its own condition on the set id.
        List<MenuDialog.MenuAction> items = new ArrayList<MenuDialog.MenuAction>();
        items.add(MenuDialog.MenuAction.create(R.string.operation_play_2, R.drawable.vector_menu_item_play));
        items.add(MenuDialog.MenuAction.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
        items.add(MenuDialog.MenuAction.create(R.string.add_to_queue, R.drawable.vector_menu_item_add_to_queue));

        // Ids above 1 get rename here and delete_playlist further down.
        if (musicSet.getId() > 1) {
            items.add(MenuDialog.MenuAction.createWithDivider(R.string.rename_playlist, R.drawable.vector_menu_item_rename, true));
        }

        // Adding to a playlist is offered for album, folder, artist and genre sets and for the
        // recent-added, recent-played and most-played lists. Only the first four get a divider.
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.FOLDER || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE ||
                musicSet.getId() == MusicSet.RECENT_ADD || musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() == MusicSet.MOST_PLAYED) {
            items.add(MenuDialog.MenuAction.createWithDivider(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist, musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.FOLDER || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE));
        }
        if (MusicSetUtil.isCustomizable(musicSet)) {
            items.add(MenuDialog.MenuAction.create(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags));
        }

        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.FOLDER || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE || musicSet.getId() > 1) {
            items.add(MenuDialog.MenuAction.create(R.string.change_cover, R.drawable.vector_menu_item_artwork));
        }

        boolean pinShortcutSupported = ShortcutManagerHelper.isPinShortcutSupported(activity);

        if (musicSet.getId() == MusicSet.FOLDER) {
            // The hide entry carries a divider only when shortcut pinning is unsupported.
            // Otherwise the home-screen entry added next for folders brings its own divider.
            items.add(MenuDialog.MenuAction.createWithDivider(R.string.hide_folder, R.drawable.vector_menu_item_hide, !pinShortcutSupported));
        }

        // The home-screen entry also needs shortcut pinning support, and its divider flag uses the
        // same test as change_cover.
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.RECENT_ADD || musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() == MusicSet.MOST_PLAYED ||
                musicSet.getId() == MusicSet.FOLDER || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE || musicSet.getId() >= 1) {
            boolean highlight = (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.FOLDER || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE || musicSet.getId() > 1);
            if (ShortcutManagerHelper.isPinShortcutSupported(activity)) {
                items.add(MenuDialog.MenuAction.createWithDivider(R.string.add_to_home_screen, R.drawable.vector_menu_item_home_screen, highlight));
            }
        }

        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.FOLDER || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE || musicSet.getId() > 0) {
            items.add(MenuDialog.MenuAction.create(R.string.share_music, R.drawable.vector_menu_item_share));
        }

        if (musicSet.getId() > 1) {
            items.add(MenuDialog.MenuAction.create(R.string.delete_playlist, R.drawable.vector_menu_item_delete));
        }

        // Album, folder, artist and genre sets are deleted from the device rather than as a
        // playlist. Both delete entries lead to the same confirmation dialog.
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.FOLDER || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE) {
            items.add(MenuDialog.MenuAction.create(R.string.delete_from_device, R.drawable.vector_menu_item_delete));
        }

        return items;
    }

}
