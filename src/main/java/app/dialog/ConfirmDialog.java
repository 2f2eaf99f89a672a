package app.dialog;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.MusicSetUtil;
import app.config.RingtoneHelper;
import audio.mp3.free.music.player.R;
import base.BaseDialog;
import data.BackgroundTask;
import data.MusicManager;
import event.MusicSetRemovedEvent;
import model.MusicListBuilder;
import player.PlayerManager;
import util.BackgroundRunner;
import util.DebugConfig;
import util.ToastUtil;

/**
 * Asks the user to confirm one operation on songs or a set, then carries it out off the main
 * thread. The operation is one of the TYPE_* codes; what it acts on comes from a
 * {@link MusicListBuilder}: the chosen songs, the set they are in, or a whole set.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    /** Deletes the songs' files from the device. */
    public static final int TYPE_DELETE_MUSICS = 1;
    /** Takes the songs out of their set (a playlist, the favourites or the play queue). */
    public static final int TYPE_REMOVE_FROM_SET = 2;
    /** Deletes a playlist, or the files of every song of an album, artist, folder or genre. */
    public static final int TYPE_DELETE_SET = 3;
    /** Empties a playlist, the favourites or the play queue. */
    public static final int TYPE_CLEAR_SET = 4;
    /** Makes the song the phone's ringtone. */
    public static final int TYPE_RINGTONE = 6;
    /** A delete without "also delete the files": the songs leave the library (see ActivityDeletedMusic). */
    private static final int TYPE_REMOVE_FROM_LIBRARY = 7;

    private static final String TAG = "ConfirmDialog";
    private static final String KEY_TYPE = "type";
    private static final String KEY_MUSICS = "musics";
    private static final String KEY_SET = "set";

    private int type;
    private ArrayList<Music> musics;
    private MusicSet musicSet;
    /** The delete choice "also delete the files"; without it the songs only leave the library. */
    private CheckBox deleteFiles;

    /** A dialog confirming operation {@code type} on what {@code builder} describes. */
    public static ConfirmDialog newInstance(int type, MusicListBuilder builder) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putParcelableArrayList(KEY_MUSICS, builder.getMusics());
        bundle.putParcelable(KEY_SET, builder.getMusicSet());
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = requireArguments();
        type = arguments.getInt(KEY_TYPE);
        musics = arguments.getParcelableArrayList(KEY_MUSICS);
        if (musics == null) {
            musics = new ArrayList<>();
        }
        musicSet = arguments.getParcelable(KEY_SET);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView message = view.findViewById(R.id.dialog_message);
        TextView okButton = view.findViewById(R.id.dialog_button_ok);
        title.setText(getTitleRes());
        message.setText(getMessage());
        okButton.setText(getButtonRes());
        deleteFiles = view.findViewById(R.id.confirm_delete_files);
        boolean songsGo = type == TYPE_DELETE_MUSICS || (type == TYPE_DELETE_SET && isKindSet());
        deleteFiles.setVisibility(songsGo ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        okButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        dismissAllowingStateLoss();
        if (view.getId() == R.id.dialog_button_ok) {
            perform(activity);
        }
    }

    private boolean isQueue() {
        return musicSet != null && musicSet.getId() == MusicSet.QUEUE;
    }

    /** True for a set of one kind (album, artist, folder, genre), whose delete deletes files. */
    private boolean isKindSet() {
        return isKindSet(musicSet);
    }

    private static boolean isKindSet(MusicSet set) {
        if (set == null) {
            return false;
        }
        int id = set.getId();
        return id == MusicSet.ALBUM || id == MusicSet.ARTIST || id == MusicSet.FOLDER || id == MusicSet.GENRE;
    }

    private String getSetName() {
        return musicSet == null ? "" : MusicSetUtil.getSetDisplayName(musicSet);
    }

    private int getTitleRes() {
        switch (type) {
            case TYPE_REMOVE_FROM_SET:
                return isQueue() ? R.string.remove_from_queue_2 : R.string.remove_from_list;
            case TYPE_DELETE_SET:
                return isKindSet() ? R.string.delete_from_device : R.string.delete_playlist;
            case TYPE_CLEAR_SET:
                return R.string.clear;
            case TYPE_RINGTONE:
                return R.string.dlg_ringtone;
            case TYPE_DELETE_MUSICS:
            default:
                return R.string.delete_from_device;
        }
    }

    private int getButtonRes() {
        switch (type) {
            case TYPE_REMOVE_FROM_SET:
                return R.string.remove;
            case TYPE_CLEAR_SET:
                return R.string.clear;
            case TYPE_RINGTONE:
                return R.string.confirm;
            default:
                return R.string.delete;
        }
    }

    private String getMessage() {
        switch (type) {
            case TYPE_DELETE_MUSICS:
                if (musics.size() == 1) {
                    return getString(R.string.delete_file_tip, musics.get(0).getTitle());
                }
                return getString(R.string.delete_musics);
            case TYPE_REMOVE_FROM_SET:
                return isQueue() ? getString(R.string.confirm_remove_from_queue, musics.size())
                        : getString(R.string.confirm_remove_from_set, musics.size(), getSetName());
            case TYPE_DELETE_SET:
                return isKindSet() ? getString(R.string.confirm_delete_set_musics, getSetName())
                        : getString(R.string.delete_playlist_x, getSetName());
            case TYPE_CLEAR_SET:
                return isQueue() ? getString(R.string.confirm_clear_queue)
                        : getString(R.string.confirm_clear_set, getSetName());
            case TYPE_RINGTONE:
                return musics.isEmpty() ? "" : getString(R.string.confirm_ringtone, musics.get(0).getTitle());
            default:
                return "";
        }
    }

    /** Carries out the confirmed operation. */
    private void perform(final Activity host) {
        if (host == null) {
            return;
        }
        final Context context = host.getApplicationContext();
        switch (type) {
            case TYPE_RINGTONE:
                if (!musics.isEmpty()) {
                    RingtoneHelper.setAsRingtone(host, musics.get(0));
                }
                return;
            case TYPE_REMOVE_FROM_SET:
                if (isQueue()) {
                    PlayerManager.getInstance().removeFromQueue(musics);
                    return;
                }
                break;
            case TYPE_CLEAR_SET:
                if (isQueue()) {
                    PlayerManager.getInstance().removeFromQueue(PlayerManager.getInstance().getPlayQueue(true));
                    return;
                }
                break;
            case TYPE_DELETE_MUSICS:
            case TYPE_DELETE_SET:
                break;
            default:
                return;
        }
        final MusicSet set = musicSet;
        final List<Music> chosen = new ArrayList<>(musics);
        // Songs only taken out of the library wait under Settings > Removed songs.
        final int operation = deleteFiles.isChecked() ? type : TYPE_REMOVE_FROM_LIBRARY;
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final boolean done = performInBackground(context, operation, chosen, set);
                BackgroundRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        PlayerManager.getInstance().notifyDataChanged();
                        if (type == TYPE_DELETE_SET && done) {
                            PlayerManager.getInstance().postEvent(new MusicSetRemovedEvent(set));
                        }
                        // The several-sets screen deleted the songs of its chosen sets: they go.
                        if (done && host instanceof ActivityMusicSetEdit) {
                            ((ActivityMusicSetEdit) host).removeSelected();
                        }
                        if (type == TYPE_DELETE_MUSICS || type == TYPE_DELETE_SET) {
                            ToastUtil.show(context, done ? R.string.delete_success : R.string.delete_failed);
                        }
                    }
                });
            }
        });
    }

    /** The database and file work of an operation; returns whether it did what was asked. */
    private static boolean performInBackground(Context context, int operation, List<Music> chosen, MusicSet set) {
        MusicManager manager = MusicManager.getInstance();
        switch (operation) {
            case TYPE_DELETE_MUSICS:
                return deleteFiles(context, chosen) == chosen.size();
            case TYPE_REMOVE_FROM_LIBRARY:
                List<Music> removed = chosen.isEmpty() && set != null ? manager.getMusicList(set) : chosen;
                for (Music music : removed) {
                    music.setDeleteState(MusicManager.DELETE_STATE_REMOVED);
                }
                manager.updateMusics(removed);
                return true;
            case TYPE_REMOVE_FROM_SET:
                manager.removeFromSet(chosen, set);
                return true;
            case TYPE_CLEAR_SET:
                if (set != null && set.getId() >= MusicSet.FAVORITE) {
                    manager.removeFromSet(manager.getMusicList(set), set);
                }
                return true;
            case TYPE_DELETE_SET:
                if (set == null) {
                    return false;
                }
                if (isKindSet(set)) {
                    List<Music> songs = manager.getMusicList(set);
                    return deleteFiles(context, songs) == songs.size();
                }
                manager.deletePlaylists(Collections.singletonList(set));
                return true;
            default:
                return false;
        }
    }

    /**
     * Deletes the songs' files and their media-store rows, and marks the songs deleted in the
     * library (the next scan drops them). Returns how many files are gone.
     */
    private static int deleteFiles(Context context, List<Music> songs) {
        List<Music> deleted = new ArrayList<>();
        for (Music music : songs) {
            if (music == null) {
                continue;
            }
            String path = music.getPath();
            boolean gone;
            if (TextUtils.isEmpty(path)) {
                gone = false;
            } else {
                File file = new File(path);
                gone = file.delete() || !file.exists();
            }
            if (!gone) {
                continue;
            }
            try {
                context.getContentResolver().delete(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), null, null);
            } catch (RuntimeException e) {
                // The file is gone; a media store that refuses the row drops it on its next scan.
                DebugConfig.logError(TAG, e);
            }
            music.setDeleteState(MusicManager.DELETE_STATE_DELETED);
            deleted.add(music);
        }
        MusicManager.getInstance().updateMusics(deleted);
        return deleted.size();
    }
}
