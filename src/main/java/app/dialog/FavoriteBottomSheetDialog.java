/*
 * Shows a bottom sheet for one song: a header with cover, title, artist and duration, a favorite
 * toggle and a share button, followed by a menu of song actions. withMusic stores the song as a
 * parcelable under the "music" argument, and restoreState reads it back into the music field. The
 * header and every action then use that field. onMusicChanged keeps the favorite icon in step with
 * changes made elsewhere to the same song. Choosing a menu item first dismisses the sheet, then
 * opens the matching activity or dialog or removes the song from the play queue.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import image.AlbumArtLoader;

import base.BaseBottomSheetDialog;
import base.MenuDialog;

import java.util.ArrayList;
import java.util.List;

import util.ConnectivityUtil;
import util.DurationFormatter;
import util.MusicHelper;

import skin.ThemeManager;

import model.MusicListBuilder;

import data.BackgroundTask;
import data.MusicManager;

import common.ShareHelper;
import app.config.ViewPulseAnimator;

import player.PlayerManager;

public class FavoriteBottomSheetDialog extends BaseBottomSheetDialog {
    /**
     * Assigned in addHeader and null until the header is built, which is why onMusicChanged checks
     * it before touching it.
     */
    private ImageView favoriteView;
    /**
     * Song shown by this sheet. restoreState fills it, and onMusicChanged updates its favorite
     * flag when the same song changes elsewhere.
     */
    private Music music;

    /**
     * Stores the song under the "music" key, the same key restoreState reads, so the song is
     * carried by the fragment arguments.
     */
    public static FavoriteBottomSheetDialog withMusic(Music music) {
        FavoriteBottomSheetDialog bottomSheetDialog = new FavoriteBottomSheetDialog();
        Bundle arg = new Bundle();
        arg.putParcelable("music", music);
        bottomSheetDialog.setArguments(arg);
        return bottomSheetDialog;
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Acts only when the header exists and the changed song matches this one by
        // MusicHelper.isEqual. The flag is copied into this.music so the next toggle starts from
        // the current value.
        if (!(favoriteView == null || !MusicHelper.isEqual(this.music, music))) {
            this.music.setFavorite(music.isFavorite());
            favoriteView.setSelected(this.music.isFavorite());
        }
    }

    @Override
    protected void addHeader(LayoutInflater inflater, LinearLayout container) {
        super.addHeader(inflater, container);
        inflater.inflate(R.layout.dialog_bottom_music_title, container, true);
        ImageView cover = container.findViewById(R.id.bottom_image);
        TextView title = container.findViewById(R.id.bottom_main_text);
        TextView subTitle = container.findViewById(R.id.bottom_extra_text);
        TextView durationText = container.findViewById(R.id.bottom_duration_text);
        boolean lightTheme = ThemeManager.getInstance().getCurrentTheme().isLightTheme();
        favoriteView = container.findViewById(R.id.bottom_music_favorite);
        favoriteView.setVisibility(View.VISIBLE);
        favoriteView.setBackgroundResource(lightTheme ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
        // toggleFavorite reports whether the toggle took effect. Only then does the icon pulse and
        // show the flag this.music holds afterwards, so a refused toggle leaves the icon
        // unchanged.
        favoriteView.setOnClickListener(v -> {
            if (PlayerManager.getInstance().toggleFavorite(this.music)) {
                ViewPulseAnimator.getInstance().pulse(v);
                v.setSelected(this.music.isFavorite());
            }
        });
        ImageView shareView = container.findViewById(R.id.bottom_music_share);
        shareView.setBackgroundResource(lightTheme ? R.drawable.b_selector_image_bg_ab : R.drawable.b_selector_image_bg_aw);
        shareView.setColorFilter(ThemeManager.getInstance().getCurrentTheme().getIconColor());
        // Shares the song held by the music field at click time, using the host activity.
        shareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareHelper.shareMusic(FavoriteBottomSheetDialog.this.activity, FavoriteBottomSheetDialog.this.music);
            }
        });
        AlbumArtLoader.load(cover, music);
        title.setText(music.getTitle());
        subTitle.setText(music.getArtist());
        durationText.setText(" | " + DurationFormatter.format(music.getDuration()));
        // Sets the icon's starting state. The click listener and onMusicChanged update it
        // afterwards.
        favoriteView.setSelected(music.isFavorite());
    }

    @Override
    protected List createMenuItems() {
        // onMenuItemSelected dispatches on each title string id, so each id may appear only once.
        // The two createWithDivider entries passing true, after go-to-artist and after edit-tags,
        // split the list into three groups.
        List items = new ArrayList();
        items.add(MenuDialog.MenuAction.create(R.string.add_to_list, R.drawable.vector_menu_item_add_to_playlist));
        items.add(MenuDialog.MenuAction.create(R.string.go_to_album, R.drawable.vector_menu_item_album));
        items.add(MenuDialog.MenuAction.createWithDivider(R.string.go_to_artist, R.drawable.vector_menu_item_artist, true));
        items.add(MenuDialog.MenuAction.create(R.string.dlg_ringtone, R.drawable.vector_menu_item_ringtone));
        items.add(MenuDialog.MenuAction.create(R.string.change_cover, R.drawable.vector_menu_item_artwork));
        items.add(MenuDialog.MenuAction.createWithDivider(R.string.edit_tags, R.drawable.vector_menu_item_edit_tags, true));
        items.add(MenuDialog.MenuAction.create(R.string.details, R.drawable.vector_menu_item_details));
        items.add(MenuDialog.MenuAction.create(R.string.remove_from_queue_2, R.drawable.vector_menu_item_remove));
        items.add(MenuDialog.MenuAction.create(R.string.delete_from_device, R.drawable.vector_menu_item_delete));
        return items;
    }

    @Override
    protected void onMenuItemSelected(MenuDialog.MenuAction clickAction) {
        // The sheet is closed before any action runs, with state loss allowed, so it still closes
        // when the activity's state has already been saved.
        dismissAllowingStateLoss();
        switch (clickAction.getTitleId()) {
            case R.string.add_to_list:
                // A too-quick repeat tap (ConnectivityUtil.isConnected() false) does nothing and
                // shows no message.
                if (ConnectivityUtil.isConnected()) {
                    ActivityPlaylistSelect.startWithMusic(this.activity, this.music);
                }
                return;
            case R.string.change_cover:
                // This branch and several others cast activity to BaseActivity to reach its
                // support fragment manager, so the host has to be a BaseActivity.
                ArtworkDialog.newInstance(ArtworkRequest.fromMusic(this.music)).show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
                return;
            case R.string.delete_from_device:
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_DELETE_MUSICS, new MusicListBuilder().add(this.music)).show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
                return;
            case R.string.details:
                MusicDetailDialog.newInstanceWithTitle(this.music, ((BaseActivity) this.activity).getString(R.string.details)).show(((BaseActivity) this.activity).getSupportFragmentManager(), null);
                return;
            case R.string.dlg_ringtone:
                // Unlike the other dialogs opened here, the ringtone confirmation is shown on this
                // fragment's parent fragment manager.
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_RINGTONE, new MusicListBuilder().add(this.music)).show(getParentFragmentManager(), null);
                return;
            case R.string.edit_tags:
                ActivityEditTags.start(this.activity, this.music);
                return;
            case R.string.go_to_album:
                // The album set is looked up by album name off the main thread, and
                // ActivityRelativeAlbum is then opened back on the UI thread through
                // runOnUiThread.
                BackgroundTask.execute(new Runnable() {
                    public void run() {
                        final MusicSet musicSet = MusicManager.getInstance().getMusicSet(MusicSet.ALBUM, FavoriteBottomSheetDialog.this.music.getAlbum());
                        ((BaseActivity) FavoriteBottomSheetDialog.this.activity).runOnUiThread(new Runnable() {
                            public void run() {
                                ActivityRelativeAlbum.open(FavoriteBottomSheetDialog.this.activity, musicSet, true);
                            }
                        });
                    }
                });
                return;
            case R.string.go_to_artist:
                // Same flow as the album branch, but the set is looked up by the artist name.
                BackgroundTask.execute(new Runnable() {
                    public void run() {
                        final MusicSet musicSet = MusicManager.getInstance().getMusicSet(MusicSet.ARTIST, FavoriteBottomSheetDialog.this.music.getArtist());
                        ((BaseActivity) FavoriteBottomSheetDialog.this.activity).runOnUiThread(new Runnable() {
                            public void run() {
                                ActivityRelativeAlbum.open(FavoriteBottomSheetDialog.this.activity, musicSet, true);
                            }
                        });
                    }
                });
                return;
            case R.string.remove_from_queue_2:
                // Removes only this song object through PlayerManager. The sheet itself is already
                // dismissed at this point.
                PlayerManager.getInstance().removeFromQueue(this.music);
                return;
            default:
                return;
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Reads the key withMusic wrote. Because the header and all actions dereference this
        // field, it must be filled before they run.
        this.music = bundle.getParcelable("music");
    }
}
