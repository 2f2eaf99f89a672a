package skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import audio.mp3.free.music.player.R;

/**
 * The app's theme: the colours and drawables that every screen, dialog and list takes from the
 * theme in use. Concrete themes (com.prisario.music.model.theme: gradient, picture, dark) supply
 * the background, the theme (accent) colour and the light/dark flags; the content colours that
 * screens ask for (text, secondary text, ripple, icon, hint, ...) are derived here from whether
 * the theme's surface is light, so that all themes agree on them.
 *
 * <p>The theme colour ({@link #getThemeColor()}) is the accent in use, which the user may change;
 * the source colour ({@link #getSourceColor()}) is the one the theme came with, so the accent can
 * be reset to it.
 */
public abstract class DialogBinder {

    /** Style index for themes with a dark surface (light content), see {@link #getStyle()}. */
    public static final int STYLE_DARK = 0;
    /** Style index for themes with a light surface (dark content), see {@link #getStyle()}. */
    public static final int STYLE_LIGHT = 1;

    // ---- Hooks the concrete themes implement ----

    /** The kind of theme, as saved in the preferences: 1 gradient, 2 picture, 99 dark. */
    public abstract int getType();

    /** The accent colour in use (buttons, progress, selection, the floating button). */
    public abstract int getThemeColor();

    public abstract void setThemeColor(int color);

    /** The colour the theme came with; the accent returns to it when the user resets it. */
    public abstract int getSourceColor();

    public abstract void setSourceColor(int color);

    /** A colour taken from the background itself (its average or its picture's main colour). */
    public abstract int getAccentColor();

    /** The full-screen background of the theme. */
    public abstract Drawable createDrawable();

    /** A plain, unrounded version of the background, for panels and sheets. */
    public abstract Drawable getPlainDrawable();

    /** The background with rounded corners, used for dialogs. */
    public abstract Drawable getRoundedDrawable();

    public abstract Drawable getPopupBackground();

    public abstract Drawable getShadowDrawable();

    public abstract int getDividerColor();

    public abstract int getShadowColor();

    public abstract boolean isBorderVisible();

    public abstract boolean isChecked();

    /**
     * True for the theme that draws dark content (text, icons, accent) on light surfaces: the
     * default theme. Its screens, dialogs and popups are light.
     */
    public abstract boolean isDark();

    public abstract boolean isHighlighted();

    /** True when the theme's surface is light, so its text and icons are dark. */
    public abstract boolean isLightTheme();

    public abstract boolean isRoundedShape();

    /**
     * Makes the theme ready to show: loads what it needs that is not in memory yet (a picture
     * theme reads and blurs its picture). Runs off the UI thread. Returns false when the theme
     * cannot be shown. Plain colour themes are always ready.
     */
    public boolean prepare(Context context) {
        return true;
    }

    /** The picture behind the theme, or "" for themes without one. */
    public String getImagePath() {
        return "";
    }

    // ---- Colours derived for the content shown over the theme ----

    /** The window background of screens using this theme; a light surface for a dark-content one. */
    public Drawable getBackgroundDrawable() {
        return isDark() ? getPlainDrawable() : createDrawable();
    }

    /** Main text colour over the theme's background (titles, list items, dialog text). */
    public int getTextColor() {
        return isLightTheme() ? 0xde000000 : 0xffffffff;
    }

    /** Secondary text colour (subtitles, artists, messages, unselected tabs and icons). */
    public int getSecondaryColor() {
        return isLightTheme() ? 0x8a000000 : 0xb3ffffff;
    }

    /** Hint text colour of input fields. */
    public int getHintColor() {
        return isLightTheme() ? 0x4d000000 : 0x4dffffff;
    }

    /** Tint of icons over the theme's background. */
    public int getIconColor() {
        return isLightTheme() ? 0x8a000000 : 0xffffffff;
    }

    /** Title colour of a toolbar; the title bar lies over the theme's background. */
    public int getToolbarTitleColor() {
        return isLightTheme() ? 0xff000000 : 0xffffffff;
    }

    /** Subtitle colour of a toolbar. */
    public int getSubtitleColor() {
        return isLightTheme() ? 0x99000000 : 0x99ffffff;
    }

    /** Pressed overlay of toolbar buttons. */
    public int getToolbarRippleColor() {
        return isLightTheme() ? 0x1f000000 : 0x33ffffff;
    }

    /** Pressed overlay of content items (list rows, menu items, dialog buttons). */
    public int getRippleColor() {
        return isLightTheme() ? 0x1a000000 : 0x26ffffff;
    }

    /**
     * A faint fill over the background: the track of seek bars and progress bars, and the pressed
     * or selected fill of small buttons.
     */
    public int getBackgroundColor() {
        return isLightTheme() ? 0x1a000000 : 0x33ffffff;
    }

    /** The drawable of the text cursor of input fields. */
    public int getCursorRes() {
        return isLightTheme() ? R.drawable.theme_cursor_dark : R.drawable.theme_cursor_light;
    }

    /** The colour resource of input text, read through {@link ColorResUtil#getColor(int)}. */
    public int getTextColorRes() {
        return isLightTheme() ? R.color.theme_text_dark : R.color.theme_text_light;
    }

    /** {@link #STYLE_LIGHT} or {@link #STYLE_DARK}, the index {@code theme.StyleColors} takes. */
    public int getStyle() {
        return isLightTheme() ? STYLE_LIGHT : STYLE_DARK;
    }

    /** True when a picture lies behind the content, so title bars stay translucent over it. */
    public boolean hasPictureBackground() {
        return getType() == 2;
    }

    /** True when the picture is one the user chose from the device (not a bundled or served one). */
    public boolean hasCustomBackground() {
        String path = getImagePath();
        return path != null && path.startsWith("/");
    }

    /** True when the background is a single colour (neither gradient nor picture). */
    public boolean hasSolidBackground() {
        return getType() != 1 && getType() != 2;
    }

    /**
     * True for a theme that stands in for the user's chosen one (the dark-mode theme), whose
     * choice is kept in the preferences to come back to.
     */
    public boolean isCustom() {
        return false;
    }
}
