/*
 * Shows a bottom sheet of actions for one song: a header with cover, title, artist and a share
 * button, then a menu that includes a sleep-timer entry whose subtitle follows the timer. The song
 * arrives as the "music" argument and is read back in restoreState. While the view exists, the
 * sheet listens on PlayerEventBus for sleep-timer updates, registering in onViewCreated and
 * unregistering in onDestroyView. Picking an item dismisses the sheet first. It then starts an
 * activity or opens a dialog, or, for hiding, runs background work that hides the song and drops
 * it from the play queue.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivitySleep;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.lb.library.AndroidUtil;

import image.AlbumArtLoader;

import base.BaseBottomSheetDialog;
import base.MenuDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import skin.ThemeManager;

import model.MusicListBuilder;

import helper.ActivityHelper;

import data.BackgroundTask;
import data.MusicManager;

import app.config.MusicPreferences;
import common.ShareHelper;

import util.DurationFormatter;
import player.PlayerEventBus;
import player.PlayerManager;

public class MusicBottomSheetDialog extends BaseBottomSheetDialog implements PlayerEventBus.SleepTimerListener {
    /**
     * Song shown by this sheet, set in restoreState from the "music" argument and used by the
     * header and every action.
     */
    private Music music;
    /**
     * Assigned in createMenuItems, so any onSleepTimer call depends on the menu having been built
     * first. onViewCreated makes such a call straight away.
     */
    private MenuDialog.MenuAction sleepItem;

    /**
     * Uses the "music" key that restoreState reads back.
     */
    public static MusicBottomSheetDialog withMusic(Music music) {
        MusicBottomSheetDialog dialog = new MusicBottomSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void addHeader(LayoutInflater layoutInflater, LinearLayout linearLayout) {
        super.addHeader(layoutInflater, linearLayout);
        layoutInflater.inflate(R.layout.dialog_bottom_music_title, linearLayout, true);
        ImageView imageView = linearLayout.findViewById(R.id.bottom_image);
        TextView textView = linearLayout.findViewById(R.id.bottom_main_text);
        TextView extraTextView = linearLayout.findViewById(R.id.bottom_extra_text);
        boolean lightTheme = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        ImageView shareView = linearLayout.findViewById(R.id.bottom_music_share);
        shareView.setBackgroundResource(lightTheme ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
        shareView.setColorFilter(ThemeManager.getInstance().getCurrentTheme().getIconColor());
        // The lambda reads this.music when clicked, so it shares whatever song the field holds at
        // that moment.
        shareView.setOnClickListener(view -> ShareHelper.shareMusic(this.activity, this.music));
        AlbumArtLoader.load(imageView, this.music);
        textView.setText(this.music.getTitle());
        extraTextView.setText(this.music.getArtist());
    }

    /**
     * onMenuItemSelected dispatches on each item's title string id, so titles must stay unique
     * within this list. The sleep item is kept in a field so its subtitle can be updated later.
     */
    @Override
    protected List createMenuItems() {
        List menuItems = new ArrayList();
        menuItems.add(MenuDialog.MenuAction.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
        menuItems.add(MenuDialog.MenuAction.create(R.string.go_to_artist, R.drawable.vector_menu_item_artist));
        menuItems.add(MenuDialog.MenuAction.createWithDivider(R.string.go_to_album, R.drawable.vector_menu_item_album, true));
        this.sleepItem = MenuDialog.MenuAction.create(R.string.sleep_timer, R.drawable.vector_left_menu_sleep);
        menuItems.add(this.sleepItem);
        menuItems.add(MenuDialog.MenuAction.create(R.string.change_cover, R.drawable.vector_menu_item_artwork));
        menuItems.add(MenuDialog.MenuAction.create(R.string.audio_editor_title, R.drawable.vector_menu_item_trim));
        menuItems.add(MenuDialog.MenuAction.createWithDivider(R.string.dlg_ringtone_2, R.drawable.vector_menu_item_ringtone, true));
        menuItems.add(MenuDialog.MenuAction.create(R.string.hide_song, R.drawable.vector_menu_item_hide));
        menuItems.add(MenuDialog.MenuAction.create(R.string.details, R.drawable.vector_menu_item_details));
        menuItems.add(MenuDialog.MenuAction.create(R.string.delete_from_device, R.drawable.vector_menu_item_delete));
        return menuItems;
    }

    @Override
    protected void configureBehavior(BottomSheetBehavior bottomSheetBehavior, boolean landscape, boolean keepState) {
        // With keepState false the sheet opens fully expanded. A peek height of Integer.MAX_VALUE
        // plus skipCollapsed leaves no shorter collapsed stop, so dragging down goes straight to
        // hidden. With keepState true the behavior is left as it is.
        if (!keepState) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setPeekHeight(Integer.MAX_VALUE);
            bottomSheetBehavior.setSkipCollapsed(true);
        }
    }

    @Override
    protected void onMenuItemSelected(MenuDialog.MenuAction menuAction) {
        // Dismisses before dispatching, allowing state loss, so the sheet closes even after the
        // activity's state was saved.
        dismissAllowingStateLoss();
        switch (menuAction.getTitleId()) {
            case R.string.add_to_list:
                ActivityPlaylistSelect.startWithMusic(this.activity, this.music);
                return;
            case R.string.audio_editor_title:
                ActivityAudioEditor.start(this.activity, this.music);
                return;
            case R.string.change_cover:
                // The change-cover, delete, details and ringtone dialogs are all shown on the
                // host's support fragment manager, reached through a BaseActivity cast.
                ArtworkDialog.newInstance(ArtworkRequest.fromMusic(this.music)).show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
                return;
            case R.string.delete_from_device:
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_DELETE_MUSICS, new MusicListBuilder().add(this.music)).show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
                return;
            case R.string.details:
                MusicDetailDialog.newInstance(this.music).show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
                return;
            case R.string.dlg_ringtone_2:
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_RINGTONE, new MusicListBuilder().add(this.music)).show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
                return;
            case R.string.go_to_album:
                // Looks up the album set on a background thread, then opens it on the UI thread
                // through MusicPlayActivity.openMusicSet. That cast means the host has to be a
                // MusicPlayActivity.
                BackgroundTask.execute(new Runnable() {
                    public void run() {
                        final MusicSet musicSet = MusicManager.getInstance().getMusicSet(MusicSet.ALBUM, MusicBottomSheetDialog.this.music.getAlbum());
                        ((BaseActivity) MusicBottomSheetDialog.this.activity).runOnUiThread(new Runnable() {
                            public void run() {
                                ((MusicPlayActivity) MusicBottomSheetDialog.this.activity).openMusicSet(musicSet);
                            }
                        });
                    }
                });
                return;
            case R.string.go_to_artist:
                // Same as the album branch but keyed by artist name, and the same
                // MusicPlayActivity host is required.
                BackgroundTask.execute(new Runnable() {
                    public void run() {
                        final MusicSet musicSet = MusicManager.getInstance().getMusicSet(MusicSet.ARTIST, MusicBottomSheetDialog.this.music.getArtist());
                        ((BaseActivity) MusicBottomSheetDialog.this.activity).runOnUiThread(new Runnable() {
                            public void run() {
                                ((MusicPlayActivity) MusicBottomSheetDialog.this.activity).openMusicSet(musicSet);
                            }
                        });
                    }
                });
                return;
            case R.string.hide_song:
                // Everything below runs on a background thread. The song is marked hidden, then
                // queue entries are collected and removed in one removeFromQueue call, and finally
                // the activity is refreshed.
                BackgroundTask.execute(() -> {
                    MusicManager.getInstance().setHidden(Collections.singletonList(this.music), true);
                    // The play queue is read after setHidden, and the result is then scanned for
                    // entries of this song.
                    List musicArray = PlayerManager.getInstance().getPlayQueue(true);
                    List arrayList = new ArrayList();
                    for (int i = 0; i < musicArray.size(); i++) {
                        // Entries are matched by id rather than by object, so every copy of the
                        // song is removed. Example: queue ids [3, 7, 3] with this song's id 3
                        // yields a removal list of two entries.
                        if (((Music) musicArray.get(i)).getId() == this.music.getId()) {
                            arrayList.add((Music) musicArray.get(i));
                        }
                    }
                    PlayerManager.getInstance().removeFromQueue(arrayList);
                    ActivityHelper.refresh(this.activity);
                });
                return;
            case R.string.share_music:
                ShareHelper.shareMusic(this.activity, this.music);
                return;
            case R.string.sleep_timer:
                // Only opens the sleep screen. The subtitle on this item is refreshed by
                // onSleepTimer, not here.
                AndroidUtil.start(this.activity, ActivitySleep.class);
                return;
            default:
                return;
        }
    }

    public void onDestroyView() {
        // Unregisters before the base teardown, so timer callbacks stop once the view is being
        // destroyed.
        PlayerEventBus.getInstance().removeListener(this);
        super.onDestroyView();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers after the base view setup, then replays the current timer state and time once.
        // This makes the subtitle correct as soon as the sheet appears rather than at the next
        // timer event.
        PlayerEventBus.getInstance().addListener(this);
        onSleepTimer(PlayerEventBus.getInstance().getState(), PlayerEventBus.getInstance().getTime());
    }

    @Override
    public void restoreState(Bundle bundle) {
        this.music = bundle.getParcelable("music");
    }

    @Override
    public void onSleepTimer(int state, long remaining) {
        if (state != 0) {
            if (state == 1) {
                if (MusicPreferences.getInstance().getSleepOperation() == 0) {
                    this.sleepItem.setSubtitle(((BaseActivity) this.activity).getString(R.string.sleep_end_stop));
                } else {
                    this.sleepItem.setSubtitle(((BaseActivity) this.activity).getString(R.string.sleep_end_exit));
                }
            } else if (state == 2) {
                this.sleepItem.setSubtitle(null);
            }
        } else {
            this.sleepItem.setSubtitle(DurationFormatter.format(remaining));
        }
        updateMenuItem(this.sleepItem);
    }
}
