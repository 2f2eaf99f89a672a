/*
 * Handles the OK button of the lyric rename dialog: it reads the typed name, builds a ".lrc" file
 * in the same folder, and refuses empty names or names already taken. Otherwise it renames through
 * LyricFileOperator, and on success updates the lyric record store, then updates the LyricFile
 * object in place and notifies open lyric list and browser screens.
 */
package app.dialog;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.LyricFile;

import ui.ActivityCallback;
import app.data.LyricRecordStore;
import app.file.FileOperation;
import app.lyric.LyricFileOperator;
import player.PlayerManager;
import util.EditTextUtil;
import util.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * Holds the owning dialog only to reach its activity and lyric file from callbacks that may fire
 * after it was dismissed.
 */
class RenameClickListener implements DialogInterface.OnClickListener {
    final LyricFileDialog dialog;
    final EditText editText;
    final LyricFile lyricFile;

    RenameClickListener(LyricFileDialog dialog, EditText editText, LyricFile lyricFile) {
        this.dialog = dialog;
        this.editText = editText;
        this.lyricFile = lyricFile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The second argument is passed as false to EditTextUtil.getText; an empty result shows an
        // error toast and leaves the rename dialog open so the user can retry.
        String name = EditTextUtil.getText(this.editText, false);
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this.dialog.activity, R.string.equalizer_edit_input_error);
        } else {
            // Dismissed only once a non-empty name was entered, so the existence check below
            // reports its toast after the dialog is gone.
            dialogInterface.dismiss();
            // The extension is always ".lrc" whatever the old one was; e.g. parent
            // "/sdcard/Lyrics" and name "song" give "/sdcard/Lyrics/song.lrc".
            final File file = new File(this.lyricFile.getParentPath(), name + ".lrc");
            if (file.exists()) {
                ToastUtil.show(this.dialog.activity, R.string.name_exist);
            } else {
                LyricFileOperator.rename(lyricFile, file.getAbsolutePath(), new FileOperation.Callback() {
                    @Override
                    public void onResult(List list, int count) {
                        // A count of 0 means nothing was renamed and no feedback is given.
                        if (count > 0) {
                            // Old path is passed together with the new one, so records pointing at
                            // the old file follow it.
                            LyricRecordStore.updatePath(lyricFile.getPath(), file.getPath(), new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(dialog.activity, R.string.rename_success);
                                    // Updated in place after the store update, so screens holding
                                    // this same object see the new name and path.
                                    lyricFile.setName(file.getName());
                                    lyricFile.setPath(file.getPath());
                                    for (ActivityCallback callback : PlayerManager.getInstance().getActivityCallbacks()) {
                                        if (callback != null) {
                                            if (callback instanceof ActivityLyricList) {
                                                ((ActivityLyricList) callback).updateLyric(dialog.lyricFile.getPath(), lyricFile.getPath());
                                            } else if (callback instanceof ActivityLrcBrowser) {
                                                ((ActivityLrcBrowser) callback).refresh();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
