/*
 * Asks whether to resume playback and offers two check boxes: one tied to the inverted
 * "resume_play_dialog" preference and one to "simultaneous_play". The static showing flag is set
 * when the content view is built and cleared in onDestroyView, and while it is set, show does
 * nothing. OK writes back only the preferences that changed and notifies the play mode and player
 * when simultaneous play changes. It always ends with a player refresh. The dialog also closes
 * itself once playback starts.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import event.SimultaneousPlayEvent;

import ui.StyledDialog;

import util.ColorUtil;
import util.DensityUtil;
import util.ViewUtil;

import skin.DialogBinder;

import player.PlayModeManager;
import player.PlayerManager;

public class ResumePlayDialog extends StyledDialog implements View.OnClickListener {
    private ImageView simultaneousSelect;
    private ImageView extraSelect;
    /**
     * Shared by all instances, and true from createContentView until onDestroyView.
     */
    public static boolean showing;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    @Override
    protected float getDimAmount() {
        // Dims the screen behind the dialog to 0.6.
        return 0.6f;
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        if ("dialogResumePlayIcon".equals(tag)) {
            if (binder.isLightTheme()) {
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play_w);
            } else {
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play);
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            // Translucent black on light themes and translucent white on dark ones. ImageViews get
            // a state list built from that muted color and the theme color.
            int color = binder.isLightTheme() ? 0x4D000000 : 0x66FFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(color, binder.getThemeColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            int color = binder.isLightTheme() ? 0x80000000 : 0x99FFFFFF;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(color, binder.getThemeColor()));
            }
            return true;
        } else if ("dialogButtonCancel".equals(tag)) {
            int pressColor = binder.isLightTheme() ? 0x0D000000 : 0x33FFFFFF;
            int normalColor = binder.isLightTheme() ? 0x1a000000 : 0x1affffff;
            // 48dp is converted to pixels for the rounded corners of the button background.
            int radius = DensityUtil.dp2px(view.getContext(), 48f);
            int textColor = binder.isLightTheme() ? 0x8A000000 : 0xffffffff;
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(pressColor, normalColor, radius));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        } else if ("dialogButtonResume".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 48f);
            // Uses the same argument order as the cancel button: the theme color goes in the first
            // (pressed) slot and a faint white is the normal color.
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(binder.getThemeColor(), 0x1affffff, radius));
            return true;
        } else {
            return super.applyTheme(binder, tag, view);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        super.onPlayStateChanged(playing);
        if (playing) {
            // The state-loss variant lets this callback close the dialog even after the host has
            // saved its state.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.dialog_extra_layout) {
            extraSelect.setSelected(!extraSelect.isSelected());
        } else if (id == R.id.dialog_simultaneous_play_layout) {
            if (simultaneousSelect != null) {
                simultaneousSelect.setSelected(!simultaneousSelect.isSelected());
            }
        } else if (id == R.id.dialog_button_ok) {
            dismiss();
            // The check box means the opposite of the preference, so a checked box stores false.
            // For example, with the box checked, extra is false; the preference defaults to true,
            // so it is rewritten as false.
            boolean extra = !extraSelect.isSelected();
            if (extra != MusicPreferences.getInstance().getBoolean("resume_play_dialog", true)) {
                MusicPreferences.getInstance().putBoolean("resume_play_dialog", extra);
            }

            if (simultaneousSelect != null) {
                boolean select = simultaneousSelect.isSelected();
                // Only a change to the simultaneous option writes the preference, passes extra to
                // the play mode and posts a SimultaneousPlayEvent. An unchanged box does none of
                // these.
                if (select != MusicPreferences.getInstance().getBoolean("simultaneous_play", false)) {
                    MusicPreferences.getInstance().putBoolean("simultaneous_play", select);
                    PlayModeManager.getInstance().setExtraEnabled(extra);
                    PlayerManager.getInstance().postEvent(new SimultaneousPlayEvent(select));
                }
            }
            // Runs on every OK, whether or not any preference changed.
            PlayerManager.getInstance().refresh();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showing = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show while one instance is up is silently dropped.
        if (!showing) {
            super.show(manager, tag);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play_2, null);
        extraSelect = view.findViewById(R.id.dialog_extra_select);
        simultaneousSelect = view.findViewById(R.id.dialog_simultaneous_play_select);
        // The box opens with the stored simultaneous value, or false when none has been saved.
        simultaneousSelect.setSelected(MusicPreferences.getInstance().getBoolean("simultaneous_play", false));
        view.findViewById(R.id.dialog_simultaneous_play_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        // Set here rather than in show, so the flag covers exactly the time the content view
        // exists.
        showing = true;
        return view;
    }
}
