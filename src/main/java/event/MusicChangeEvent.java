package event;

import equalizer.EqualizerPreset;

/**
 * Tells listeners that the active sound effect changed (despite the name, it is about audio
 * effects, not songs): it carries the effect now in use, whose index is -1 when none is on.
 */
public class MusicChangeEvent {
    private final EqualizerPreset effect;

    public MusicChangeEvent(EqualizerPreset effect) {
        this.effect = effect;
    }

    /** The effect in use now. */
    public EqualizerPreset getEffect() {
        return effect;
    }
}
