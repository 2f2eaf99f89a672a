/*
 * Builds and carries out the bulk actions for songs selected in ActivityEdit. bindItems picks a
 * menu list by the set's id and binds one entry to each child of the container, with the icon at
 * child 0 and the title at child 1. Entries from index 5 on are reached through the more entry,
 * whose popup reports choices back through onItemClick. handleItemAction reads the activity's
 * current selection, turns it into a list with collectMusics, and hands it to PlayerManager,
 * MusicManager, dialogs, sharing or the playlist picker according to the entry's title string id.
 */
package app.player.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import basepopup.EditMenuItem;

import app.popup.ListMorePopup;

import listener.ItemClickListener;

import app.dialog.ConfirmDialog;

import model.MusicListBuilder;

import data.BackgroundTask;
import data.MusicManager;

import player.PlayerManager;

import dialog.CacheManager;

import progress.ProgressDialogHelper;

import util.ToastUtil;
import util.ConnectivityUtil;

import helper.ActivityHelper;

import common.ShareHelper;

public class MusicEditActions implements ItemClickListener {
    private final ActivityEdit activity;
    private final MusicSet musicSet;

    /**
     * Set by bindItems, which must run before the more entry is tapped, since the popup reads
     * entries 5 to the end from this list.
     */
    private List<EditMenuItem> items;

    private final ViewGroup container;

    public MusicEditActions(ActivityEdit activity, MusicSet musicSet, ViewGroup container) {
        this.activity = activity;
        this.musicSet = musicSet;
        this.container = container;
    }

