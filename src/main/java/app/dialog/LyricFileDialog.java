/*
 * Offers rename and delete actions for one lyric file passed in the fragment arguments. Tapping an
 * action closes this menu and opens a second, material-styled dialog: rename collects a new name
 * and hands the work to RenameClickListener, while delete asks for confirmation and then deletes
 * through LyricFileOperator. After a successful file operation the lyric record store is updated,
 * and only then are open lyric list or lyric browser screens told to update.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import ui.ActivityCallback;
import ui.StyledDialog;
import app.config.DialogStyler;
import app.data.LyricRecordStore;
import app.file.FileOperation;
import app.lyric.LyricFileOperator;
import player.PlayerManager;
import skin.DialogBinder;
import skin.ThemeManager;
import app.theme.ThemeViewUpdater;
import util.ColorUtil;
import util.DebugConfig;
import util.EditTextUtil;
import util.FileNameUtils;
import util.KeyboardUtils;
import util.ToastUtil;
import util.ViewUtil;
import dialog.DialogHelper;

import com.prisario.music.activity.ActivityLrcBrowser;
import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;

import java.util.List;

public class LyricFileDialog extends StyledDialog implements View.OnClickListener {
    /**
     * Package-private so RenameClickListener can read it; filled from the arguments each time the
     * content view is created.
     */
    LyricFile lyricFile;

    /**
     * Passes the file through a Bundle so it survives fragment recreation.
     */
    public static LyricFileDialog newInstance(LyricFile file) {
        LyricFileDialog menuDialog = new LyricFileDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("LyricFile", file);
        menuDialog.setArguments(bundle);
        return menuDialog;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the field stays null and both actions would receive null.
        if (this.getArguments() != null) {
            this.lyricFile = this.getArguments().getParcelable("LyricFile");
        }

        View v = inflater.inflate(R.layout.dialog_lrc_file_operation, null);
        v.findViewById(R.id.lyric_rename).setOnClickListener(this);
        v.findViewById(R.id.lyric_delete).setOnClickListener(this);
        return v;
    }

    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        if ("dialogTextButton".equals(tag)) {
            ((TextView) view).setTextColor(theme.getThemeColor());
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, theme.getRippleColor()));
            return true;
        }

        return super.applyTheme(theme, tag, view);
    }

    private void showRenameDialog(LyricFile file) {
        // The edit field is themed, limited to 120 characters and prefilled with the current name
        // minus extension, fully selected so typing replaces it.
        EditText editText = (EditText) this.getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ThemeManager.getInstance().applyTag(editText, ThemeViewUpdater.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        EditTextUtil.setMaxLength(editText, 120);
        editText.setText(FileNameUtils.getNameWithoutExtension(file.getPath()));
        Selection.selectAll(editText.getText());
        KeyboardUtils.showKeyboard(editText, this.activity);
        DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(activity);
        builder.title = ((BaseActivity) this.activity).getString(R.string.rename);
        builder.customView = editText;
        // adjust pan, keep the soft keyboard visible
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        // Validation, the existence check and the rename itself live in RenameClickListener, which
        // keeps the rename dialog open on empty input.
        DialogInterface.OnClickListener renameClickListener = new RenameClickListener(this, editText, file);
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // Button labels are upper-cased here to match the material style; the delete dialog keeps
        // them as written.
        builder.positiveText = ((BaseActivity) this.activity).getString(R.string.ok).toUpperCase();
        builder.positiveListener = renameClickListener;
        builder.negativeText = ((BaseActivity) this.activity).getString(R.string.cancel).toUpperCase();
        builder.negativeListener = cancelClickListener;
        // Hides the keyboard on every kind of dismissal, since it was forced visible when the
        // dialog opened.
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, LyricFileDialog.this.activity);
            }
        };
        DialogHelper.show(this.activity, builder);
    }

    private void showDeleteDialog(LyricFile file) {
        final DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(activity);
        builder.title = ((BaseActivity) this.activity).getString(R.string.delete);
        // The confirmation message includes the file's display name.
        builder.message = ((BaseActivity) this.activity).getString(R.string.delete_file_tip, file.getName());
        builder.positiveText = ((BaseActivity) this.activity).getString(R.string.ok);
        builder.negativeText = ((BaseActivity) this.activity).getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletion runs through LyricFileOperator; the callback gets the succeeded list
                // and a result count.
                LyricFileOperator.delete(file, new FileOperation.Callback() {
                    @Override
                    public void onResult(List succeed, int result) {
                        if (DebugConfig.DEBUG) {
                            Log.e("rowan", "onResult :" + result + " succeed:" + succeed.size());
                        }
                        // Store and screens are touched only when at least one file was deleted;
                        // otherwise nothing is reported.
                        if (result > 0) {
                            // Passing null as the new path records that the file no longer exists;
                            // the runnable runs once the store update is done.
                            LyricRecordStore.updatePath(file.getPath(), null, new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(activity, R.string.delete_success);
                                    // Walks every registered activity callback; lyric lists drop
                                    // the entry for this path and lyric browsers reload.
                                    for (ActivityCallback lyricCallback : PlayerManager.getInstance().getActivityCallbacks()) {
                                        if (lyricCallback != null) {
                                            if (lyricCallback instanceof ActivityLyricList) {
                                                ((ActivityLyricList) lyricCallback).updateLyric(lyricFile.getPath(), null);
                                            } else if (lyricCallback instanceof ActivityLrcBrowser) {
                                                ((ActivityLrcBrowser) lyricCallback).refresh();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };

        DialogHelper.show(activity, builder);
    }

    @Override
    public void onClick(View v) {
        // The menu closes first; the follow-up dialog is shown on the activity, so it does not
        // depend on this fragment staying visible.
        dismiss();
        if (v.getId() == R.id.lyric_rename) {
            showRenameDialog(lyricFile);
        } else if (v.getId() == R.id.lyric_delete) {
            showDeleteDialog(lyricFile);
        }
    }
}
