package app.theme;

import android.content.Context;

import audio.mp3.free.music.player.R;

import com.prisario.music.model.theme.DefaultColorTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of themes shown together, with enabled, selected and position state.
 */
public class ThemeCategory {
    private boolean enabled;
    private boolean selected;
    private int position;
    // Category name
    private String name;
    // Themes in the category
    private final List themes = new ArrayList();

    public void addTheme(DefaultColorTheme colorTheme) {
        themes.add(colorTheme);
    }

    public int getPosition() {
        return this.position;
    }

    // Get display name
    public String getTitle(Context context) {
        // Only "Image", "Gradient" and "Colors" are translated. Any other name is shown as stored,
        // and a null name returns null.
        return "Image".equals(name) ? context.getString(R.string.theme_type_images) :
                "Gradient".equals(name) ? context.getString(R.string.themes_classify_gradient) :
                        "Colors".equals(name) ? context.getString(R.string.themes_classify_colors) :
                                name;
    }

    /**
     * Returns the live list, so changes made by callers change this category.
     */
    public List getThemes() {
        return themes;
    }

    /**
     * The kind of themes the category holds, from its name: 0 for "Image", the pictures (the
     * user's own pictures are put in it too, see theme.ThemeConfigParser), 1 for "Gradient", 2 for
     * "Colors", -1 for any other.
     */
    public int getType() {
        return "Image".equals(name) ? 0 : "Gradient".equals(name) ? 1 : "Colors".equals(name) ? 2 : -1;
    }

    /** Whether the category holds no theme. */
    public boolean isEmpty() {
        return themes.isEmpty();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }
}
