package app.event;

/**
 * Tells the player screens that the play queue (the player's play list) changed, so they reload
 * the songs they page through. Carries no data; receivers read the queue from the player.
 */
public class PlaylistEvent {
}
