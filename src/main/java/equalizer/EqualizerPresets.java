package equalizer;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import audio.mp3.free.music.player.R;
import config.FeatureChecker;
import preference.BasePreferences;

/**
 * The equalizer's presets and band layouts: the built-in presets, those the user saved, the two
 * equalizer types (the system equalizer's five bands, or ten finer bands where
 * {@link FeatureChecker} allows), and the conversions between a seek bar's fraction and a band
 * level. Levels are millibels in {@link #MIN_LEVEL}..{@link #MAX_LEVEL}.
 */
public final class EqualizerPresets {

    /** The system equalizer's usual five bands. */
    public static final int TYPE_SYSTEM = 0;
    /** Ten bands an octave apart (applied through DynamicsProcessing, Android 9). */
    public static final int TYPE_FINE = 1;

    public static final int MIN_LEVEL = -1500;
    public static final int MAX_LEVEL = 1500;

    private static final String TAG = "EqualizerPresets";
    private static final String KEY_TYPE = "type";
    private static final String KEY_SAVED = "saved_presets";

    private static final int[] SYSTEM_BANDS = {60, 230, 910, 3600, 14000};
    private static final int[] FINE_BANDS = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    /** Built-in names and their levels in dB on {@link #FINE_BANDS}. */
    private static final int[] BUILT_IN_NAMES = {
            R.string.equalizer_preset_normal, R.string.equalizer_preset_classical,
            R.string.equalizer_preset_dance, R.string.equalizer_preset_folk,
            R.string.equalizer_preset_heavy_metal, R.string.equalizer_preset_hip_hop,
            R.string.equalizer_preset_jazz, R.string.equalizer_preset_pop,
            R.string.equalizer_preset_rock, R.string.equalizer_preset_bass,
            R.string.equalizer_preset_vocal,
    };
    private static final int[][] BUILT_IN_DB = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {4, 3, 2, 1, -1, -1, 0, 2, 3, 4},
            {6, 5, 3, 0, 0, -2, -3, -3, 0, 0},
            {2, 2, 1, 0, -1, 0, 1, 2, 2, 1},
            {4, 3, 3, 1, -1, 1, 3, 4, 4, 3},
            {5, 4, 2, 3, -1, -1, 1, -1, 2, 3},
            {4, 3, 1, 2, -2, -2, 0, 1, 3, 4},
            {-1, -1, 0, 2, 4, 4, 2, 0, -1, -2},
            {5, 4, 3, 1, -1, -1, 1, 3, 4, 5},
            {6, 5, 4, 2, 0, 0, 0, 0, 0, 0},
            {-2, -2, -1, 1, 3, 4, 3, 1, 0, -1},
    };

    private EqualizerPresets() {
    }

    static BasePreferences store() {
        return new BasePreferences("equalizer");
    }

    /** The equalizer type in use ({@link #TYPE_FINE} only where the device supports it). */
    public static int getType() {
        int type = store().getInt(KEY_TYPE, TYPE_SYSTEM);
        return type == TYPE_FINE && FeatureChecker.isAvailable(FeatureChecker.FEATURE_EQUALIZER_TYPE)
                ? TYPE_FINE : TYPE_SYSTEM;
    }

    static void setType(int type) {
        store().putInt(KEY_TYPE, type);
    }

    /**
     * The band layout the presets of the current equalizer type are made of: the centre
     * frequency (Hz) of each band, low to high. The preset screen shows one slider per entry.
     */
    public static int[] getBands() {
        return (getType() == TYPE_FINE ? FINE_BANDS : SYSTEM_BANDS).clone();
    }

    /** A slider's fraction (0..1) as a band level: 0 is -15 dB, 0.5 is 0 dB, 1 is +15 dB. */
    public static int toLevel(float fraction) {
        float clamped = Math.max(0f, Math.min(1f, fraction));
        return Math.round(MIN_LEVEL + (MAX_LEVEL - MIN_LEVEL) * clamped);
    }

    /** The inverse of {@link #toLevel}. */
    public static float toFraction(int level) {
        return (level - MIN_LEVEL) / (float) (MAX_LEVEL - MIN_LEVEL);
    }

    /** Every preset, built-in then saved, on the current band layout; index = list position. */
    public static List<EqualizerPreset> getAll() {
        int[] bands = getBands();
        List<EqualizerPreset> presets = new ArrayList<>();
        int[] millibels = new int[FINE_BANDS.length];
        for (int i = 0; i < BUILT_IN_NAMES.length; i++) {
            for (int b = 0; b < millibels.length; b++) {
                millibels[b] = BUILT_IN_DB[i][b] * 100;
            }
            presets.add(new EqualizerPreset(i, EqualizerPreset.Label.builtIn(BUILT_IN_NAMES[i]), bands,
                    resample(FINE_BANDS, millibels, bands)));
        }
        JSONArray saved = readSaved();
        for (int i = 0; i < saved.length(); i++) {
            JSONObject item = saved.optJSONObject(i);
            if (item == null) {
                continue;
            }
            int[] freqs = toInts(item.optJSONArray("freqs"));
            int[] levels = toInts(item.optJSONArray("levels"));
            if (freqs.length == 0 || freqs.length != levels.length) {
                continue;
            }
            presets.add(new EqualizerPreset(presets.size(),
                    EqualizerPreset.Label.saved(item.optString("name")), bands,
                    resample(freqs, levels, bands)));
        }
        return presets;
    }

    /** The preset at {@code index} of {@link #getAll()}, or null. */
    static EqualizerPreset get(int index) {
        List<EqualizerPreset> all = getAll();
        return index >= 0 && index < all.size() ? all.get(index) : null;
    }

    /** Whether a saved preset already has this name (case-insensitive). */
    public static boolean containsName(String name) {
        JSONArray saved = readSaved();
        for (int i = 0; i < saved.length(); i++) {
            JSONObject item = saved.optJSONObject(i);
            if (item != null && name.equalsIgnoreCase(item.optString("name"))) {
                return true;
            }
        }
        return false;
    }

    /** Saves the levels under {@code name}; returns the new preset (its index in getAll()). */
    static EqualizerPreset save(String name, EqualizerPreset levels) {
        JSONArray saved = readSaved();
        try {
            JSONObject item = new JSONObject();
            item.put("name", name);
            item.put("freqs", toJson(levels.getFrequencies()));
            item.put("levels", toJson(levels.getLevels()));
            saved.put(item);
        } catch (JSONException e) {
            Log.w(TAG, "cannot save preset", e);
            return null;
        }
        store().putString(KEY_SAVED, saved.toString());
        return get(BUILT_IN_NAMES.length + saved.length() - 1);
    }

    /** Renames the saved preset at {@code index} of getAll(). */
    static void rename(int index, String name) {
        JSONArray saved = readSaved();
        JSONObject item = saved.optJSONObject(index - BUILT_IN_NAMES.length);
        if (item != null) {
            try {
                item.put("name", name);
            } catch (JSONException e) {
                Log.w(TAG, "cannot rename preset", e);
                return;
            }
            store().putString(KEY_SAVED, saved.toString());
        }
    }

    /** Deletes the saved preset at {@code index} of getAll(). */
    static void delete(int index) {
        JSONArray saved = readSaved();
        int at = index - BUILT_IN_NAMES.length;
        if (at >= 0 && at < saved.length()) {
            saved.remove(at);
            store().putString(KEY_SAVED, saved.toString());
        }
    }

    /** Levels of one band layout read off on another (linear in octaves, flat past the ends). */
    static int[] resample(int[] fromFrequencies, int[] levels, int[] toFrequencies) {
        int[] result = new int[toFrequencies.length];
        for (int i = 0; i < toFrequencies.length; i++) {
            result[i] = interpolate(fromFrequencies, levels, toFrequencies[i]);
        }
        return result;
    }

    /** The level at {@code frequency} on the curve through the band levels. */
    static int interpolate(int[] frequencies, int[] levels, float frequency) {
        if (frequencies.length == 0) {
            return 0;
        }
        if (frequency <= frequencies[0]) {
            return levels[0];
        }
        for (int i = 1; i < frequencies.length; i++) {
            if (frequency <= frequencies[i]) {
                double low = Math.log(frequencies[i - 1]);
                double t = (Math.log(frequency) - low) / (Math.log(frequencies[i]) - low);
                return (int) Math.round(levels[i - 1] + (levels[i] - levels[i - 1]) * t);
            }
        }
        return levels[levels.length - 1];
    }

    private static JSONArray readSaved() {
        try {
            return new JSONArray(store().getString(KEY_SAVED, "[]"));
        } catch (JSONException e) {
            Log.w(TAG, "saved presets unreadable", e);
            return new JSONArray();
        }
    }

    private static int[] toInts(JSONArray array) {
        if (array == null) {
            return new int[0];
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optInt(i);
        }
        return values;
    }

    private static JSONArray toJson(int[] values) {
        JSONArray array = new JSONArray();
        for (int value : values) {
            array.put(value);
        }
        return array;
    }
}
