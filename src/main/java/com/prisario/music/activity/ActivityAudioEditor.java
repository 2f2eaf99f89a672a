/*
 * Lets the user trim an audio track and save the selected range as a new track. The static
 * launcher checks the file format. onViewsCreated then builds a ClipPlayer and runs LoadSoundTask
 * on a cached thread pool to decode the waveform, and the editing controls stay disabled until
 * that finishes. The waveform view, the two time fields, the nudge and mark buttons and the player
 * all read and write the same clip bounds in milliseconds, and each handler pushes a change to the
 * others so they stay in step. Saving goes through an optional warning dialog and a name dialog,
 * then SaveClipTask writes the frame range off the main thread, inserts the new track into the
 * library and closes the screen on success.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import clip.ClipPlayer;
import clip.FastForwardTouchListener;
import clip.SoundFile;

import util.ColorUtil;
import util.ConnectivityUtil;
import util.DensityUtil;
import util.EditTextUtil;
import util.FileNameUtils;
import util.KeyboardUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeManager;

import writer.ClipWriter;
import writer.LegacyClipWriter;
import writer.ScopedClipWriter;

import app.config.ActionGuard;
import app.config.DialogStyler;
import app.config.MusicPreferences;
import app.config.MusicSetLabelHelper;
import storage.PathUtils;
import app.config.ToolbarUtils;

import app.theme.ThemeViewUpdater;

import dialog.CacheManager;
import dialog.DialogHelper;

import data.MusicManager;

import player.PlayerManager;

/**
 * The activity is itself the callback for player events, wave-view clip edits, button clicks,
 * fast-forward touches and typed times, so all of these handlers share the fields below.
 */
public class ActivityAudioEditor extends BaseActivity implements ClipPlayer.Listener, SoundWaveView.OnClipChangedListener, View.OnClickListener, FastForwardTouchListener.Listener, TimeEditText.OnInputTimeChangedListener {
    private Toolbar toolbar;
    private SoundWaveView waveView;
    private TextView startText;
    private TextView endText;
    private TextView lengthText;
    private TimeEditText startTimeEdit;
    private TimeEditText endTimeEdit;
    private ImageView playButton;
    private ImageView startMinusButton;
    private ImageView startPlusButton;
    private ImageView endMinusButton;
    private ImageView endPlusButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private TextView infoText;
    private Music music;
    private ImageView previousButton;
    private ImageView nextButton;
    /**
     * Created in onViewsCreated and shared by LoadSoundTask and SaveClipTask; being a cached pool,
     * each executeOnExecutor call can get its own thread.
     */
    private Executor executor;
    /**
     * Assigned in onViewsCreated; onDestroy is the only method here that checks it for null before
     * use.
     */
    private ClipPlayer player;

