/*
 * Stores, restores and applies colour themes through the "preference_theme" preferences. loadTheme
 * rebuilds a dark, picture or gradient theme from the keys that saveTheme writes, choosing by
 * theme_type, and notifyThemeChanged passes a theme to each registered activity callback. Custom
 * picture themes are kept as one string under theme_custom_urls; serializeThemes writes it,
 * loadCustomThemes reads it, and addCustomPicture and removeCustomPicture edit it. setDarkMode and
 * setAccentColor change stored keys and then apply or announce the theme. loadThemes queues a
 * config request tagged with the context's hash code, so cancelLoading can drop it.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;

import ui.ActivityCallback;

import com.prisario.music.model.theme.DarkTheme;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.GradientColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;

import config.ConfigCallback;
import config.ConfigRequest;
import config.TaskQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loader.VersionRequestLoader;

import org.json.JSONObject;

import preference.BasePreferences;

import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeFactory;
import skin.ThemeManager;

import data.BackgroundTask;

import theme.ThemeConfigParser;
import theme.ThemeVersionConfig;

import util.DebugConfig;
import util.MusicHelper;

public class ThemePreferenceFactory extends ThemeFactory {

    // Preset theme colors
    public static final int[] PRESET_COLORS = new int[]{
            -14316,
            -15019671,
            -1349839,
            -16652525,
            -10631450,
            -4908404,
            -13533697,
            -1998605,
            -29952,
            -977344,
            -7579649,
            -30841,
            -1815554,
            -10553112,
            -694124
    };
    private static final Map THEME_MAP = new HashMap<>();
    // Accessor for the user's active theme/appearance settings
    final BasePreferences preferences = new BasePreferences("preference_theme");
    /**
     * This provider is what getSettingsProvider hands to the skin system.
     */
    private final ThemeProvider themeProvider = new ThemeProvider();

    /**
     * Each theme becomes "path_&_themeColor_&_maxSize_&_maskColor", and entries are joined by "&&"
     * with no trailing separator; for example, two themes give
     * "/a.jpg_&_-1_&_10_&_0&&/b.jpg_&_-2_&_0_&_5". An empty list gives "". Every element must be a
     * PictureColorTheme, or the cast throws.
     */
    private String serializeThemes(List themeList) {
        StringBuilder sb = new StringBuilder();
        int count = themeList.size();
        for (int i = 0; i < count; i++) {
            PictureColorTheme theme = (PictureColorTheme) themeList.get(i);
            sb.append(theme.getImagePath()).append("_&_").append(theme.getThemeColor()).append("_&_").append(theme.getMaxSize()).append("_&_");
            sb.append(theme.getMaskColor());
            if (i != count - 1) sb.append("&&");
        }
        return sb.toString();
    }

    /**
     * Reads the JSON keys in order: themeColor, then leftBottomColor, then rightTopColor. A
     * failure leaves the remaining values at their defaults. For example, JSON holding only
     * themeColor keeps that colour, and both gradient ends stay at the default. The source colour
     * is copied from the resulting theme colour.
     */
    private GradientColorTheme parseGradientTheme(String str) {
        int endColor = -15658733;
        int defaultThemeColor = -15806465;
        int startColor = -15658733;
        try {
            JSONObject json = new JSONObject(str);
            defaultThemeColor = json.getInt("themeColor");
            startColor = json.getInt("leftBottomColor");
            endColor = json.getInt("rightTopColor");
        } catch (Exception e) {
            DebugConfig.logError("CustomColorThemeFactory", e);
        }
        GradientColorTheme gradientTheme = new GradientColorTheme();
        gradientTheme.setStartColor(startColor);
        gradientTheme.setEndColor(endColor);
        gradientTheme.setThemeColor(defaultThemeColor);
        gradientTheme.setSourceColor(gradientTheme.getThemeColor());
        return gradientTheme;
    }

    @Override
    public SkinViewSetter getSettingsProvider() {
        return themeProvider;
    }

    @Override
    public DialogBinder createDefaultTheme() {
        GradientColorTheme gradientTheme = new GradientColorTheme();
        gradientTheme.setStartColor(-15658733);
        gradientTheme.setEndColor(-15658733);
        gradientTheme.setThemeColor(-15806465);
        gradientTheme.setSourceColor(-15806465);
        return gradientTheme;
    }

    @Override
    protected DialogBinder loadTheme() {
        String str;
        int themeType = preferences.getInt("theme_type", 1);
        if (themeType == 99) {
            DefaultColorTheme darkTheme = new DarkTheme();
            darkTheme.setThemeColor(preferences.getInt("theme_color", -15806465));
            // The source color is preset_theme_color when stored; otherwise (nothing saved yet) the
            // theme color read above stands in for it.
            darkTheme.setSourceColor(preferences.getInt("preset_theme_color", darkTheme.getThemeColor()));
            return darkTheme;
        } else if (themeType == 2) {
            PictureColorTheme pictureTheme = new PictureColorTheme();
            // With nothing stored, a picture theme gets an empty path, a blur of 0 and the default
            // overlay.
            pictureTheme.setImagePath(preferences.getString("picture_path", ""));
            pictureTheme.setThemeColor(preferences.getInt("theme_color", -15806465));
            pictureTheme.setMaskColor(preferences.getInt("picture_overlay", 855638016));
            pictureTheme.setMaxSize(preferences.getInt("picture_blur", 0));
            pictureTheme.setSourceColor(preferences.getInt("preset_theme_color", pictureTheme.getThemeColor()));
            return pictureTheme;
        } else if (preferences.contains("preference_color_theme")) {
            str = preferences.getString("preference_color_theme", null);
            if (str != null) return parseGradientTheme(str);
        }
        GradientColorTheme gradientTheme = new GradientColorTheme();
        gradientTheme.setStartColor(preferences.getInt("left_bottom_color", -15658733));
        gradientTheme.setMiddleColor(preferences.getInt("center_color", 0));
        gradientTheme.setEndColor(preferences.getInt("right_top_color", -15658733));
        gradientTheme.setThemeColor(preferences.getInt("theme_color", -15806465));
        gradientTheme.setSourceColor(preferences.getInt("preset_theme_color", gradientTheme.getThemeColor()));
        return gradientTheme;
    }

    @Override
    public void notifyThemeChanged(DialogBinder colorTheme) {
        // Every open screen registered with ThemeManager hears of the change.
        for (ActivityCallback cb : ThemeManager.getInstance().getActivityCallbacks()) {
            if (cb != null) {
                cb.onThemeChanged(colorTheme);
            }
        }
    }

    @Override
    protected void saveTheme(DialogBinder colorTheme) {
        // Every theme stores its type, theme colour and source colour. Gradient and picture themes
        // also store their own fields; a theme of neither class stores only those three common
        // keys.
        Map<String, Object> data = new HashMap<>();
        data.put("theme_type", colorTheme.getType());
        data.put("theme_color", colorTheme.getThemeColor());
        data.put("preset_theme_color", colorTheme.getSourceColor());
        if (colorTheme instanceof GradientColorTheme) {
            GradientColorTheme gradientTheme = (GradientColorTheme) colorTheme;
            data.put("left_bottom_color", gradientTheme.getStartColor());
            data.put("center_color", gradientTheme.getMiddleColor());
            data.put("right_top_color", gradientTheme.getEndColor());
        } else if (colorTheme instanceof PictureColorTheme) {
            PictureColorTheme imageTheme = (PictureColorTheme) colorTheme;
            data.put("picture_path", imageTheme.getImagePath());
            data.put("picture_overlay", imageTheme.getMaskColor());
            data.put("picture_blur", imageTheme.getMaxSize());
        }
        // The old single-entry form is dropped, or loadTheme would keep reading it instead.
        data.put("preference_color_theme", null);
        preferences.putAll(data);
    }

    /**
     * The list is reloaded from preferences and the new theme goes to the front, so the newest
     * picture comes first. If the list already contains an equal theme, nothing is written.
     */
    public void addCustomPicture(PictureColorTheme theme) {
        List customThemes = loadCustomThemes();
        if (!customThemes.contains(theme)) {
            customThemes.add(0, theme);
            preferences.putString("theme_custom_urls", serializeThemes(customThemes));
        }
    }

    public void cancelLoading(Context context) {
        // Builds the same tag that loadThemes uses, so only requests started for this context are
        // cancelled.
        TaskQueue.getInstance().cancelByTag("loadThemes_" + context.hashCode());
    }

    public void loadThemes(Context context, boolean forceRefresh, ConfigCallback callback) {
        // The request is tagged per context and carries the parser, version config, loader,
        // forceRefresh flag and callback. TaskQueue runs it, and results reach the caller only
        // through the callback.
        ConfigRequest.Builder requestBuilder = new ConfigRequest.Builder().setTag("loadThemes_" + context.hashCode()).setParser(new ThemeConfigParser()).setVersionConfig(new ThemeVersionConfig()).setLoader(new VersionRequestLoader(572)).setForceRefresh(forceRefresh).setCallback(callback);
        TaskQueue.getInstance().enqueue(requestBuilder.build());
    }

    /**
     * Only entries that start with "/" and split into exactly four "_&_" parts become themes; all
     * other entries are skipped. The number fields go through Integer.parseInt, and a bad number
     * throws to the outer catch. That keeps the themes parsed so far but stops reading the later
     * entries. The source colour is not stored and is set to a fixed value.
     */
    public List loadCustomThemes() {
        String[] splitParts = null;
        List customThemes = new ArrayList();
        String serializedData = preferences.getString("theme_custom_urls", null);
        if (!TextUtils.isEmpty(serializedData)) {
            try {
                splitParts = serializedData.split("&&");
                for (String item : splitParts) {
                    if (!(TextUtils.isEmpty(item) || !item.startsWith("/"))) {
                        String[] parts = item.split("_&_");
                        if (parts.length == 4) {
                            item = parts[0];
                            int color = Integer.parseInt(parts[1]);
                            int maxSize = Integer.parseInt(parts[2]);
                            int maskColor = Integer.parseInt(parts[3]);
                            PictureColorTheme theme = new PictureColorTheme();
                            theme.setImagePath(item);
                            theme.setMaxSize(maxSize);
                            theme.setThemeColor(color);
                            theme.setSourceColor(-15806465);
                            theme.setMaskColor(maskColor);
                            customThemes.add(theme);
                        }
                    }
                }
            } catch (Exception e) {
                DebugConfig.log("CustomColorThemeFactory", "loadFromCustom:" + e.toString());
            }
        }
        return customThemes;
    }

    /**
     * If the removed picture is the current theme, ThemeManager switches to the default theme and
     * the method returns. Otherwise, while a custom theme is showing, a saved earlier type of 2
     * whose picture_path matches the removed image is replaced by the default gradient's keys and
     * type. This is needed because turning dark mode off restores theme_type from theme_type_last.
     */
    public void removeCustomPicture(PictureColorTheme theme) {
        List customThemes = loadCustomThemes();
        customThemes.remove(theme);
        preferences.putString("theme_custom_urls", serializeThemes(customThemes));
        if (MusicHelper.isEqual(theme, ThemeManager.getInstance().getCurrentTheme())) {
            ThemeManager.getInstance().setTheme(createDefaultTheme());
            return;
        }
        if (getCurrentTheme().isCustom()) {
            String imagePath = preferences.getString("picture_path", null);
            if (preferences.getInt("theme_type_last", 1) == 2 && MusicHelper.isEqual(theme.getImagePath(), imagePath)) {
                GradientColorTheme defaultTheme = (GradientColorTheme) createDefaultTheme();
                Map data = new HashMap();
                data.put("preset_theme_color", defaultTheme.getSourceColor());
                data.put("left_bottom_color", defaultTheme.getStartColor());
                data.put("center_color", defaultTheme.getMiddleColor());
                data.put("right_top_color", defaultTheme.getEndColor());
                data.put("theme_type_last", defaultTheme.getType());
                preferences.putAll(data);
            }
        }
    }

    /**
     * Does nothing when the current theme already matches the request. Enabling stores type 99,
     * remembers the previous type in theme_type_last, and applies at once. Disabling restores the
     * remembered type and defers the apply to ThemeApplyTask, which prepares the theme and then
     * applies it only if theme_type has not changed in the meantime. The current theme must be a
     * DefaultColorTheme for the cast.
     */
    public void setDarkMode(boolean enabled) {
        DefaultColorTheme currentTheme = (DefaultColorTheme) getCurrentTheme();
        if (enabled && !(currentTheme instanceof DarkTheme)) {
            preferences.putInt("theme_type", 99);
            preferences.putInt("theme_type_last", currentTheme.getType());
            applyTheme(loadTheme(), false, true);
        } else if (!enabled && (currentTheme instanceof DarkTheme)) {
            preferences.putInt("theme_type", preferences.getInt("theme_type_last", 1));
            DialogBinder tempColorTheme = loadTheme();
            BackgroundTask.execute(new ThemeApplyTask(this, tempColorTheme));
        }
    }

    /**
     * use_accent_color is true only when the picked colour differs from the theme's source colour;
     * picking the source colour itself stores false. The current theme object is changed in place
     * and then announced, without going through saveTheme.
     */
    public void setAccentColor(int color) {
        DialogBinder theme = getCurrentTheme();
        Map item = new HashMap();
        item.put("use_accent_color", color != theme.getSourceColor());
        item.put("theme_color", color);
        // The theme's own colour is kept too: a theme never saved (the first one) has none stored.
        item.put("preset_theme_color", theme.getSourceColor());
        preferences.putAll(item);
        theme.setThemeColor(color);
        notifyThemeChanged(theme);
    }

}
