/*
 * Bottom sheet of actions for one track within a music set. newInstance puts both into the
 * arguments, and restoreState reads them back. addHeader builds a header with artwork, title,
 * artist, duration, a favorite toggle and a share button. createMenuItems picks which actions to
 * list from the track's id and media type and from the set's id. onMenuItemSelected closes the
 * sheet and routes the chosen title id to the player, to an activity or to another dialog.
 * onMusicChanged keeps the favorite icon in step when the same track's favorite state changes
 * elsewhere.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import common.ShareHelper;
import app.config.ViewPulseAnimator;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import base.BaseBottomSheetDialog;
import base.MenuDialog;

import image.AlbumArtLoader;

import java.util.ArrayList;
import java.util.List;

import model.MusicListBuilder;

import player.PlayerManager;

import skin.ThemeManager;

import util.DurationFormatter;
import util.MusicHelper;

public class MusicBottomDialog extends BaseBottomSheetDialog {
    private Music music;
    private MusicSet musicSet;
    /**
     * This field stays null until addHeader runs, and onMusicChanged checks for that before using
     * it.
     */
    private ImageView favoriteView;

    public static MusicBottomDialog newInstance(MusicSet musicSet, Music music) {
        MusicBottomDialog dialog = new MusicBottomDialog();
        // The track and the set travel as parcelables under "music" and "set", the same keys
        // restoreState reads.
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // The update applies only once the header exists and the changed track matches this one by
        // MusicHelper.isEqual. The flag is copied into the local track, so a later tap on the icon
        // starts from the current state.
        if (favoriteView != null && MusicHelper.isEqual(this.music, music)) {
            this.music.setFavorite(music.isFavorite());
            favoriteView.setSelected(this.music.isFavorite());
        }
    }

    @Override
    public void restoreState(Bundle arguments) {
        // These keys must match the ones newInstance writes.
        musicSet = arguments.getParcelable("set");
        music = arguments.getParcelable("music");
    }

    @Override
    protected void addHeader(LayoutInflater inflater, LinearLayout container) {
        super.addHeader(inflater, container);
        inflater.inflate(R.layout.dialog_bottom_music_title, container, true);
        ImageView bottom_image = container.findViewById(R.id.bottom_image);
        TextView bottom_main_text = container.findViewById(R.id.bottom_main_text);
        TextView bottom_extra_text = container.findViewById(R.id.bottom_extra_text);
        TextView bottom_duration_text = container.findViewById(R.id.bottom_duration_text);
        favoriteView = container.findViewById(R.id.bottom_music_favorite);
        // The favorite icon is made visible here explicitly.
        favoriteView.setVisibility(View.VISIBLE);
        favoriteView.setOnClickListener(v -> {
            // The icon pulses and refreshes only when toggleFavorite returns true; on false it is
            // left as it was. The selected state reads the track's favorite flag after the toggle.
            if (PlayerManager.getInstance().toggleFavorite(music)) {
                ViewPulseAnimator.getInstance().pulse(v);
                v.setSelected(music.isFavorite());
            }
        });
        ImageView shareView = container.findViewById(R.id.bottom_music_share);
        // The share icon is tinted with the current theme's text color.
        shareView.setColorFilter(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareMusic(activity, music);
            }
        });
        AlbumArtLoader.load(bottom_image, music);
        bottom_main_text.setText(music.getTitle());
        bottom_extra_text.setText(music.getArtist());
        // The duration follows a " | " separator, so it reads as a continuation of the artist
        // line.
        bottom_duration_text.setText(" | " + DurationFormatter.format(music.getDuration()));
        favoriteView.setSelected(music.isFavorite());
    }

    @Override
    protected List createMenuItems() {
        // canAddToList needs a positive id and media type 1, and it gates both the add-to-playlist
        // and change-cover items. For example, a track with id 0 loses those two items and the
        // ringtone item.
        boolean canAddToList = music.getId() > 0 && music.getMediaType() == 1;
        List menuItems = new ArrayList<>();
        menuItems.add(MenuDialog.MenuAction.create(R.string.play_next, R.drawable.vector_menu_item_play_next));
        menuItems.add(MenuDialog.MenuAction.create(R.string.add_to_queue, R.drawable.vector_menu_item_add_to_queue));
        if (canAddToList) {
            menuItems.add(MenuDialog.MenuAction.createWithDivider(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist, true));
        }
        // The ringtone item needs only a positive id, whatever the media type.
        if (music.getId() > 0) {
            menuItems.add(MenuDialog.MenuAction.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
        }
        menuItems.add(MenuDialog.MenuAction.create(R.string.audio_editor_title, R.drawable.vector_menu_item_trim));
        if (canAddToList) {
            menuItems.add(MenuDialog.MenuAction.create(R.string.change_cover, R.drawable.vector_menu_item_artwork));
        }
        // Edit tags and details are always listed, and edit tags starts a new divided group.
        menuItems.add(MenuDialog.MenuAction.createWithDivider(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags, true));
        menuItems.add(MenuDialog.MenuAction.create(R.string.details, R.drawable.vector_menu_item_details));
        // Remove is offered for the most-played set, the recent-play set or any set with a
        // positive id. Every other set gets delete-from-device instead, so exactly one of the two
        // appears.
        if (musicSet.getId() == MusicSet.MOST_PLAYED || musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() > 0) {
            menuItems.add(MenuDialog.MenuAction.create(R.string.remove, R.drawable.vector_menu_item_remove));
        } else {
            menuItems.add(MenuDialog.MenuAction.create(R.string.delete_from_device, R.drawable.vector_menu_item_delete));
        }
        return menuItems;
    }

    @Override
    protected void onMenuItemSelected(MenuDialog.MenuAction menuItem) {
        // The sheet closes before the action runs. The dialogs opened below use the host's
        // fragment manager, so the host must be a BaseActivity.
        dismiss();
        // A title id with no matching case does nothing, although the sheet has already been
        // dismissed.
        switch (menuItem.getTitleId()) {
            case R.string.play_next:
                PlayerManager.getInstance().playNext(music);
                break;
            case R.string.add_to_queue:
                PlayerManager.getInstance().enqueue(music);
                break;
            case R.string.add_to_list:
                ActivityPlaylistSelect.startWithMusic(activity, music);
                break;
            case R.string.dlg_ringtone:
                // Ringtone, delete and remove all go through ConfirmDialog with a one-track
                // MusicListBuilder. Only remove also carries the set, so the confirmation knows
                // which set to remove the track from.
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_RINGTONE, new MusicListBuilder()
                        .add(music)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.change_cover:
                ArtworkDialog.newInstance(ArtworkRequest.fromMusic(music)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.audio_editor_title:
                ActivityAudioEditor.start(activity, music);
                break;
            case R.string.edit_tags:
                ActivityEditTags.start(activity, music);
                break;
            case R.string.delete_from_device:
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_DELETE_MUSICS, new MusicListBuilder()
                        .add(music)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.remove:
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_REMOVE_FROM_SET, new MusicListBuilder()
                        .add(music).setMusicSet(musicSet)).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.share_music:
                ShareHelper.shareMusic(activity, music);
                break;
            case R.string.details:
                MusicDetailDialog.newInstance(music).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
        }
    }
}