    /**
     * Unsupported formats are rejected here with a toast, before the activity opens. The
     * "music_bundle"/"music" keys must match what onViewsCreated reads back.
     */
    public static void start(Context context, Music music) {
        String extension = FileNameUtils.getFileExtension(music.getPath(), false);
        if (!SoundFile.isSupported(extension)) {
            ToastUtil.show(context, context.getString(R.string.format_not_support, extension));
            return;
        }
        // The Music is parcelled inside a nested Bundle rather than directly on the Intent, and
        // onViewsCreated unwraps it in the same two steps.
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        intent.putExtra("music_bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * Covers the editing inputs but not the zoom buttons, whose state comes from
     * updateZoomButtons. Called with false at setup and while a save runs, and with true when
     * loading or saving ends. The save menu item checks playButton's enabled state, so this also
     * gates saving.
     */
    private void setControlsEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        startText.setEnabled(enabled);
        endText.setEnabled(enabled);
        waveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeEdit.setEnabled(enabled);
        endTimeEdit.setEnabled(enabled);
    }

    /**
     * Shown by saveClip when the frame range is empty or the duration is too short; it has only an
     * OK button with no listener.
     */
    private void showErrorDialog() {
        DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(ActivityAudioEditor.this);
        builder.title = (getString(R.string.error));
        builder.message = (getString(R.string.song_clip_error));
        builder.positiveText = (getString(R.string.ok));
        DialogHelper.show(this, builder);
    }

    /**
     * Asks for the new file name, prefilled from the track title plus the editor suffix and fully
     * selected so typing replaces it. The saved file keeps the source extension and is placed
     * under PathUtils.getRootPath(); the task starts only once the name is valid and not already
     * taken.
     */
    private void showSaveDialog(final SaveClipTask task) {
        final EditText edit = (EditText) getLayoutInflater().inflate(R.layout.include_limit_edit_text, null);
        ThemeManager.getInstance().applyTag(edit, ThemeViewUpdater.INSTANCE, "TAG_DIALOG_EDIT_TEXT");
        // Caps the typed name at 120 characters.
        EditTextUtil.setMaxLength(edit, 120);
        KeyboardUtils.showKeyboard(edit, this);
        final String extension = FileNameUtils.getFileExtension(music.getPath(), true);
        // The field shows a bare name: the path built here is reduced by getNameWithoutExtension,
        // and the positive listener adds the root path and extension back.
        edit.setText(FileNameUtils.getNameWithoutExtension(FileNameUtils.appendSuffix(PathUtils.getRootPath() + music.getTitle() + extension, getString(R.string.audio_editor_extension))));
        Selection.selectAll(edit.getText());
        final DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(ActivityAudioEditor.this);
        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Invalid or existing names show a toast and return before dismissDialog is
                // called.
                String name = EditTextUtil.getText(edit, false);
                if (MusicSetLabelHelper.isInvalidName(name)) {
                    ToastUtil.show(getApplicationContext(), R.string.input_error);
                    return;
                }
                // Same root directory and source extension as were used for the prefilled text.
                String path = PathUtils.getRootPath() + name + extension;
                if (FileNameUtils.exists(path)) {
                    ToastUtil.show(getApplicationContext(), R.string.name_exist);
                    return;
                }
                // An AsyncTask can be executed only once, so each save needs a fresh SaveClipTask,
                // which the menu handler creates every time.
                task.executeOnExecutor(executor, path);
                CacheManager.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CacheManager.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        builder.title = (getString(R.string.save));
        builder.customView = edit;
        // Keeps the keyboard showing and pans the window so the field stays visible.
        builder.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        builder.positiveText = (getString(R.string.save).toUpperCase());
        builder.positiveListener = positiveListener;
        builder.negativeText = (getString(R.string.cancel).toUpperCase());
        builder.negativeListener = negativeListener;
        // Hides the keyboard whichever way the dialog closes.
        builder.onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(edit, ActivityAudioEditor.this);
            }
        };
        DialogHelper.show(this, builder);
    }

    /**
     * Shown when the clip is shorter than the exclude-duration preference while the ignore flag is
     * set. Both answers lead on to the save dialog; they differ only in whether the preference is
     * changed.
     */
    private void showShortClipDialog(final SaveClipTask task, final boolean askAgain) {
        DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(ActivityAudioEditor.this);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (askAgain) {
                    // Only Yes with askAgain clears the ignore flag; saveClip always passes true.
                    MusicPreferences.getInstance().setIgnore60SecondsMusic(false);
                }
                showSaveDialog(task);
                CacheManager.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSaveDialog(task);
                CacheManager.dismissDialog(ActivityAudioEditor.this, builder);
            }
        };
        builder.title = (getString(R.string.audio_editor_title));
        builder.message = (getString(R.string.audio_editor_warning));
        builder.positiveText = (getString(android.R.string.yes).toUpperCase());
        builder.positiveListener = positiveListener;
        builder.negativeText = (getString(android.R.string.no).toUpperCase());
        builder.negativeListener = negativeListener;
        DialogHelper.show(this, builder);
    }

    /**
     * Recomputed after each zoom and after a waveform is loaded or restored, since the limits come
     * from the wave view's current state.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    /**
     * Entry point from the save menu item; picks the error dialog, the short-clip warning or the
     * name dialog.
     */
    private void saveClip(SaveClipTask task) {
        // Only a non-empty frame range with a duration above 39 can be saved
        if (task.startFrame < task.endFrame && task.duration > 39) {
            // Pending text in whichever time field has focus is committed before any dialog opens.
            if (startTimeEdit.isFocused()) {
                startTimeEdit.commitInput();
            } else if (endTimeEdit.isFocused()) {
                endTimeEdit.commitInput();
            }
            long duration = task.duration;
            boolean isIgnoreMusic = MusicPreferences.getInstance().isIgnore60SecondsMusic();
            // A clip below the exclude duration gets the warning only while the ignore flag is on;
            // otherwise, or for longer clips, the name dialog opens directly.
            if (duration < MusicPreferences.getInstance().getExcludeMusicDuration() && isIgnoreMusic) {
                showShortClipDialog(task, true);
            } else {
                showSaveDialog(task);
            }
        } else {
            showErrorDialog();
        }
    }

    /**
     * Binds views and listeners. Runs at first creation and again from onOrientationChanged on the
     * newly inflated layout, so every field here is reassigned to the new views.
     */
    @Override
    protected void initView(View parent, Bundle savedInstanceState) {
        // Pauses the app's main playback so it does not play at the same time as the clip preview.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // initView runs again from onOrientationChanged on the same toolbar, so the menu is
        // cleared first to avoid duplicate items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_audio_editor);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (R.id.menu_save == item.getItemId()) {
                    // Preview playback stops before saving.
                    player.pause();
                    // playButton is enabled only after a successful load and while no save is
                    // running, so this blocks saving before the waveform exists and starting a
                    // second save. A connection must also be reported by ConnectivityUtil.
                    if (playButton.isEnabled() && ConnectivityUtil.isConnected()) {
                        // Frames come from the wave view. The duration feeds the short-clip check
                        // and the new track's metadata.
                        SaveClipTask task = new SaveClipTask(waveView.getSoundFile());
                        task.setStartFrame(waveView.getStartFrame());
                        task.setEndFrame(waveView.getEndFrame());
                        task.setDuration(waveView.getClipDuration());
                        saveClip(task);
                    }
                }
                // Returns true for every item, so any click counts as handled.
                return true;
            }
        });
        ToolbarUtils.applyTitleStyle(toolbar);
        waveView = findViewById(R.id.audio_editor_wave);
        lengthText = findViewById(R.id.audio_editor_length);
        startTimeEdit = findViewById(R.id.audio_editor_start_time);
        endTimeEdit = findViewById(R.id.audio_editor_end_time);
        playButton = findViewById(R.id.audio_editor_play);
        startPlusButton = findViewById(R.id.audio_editor_start_plus);
        startMinusButton = findViewById(R.id.audio_editor_start_minus);
        endPlusButton = findViewById(R.id.audio_editor_end_plus);
        endMinusButton = findViewById(R.id.audio_editor_end_minus);
        zoomInButton = findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = findViewById(R.id.audio_editor_zoom_out);
        startText = findViewById(R.id.audio_editor_start);
        endText = findViewById(R.id.audio_editor_end);
        previousButton = findViewById(R.id.audio_editor_previous);
        nextButton = findViewById(R.id.audio_editor_next);
        infoText = findViewById(R.id.audio_editor_info);
        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        previousButton.setOnTouchListener(new FastForwardTouchListener(this));
        nextButton.setOnTouchListener(new FastForwardTouchListener(this));
        // Corner radius of 4dp and stroke of 1dp, converted to pixels for the outlined backgrounds
        // of the start and end mark buttons.
        int corner = DensityUtil.dp2px(this, 4.0F);
        int strokeWidth = DensityUtil.dp2px(this, 1.0F);
        ViewUtil.setBackground(startText, ColorUtil.createBackground(corner, strokeWidth, Color.WHITE, 0x33FFFFFF));
        ViewUtil.setBackground(endText, ColorUtil.createBackground(corner, strokeWidth, Color.WHITE, 0x33FFFFFF));
        // The tint list follows the enabled state that updateZoomButtons sets.
        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        startTimeEdit.setOnInputTimeChangedListener(this);
        endTimeEdit.setOnInputTimeChangedListener(this);
        waveView.setOnClipChangedListener(this);
        // The drawable holds both trim icons; playButton's selected state, which onPlayingChanged
        // sets, picks between them.
        playButton.setImageDrawable(ColorUtil.createSelectorDrawable(this, new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));
        // Disabled until LoadSoundTask delivers a sound file.
        setControlsEnabled(false);
        // onOrientationChanged passes a non-null Bundle, so this check runs only on a fresh start.
        if (savedInstanceState == null) {
            ActionGuard.check(this, false);
        }
    }

    @Override
    protected int getLayoutId() {
        // Both layouts must define every view id that initView looks up.
        return isLandscape ? R.layout.activity_audio_editor_land : R.layout.activity_audio_editor;
    }

    /**
     * When playback stops, the player's range is reset to the clip bounds, undoing any wider range
     * that onSeekWithinClip set for a seek outside the clip. When playback starts, the main player
     * is paused again.
     */
    @Override
    public void onPlayingChanged(boolean playing) {
        if (!playing) {
            int startPosition = waveView.getClipLeftMilliseconds();
            int endPosition = waveView.getClipRightMilliseconds();
            player.setStartMillis(startPosition);
            player.setEndMillis(endPosition);
        } else {
            PlayerManager.getInstance().pause();
        }
        playButton.setSelected(playing);
        waveView.setSeek(true);
    }

    @Override
    public void onRightTimeChanged(int time) {
        if (time < 0) {
            time = 0;
        }
        endTimeEdit.setText(TimeEditText.format(time));
        player.setEndMillis(time);
        int length = time - waveView.getClipLeftMilliseconds();
        lengthText.setText(TimeEditText.format((int) Math.max(waveView.getMinRangeTime(), length)));
    }

    @Override
    public void onLeftTimeChanged(int time) {
        if (time < 0) {
            time = 0;
        }
        startTimeEdit.setText(TimeEditText.format(time));
        player.setStartMillis(time);
        int length = waveView.getClipRightMilliseconds() - time;
        lengthText.setText(TimeEditText.format((int) Math.max(waveView.getMinRangeTime(), length)));
    }

    @Override
    public void onProgressChanged(int progress) {
        waveView.setProgress(progress);
    }

    @Override
    protected void onViewsCreated() {
        super.onViewsCreated();
        Bundle bundle = getIntent().getBundleExtra("music_bundle");
        if (bundle != null) {
            music = bundle.getParcelable("music");
        }
        // After this fallback, music is non-null from here on.
        if (music == null) {
            music = Music.createEmpty();
        }
        executor = Executors.newCachedThreadPool();
        boolean loadSuccess = false;
        if (music != null) {
            toolbar.setTitle(music.getTitle());
            player = new ClipPlayer(music);
            player.setListener(this);
            boolean loaded = player.load();
            if (loaded) {
                // A zero duration in the metadata is taken from the player instead. If it is still
                // 0, no waveform load starts and the error toast shows.
                if (music.getDuration() == 0) {
                    music.setDuration(player.getDuration());
                }
                if (music.getDuration() != 0) {
                    // Decoding runs on the executor; the controls stay disabled until
                    // onSoundFileLoaded runs.
                    new LoadSoundTask().executeOnExecutor(executor, new Music[]{music});
                    loadSuccess = true;
                }
            }
        }
        if (!loadSuccess) {
            ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
        }
    }

    @Override
    protected void onOrientationChanged(boolean isShow) {
        super.onOrientationChanged(isShow);
        SoundWaveView originWaveView = waveView;
        View originPlayButton = playButton;
        TimeEditText originStartEdit = startTimeEdit;
        TimeEditText originEndEdit = endTimeEdit;
        TextView originInfoText = infoText;
        setContentView(createContentView());
        // A non-null Bundle is passed on purpose; initView uses it to tell a rotation from a fresh
        // start.
        initView(rootView, new Bundle());
        // Only the base onViewsCreated runs, so the player is not recreated and the sound file is
        // not reloaded.
        super.onViewsCreated();
        if (music != null) {
            toolbar.setTitle(music.getTitle());
        }
        // With no previous wave view, the new views keep the defaults set in initView.
        if (originWaveView != null) {
            startTimeEdit.setMinTime(originStartEdit.getMinTime());
            startTimeEdit.setMaxTime(originStartEdit.getMaxTime());
            endTimeEdit.setMinTime(originEndEdit.getMinTime());
            endTimeEdit.setMaxTime(originEndEdit.getMaxTime());
            infoText.setText(originInfoText.getText());
            setControlsEnabled(originPlayButton.isEnabled());
            playButton.setSelected(originPlayButton.isSelected());
            // The wave state is copied before updateZoomButtons reads the zoom limits from it.
            waveView.setEditorState(originWaveView);
            updateZoomButtons();
        }
    }

    @Override
    protected int getStatusBarColor(DialogBinder param) {
        return getResources().getColor(R.color.title_bg);
    }

    @Override
    public void onInputTimeChanged(TimeEditText view, String text, int value) {
        if (startTimeEdit == view) {
            if (value > waveView.getClipRightMilliseconds()) {
                value = waveView.getClipRightMilliseconds();
                view.setText(TimeEditText.format(value));
            }
            waveView.setClipLeft(value, false);
            player.setStartMillis(value);
        } else if (endTimeEdit == view) {
            if (TextUtils.isEmpty(text)) {
                value = waveView.getClipLeftMilliseconds();
                view.setText(TimeEditText.format(value));
            } else if (value < waveView.getClipLeftMilliseconds()) {
                value = waveView.getClipLeftMilliseconds();
                view.setText(TimeEditText.format(value));
            }
            waveView.setClipRight(value);
            player.setEndMillis(value);
        }
        // Length is recomputed from the wave view's edges after the change rather than from the
        // typed value.
        int length = waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds();
        lengthText.setText(TimeEditText.format((int) Math.max(waveView.getMinRangeTime(), length)));
    }

    @Override
    public void applyTheme(DialogBinder dialogBinder) {
        ThemeManager.getInstance().applyTheme(rootView, new SkinViewSetter() {
            @Override
            public boolean applyTheme(DialogBinder binder, Object tag, View view) {
                if ("soundWaveView".equals(tag)) {
                    SoundWaveView waveView = (SoundWaveView) view;
                    waveView.setWaveLineColor(binder.getAccentColor());
                    return true;
                }
                return false;
            }
        });
        if (isImmersiveStatusBar()) {
            updateStatusBar(dialogBinder);
        }
    }

    @Override
    public void onFocusChanged(boolean focus) {
        if (focus) {
            player.pause();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Marks the current playback position as the clip end, but only during playback and
            // only past the clip start. For example, position 15000 with start 10000 sets the end
            // to 15000 and the length to 5000.
            case R.id.audio_editor_end: {
                if (player.isPlaying()) {
                    int position = player.getPosition();
                    // A negative position is ignored without a toast.
                    if (position >= 0) {
                        if (position > waveView.getClipLeftMilliseconds()) {
                            waveView.setClipRight(position);
                            player.setEndMillis(position);
                            endTimeEdit.setText(TimeEditText.format(position));
                            lengthText.setText(TimeEditText.format(waveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_end_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            }
            case R.id.audio_editor_end_minus: {
                // Nudge buttons move an edge by 10 ms. The end never goes below the start: with
                // start 5000 and end 5005, minus gives 5000.
                int endPosition = waveView.getClipRightMilliseconds() - 10;
                endPosition = Math.max(waveView.getClipLeftMilliseconds(), endPosition);
                waveView.setClipRight(endPosition);
                // Uses the value the wave view reports after the move, then syncs the field,
                // player and length through onRightTimeChanged.
                onRightTimeChanged(waveView.getClipRightMilliseconds());
                break;
            }
            case R.id.audio_editor_end_plus: {
                int endPosition = waveView.getClipRightMilliseconds() + 10;
                // The end is capped at the track duration.
                endPosition = Math.min(waveView.getDuration(), endPosition);
                waveView.setClipRight(endPosition);
                onRightTimeChanged(waveView.getClipRightMilliseconds());
                break;
            }
            case R.id.audio_editor_play: {
                player.togglePlay();
                break;
            }
            case R.id.audio_editor_start: {
                // Marks the position as the clip start only during playback and only before the
                // clip end. The end is re-sent to the player together with the new start.
                if (player.isPlaying()) {
                    int position = player.getPosition();
                    if (position >= 0) {
                        if (position < waveView.getClipRightMilliseconds()) {
                            waveView.setClipLeft(position, false);
                            player.setStartMillis(position);
                            player.setEndMillis(waveView.getClipRightMilliseconds());
                            startTimeEdit.setText(TimeEditText.format(position));
                            lengthText.setText(TimeEditText.format(waveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_start_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            }
            case R.id.audio_editor_start_minus: {
                int startPosition = waveView.getClipLeftMilliseconds() - 10;
                // The start is floored at 0 here; the plus button caps it at the clip end.
                startPosition = Math.max(0, startPosition);
                waveView.setClipLeft(startPosition, false);
                onLeftTimeChanged(waveView.getClipLeftMilliseconds());
                break;
            }
            case R.id.audio_editor_start_plus: {
                int startPosition = waveView.getClipLeftMilliseconds() + 10;
                startPosition = Math.min(waveView.getClipRightMilliseconds(), startPosition);
                waveView.setClipLeft(startPosition, false);
                onLeftTimeChanged(waveView.getClipLeftMilliseconds());
                break;
            }
            case R.id.audio_editor_zoom_in: {
                waveView.zoomIn();
                updateZoomButtons();
                break;
            }
            case R.id.audio_editor_zoom_out: {
                waveView.zoomOut();
                updateZoomButtons();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // player is only assigned once onViewsCreated has run.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onFastForward(View target) {
        if (target == previousButton) {
            if (player.isPlaying()) {
                player.seekBackward();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        } else if (target == nextButton) {
            if (player.isPlaying()) {
                player.seekForward();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.pause();
    }

    @Override
    public void onSeekWithinClip(int millis) {
        // Limit playback to the region (before, inside or after the clip) that holds the seek position
        int clipStart = waveView.getClipLeftMilliseconds();
        int clipEnd = waveView.getClipRightMilliseconds();
        // Example with a clip of 10000–20000: a seek to 5000 plays 0–10000, a seek to 15000 plays
        // 10000–20000, and a seek to 25000 plays from 20000 with Integer.MAX_VALUE as an open end.
        if (millis < clipStart) {
            player.setStartMillis(0);
            player.setEndMillis(clipStart);
        } else if (millis < clipEnd) {
            player.setStartMillis(clipStart);
            player.setEndMillis(clipEnd);
        } else {
            player.setStartMillis(clipEnd);
            player.setEndMillis(Integer.MAX_VALUE);
        }
        // The seek comes after the range is set, so the target lies inside the new range.
        player.seekTo(millis);
    }

    /**
     * Untyped AsyncTask: it takes a Music array, returns a SoundFile (null on failure) and hands
     * it to onSoundFileLoaded on the main thread.
     */
    private class LoadSoundTask extends AsyncTask {

        @Override
        protected SoundFile doInBackground(Object[] musics) {
            return loadSoundFile((Music[]) musics);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSoundFileLoaded((SoundFile) o);
        }

        protected SoundFile loadSoundFile(Music... music) {
            // Only the first track passed is decoded.
            return SoundFile.create(music[0]);
        }

        protected void onSoundFileLoaded(SoundFile soundFile) {
            // Without bound views there is nothing to update, so the result is dropped.
            if (waveView == null) {
                return;
            }
            if (soundFile != null) {
                infoText.setText(soundFile.getInfo());
                waveView.setSoundFile(soundFile);
                updateZoomButtons();
                setControlsEnabled(true);
                // Both time fields are limited to the track length once it is known.
                startTimeEdit.setMaxTime(waveView.getDuration());
                endTimeEdit.setMaxTime(waveView.getDuration());
            } else {
                ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }


    /**
     * One-shot task carrying the frame range and duration captured when save was chosen. It runs
     * on the shared executor with the target path as its only parameter.
     */
    private class SaveClipTask extends AsyncTask<String, Void, Boolean> {
        SoundFile soundFile;
        int startFrame;
        int endFrame;
        int duration;

        public SaveClipTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the write; onSaved re-enables the controls.
            setControlsEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return saveInBackground(params);
        }

        protected Boolean saveInBackground(String... params) {
            // An empty or reversed range is written as one frame; saveClip already rejects such
            // ranges before this task runs.
            int numFrames = endFrame - startFrame;
            if (numFrames <= 0) {
                numFrames = 1;
            }
            boolean result = false;
            File file = new File(params[0]);
            try {
                Music musicItem = createClipMusic(file, music);
                ClipWriter writer;
                // API level 30 and later use the scoped writer, which also takes the source file
                // format; older versions use the legacy writer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    writer = new ScopedClipWriter(musicItem, soundFile.getFileFormat());
                } else {
                    writer = new LegacyClipWriter(musicItem);
                }
                if (soundFile.writeClip(writer, startFrame, numFrames)) {
                    // A save counts as a success only if the clip was written and the library
                    // insert returns something other than -1.
                    result = MusicManager.getInstance().insertMusic(musicItem) != -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!result) {
                // On any failure the target file is deleted, including a file that was written but
                // not registered.
                FileNameUtils.delete(file);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaved(result);
        }

        /**
         * Controls are re-enabled unless the views are gone. On success the open lists reload
         * with the new track and the screen closes.
         */
        protected void onSaved(Boolean result) {
            if (waveView != null) {
                setControlsEnabled(true);
            }
            ToastUtil.show(getApplicationContext(), result ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (result) {
                PlayerManager.getInstance().notifyDataChanged();
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }

        /**
         * Builds the new track's metadata. The title comes from the file name; artist, album,
         * album id and year are copied from the source; the duration is the clip's; path, size and
         * modified time come from the target file.
         */
        private Music createClipMusic(File file, Music source) {
            Music mp3Entry = new Music();
            mp3Entry.setTitle(FileNameUtils.getNameWithoutExtension(file.getAbsolutePath()));
            mp3Entry.setArtist(source.getArtist());
            mp3Entry.setAlbum(source.getAlbum());
            mp3Entry.setAlbumId(source.getAlbumId());
            mp3Entry.setYear(source.getYear());
            mp3Entry.setDuration(duration);
            mp3Entry.setSize(file.length());
            mp3Entry.setDateModified(file.lastModified());
            mp3Entry.setPath(file.getAbsolutePath());
            return mp3Entry;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setStartFrame(int startPosition) {
            this.startFrame = startPosition;
        }
    }
}
