package event;

/**
 * Tells the playlist screens that playlists were deleted, so they reload their list. Carries no
 * data; receivers read the new state themselves.
 */
public class RefreshEvent {
}
