/*
 * A speed and pitch dialog whose sliders start at the tempo currently stored in TempoManager.
 * Slider positions are kept as fractions of each slider's max. TempoManager.toRate turns a
 * fraction into the rate shown beside the slider. Moving a slider or pressing reset only changes
 * the sliders; only OK passes the two fractions to TempoManager. Cancel closes without applying.
 * applyTheme colours the sliders tagged "dialogSeekBar" with the dialog theme.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;

import java.util.Locale;

import audio.mp3.free.music.player.R;
import base.BaseDialog;
import skin.DialogBinder;
import util.ColorUtil;
import y6.TempoManager;

/**
 * Sets playback speed and pitch with two sliders whose middle is normal (see
 * {@link TempoManager}); each shows its rate, e.g. "1.25x". OK applies both, reset moves both
 * back to the middle.
 */
public class TempoDialog extends BaseDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar speedSeek;
    private SeekBar pitchSeek;
    private TextView speedText;
    private TextView pitchText;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, null);
        speedText = view.findViewById(R.id.tempo_speed_text);
        pitchText = view.findViewById(R.id.tempo_pitch_text);
        speedSeek = view.findViewById(R.id.tempo_speed_seek);
        pitchSeek = view.findViewById(R.id.tempo_pitch_seek);
        speedSeek.setOnSeekBarChangeListener(this);
        pitchSeek.setOnSeekBarChangeListener(this);
        TempoManager.TempoEvent tempo = TempoManager.getTempoEvent();
        // Stored speed and pitch are slider fractions, so they are scaled by the max. With a max
        // of 100, a stored 0.5 puts the thumb at 50.
        speedSeek.setProgress(Math.round(tempo.getSpeed() * speedSeek.getMax()), false);
        pitchSeek.setProgress(Math.round(tempo.getPitch() * pitchSeek.getMax()), false);
        // Calls the listener directly so both labels show the restored rates as soon as the dialog
        // opens.
        onProgressChanged(speedSeek, speedSeek.getProgress(), false);
        onProgressChanged(pitchSeek, pitchSeek.getProgress(), false);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Same fraction as OK would store, passed through toRate. Locale.US keeps a dot as the
        // decimal mark, e.g. "1.25x" on every device.
        float rate = TempoManager.toRate(progress / (float) seekBar.getMax());
        String text = String.format(Locale.US, "%.2fx", rate);
        if (seekBar == speedSeek) {
            speedText.setText(text);
        } else if (seekBar == pitchSeek) {
            pitchText.setText(text);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_reset) {
            // Moves both sliders to NORMAL's share of their max; the player is untouched until OK.
            speedSeek.setProgress(Math.round(TempoManager.NORMAL * speedSeek.getMax()), false);
            pitchSeek.setProgress(Math.round(TempoManager.NORMAL * pitchSeek.getMax()), false);
        } else if (id == R.id.dialog_button_ok) {
            // Passes fractions, not raw progress, matching how onCreateView reads them back.
            TempoManager.setTempo(speedSeek.getProgress() / (float) speedSeek.getMax(),
                    pitchSeek.getProgress() / (float) pitchSeek.getMax());
            dismiss();
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        // Returns true for this tag even when the view is not a SeekBar, so the base theming does
        // not handle such views.
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(theme.getThemeColor());
                seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(theme.getBackgroundColor(), theme.getThemeColor(), 4));
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}
