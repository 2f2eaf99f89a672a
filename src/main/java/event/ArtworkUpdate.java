package event;

import com.prisario.music.model.image.artwork.ArtworkRequest;

/**
 * Posted when new artwork was chosen for something the library does not hold (a song played from
 * outside the library), so it cannot be stored: the player's queue takes it and the screens
 * showing that song show the new picture. A null path means the artwork was reset.
 */
public class ArtworkUpdate {

    private final ArtworkRequest request;
    private final String artworkPath;

    public ArtworkUpdate(ArtworkRequest request, String artworkPath) {
        this.request = request;
        this.artworkPath = artworkPath;
    }

    public ArtworkRequest getRequest() {
        return request;
    }

    public String getArtworkPath() {
        return artworkPath;
    }
}
