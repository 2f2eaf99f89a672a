/*
 * Lets the user tune shake sensitivity on a seek bar whose progress stands for a stored fraction
 * from 0 to 1 of the bar's maximum. Minus, plus and reset only move the bar, so nothing is saved
 * until OK. OK divides progress by the maximum and passes the result to saveShakeLevel, which
 * stores it, applies it to ShakeManager and posts a ShakeLevelChangedEvent.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import base.BaseDialog;

import util.ColorUtil;
import util.ViewUtil;

import skin.DialogBinder;

import player.PlayerManager;
import player.ShakeManager;

public class ShakeLevelDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView numberText;
    private SeekBar seekBar;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(binder.getThemeColor()));
                ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, binder.getBackgroundColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(binder.getThemeColor());
                seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(binder.getBackgroundColor(), binder.getThemeColor(), 4));
            }
            return true;
        }
        return super.applyTheme(binder, tag, view);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is one-based: progress 0 shows 1, and with a maximum of 10 the top position
        // shows 11.
        numberText.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Stores the fraction first, then applies it to the shake manager, then posts the event for
     * other listeners.
     */
    private void saveShakeLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeManager.getInstance().setLevel(level);
        PlayerManager.getInstance().postEvent(new ShakeLevelChangedEvent());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shake_level_minus:
                // Clamped at 0 so repeated minus taps stop at the bottom.
                int progress = Math.max(0, seekBar.getProgress() - 1);
                seekBar.setProgress(progress, false);
                break;
            case R.id.shake_level_plus:
                progress = seekBar.getProgress();
                // Clamped at the bar's maximum so plus never overshoots.
                progress = Math.min(seekBar.getMax(), progress + 1);
                seekBar.setProgress(progress, false);
                break;
            case R.id.dialog_button_reset:
                // Half the maximum, truncated: a maximum of 10 gives 5, and a maximum of 9 gives
                // 4.
                seekBar.setProgress((int) (seekBar.getMax() * 0.5F), false);
                break;
            case R.id.dialog_button_ok:
                // Cast to float before dividing so the level keeps its fraction; progress 5 of 10
                // saves 0.5.
                saveShakeLevel((float) seekBar.getProgress() / seekBar.getMax());
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shake_level, null);
        numberText = view.findViewById(R.id.shake_level_number);
        seekBar = view.findViewById(R.id.shake_level_seek);
        // Registered before the stored level is applied below, so any change notice from that
        // setProgress reaches the label.
        seekBar.setOnSeekBarChangeListener(this);
        float level = MusicPreferences.getInstance().getShakeLevel();
        // Scales the stored fraction back to a step and truncates it: 0.55 with a maximum of 10
        // becomes 5.
        seekBar.setProgress((int) (level * seekBar.getMax()), false);
        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    /**
     * Carries no data; receivers learn only that the level changed.
     */
    public static class ShakeLevelChangedEvent { }
}
