package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.SeekBar;

import java.util.Locale;

import app.player.view.EffectViewStyler;
import audio.mp3.free.music.player.R;
import equalizer.EqualizerManager;
import equalizer.EqualizerPreset;
import equalizer.EqualizerPresets;
import skin.ThemeManager;
import util.DensityUtil;

/**
 * The equalizer's bands, side by side: per band a vertical slider with the current preset's level
 * (its dB above it, the band's frequency below). Each slider carries its band index under
 * R.id.seek_bar_index and reports to the listener (the screen), which writes the level. The
 * bands share the list's width, each at least 48dp wide (ten bands scroll on a narrow screen).
 */
public class EqualizerPresetAdapter extends RecyclerView.Adapter<EqualizerPresetAdapter.BandHolder> {

    private final LayoutInflater inflater;
    private int[] bands = new int[0];
    private SeekBar.OnSeekBarChangeListener listener;
    private boolean enabled = true;
    /** The list the bands are laid out in; a band is bound before it is attached to it. */
    private View list;

    public EqualizerPresetAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /** The band layout to show: the centre frequencies (see {@link EqualizerPresets#getBands()}). */
    public void setBands(int[] bands) {
        this.bands = bands == null ? new int[0] : bands.clone();
        notifyDataSetChanged();
    }

    public void setListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Disabled sliders are greyed out (the equalizer is off). */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyDataSetChanged();
        }
    }

    /** Shows the current preset's levels again (another preset was chosen). */
    public void refreshBands() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return bands.length;
    }

    @NonNull
    @Override
    public BandHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        list = parent;
        View itemView = inflater.inflate(R.layout.item_equalizer_band, parent, false);
        ThemeManager.getInstance().applyTheme(itemView, EffectViewStyler::applyStyle);
        return new BandHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BandHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        int available = list != null && list.getWidth() > 0 ? list.getWidth()
                : holder.itemView.getResources().getDisplayMetrics().widthPixels;
        params.width = Math.max(available / Math.max(1, bands.length), DensityUtil.dp2px(holder.itemView.getContext(), 48));
        holder.itemView.setLayoutParams(params);

        EqualizerPreset preset = EqualizerManager.getInstance().getCurrentPreset();
        int level = position < preset.getBandCount() ? preset.getBandValue(position) : 0;
        holder.frequencyText.setText(formatFrequency(bands[position]));
        holder.seekBar.setTag(R.id.seek_bar_index, position);
        holder.seekBar.setEnabled(enabled);
        holder.seekBar.setProgress(Math.round(EqualizerPresets.toFraction(level) * holder.seekBar.getMax()), false);
        holder.showLevel(level);
    }

    /** E.g. 60 -> "60Hz", 14000 -> "14kHz", 3600 -> "3.6kHz". */
    static String formatFrequency(int hz) {
        if (hz < 1000) {
            return hz + "Hz";
        }
        float khz = hz / 1000f;
        return (khz == (int) khz ? String.valueOf((int) khz) : String.format(Locale.US, "%.1f", khz)) + "kHz";
    }

    class BandHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener {
        final SeekBar seekBar;
        final TextView levelText;
        final TextView frequencyText;

        BandHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.equalizer_band_seek);
            levelText = itemView.findViewById(R.id.equalizer_band_level);
            frequencyText = itemView.findViewById(R.id.equalizer_band_frequency);
            seekBar.setOnSeekBarChangeListener(this);
        }

        void showLevel(int level) {
            float db = Math.round(level / 10f) / 10f;
            levelText.setText((db > 0 ? "+" : "") + db);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            showLevel(EqualizerPresets.toLevel(progress / (float) seekBar.getMax()));
            if (listener != null) {
                listener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onStopTrackingTouch(seekBar);
            }
        }
    }
}
