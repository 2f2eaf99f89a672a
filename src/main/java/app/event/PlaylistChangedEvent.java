package app.event;

/**
 * Tells the playlist screens that a playlist was added or changed, so they reload their list.
 * Carries no data.
 */
public class PlaylistChangedEvent {
}