    /**
     * Favourites get five entries and no more entry; the queue gets seven entries and other sets
     * eight, with more at index 4 and the popup entries after it. Example: for the queue the popup
     * shows hide and delete.
     */
    private List<EditMenuItem> createMenuItems() {
        List<EditMenuItem> commonItems = new ArrayList<>();
        if (musicSet.getId() == MusicSet.FAVORITE) {
            commonItems.add(EditMenuItem.create(R.string.operation_play).setIcon(R.drawable.vector_edit_play));
            commonItems.add(EditMenuItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            commonItems.add(EditMenuItem.create(R.string.operation_enqueue).setIcon(R.drawable.vector_editor_enqueue));
            commonItems.add(EditMenuItem.create(R.string.remove).setIcon(R.drawable.vector_editor_remove));
            commonItems.add(EditMenuItem.create(R.string.share).setIcon(R.drawable.vector_editor_share));
        } else if (musicSet.getId() == MusicSet.QUEUE) {
            commonItems.add(EditMenuItem.create(R.string.play_next_2).setIcon(R.drawable.vector_editor_play_next));
            commonItems.add(EditMenuItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            commonItems.add(EditMenuItem.create(R.string.remove).setIcon(R.drawable.vector_editor_remove));
            commonItems.add(EditMenuItem.create(R.string.add_to_favourite_2).setIcon(R.drawable.vector_editor_favorite));
            commonItems.add(EditMenuItem.create(R.string.more).setIcon(R.drawable.vector_more));
            commonItems.add(EditMenuItem.create(R.string.hide_music));
            commonItems.add(EditMenuItem.create(R.string.delete));
        } else {
            commonItems.add(EditMenuItem.create(R.string.operation_play).setIcon(R.drawable.vector_edit_play));
            commonItems.add(EditMenuItem.create(R.string.add_to).setIcon(R.drawable.vector_editor_add));
            commonItems.add(EditMenuItem.create(R.string.operation_enqueue).setIcon(R.drawable.vector_editor_enqueue));
            commonItems.add(EditMenuItem.create(R.string.add_to_favourite_2).setIcon(R.drawable.vector_editor_favorite));
            commonItems.add(EditMenuItem.create(R.string.more).setIcon(R.drawable.vector_more));
            // Most-played, recently-played and sets with a positive id offer removal from the
            // list; all other sets offer delete instead.
            if (musicSet.getId() == MusicSet.MOST_PLAYED || musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() > 0) {
                commonItems.add(EditMenuItem.create(R.string.remove_from_list));
            } else {
                commonItems.add(EditMenuItem.create(R.string.delete));
            }
            commonItems.add(EditMenuItem.create(R.string.hide_music));
            commonItems.add(EditMenuItem.create(R.string.share));
        }
        return commonItems;
    }

    /**
     * For the queue with deepCopy true, each selected entry becomes its own copy carrying the
     * original's queue id, so a song queued twice stays two entries. With deepCopy false, a
     * HashSet keeps only the first of copies that are equal under Music.equals. Other sets return
     * the selected objects themselves, in the selection's iteration order.
     */
    private List<Music> collectMusics(Set<Music> musicKeys, boolean deepCopy) {
        List<Music> selectedMusics = new ArrayList<>();
        if (musicSet.getId() == MusicSet.QUEUE) {
            if (deepCopy) {
                for (Music musicKey : musicKeys) {
                    Music music = musicKey.copy();
                    music.setQueueId(musicKey.getQueueId());
                    selectedMusics.add(music);
                }
            } else {
                Set<Music> seen = new HashSet<>();
                for (Music music : musicKeys) {
                    Music copy = music.copy();
                    if (seen.add(copy)) {
                        selectedMusics.add(copy);
                    }
                }
            }
        } else {
            selectedMusics.addAll(musicKeys);
        }
        return selectedMusics;
    }

    public void handleItemAction(EditMenuItem menuItem, View view, int index) {
        int actionRes;
        actionRes = menuItem.getTitleId();

        // The popup gets this object as its listener, so a chosen entry comes back here through
        // onItemClick.
        if (actionRes == R.string.more) {
            new ListMorePopup(activity, items.subList(5, items.size()), this).show(view);
        } else {
            Set<Music> musicKeys = activity.getSelectedMusics();
            // Every other action needs at least one selected song, which also keeps the
            // single-song share path from reading an empty list.
            if (musicKeys.isEmpty()) {
                ToastUtil.show(activity, R.string.select_musics_empty);
                return;
            }
            List<Music> selectedMusics;
            if (actionRes == R.string.remove_from_list || actionRes == R.string.remove) {
                // Queue removal works on the queue entries themselves, with their queue ids, and
                // shows no confirmation; other sets go through a confirm dialog, and only when
                // ConnectivityUtil.isConnected() returns true.
                if (musicSet.getId() == MusicSet.QUEUE) {
                    selectedMusics = collectMusics(musicKeys, true);
                    PlayerManager.getInstance().removeFromQueue(selectedMusics);
                } else if (ConnectivityUtil.isConnected()) {
                    selectedMusics = collectMusics(musicKeys, false);
                    ConfirmDialog.newInstance(ConfirmDialog.TYPE_REMOVE_FROM_SET, new MusicListBuilder().setMusics(selectedMusics).setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
                }
            } else if (actionRes == R.string.delete) {
                if (ConnectivityUtil.isConnected()) {
                    selectedMusics = collectMusics(musicKeys, false);
                    ConfirmDialog.newInstance(ConfirmDialog.TYPE_DELETE_MUSICS, new MusicListBuilder().setMusics(selectedMusics)).show(activity.getSupportFragmentManager(), null);
                }
            } else if (actionRes == R.string.share) {
                if (ConnectivityUtil.isConnected()) {
                    selectedMusics = collectMusics(musicKeys, false);
                    // One song goes to shareMusic and more than one to shareMusics.
                    if (selectedMusics.size() > 1) {
                        ShareHelper.shareMusics(activity, selectedMusics);
                    } else {
                        ShareHelper.shareMusic(activity, selectedMusics.get(0));
                    }
                }
            } else if (actionRes == R.string.hide_music) {
                List<Music> finalSelectedMusics = collectMusics(musicKeys, false);
                // Hiding, queue removal and the refresh run in that order inside one
                // BackgroundTask, so the refresh follows both changes.
                BackgroundTask.execute(() -> {
                    MusicManager.getInstance().setHidden(finalSelectedMusics, true);
                    PlayerManager.getInstance().removeFromQueue(finalSelectedMusics);
                    ActivityHelper.refresh(activity);
                });
            } else if (actionRes == R.string.operation_play) {
                List<Music> finalSelectedMusics = collectMusics(musicKeys, true);
                ToastUtil.show(activity, activity.getString(R.string.edit_play_tips, finalSelectedMusics.size()));
                // Playback starts at index 0 of the selected list.
                PlayerManager.getInstance().play(finalSelectedMusics, 0, 5);
            } else if (actionRes == R.string.play_next_2) {
                List<Music> finalSelectedMusics = collectMusics(musicKeys, true);
                PlayerManager.getInstance().playNext(finalSelectedMusics);
            } else if (actionRes == R.string.add_to) {
                List<Music> finalSelectedMusics = collectMusics(musicKeys, false);
                ActivityPlaylistSelect.open(activity, finalSelectedMusics, 1);
            } else if (actionRes == R.string.operation_enqueue) {
                List<Music> finalSelectedMusics = collectMusics(musicKeys, true);
                ToastUtil.show(activity, activity.getString(R.string.enqueue_msg_count, finalSelectedMusics.size()));
                PlayerManager.getInstance().enqueue(finalSelectedMusics);
            } else if (actionRes == R.string.add_to_favourite_2) {
                List<Music> finalSelectedMusics = collectMusics(musicKeys, false);
                // The waiting dialog is shown first. The task then adds the songs to the favourite
                // set, marks every selected song as favourite and tells PlayerManager, and finally
                // goes back to the UI thread with runOnUiThread to show success or that the list
                // already has the music.
                ProgressDialogHelper.show(activity, activity.getString(R.string.common_waiting));
                BackgroundTask.execute(() -> {
                    boolean result = MusicManager.getInstance().addToSet(finalSelectedMusics, new MusicSet(MusicSet.FAVORITE));
                    for (Music music : finalSelectedMusics) {
                        music.setFavorite(true);
                    }
                    PlayerManager.getInstance().updateMusics(finalSelectedMusics);
                    PlayerManager.getInstance().notifyDataChanged();
                    activity.runOnUiThread(() -> {
                        ToastUtil.show(activity, result ? R.string.succeed : R.string.list_contains_music);
                        CacheManager.clear();
                    });
                });
            }
        }
    }

    @Override
    public void onItemClick(Object entry, View view, int index) {
        handleItemAction((EditMenuItem) entry, view, index);
    }

    /**
     * The container must have no more children than the list has entries, since child i is bound
     * to entry i.
     */
    public void bindItems() {
        items = createMenuItems();

        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup childItem = (ViewGroup) container.getChildAt(i);
            EditMenuItem menuItem = items.get(i);

            ImageView iconView = (ImageView) childItem.getChildAt(0);
            iconView.setImageResource(menuItem.getIconRes());

            TextView textView = (TextView) childItem.getChildAt(1);
            textView.setText(menuItem.getTitle(activity));

            // Each child's listener captures its own entry, so a tap dispatches without looking up
            // its position.
            childItem.setOnClickListener(v -> handleItemAction(menuItem, v, 0));
        }
    }
}
