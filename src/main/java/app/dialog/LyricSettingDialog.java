/*
 * Presents the lyric settings dialog: text size through a seek bar and minus/plus buttons,
 * auto-scroll, alignment and typeface option groups, a desktop-lyric toggle and an entry to timing
 * adjustment. Each change is written to MusicPreferences and then announced through PlayerManager
 * as a LyricStyleEvent with one flag set. createContentView builds the view, reads the
 * TimestampError argument stored by showLyricSetting, and registers the dialog with
 * DeskLyricManager, which onDestroy undoes. The static syncTimestampError finds a showing instance
 * by its fragment tag and switches which of the auto-scroll or adjust rows is visible. Desktop
 * lyrics that need the overlay permission are requested in onClick and completed in onResume under
 * request code 15.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import widget.OptionGroup;

import ui.StyledDialog;

import util.ColorUtil;
import util.DensityUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.DialogBinder;
import theme.StyleColors;

import desklyric.DeskLyricManager;

import lrc.LyricProvider;

import permission.OnPermissionResult;
import permission.OverlayPermission;

import player.PlayerManager;

import app.event.LyricStyleEvent;

public class LyricSettingDialog extends StyledDialog implements ColorSelectView.OnColorSelectedListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, DeskLyricManager.OnDeskLyricChangeListener {
    /**
     * Root view inflated in createContentView; it is null until then, which is why
     * setAdjustVisibility checks it.
     */
    private View contentView;
    private SeekBar seekBar;
    /**
     * Desktop-lyric toggle whose selected state mirrors whether desktop lyrics are showing;
     * onClick reads that state to choose between show and hide.
     */
    private View deskSelectView;
    /**
     * Label for the current track's time offset, filled by showOffsetText.
     */
    private TextView adjustText;

    /**
     * Returns true only when a provider is given and its type is TYPE_UNTIMED, so a null provider
     * gives false. If a dialog is attached under the tag that showLyricSetting uses, it is
     * switched to match. The result is returned whether or not a dialog is found.
     */
    public static boolean syncTimestampError(BaseActivity activity, LyricProvider provider) {
        boolean timestampError = provider != null && provider.getType() == LyricProvider.TYPE_UNTIMED;
        LyricSettingDialog dialog = (LyricSettingDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (dialog != null) {
            dialog.setAdjustVisibility(timestampError);
        }
        return timestampError;
    }

    /**
     * True shows the adjust-settings row and hides the auto-scroll row, and false does the
     * reverse, so exactly one of the two is visible.
     */
    private void setAdjustVisibility(boolean timestampError) {
        if (contentView != null) {
            ViewUtil.setVisible(contentView.findViewById(R.id.lyric_auto_scroll_layout), !timestampError);
            ViewUtil.setVisible(contentView.findViewById(R.id.lyric_adjust_settings), timestampError);
        }
    }

    /**
     * The offset is divided by 1000 and shown with an s suffix. For example, -1500 gives -1.5s
     * with the number's own sign, and 2000 gives +2.0s with an added plus. An offset of 0 shows
     * the lrc_time_normal string instead.
     */
    private void showOffsetText(int offset) {
        if (adjustText != null) {
            if (offset == 0) {
                adjustText.setText(R.string.lrc_time_normal);
            } else if (offset < 0) {
                adjustText.setText(offset / 1000F + "s");
            } else {
                adjustText.setText("+" + (offset / 1000F) + "s");
            }
        }
    }

    /**
     * Persists the lyric text size. The player is refreshed only when the size
     * actually changed, so a save at the same size causes no redraw.
     */
    private static void saveLyricTextSize(int textSize) {
        if (textSize != MusicPreferences.getInstance().getLyricTextSize()) {
            MusicPreferences.getInstance().setLyricTextSize(textSize);
            // Only the first LyricStyleEvent flag is set here. The colour, auto-scroll, align and
            // style changes each set a different single position.
            PlayerManager.getInstance().postEvent(new LyricStyleEvent(true, false, false, false, false));
        }
    }

    /**
     * The flag travels in the arguments and is read back in createContentView, which calls
     * getArguments() without a null check. The dialog therefore has to be created through this
     * method.
     */
    public static void showLyricSetting(BaseActivity activity, boolean timestampError) {
        LyricSettingDialog dialog = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", timestampError);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    /**
     * Keeps the offset label in step with the current track. It is also called once from
     * createContentView to fill the label initially.
     */
    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        showOffsetText(music != null ? music.getTimeOffset() : 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user are saved here; the minus and plus buttons set progress in
        // code and save it themselves. Progress 5, for example, is saved as size 19.
        if (fromUser) {
            saveLyricTextSize(progress + 14);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The window is made non-opaque for the length of a drag and is set back in
        // onStopTrackingTouch.
        setWindowOpaque(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setWindowOpaque(true);
    }

    @Override
    public void onColorSelected(int color) {
        // Stores the chosen colour, then posts an event with only the second flag set.
        MusicPreferences.getInstance().setLyricColor(color);
        PlayerManager.getInstance().postEvent(new LyricStyleEvent(false, true, false, false, false));
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object style, View view) {
        // Each recognised style tag is themed here and returns true to mark it as handled; any
        // other tag falls through to StyledDialog.
        if ("lyricSettingsSeek".equals(style)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(binder.getBackgroundColor(), binder.getThemeColor(), 8));
            seekBar.setThumbColor(binder.getThemeColor());
            return true;
        } else if ("dialogSelectBox".equals(style)) {
            ImageView imageView = (ImageView) view;
            ColorStateList filledTextColor = ColorUtil.createColorStateList(StyleColors.getNormalColor(binder.getStyle()), binder.getThemeColor(), StyleColors.getDisabledColor(binder.getStyle()));
            ImageViewCompat.setImageTintList(imageView, filledTextColor);
            return true;
        } else if ("alignButton".equals(style)) {
            ImageView imageView = (ImageView) view;
            ColorStateList filledTextColor = ColorUtil.createColorStateList(StyleColors.getNormalColor(binder.getStyle()), binder.getThemeColor(), StyleColors.getDisabledColor(binder.getStyle()));
            ImageViewCompat.setImageTintList(imageView, filledTextColor);
            ViewUtil.setBackground(imageView, ColorUtil.createPressedDrawable(Color.TRANSPARENT, binder.getBackgroundColor()));
            return true;
        } else if ("typefaceButton".equals(style)) {
            TextView textView = (TextView) view;
            ColorStateList filledTextColor = ColorUtil.createColorStateList(StyleColors.getNormalColor(binder.getStyle()), binder.getThemeColor(), StyleColors.getDisabledColor(binder.getStyle()));
            textView.setTextColor(filledTextColor);
            ViewUtil.setBackground(textView, ColorUtil.createRoundSelector(Color.TRANSPARENT, binder.getBackgroundColor(),
                    DensityUtil.dp2px(textView.getContext(), 4.0F)));
            return true;
        } else if ("dialogSizeBtn".equals(style)) {
            ImageView imageView = (ImageView) view;
            int sizeColor = binder.getIconColor();
            // The pressed tint is the icon colour at alpha 102 of 255, about 40 percent.
            ColorStateList filledTextColor = ColorUtil.createPressedColorList(sizeColor, ColorUtils.setAlphaComponent(sizeColor, 102));
            ImageViewCompat.setImageTintList(imageView, filledTextColor);
            return true;
        }
        return super.applyTheme(binder, style, view);
    }

    @Override
    public void onClick(View v) {
        // An unselected toggle means desktop lyrics are off. Without the overlay permission a
        // request is made under code 15, which onResume completes; otherwise the lyrics are shown
        // at once. A selected toggle hides them. onClick does not change the toggle's selected
        // state itself; onDeskLyricShowChanged does.
        if (v.getId() == R.id.lyric_desk_select) {
            if (!v.isSelected()) {
                if (!OverlayPermission.hasPermission(getContext())) {
                    OverlayPermission.request(activity, ((BaseActivity) activity).getString(R.string.float_window_permission_tip), 15);
                } else {
                    DeskLyricManager.getInstance().setShow(true);
                }
            } else {
                DeskLyricManager.getInstance().setShow(false);
            }
        } else if (v.getId() == R.id.lyric_adjust_settings) {
            // The settings dialog is dismissed before the next dialog is shown on the parent
            // fragment manager, so the two are never open together.
            dismiss();
            LyricAdjustDialog.newInstance().show(getParentFragmentManager(), null);
        } else if (v.getId() == R.id.lyric_feedback) {
            dismiss();
            FeedbackDialog.newInstance().show(getParentFragmentManager(), null);
        } else if (v.getId() == R.id.lyric_size_minus) {
            // At progress 0 (size 14) nothing happens. From progress 3, the bar moves to 2 and
            // size 16 is saved.
            int progress = seekBar.getProgress();
            if (progress > 0) {
                seekBar.setProgress(progress - 1);
                saveLyricTextSize(progress - 1 + 14);
            }
        } else if (v.getId() == R.id.lyric_size_plus) {
            int progress = seekBar.getProgress();
            // At the maximum of 8 (size 22) nothing happens; otherwise the bar moves one step up
            // and the size is saved the same way.
            if (progress < seekBar.getMax()) {
                seekBar.setProgress(progress + 1);
                saveLyricTextSize(progress + 1 + 14);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in createContentView, so the manager keeps no reference to
        // a destroyed dialog.
        DeskLyricManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the permission screen. When the result
        // for code 15 reports that permission was granted, desktop lyrics are shown.
        OverlayPermission.checkResult(activity, 15, new OnPermissionResult() {
            @Override
            public void onResult(boolean hasPermission) {
                if (hasPermission) {
                    DeskLyricManager.getInstance().setShow(true);
                }
            }
        });
    }

    @Override
    public void onDeskLyricLockChanged(boolean lock) {

    }

    @Override
    public void onDeskLyricShowChanged(boolean show) {
        // Keeps the toggle in step with DeskLyricManager; the null check covers calls that arrive
        // before the view exists.
        if (deskSelectView != null) {
            ViewUtil.setSelectedState(deskSelectView, show);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_lyric_setting, null);
        View sizeMinusView = contentView.findViewById(R.id.lyric_size_minus);
        // The start padding is 8dp on the minus button and 6dp on the plus button, converted to
        // pixels.
        ViewUtil.setPaddingStart(sizeMinusView, DensityUtil.dp2px(activity, 8.0F));
        sizeMinusView.setOnClickListener(this);
        View sizePlusView = contentView.findViewById(R.id.lyric_size_plus);
        ViewUtil.setPaddingStart(sizePlusView, DensityUtil.dp2px(activity, 6.0F));
        sizePlusView.setOnClickListener(this);

        // Seek bar progress 0..8 maps to lyric text sizes 14..22
        seekBar = contentView.findViewById(R.id.lyric_seek_bar);
        // A stored size of 18, for example, becomes progress 4.
        int textSize = MusicPreferences.getInstance().getLyricTextSize();
        seekBar.setMax(8);
        seekBar.setProgress(textSize - 14);
        seekBar.setOnSeekBarChangeListener(this);

        contentView.findViewById(R.id.lyric_color_layout).setVisibility(View.GONE);

        deskSelectView = contentView.findViewById(R.id.lyric_desk_select);
        deskSelectView.setOnClickListener(this);

        SelectBox autoScrollSelectBox = contentView.findViewById(R.id.lyric_auto_scroll_select);
        // Auto-scroll defaults to off when no value is stored. Each change shows a toast, stores
        // the value and posts an event with only the third flag set.
        autoScrollSelectBox.setSelected(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        autoScrollSelectBox.setOnSelectChangedListener((selectBox, oldValue, newValue) -> {
            ToastUtil.show(activity, newValue ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
            MusicPreferences.getInstance().putBoolean("lyric_auto_scroll", newValue);
            PlayerManager.getInstance().postEvent(new LyricStyleEvent(false, false, true, false, false));
        });
        adjustText = contentView.findViewById(R.id.lyric_adjust_text);
        contentView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        contentView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);

        LinearLayout alignLayout = contentView.findViewById(R.id.lyric_align_layout);
        // Alignment defaults to index 1 and typeface style to index 0. Both groups are built on
        // alignLayout, each bound to its own style tag, and each stores the chosen position under
        // its own key.
        int selectedIndex = MusicPreferences.getInstance().getInt("lyric_align", 1);
        OptionGroup optionGroup = new OptionGroup();
        optionGroup.init(alignLayout, "alignButton");
        optionGroup.setSelectedIndex(selectedIndex);
        optionGroup.setOnItemSelectListener((view, position) -> {
            MusicPreferences.getInstance().putInt("lyric_align", position);
            PlayerManager.getInstance().postEvent(new LyricStyleEvent(false, false, false, true, false));
            return true;
        });
        selectedIndex = MusicPreferences.getInstance().getInt("lyric_style", 0);
        optionGroup = new OptionGroup();
        optionGroup.init(alignLayout, "typefaceButton");
        optionGroup.setSelectedIndex(selectedIndex);
        optionGroup.setOnItemSelectListener((view, position) -> {
            MusicPreferences.getInstance().putInt("lyric_style", position);
            PlayerManager.getInstance().postEvent(new LyricStyleEvent(false, false, false, false, true));
            return true;
        });
        // The initial states come from preferences. adjustText has to be found before
        // onMusicChanged runs, so that the offset label can be filled.
        ViewUtil.setSelectedState(deskSelectView, MusicPreferences.getInstance().isShowDesktopLyrics());
        setAdjustVisibility(getArguments().getBoolean("TimestampError"));
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        // The listener is added last, after the toggle has its initial state; onDestroy removes
        // it.
        DeskLyricManager.getInstance().addListener(this);
        return contentView;
    }
}
