package themedownload;

import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;

import fetch.DownloadHelper;

/**
 * The download side of a theme: only a picture theme whose picture lives on the content server
 * (background type 3) needs one; every other theme is ready at once. The downloading itself is
 * {@link DownloadHelper}'s.
 */
public final class ThemeDownloader {

    private ThemeDownloader() {
    }

    /** One of {@link DownloadHelper}'s STATE_ values for {@code theme}; a null theme counts as not downloaded. */
    public static int getState(DefaultColorTheme theme) {
        if (theme == null) {
            return DownloadHelper.STATE_NONE;
        }
        if (theme instanceof PictureColorTheme && theme.getBackgroundType() == 3) {
            return DownloadHelper.getState(theme.getImagePath());
        }
        return DownloadHelper.STATE_READY;
    }

    /** Whether a download event about {@code url} concerns {@code theme}'s picture. */
    public static boolean isThemeUrl(String url, DefaultColorTheme theme) {
        return url != null && theme != null && url.equals(theme.getImagePath());
    }
}
