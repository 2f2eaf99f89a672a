package event;

import com.prisario.music.model.theme.PictureColorTheme;

/**
 * Posted by the picture-theme editor when its colours change, so open lists recolour their rows
 * with the theme being edited.
 */
public class ThemeEvent {

    /** The theme as it now stands in the editor. */
    public final PictureColorTheme theme;

    public ThemeEvent(PictureColorTheme theme) {
        this.theme = theme;
    }
}
