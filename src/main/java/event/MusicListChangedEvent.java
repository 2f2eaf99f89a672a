package event;

/**
 * Tells library screens that the set of songs changed, so they reload their data. Carries no
 * data.
 */
public class MusicListChangedEvent {
}
