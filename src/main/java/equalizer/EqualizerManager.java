package equalizer;

import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

import event.MusicChangeEvent;
import player.PlayerManager;
import preference.BasePreferences;

/**
 * The sound effects of playback and their saved settings: the equalizer (on/off and its current
 * preset), bass boost, virtualizer, reverb, volume boost and left/right balance. The player hands
 * each new media player to {@link #attach}; the effects are then made on its audio session
 * (android.media.audiofx) and follow every change at once. Changes are posted as
 * {@link EqualizerPreset.EqualizerChangeEvent} and, when the effect in use changes, as
 * {@link MusicChangeEvent}.
 *
 * <p>Bass, virtualizer, volume boost and the balance dials are fractions 0..1 of their controls.
 * The second argument of the setters says whether the change is posted to the screens.
 */
public class EqualizerManager {

    private static final String TAG = "EqualizerManager";
    /** Volume boost at full: +10 dB. */
    private static final int MAX_BOOST_MB = 1000;

    private static volatile EqualizerManager instance;

    private final BasePreferences store = EqualizerPresets.store();
    private final EqualizerPreset noEffect = new EqualizerPreset(EqualizerPreset.INDEX_NONE,
            EqualizerPreset.Label.builtIn(audio.mp3.free.music.player.R.string.equalizer_off), new int[0], new int[0]);

    private boolean enabled;
    private EqualizerPreset currentPreset;
    private float bass;
    private float virtualizer;
    private int reverbIndex;
    private boolean balanceEnabled;
    private float leftBalance;
    private float rightBalance;
    private boolean volumeBoostEnabled;
    private float volumeBoost;

    private MediaPlayer player;
    private int sessionId;
    private Equalizer equalizer;
    private DynamicsProcessing dynamics;
    private BassBoost bassBoost;
    private Virtualizer virtualizerEffect;
    private PresetReverb reverb;
    private LoudnessEnhancer loudness;

    private EqualizerManager() {
        enabled = store.getBoolean("enabled", false);
        bass = store.getFloat("bass", 0f);
        virtualizer = store.getFloat("virtualizer", 0f);
        reverbIndex = store.getInt("reverb", 0);
        balanceEnabled = store.getBoolean("balance_enabled", false);
        leftBalance = store.getFloat("left", 1f);
        rightBalance = store.getFloat("right", 1f);
        volumeBoostEnabled = store.getBoolean("boost_enabled", false);
        volumeBoost = store.getFloat("boost", 0f);
        currentPreset = restorePreset();
    }

    public static EqualizerManager getInstance() {
        if (instance == null) {
            synchronized (EqualizerManager.class) {
                if (instance == null) {
                    instance = new EqualizerManager();
                }
            }
        }
        return instance;
    }

    // ---- state ----

    public boolean isEnabled() {
        return enabled;
    }

    /** The preset the equalizer uses (or would use, while off): a live copy the screens edit. */
    public EqualizerPreset getCurrentPreset() {
        return currentPreset;
    }

    /** The effect in use: the current preset, or the "no effect" one (index -1) while off. */
    public EqualizerPreset getCurrentEffect() {
        return enabled ? currentPreset : noEffect;
    }

    public float getBass() {
        return bass;
    }

    public float getVirtualizer() {
        return virtualizer;
    }

    /** The reverb preset, an index of R.array.equalizer_free_verb (0 = none). */
    public int getReverbIndex() {
        return reverbIndex;
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    /** The left channel's volume, 0..1 (used while the balance is on). */
    public float getLeftBalance() {
        return leftBalance;
    }

    public float getRightBalance() {
        return rightBalance;
    }

    public boolean isVolumeBoostEnabled() {
        return volumeBoostEnabled;
    }

    public float getVolumeBoost() {
        return volumeBoost;
    }

    // ---- changes ----

    public void setEnabled(boolean enabled, boolean post) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        store.putBoolean("enabled", enabled);
        applyEqualizer();
        applyBass();
        applyVirtualizer();
        applyReverb();
        if (post) {
            post(new EqualizerPreset.EqualizerChangeEvent(true, false, false, false));
            post(new MusicChangeEvent(getCurrentEffect()));
        }
    }

    /** Makes {@code preset} (one of {@link EqualizerPresets#getAll()}) the current one. */
    public void selectPreset(EqualizerPreset preset, boolean post) {
        currentPreset = preset.copy();
        savePreset();
        applyEqualizer();
        if (post) {
            post(new EqualizerPreset.EqualizerChangeEvent(false, true, false, true));
            post(new MusicChangeEvent(getCurrentEffect()));
        }
    }

    /** A band of {@code preset} moved: heard at once when it is the current one. */
    void onBandValueChanged(EqualizerPreset preset) {
        if (preset != currentPreset) {
            return;
        }
        boolean becameCustom = preset.makeCustom();
        savePreset();
        applyEqualizer();
        if (becameCustom) {
            post(new EqualizerPreset.EqualizerChangeEvent(false, true, false, false));
            post(new MusicChangeEvent(getCurrentEffect()));
        }
    }

