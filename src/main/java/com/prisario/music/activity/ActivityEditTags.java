package com.prisario.music.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.Collections;
import java.util.List;

import audio.mp3.free.music.player.R;
import data.BackgroundTask;
import data.MusicManager;
import event.MusicSetEvent;
import player.PlayerManager;
import util.BackgroundRunner;
import util.DebugConfig;
import util.EditTextUtil;
import util.StatusBarUtil;
import util.ToastUtil;

/**
 * Edits the tags of one song (title, artist, album) or the name of an album, artist or genre
 * (which every song of it takes). What is saved goes to the library and, where the system lets
 * the app, to the media store, so the next scan keeps it.
 */
public class ActivityEditTags extends BaseActivity implements View.OnClickListener {

    private static final String KEY_MUSIC = "music";
    private static final String KEY_SET = "set";

    private Music music;
    private MusicSet musicSet;
    private EditText titleEdit;
    private EditText artistEdit;
    private EditText albumEdit;
    private EditText genreEdit;
    private boolean saving;

    /** Opens the editor for one song. */
    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityEditTags.class);
        intent.putExtra(KEY_MUSIC, music);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the editor for the name of an album (-5), artist (-4) or genre (-8). */
    public static void openMusicSet(Activity activity, MusicSet set) {
        Intent intent = new Intent(activity, ActivityEditTags.class);
        intent.putExtra(KEY_SET, set);
        activity.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra(KEY_MUSIC);
        musicSet = getIntent().getParcelableExtra(KEY_SET);
        if (music != null) {
            // The song came through the intent, so the editor changes its own copy.
            return false;
        }
        return !isEditableSet(musicSet);
    }

    private static boolean isEditableSet(MusicSet set) {
        return set != null && (set.getId() == MusicSet.ALBUM || set.getId() == MusicSet.ARTIST
                || set.getId() == MusicSet.GENRE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        titleEdit = findViewById(R.id.edit_tags_title);
        artistEdit = findViewById(R.id.edit_tags_artist);
        albumEdit = findViewById(R.id.edit_tags_album);
        genreEdit = findViewById(R.id.edit_tags_genre);
        findViewById(R.id.edit_tags_save).setOnClickListener(this);

        if (music != null) {
            findViewById(R.id.edit_tags_genre_layout).setVisibility(View.GONE);
            titleEdit.setText(music.getTitle());
            artistEdit.setText(music.getArtist());
            albumEdit.setText(music.getAlbum());
        } else {
            // A set has one name to edit: the field of its kind alone is shown.
            int id = musicSet.getId();
            findViewById(R.id.edit_tags_title_layout).setVisibility(View.GONE);
            findViewById(R.id.edit_tags_artist_layout).setVisibility(id == MusicSet.ARTIST ? View.VISIBLE : View.GONE);
            findViewById(R.id.edit_tags_album_layout).setVisibility(id == MusicSet.ALBUM ? View.VISIBLE : View.GONE);
            findViewById(R.id.edit_tags_genre_layout).setVisibility(id == MusicSet.GENRE ? View.VISIBLE : View.GONE);
            getSetEdit().setText(musicSet.getName());
        }
        EditText first = music != null ? titleEdit : getSetEdit();
        first.setSelection(first.getText().length());
    }

    /** The field that holds the set's name. */
    private EditText getSetEdit() {
        switch (musicSet.getId()) {
            case MusicSet.ARTIST:
                return artistEdit;
            case MusicSet.GENRE:
                return genreEdit;
            default:
                return albumEdit;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.edit_tags_save && !saving) {
            if (music != null) {
                saveMusic();
            } else {
                saveMusicSet();
            }
        }
    }

    private void saveMusic() {
        String title = EditTextUtil.getText(titleEdit, true);
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(this, R.string.edit_tags_empty);
            return;
        }
        music.setTitle(title);
        music.setArtist(emptyToUnknown(EditTextUtil.getText(artistEdit, true)));
        music.setAlbum(emptyToUnknown(EditTextUtil.getText(albumEdit, true)));
        final Music edited = music;
        final Context context = getApplicationContext();
        saving = true;
        BackgroundTask.execute(() -> {
            List<Music> list = Collections.singletonList(edited);
            MusicManager.getInstance().updateMusics(list);
            writeMediaStore(context, edited);
            BackgroundRunner.getInstance().post(() -> {
                PlayerManager.getInstance().updateMusics(list);
                PlayerManager.getInstance().notifyDataChanged();
                ToastUtil.show(context, R.string.succeed);
                if (!isDestroyed()) {
                    finish();
                }
            });
        });
    }

    private void saveMusicSet() {
        final String name = EditTextUtil.getText(getSetEdit(), true);
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this, R.string.edit_tags_empty);
            return;
        }
        if (name.equals(musicSet.getName())) {
            finish();
            return;
        }
        final MusicSet oldSet = new MusicSet();
        oldSet.copyFrom(musicSet);
        final MusicSet newSet = new MusicSet();
        newSet.copyFrom(musicSet);
        newSet.setName(name);
        final Context context = getApplicationContext();
        saving = true;
        BackgroundTask.execute(() -> {
            // Renames the name on every song of the set, in the library and the media store.
            MusicManager.getInstance().renameSet(oldSet, name);
            BackgroundRunner.getInstance().post(() -> {
                PlayerManager.getInstance().notifyDataChanged();
                PlayerManager.getInstance().postEvent(new MusicSetEvent(oldSet, newSet));
                ToastUtil.show(context, R.string.succeed);
                if (!isDestroyed()) {
                    finish();
                }
            });
        });
    }

    /** An emptied artist or album field stands for "unknown", as the media store writes it. */
    private static String emptyToUnknown(String value) {
        return TextUtils.isEmpty(value) ? MediaStore.UNKNOWN_STRING : value;
    }

    /**
     * Writes the song's tags to its media-store row. A system that refuses (no write access to
     * another app's file) leaves the library's copy as the one the app shows.
     */
    private static void writeMediaStore(Context context, Music music) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, music.getTitle());
        values.put(MediaStore.Audio.Media.ARTIST, music.getArtist());
        values.put(MediaStore.Audio.Media.ALBUM, music.getAlbum());
        try {
            context.getContentResolver().update(ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), values, null, null);
        } catch (RuntimeException e) {
            DebugConfig.logError("ActivityEditTags", e);
        }
    }
}
