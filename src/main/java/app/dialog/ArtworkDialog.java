/*
 * Offers four ways to change the artwork of a song or a song set: net search, gallery, the album's
 * own cover, or reset. It then applies the chosen image. Clicks that leave the app dismiss the
 * dialog and park the request in ArgumentStore. The static onActivityResult then takes a gallery
 * pick through a square crop (code 10, then 11) or takes a search result (12), reads the request
 * back and hands it with the image path to updateArtwork. updateArtwork either posts an
 * ArtworkUpdate event or writes the new path into MusicManager and PlayerManager off the main
 * thread, then deletes the old file once nothing else uses it.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import audio.mp3.free.music.player.R;

import com.prisario.crop.Crop;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import data.BackgroundTask;
import data.MusicManager;

import ui.StyledDialog;

import event.ArtworkUpdate;

import java.io.File;

import player.MusicSetHelper;
import player.PlayerManager;

import skin.DialogBinder;

import image.ImageFileHelper;

import util.ArgumentStore;
import util.ColorUtil;
import util.DebugConfig;
import util.FileNameUtils;
import util.ScreenUtil;
import util.ViewUtil;

public class ArtworkDialog extends StyledDialog implements View.OnClickListener {
    /**
     * Row for reusing the album's cover; it is made visible and clickable only after loadData
     * finds a path for the album.
     */
    private View albumArtworkView;
    /**
     * The selection state of this view is the apply-all flag the user sees; onClick mirrors it
     * into the set request.
     */
    private ImageView applyAllCheckBox;
    /**
     * Album cover path found by loadData, passed to updateArtwork when the album row is clicked.
     */
    private String albumArtworkPath;
    /**
     * Read from the arguments in createContentView; loadData and every click handler read it
     * without a null check.
     */
    private ArtworkRequest request;

    /**
     * Stores the request as a parcelable under the same key createContentView reads back.
     */
    public static ArtworkDialog newInstance(ArtworkRequest request) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_ARTWORK_REQUEST", request);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Static because the dialog has already dismissed itself before the picker or search starts,
     * so the request is read back from ArgumentStore, where onClick put it. Code 10 is the gallery
     * pick launched from onClick, 11 is the crop started below, and 12 is the search screen.
     */
    public static void onActivityResult(final Activity activity, int requestCode, int resultCode, final Intent data) {
        if (requestCode == 10) {
            // Image picked from the gallery: crop it before use
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen size is both the maximum width and the maximum height of the
                        // crop, and withAspectRatio(1, 1) keeps the result square. The crop writes
                        // to a new temp file and reports back with code 11.
                        int fix = ScreenUtil.getScreenSize(activity);
                        Crop.Options options = new Crop.Options();
                        options.setStatusBarHeight(ScreenUtil.getStatusBarHeight(activity));
                        Crop.of(data.getData(), Uri.fromFile(ImageFileHelper.createTempFile(false)))
                                .withAspectRatio(1, 1).withMaxResultSize(fix, fix).withOptions(options).start(activity, 11);
                    }
                });
                return;
            }
        } else if (requestCode == 11 || requestCode == 12) {
            // Cropped result; 12 comes from the artwork search screen, which is closed afterwards
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A null output URI means nothing is applied, and for code 12 the search screen is
                // left open.
                Uri output = Crop.getOutput(data);
                if (output != null) {
                    updateArtwork((ArtworkRequest) ArgumentStore.get("KEY_ARTWORK_REQUEST", true), output.getPath());
                    if (requestCode == 12) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * A null request is ignored, and a null path is how onClick asks for a reset. Requests that
     * are not ready only post an ArtworkUpdate event with the path and change no stored data here.
     * Ready requests go to updateAlbumData, which is moved onto a background task when called from
     * the main thread and run directly otherwise.
     */
    public static void updateArtwork(final ArtworkRequest request, final String path) {
        if (request == null) {
            return;
        }
        if (!request.isReady()) {
            PlayerManager.getInstance().postEvent(new ArtworkUpdate(request, path));
        } else if (BackgroundTask.isMainThread()) {
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateAlbumData(request, path);
                }
            });
        } else {
            updateAlbumData(request, path);
        }
    }

    /**
     * The previous path is read before any store is updated, so its file can be deleted
     * afterwards. A song request updates the song in MusicManager and, by id, in PlayerManager. A
     * set request updates the set; with apply-all it also pushes the path to every song in the
     * set's list, and without it the player is only notified and refreshed.
     */
    private static void updateAlbumData(ArtworkRequest request, String artworkPath) {
        if (DebugConfig.DEBUG) {
            Log.e("DialogManageArtwork", "updateAlbumData :" + artworkPath);
        }
        String oldAlbum = request.getArtworkPath();
        if (request.isMusicRequest()) {
            Music music = ((MusicArtworkRequest) request).getMusic();
            MusicManager.getInstance().updateMusicArtwork(music, artworkPath);
            PlayerManager.getInstance().updateMusicArtwork(music.getId(), artworkPath);
        } else if (request.isMusicSetRequest()) {
            MusicSetArtworkRequest musicSetArtworkRequest = (MusicSetArtworkRequest) request;
            MusicSet musicSet = musicSetArtworkRequest.getMusicSet();
            MusicManager.getInstance().updateMusicSetArtwork(musicSet, artworkPath, musicSetArtworkRequest.isApplyAll());
            if (musicSetArtworkRequest.isApplyAll()) {
                PlayerManager.getInstance().updateMusicListArtwork(MusicManager.getInstance().getMusicList(musicSet), artworkPath);
            } else {
                PlayerManager.getInstance().notifyMusicChanged();
                PlayerManager.getInstance().refresh();
            }
        }
        // The old file is deleted only when MusicManager reports it is no longer in use, so a
        // cover still referenced elsewhere is kept.
        if (oldAlbum != null && !MusicManager.getInstance().isArtworkInUse(oldAlbum)) {
            FileNameUtils.delete(new File(oldAlbum));
        }
    }

    @Override
    public boolean applyTheme(DialogBinder dialogBinder, Object key, View view) {
        // The select box tint combines the text color at alpha 128 of 255 with the theme color.
        // Returning true skips the base theming for this key.
        if ("dialogSelectBox".equals(key)) {
            int selectBoxColor = ColorUtils.setAlphaComponent(dialogBinder.getTextColor(), 128);
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(selectBoxColor, dialogBinder.getThemeColor()));
            return true;
        }
        // The title gets a ripple background only when it is clickable, and unlike the select box
        // it still falls through to the base theming below.
        if ("dialogTitle".equals(key)) {
            if (view.isClickable()) {
                ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, dialogBinder.getRippleColor()));
            }
        }
        return super.applyTheme(dialogBinder, key, view);
    }

    @Override
    protected Object loadData(Object key) {
        // This load is started only for song requests in createContentView, which is why the cast
        // to MusicArtworkRequest holds. It looks up the album set's artwork by the song's album
        // name.
        if ("LOAD_ALBUM_ARTWORK".equals(key)) {
            MusicArtworkRequest musicArtworkRequest = (MusicArtworkRequest) this.request;
            return MusicManager.getInstance().getSetArtwork(MusicSet.ALBUM, musicArtworkRequest.getMusic().getAlbum());
        }
        return super.loadData(key);
    }

    @Override
    protected void onDataLoaded(Object key, Object object) {
        super.onDataLoaded(key, object);
        if ("LOAD_ALBUM_ARTWORK".equals(key)) {
            // A null result leaves the album row untouched, so there is nothing to click.
            albumArtworkPath = (String) object;
            if (albumArtworkPath != null) {
                albumArtworkView.setVisibility(View.VISIBLE);
                albumArtworkView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The apply-all row toggles its check box and, for set requests, the request's flag. It
        // returns before dismiss, so the dialog stays open for a source choice.
        if (view.getId() == R.id.album_apply_all) {
            boolean select = !applyAllCheckBox.isSelected();
            applyAllCheckBox.setSelected(select);
            if (this.request.isMusicSetRequest()) {
                ((MusicSetArtworkRequest) this.request).setApplyAll(select);
            }
            return;
        }
        // Every other click dismisses first, so the branches below must not rely on the dialog
        // still being shown.
        dismiss();
        if (view.getId() == R.id.album_from_reset) {
            updateArtwork(this.request, null);
        } else if (view.getId() == R.id.album_from_album_artwork) {
            updateArtwork(this.request, albumArtworkPath);
        } else {
            // The request is parked before either screen launches because the static
            // onActivityResult has no other way to reach it. Codes 12 and 10 decide how that
            // method treats the result.
            ArgumentStore.put("KEY_ARTWORK_REQUEST", this.request);
            if (view.getId() == R.id.album_from_net) {
                ActivityArtworkSearch.start(activity, this.request.getSearchKeyword(), 12);
            } else if (view.getId() == R.id.album_from_gallery) {
                MusicSetHelper.pickImage(activity, 10);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        if (getArguments() != null) {
            request = getArguments().getParcelable("KEY_ARTWORK_REQUEST");
        }
        View view = inflater.inflate(R.layout.dialog_manager_artwork, null);
        view.findViewById(R.id.album_from_net).setOnClickListener(this);
        view.findViewById(R.id.album_from_gallery).setOnClickListener(this);
        view.findViewById(R.id.album_from_reset).setOnClickListener(this);
        albumArtworkView = view.findViewById(R.id.album_from_album_artwork);
        applyAllCheckBox = view.findViewById(R.id.apply_all_checkbox);
        // Song requests load the album cover in the background. Set requests may instead show the
        // apply-all row, whose label names the set type for album, artist and genre sets and keeps
        // the layout's text for any other type.
        if (request.isMusicRequest()) {
            startLoad("LOAD_ALBUM_ARTWORK");
            return view;
        } else if (request.isMusicSetRequest()) {
            MusicSetArtworkRequest musicSetArtworkRequest = (MusicSetArtworkRequest) this.request;
            if (musicSetArtworkRequest.isApplyAllEnabled()) {
                View applyAllView = view.findViewById(R.id.album_apply_all);
                applyAllView.setVisibility(View.VISIBLE);
                applyAllView.setOnClickListener(this);
                TextView textView = view.findViewById(R.id.album_apply_all_type);
                int type = musicSetArtworkRequest.getMusicSet().getId();
                if (type == MusicSet.ALBUM) {
                    textView.setText(R.string.album_apply_all_album);
                    return view;
                } else if (type == MusicSet.ARTIST) {
                    textView.setText(R.string.album_apply_all_artist);
                    return view;
                } else if (type == MusicSet.GENRE) {
                    textView.setText(R.string.album_apply_all_genre);
                    return view;
                } else {
                    return view;
                }
            }
            return view;
        }
        return view;
    }
}
