/*
 * Edits the two ReplayGain preamp levels, for tracks with and without gain tags, each on a seek
 * bar mapped linearly to -15..+15 dB. The bars are loaded from the stored preferences, each move
 * updates its label rounded to 0.1 dB, and reset moves both bars to the middle (0 dB). Only OK
 * persists both values in one batch and pushes them to the player's audio processors; cancel
 * discards.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import base.BaseDialog;
import app.config.MusicPreferences;
import app.math.MathUtils;
import player.PlayerManager;
import skin.DialogBinder;
import util.ColorUtil;

import com.prisario.music.view.SeekBar;

import java.util.HashMap;
import java.util.Map;

public class ReplayGainPreampDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView withTagText;
    private TextView withoutTagText;
    private SeekBar withTagSeek;
    private SeekBar withoutTagSeek;

    public static ReplayGainPreampDialog newInstance() {
        return new ReplayGainPreampDialog();
    }

    /**
     * Maps bar progress linearly to dB; with max 300, progress 150 gives 0 dB and 300 gives +15
     * dB. Unrounded, unlike the label.
     */
    private float getPreampValue(SeekBar seekBar) {
        return MathUtils.lerp(-15.0f, 15.0f, (float) seekBar.getProgress() / (float) seekBar.getMax());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        this.withTagText = contentView.findViewById(R.id.with_tag_text);
        this.withoutTagText = contentView.findViewById(R.id.without_tag_text);
        this.withTagSeek = contentView.findViewById(R.id.with_tag_seek);
        this.withTagSeek.setOnSeekBarChangeListener(this);
        this.withoutTagSeek = contentView.findViewById(R.id.without_tag_seek);
        this.withoutTagSeek.setOnSeekBarChangeListener(this);
        // Stored dB back to a 0..1 fraction, then scaled to the bar and truncated; e.g. +6 dB on a
        // max of 300 gives 0.7 and progress 210.
        float value = MathUtils.inverseLerp(-15.0f, 15.0f, MusicPreferences.getInstance().getFloat("preamp_with_tag", 0.0f));
        this.withTagSeek.setProgress((int) ((float) this.withTagSeek.getMax() * value), false);
        value = MathUtils.inverseLerp(-15.0f, 15.0f, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0.0f));
        this.withoutTagSeek.setProgress((int) ((float) this.withoutTagSeek.getMax() * value), false);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Same mapping as getPreampValue but rounded to one decimal; e.g. progress 101 of 300
        // gives -4.9.
        float value = Math.round(MathUtils.lerp(-15.0f, 15.0f,
                (float) progress / (float) seekBar.getMax()) * 10.0f) / 10.0f;
        // Only positive values get a "+"; zero prints as "0.0dB".
        String printValue = (value > 0.0f ? "+" : "") + value + "dB";
        if (seekBar == this.withTagSeek) {
            withTagText.setText(printValue);
        } else if (seekBar == this.withoutTagSeek) {
            withoutTagText.setText(printValue);
        }
    }

    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        if ("dialogSeekBar".equals(tag)) {
            // The tag is claimed even when the view is not a SeekBar, so the base theming is not
            // applied to it.
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getAccentColor());
                seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(theme.getBackgroundColor(), theme.getAccentColor(), 4));
            }
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getAccentColor());
                view.setBackground(ColorUtil.createPressedDrawable(0, theme.getBackgroundColor()));
            }
            return true;
        } else {
            return super.applyTheme(theme, tag, view);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_ok) {
            float withTagPreamp = getPreampValue(this.withTagSeek);
            float withoutTagPreamp = getPreampValue(this.withoutTagSeek);
            // Both values go in one putAll so they are stored together.
            Map<String, Float> map = new HashMap<>();
            map.put("preamp_with_tag", withTagPreamp);
            map.put("preamp_without_tag", withoutTagPreamp);
            MusicPreferences.getInstance().putAll(map);
            // Each preamp-capable processor gets both values; the lambda reports a change if
            // either setter returned true.
            PlayerManager.getInstance().applyToAudioProcessors(preampCapable -> {
                boolean withTagPreampChanged = preampCapable.setPreampWithTag(withTagPreamp);
                boolean withoutTagPreampChanged = preampCapable.setPreampWithoutTag(withoutTagPreamp);
                return withTagPreampChanged || withoutTagPreampChanged;
            }, false);
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_reset) {
            // Middle of the bar is 0 dB; the labels update through onProgressChanged, but nothing
            // is saved until OK.
            this.withTagSeek.setProgress(withTagSeek.getMax() / 2);
            this.withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
        }
    }
}
