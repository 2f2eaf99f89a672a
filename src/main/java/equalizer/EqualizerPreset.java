package equalizer;

import android.content.Context;

/**
 * One equalizer preset: its place in the preset list ({@link #getIndex()}), its name
 * ({@link #getLabel()}) and a level per band of the equalizer type it was made for. The manager
 * keeps a working copy as the current preset; moving a band of it ({@link #setBandValue}) is heard
 * at once and turns a named preset into the unsaved "Custom" one. The "no effect" preset that
 * {@link EqualizerManager#getCurrentEffect()} gives while the equalizer is off has index -1.
 */
public class EqualizerPreset {

    /** Index of the "no effect" preset (equalizer off). */
    public static final int INDEX_NONE = -1;
    /** Index of unsaved hand-made band levels; not -1, as an effect is on. */
    public static final int INDEX_CUSTOM = -2;

    private int index;
    private Label label;
    /** Centre frequencies (Hz) of the bands the levels belong to. */
    private int[] frequencies;
    /** Band levels in millibels (1/100 dB), one per frequency. */
    private int[] levels;

    EqualizerPreset(int index, Label label, int[] frequencies, int[] levels) {
        this.index = index;
        this.label = label;
        this.frequencies = frequencies.clone();
        this.levels = levels.clone();
    }

    public int getIndex() {
        return index;
    }

    /** The preset's name, and whether it is the unsaved "Custom" one. */
    public Label getLabel() {
        return label;
    }

    int[] getFrequencies() {
        return frequencies;
    }

    int[] getLevels() {
        return levels;
    }

    /** The level (millibels) of band {@code band}. */
    public int getBandValue(int band) {
        return levels[band];
    }

    public int getBandCount() {
        return levels.length;
    }

    /**
     * Sets a band's level (millibels, see {@link EqualizerPresets#toLevel}). On the manager's
     * current preset it is heard at once, and a named preset becomes "Custom".
     */
    public void setBandValue(int band, int level) {
        if (band < 0 || band >= levels.length || levels[band] == level) {
            return;
        }
        levels[band] = level;
        EqualizerManager.getInstance().onBandValueChanged(this);
    }

    /** Turns these levels into the unsaved "Custom" preset (the user moved a band). */
    boolean makeCustom() {
        if (label.isCustom()) {
            return false;
        }
        index = INDEX_CUSTOM;
        label = Label.custom();
        return true;
    }

    /** Moves the levels onto another band layout (the equalizer type changed). */
    void resampleTo(int[] newFrequencies) {
        levels = EqualizerPresets.resample(frequencies, levels, newFrequencies);
        frequencies = newFrequencies.clone();
    }

    /** The level at any frequency, read off the curve through the band levels. */
    int levelAt(float frequency) {
        return EqualizerPresets.interpolate(frequencies, levels, frequency);
    }

    EqualizerPreset copy() {
        return new EqualizerPreset(index, label, frequencies, levels);
    }

    /**
     * A preset's name: a built-in one (string resource), one the user saved, or "Custom" for
     * unsaved levels.
     */
    public static final class Label {
        private final int textRes;
        private final String name;
        private final boolean custom;

        private Label(int textRes, String name, boolean custom) {
            this.textRes = textRes;
            this.name = name;
            this.custom = custom;
        }

        static Label builtIn(int textRes) {
            return new Label(textRes, null, false);
        }

        static Label saved(String name) {
            return new Label(0, name, false);
        }

        static Label custom() {
            return new Label(audio.mp3.free.music.player.R.string.equalizer_custom, null, true);
        }

        /** The name to show. */
        public String getText(Context context) {
            return name != null ? name : context.getString(textRes);
        }

        /** Whether these are unsaved hand-made levels (they can be saved under a name). */
        public boolean isCustom() {
            return custom;
        }

        /** Whether the user saved this preset (it can be renamed or deleted). */
        public boolean isSaved() {
            return name != null;
        }
    }

    /**
     * Posted when the equalizer changed: whether it was switched on or off, another preset was
     * chosen (or the levels became "Custom"), an effect (bass, virtualizer, reverb, boost,
     * balance) changed, or the band levels or band layout changed.
     */
    public static class EqualizerChangeEvent {
        private final boolean enabledChanged;
        private final boolean presetChanged;
        private final boolean valueChanged;

        public EqualizerChangeEvent(boolean enabledChanged, boolean presetChanged, boolean effectsChanged,
                                    boolean valueChanged) {
            this.enabledChanged = enabledChanged;
            this.presetChanged = presetChanged;
            this.valueChanged = valueChanged;
        }

        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }

        public boolean isValueChanged() {
            return valueChanged;
        }
    }
}
