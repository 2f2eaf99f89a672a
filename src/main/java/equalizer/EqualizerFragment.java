package equalizer;

/**
 * Posted when the "turn the equalizer on" hint opens over a screen that need not scroll: the
 * screens showing the equalizer's switch hear that the hint now points at it.
 */
public class EqualizerFragment {
}
