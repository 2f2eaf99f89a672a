/*
 * Lets the user view, type, paste, clear and save the lyric text of a single track. initView reads
 * the track and closes the screen when it is missing. It then wires the menu, edit field and paste
 * button and, once the view is laid out, takes any clipboard text and asks LyricLoader for a
 * stored or same-named lyric. A loaded lyric is read into text in the background and shown by
 * showLyricText, which sets editMode. The text watcher uses editMode and the field's content to
 * decide which menu items and whether the paste button are visible. saveLyric writes a lyric file
 * in the background and finishes on success, and back with unsaved edits asks before leaving.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.AndroidUtil;

import clipboard.LyricClipboardHelper;

import dialog.CacheManager;
import dialog.DialogHelper;

import loader.LyricLoader;

import lrc.LyricProvider;

import lyric.LyricCallback;
import lyric.LyricTextReader;
import lyric.MusicLyricRequest;
import lyric.MusicLyricUpdater;
import lyric.TextLayoutUtil;

import player.MusicSetHelper;

import skin.DialogBinder;
import skin.ThemeManager;

import data.BackgroundTask;

import app.config.DialogStyler;
import app.config.ToolbarUtils;

import util.BackgroundRunner;
import util.ColorUtil;
import util.ConnectivityUtil;
import util.DensityUtil;
import util.EditTextUtil;
import util.FileNameUtils;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityLyricEdit extends BaseActivity implements LyricCallback {
    private Music music;
    private EditText editText;
    private LyricProvider lyric;
    // 0 = not loaded yet, 1 = no existing lyric, 2 = existing lyric shown
    private int editMode = 0;
    /**
     * Clipboard text read once on first creation; it is set to null after a paste, so the paste
     * button works at most once.
     */
    private String clipboardText;

    private MenuItem saveItem;
    private MenuItem deleteItem;
    private View pasteButton;

    /**
     * The extra key "music" must match the one initView reads.
     */
    public static void launch(Context context, Music music) {
        if (MusicSetHelper.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLyricEdit.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            music = intent.getParcelableExtra("music");
        }
        // Without a track there is nothing to load or save, so the screen closes before any view
        // is wired.
        if (music == null) {
            finish();
            return;
        }
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_lyric_edit);
        // Every click is consumed. A too-quick repeat delete tap is ignored.
        toolbar.setOnMenuItemClickListener(item -> {
            // Delete only opens a confirmation, and only when ConnectivityUtil.isConnected returns
            // true; save writes at once.
            if (item.getItemId() == R.id.menu_lyric_delete) {
                if (ConnectivityUtil.isConnected()) {
                    showDeleteConfirmDialog();
                }
            } else if (item.getItemId() == R.id.menu_lyric_save) {
                saveLyric();
            }
            return true;
        });
        deleteItem = toolbar.getMenu().findItem(R.id.menu_lyric_delete);
        saveItem = toolbar.getMenu().findItem(R.id.menu_lyric_save);
        // Both items start hidden; the text watcher and showLyricText reveal them later.
        deleteItem.setVisible(false);
        saveItem.setVisible(false);

        editText = rootView.findViewById(R.id.lrc_edit_input);
        editText.addTextChangedListener(textWatcher);
        pasteButton = findViewById(R.id.btn_paste);
        pasteButton.setOnClickListener(v -> {
            // setText runs the watcher while clipboardText is still set, but the field is no
            // longer empty so the button is hidden; clearing clipboardText afterwards keeps it
            // hidden even if the text is cleared later.
            if (clipboardText != null) {
                editText.setText(clipboardText);
                editText.setSelection(clipboardText.length());
                clipboardText = null;
            }
        });
        // Posted so it runs after layout. The clipboard is read only when savedInstanceState is
        // null, so a recreated screen offers no paste.
        editText.post(() -> {
            if (savedInstanceState == null) {
                LyricClipboardHelper lyricClipboardHelper = new LyricClipboardHelper(this);
                clipboardText = lyricClipboardHelper.getClipboardText();
            }
            // The two flags are combined with bitwise OR so that both lookups are asked for in one
            // load.
            LyricLoader.getInstance().load(new MusicLyricRequest(music), LyricLoader.FLAG_STORED_PATH | LyricLoader.FLAG_SAME_NAME, this);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lryic_edit;
    }

    /**
     * The loader callbacks accept every request, so this screen always gets a result for its own
     * track.
     */
    @Override
    public boolean canLoad(Context context) {
        return true;
    }

    @Override
    public boolean shouldHandle(MusicLyricRequest request) {
        return true;
    }

    @Override
    public void onLoadStart(MusicLyricRequest request) {
    }

    @Override
    protected boolean isDarkStatusBar(DialogBinder theme) {
        return theme.isLightTheme();
    }

    @Override
    public void onLyricLoaded(MusicLyricRequest request, LyricProvider lrc) {
        // Only timed or untimed lyrics are kept. Any other type leaves lyric as it was, null on
        // the first load, which leads to the empty state.
        if (lrc.getType() == LyricProvider.TYPE_TIMED || lrc.getType() == LyricProvider.TYPE_UNTIMED) {
            lyric = lrc;
        }
        if (lyric != null) {
            // The theme's secondary color is passed to the reader as the tag color.
            loadLyricText(lyric, ThemeManager.getInstance().getCurrentTheme().getSecondaryColor());
        } else {
            showLyricText(null);
        }
    }

    private void saveLyric() {
        String txt = EditTextUtil.getText(editText, true);
        // A null result becomes "", so the file write never gets null.
        final String lyricText = TextUtils.isEmpty(txt) ? "" : txt;
        // Empty text is refused only in mode 1, where there is no lyric to replace. In modes 0 and
        // 2 an empty string is still written.
        if (TextUtils.isEmpty(lyricText) && 1 == editMode) {
            ToastUtil.show(this, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
            return;
        }
        BackgroundTask.execute(() -> {
            // The lyric path is built from the track and the file name taken from its audio path.
            final String outputPath = TextLayoutUtil.getLyricPath(music, FileNameUtils.getFileName(music.getPath()));
            final boolean result = TextLayoutUtil.saveLyricFile(lyricText, outputPath);
            // Toast, lyric update and finish run in a runnable posted from the background task
            // once the write has returned.
            BackgroundRunner.getInstance().post(() -> {
                if (result) {
                    ToastUtil.show(this, R.string.audio_editor_succeed);
                    MusicLyricUpdater.update(music, outputPath);
                    finish();
                    return;
                }
                ToastUtil.show(this, R.string.save_lyric_failed);
            });
        });
    }

    /**
     * Reading the lyric into styled text runs as a BackgroundTask, and the result is posted back
     * to showLyricText.
     */
    private void loadLyricText(LyricProvider lyric, int tagColor) {
        BackgroundTask.execute(() -> {
            CharSequence text = LyricTextReader.read(lyric, tagColor);
            BackgroundRunner.getInstance().post(() -> showLyricText(text));
        });
    }

    private void showLyricText(CharSequence text) {
        // Drops the result when the activity was destroyed while the read was running.
        if (isDestroyed()) return;
        // If the user already typed or pasted, the loaded text is dropped and that edit can be saved.
        if (TextUtils.isEmpty(editText.getText())) {
            // setText runs the watcher while editMode is still 0, so showing a loaded lyric does
            // not reveal the save item.
            editText.setText(text);
            // The hint shows a sample of timed lyric lines, one timestamp per line, as a format
            // guide.
            editText.setHint(getString(R.string.add_lyric_hint) +
                    "\n\nExample:\n\n[04:18.14]Michael Jackson - Beat It \n[00:38.36]They told him\n[00:39.38]Don't you ever come around here\n[00:41.38]Don't wanna see your face\n[00:42.87]You better disappear\n[00:44.88]The fire's in their eyes\n[00:46.37]And their words are really clear\n[00:48.12]So beat it, just beat it\n\n\n\n\n");
            boolean isEmpty = TextUtils.isEmpty(text);
            // Example: a stored lyric gives mode 2 with the cursor moved to the start after
            // layout; no lyric gives mode 1.
            editMode = isEmpty ? 1 : 2;
            if (!isEmpty) {
                editText.post(() -> editText.setSelection(0));
            }
        } else {
            // The field already holds the user's own text, so the mode is still recorded and save
            // is shown right away.
            editMode = TextUtils.isEmpty(text) ? 1 : 2;
            saveItem.setVisible(true);
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean isEmpty = TextUtils.isEmpty(s);
            // The paste button shows only while the field is empty and clipboard text is waiting;
            // for example, typing one character hides it.
            ViewUtil.setGone(pasteButton, !isEmpty || clipboardText == null);
            // Delete is offered whenever there is any text to clear.
            deleteItem.setVisible(!isEmpty);
            if (editMode != 0) {
                // In mode 0 save is left alone. In mode 1 it shows only with text. In mode 2 it
                // shows after any change, including clearing, so removing an existing lyric can be
                // saved.
                saveItem.setVisible(!isEmpty || editMode == 2);
            }
        }
    };

    @Override
    public boolean applyTheme(DialogBinder theme, Object target, View view) {
        // The toolbar gets the theme colors and its menu icons take the text color; handled
        // targets return true and skip the base styling.
        if ("toolbar".equals(target)) {
            Toolbar toolbar = (Toolbar) view;
            ToolbarUtils.applyThemeColors(toolbar, theme, false, null);
            ToolbarUtils.tintMenu(toolbar, theme.getTextColor());
            return true;
        }
        if ("dialogEditText".equals(target)) {
            EditText editText = (EditText) view;
            editText.setTextColor(theme.getTextColor());
            editText.setHintTextColor(theme.getHintColor());
            editText.setHintTextColor(theme.isLightTheme() ? 0x4d000000 : 0x4DFFFFFF);
            ViewUtil.setBackground(editText, new ColorDrawable(Color.TRANSPARENT));
            return true;
        }
        if ("pasteBackground".equals(target)) {
            // The paste button gets a rounded selector with a theme-dependent translucent fill and
            // the accent color.
            view.setBackground(ColorUtil.createRoundSelector(theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF, theme.getAccentColor(), DensityUtil.dp2px(this, 50)));
            return true;
        }
        return super.applyTheme(theme, target, view);
    }

    @Override
    public void onBackPressed() {
        // A visible save item stands for unsaved edits. A too-quick repeated press is swallowed
        // without a second dialog.
        if (saveItem != null && saveItem.isVisible()) {
            // While save is visible, back is always consumed; the confirmation opens only when
            // ConnectivityUtil.isConnected returns true.
            if (ConnectivityUtil.isConnected()) {
                showBackConfirmDialog();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Confirming dismisses the dialog and ends the activity through AndroidUtil.end without saving
     * the edit.
     */
    private void showBackConfirmDialog() {
        DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(this);
        builder.title = (getString(R.string.lyric_edit_back_title));
        builder.message = getString(R.string.lyric_edit_back_msg);
        builder.positiveText = getString(R.string.lyric_edit_back_title);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            CacheManager.dismissDialog(this, builder);
            AndroidUtil.end(this);
        };
        DialogHelper.show(this, builder);
    }

    /**
     * Confirming only clears the field; a file changes only if the user then saves, which mode 2
     * allows with empty text.
     */
    private void showDeleteConfirmDialog() {
        DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.lyric_edit_delete_msg);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            CacheManager.dismissDialog(this, builder);
            editText.setText("");
        };
        DialogHelper.show(this, builder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so the field is ready for typing when the user comes
        // back.
        editText.requestFocus();
    }
}