    /** Switches the equalizer type; the current levels are carried over to the new bands. */
    public void setType(int type) {
        if (EqualizerPresets.getType() == type) {
            return;
        }
        EqualizerPresets.setType(type);
        currentPreset.resampleTo(EqualizerPresets.getBands());
        savePreset();
        releaseEqualizers();
        applyEqualizer();
        post(new EqualizerPreset.EqualizerChangeEvent(false, false, false, true));
    }

    /** Saves the current levels as a preset named {@code name}, which becomes the current one. */
    public void saveCurrentPreset(String name) {
        EqualizerPreset saved = EqualizerPresets.save(name, currentPreset);
        if (saved != null) {
            selectPreset(saved, true);
        }
    }

    /** Renames the current preset, which must be a saved one. */
    public void renameCurrentPreset(String name) {
        if (!currentPreset.getLabel().isSaved()) {
            return;
        }
        EqualizerPresets.rename(currentPreset.getIndex(), name);
        EqualizerPreset renamed = EqualizerPresets.get(currentPreset.getIndex());
        if (renamed != null) {
            currentPreset = renamed;
            savePreset();
            post(new EqualizerPreset.EqualizerChangeEvent(false, true, false, false));
        }
    }

    /** Deletes the current preset (a saved one); its levels stay on as "Custom". */
    public void deleteCurrentPreset() {
        if (!currentPreset.getLabel().isSaved()) {
            return;
        }
        EqualizerPresets.delete(currentPreset.getIndex());
        currentPreset.makeCustom();
        savePreset();
        post(new EqualizerPreset.EqualizerChangeEvent(false, true, false, false));
        post(new MusicChangeEvent(getCurrentEffect()));
    }

    public void setBass(float value, boolean post) {
        bass = clamp(value);
        store.putFloat("bass", bass);
        applyBass();
        postEffects(post);
    }

    public void setVirtualizer(float value, boolean post) {
        virtualizer = clamp(value);
        store.putFloat("virtualizer", virtualizer);
        applyVirtualizer();
        postEffects(post);
    }

    public void setReverbIndex(int index, boolean post) {
        reverbIndex = index;
        store.putInt("reverb", index);
        applyReverb();
        postEffects(post);
    }

    public void setVolumeBoostEnabled(boolean enabled, boolean post) {
        volumeBoostEnabled = enabled;
        store.putBoolean("boost_enabled", enabled);
        applyVolumeBoost();
        postEffects(post);
    }

    public void setVolumeBoost(float value, boolean post) {
        volumeBoost = clamp(value);
        store.putFloat("boost", volumeBoost);
        applyVolumeBoost();
        postEffects(post);
    }

    public void setBalanceEnabled(boolean enabled, boolean post) {
        balanceEnabled = enabled;
        store.putBoolean("balance_enabled", enabled);
        PlayerManager.getInstance().applyVolume();
        postEffects(post);
    }

    public void setLeftBalance(float value) {
        leftBalance = clamp(value);
        store.putFloat("left", leftBalance);
        PlayerManager.getInstance().applyVolume();
    }

    public void setRightBalance(float value) {
        rightBalance = clamp(value);
        store.putFloat("right", rightBalance);
        PlayerManager.getInstance().applyVolume();
    }

    // ---- audio session ----

    /** The player loaded a song: the effects move to its audio session. */
    public synchronized void attach(MediaPlayer mediaPlayer) {
        release();
        player = mediaPlayer;
        sessionId = mediaPlayer.getAudioSessionId();
        applyEqualizer();
        applyBass();
        applyVirtualizer();
        applyReverb();
        applyVolumeBoost();
    }

    /** The player let its media player go: so do the effects. */
    public synchronized void release() {
        releaseEqualizers();
        bassBoost = releaseEffect(bassBoost);
        virtualizerEffect = releaseEffect(virtualizerEffect);
        reverb = releaseEffect(reverb);
        loudness = releaseEffect(loudness);
        player = null;
        sessionId = 0;
    }

    private synchronized void applyEqualizer() {
        if (sessionId == 0) {
            return;
        }
        try {
            if (EqualizerPresets.getType() == EqualizerPresets.TYPE_FINE
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                applyDynamics();
                return;
            }
            if (equalizer == null) {
                equalizer = new Equalizer(0, sessionId);
            }
            if (enabled) {
                short[] range = equalizer.getBandLevelRange();
                for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                    // Device bands read the preset's curve at their own centre (mHz -> Hz).
                    int level = currentPreset.levelAt(equalizer.getCenterFreq(band) / 1000f);
                    equalizer.setBandLevel(band, (short) Math.max(range[0], Math.min(range[1], level)));
                }
            }
            equalizer.setEnabled(enabled);
        } catch (RuntimeException e) {
            // The device has no such effect, or another app holds it: playback goes on without.
            Log.w(TAG, "equalizer not applied", e);
        }
    }

    /** The fine type: one pre-EQ band per preset band, cut between neighbouring centres. */
    private void applyDynamics() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        int[] frequencies = currentPreset.getFrequencies();
        int[] levels = currentPreset.getLevels();
        if (dynamics == null) {
            DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(
                    DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2,
                    true, frequencies.length, false, 0, false, 0, false).build();
            dynamics = new DynamicsProcessing(0, sessionId, config);
        }
        for (int i = 0; i < frequencies.length; i++) {
            float cutoff = i + 1 < frequencies.length
                    ? (float) Math.sqrt((double) frequencies[i] * frequencies[i + 1]) : 20000f;
            dynamics.setPreEqBandAllChannelsTo(i, new DynamicsProcessing.EqBand(true, cutoff, levels[i] / 100f));
        }
        dynamics.setEnabled(enabled);
    }

    private synchronized void applyBass() {
        if (sessionId == 0) {
            return;
        }
        try {
            if (bassBoost == null) {
                bassBoost = new BassBoost(0, sessionId);
            }
            bassBoost.setStrength((short) Math.round(bass * 1000));
            bassBoost.setEnabled(enabled && bass > 0f);
        } catch (RuntimeException e) {
            Log.w(TAG, "bass boost not applied", e);
        }
    }

    private synchronized void applyVirtualizer() {
        if (sessionId == 0) {
            return;
        }
        try {
            if (virtualizerEffect == null) {
                virtualizerEffect = new Virtualizer(0, sessionId);
            }
            virtualizerEffect.setStrength((short) Math.round(virtualizer * 1000));
            virtualizerEffect.setEnabled(enabled && virtualizer > 0f);
        } catch (RuntimeException e) {
            Log.w(TAG, "virtualizer not applied", e);
        }
    }

    /** Reverb is an auxiliary effect: made on the output mix and fed from the player. */
    private synchronized void applyReverb() {
        if (sessionId == 0 || player == null) {
            return;
        }
        try {
            if (reverb == null) {
                reverb = new PresetReverb(0, 0);
                player.attachAuxEffect(reverb.getId());
                player.setAuxEffectSendLevel(1f);
            }
            boolean on = enabled && reverbIndex > 0;
            if (on) {
                reverb.setPreset((short) reverbIndex);
            }
            reverb.setEnabled(on);
        } catch (RuntimeException e) {
            Log.w(TAG, "reverb not applied", e);
        }
    }

    private synchronized void applyVolumeBoost() {
        if (sessionId == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            if (loudness == null) {
                loudness = new LoudnessEnhancer(sessionId);
            }
            loudness.setTargetGain(Math.round(volumeBoost * MAX_BOOST_MB));
            loudness.setEnabled(volumeBoostEnabled && volumeBoost > 0f);
        } catch (RuntimeException e) {
            Log.w(TAG, "volume boost not applied", e);
        }
    }

    private void releaseEqualizers() {
        equalizer = releaseEffect(equalizer);
        dynamics = releaseEffect(dynamics);
    }

    private static <T extends AudioEffect> T releaseEffect(T effect) {
        if (effect != null) {
            try {
                effect.release();
            } catch (RuntimeException e) {
                Log.w(TAG, "effect release failed", e);
            }
        }
        return null;
    }

    // ---- saved preset ----

    private EqualizerPreset restorePreset() {
        int[] bands = EqualizerPresets.getBands();
        int index = store.getInt("preset_index", 0);
        String levels = store.getString("preset_levels", null);
        int[] values = new int[bands.length];
        if (!TextUtils.isEmpty(levels)) {
            String[] parts = levels.split(",");
            for (int i = 0; i < values.length && i < parts.length; i++) {
                try {
                    values[i] = Integer.parseInt(parts[i].trim());
                } catch (NumberFormatException e) {
                    values[i] = 0;
                }
            }
        }
        EqualizerPreset preset = index == EqualizerPreset.INDEX_CUSTOM ? null : EqualizerPresets.get(index);
        // A saved preset deleted or changed since: its levels stay on as "Custom".
        if (preset != null && (TextUtils.isEmpty(levels) || Arrays.equals(preset.getLevels(), values))) {
            return preset;
        }
        EqualizerPreset custom = new EqualizerPreset(0, EqualizerPreset.Label.builtIn(0), bands, values);
        custom.makeCustom();
        return custom;
    }

    private void savePreset() {
        StringBuilder levels = new StringBuilder();
        for (int level : currentPreset.getLevels()) {
            if (levels.length() > 0) {
                levels.append(',');
            }
            levels.append(level);
        }
        store.putInt("preset_index", currentPreset.getIndex());
        store.putString("preset_levels", levels.toString());
    }

    private void postEffects(boolean post) {
        if (post) {
            post(new EqualizerPreset.EqualizerChangeEvent(false, false, true, false));
        }
    }

    private static void post(Object event) {
        PlayerManager.getInstance().postEvent(event);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
