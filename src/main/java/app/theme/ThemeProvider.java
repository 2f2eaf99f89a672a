package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.view.index.RecyclerIndexBar;

import app.config.ToolbarUtils;

import skin.DialogBinder;
import skin.SkinViewSetter;

import util.ColorUtil;
import util.EditTextUtil;
import util.ViewUtil;

/**
 * The app's default theming of the tags that screens share; ThemeManager asks it after the
 * screen's own setter, so a screen only handles the tags it themes differently.
 *
 * <ul>
 * <li>"activityBackgroundColor": the theme's background.</li>
 * <li>"titleBackgroundColor": a title bar; see-through over gradients and pictures, the plain
 * surface over single-colour themes.</li>
 * <li>"toolbar": a Toolbar's title, subtitle, icons and menu.</li>
 * <li>"titleColor": text or icons in a title bar.</li>
 * <li>"themeColor": text, icons, bars or backgrounds in the accent colour.</li>
 * <li>"itemTextColor" / "itemTextExtraColor": main and secondary text (or icons) of content.</li>
 * <li>"menuItemColor": menu rows: normal in the text colour, selected in the accent.</li>
 * <li>"seekBar", "progressBar": the accent over the faint track.</li>
 * <li>"editText": input text, hint and cursor.</li>
 * <li>"dividerColor": a divider line.</li>
 * <li>"indexBar": a list's index letters, the touched one in the accent.</li>
 * </ul>
 */
public class ThemeProvider implements SkinViewSetter {

    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        if (!(tag instanceof String)) {
            return false;
        }
        switch ((String) tag) {
            case "activityBackgroundColor":
                ViewUtil.setBackground(view, theme.getBackgroundDrawable());
                return true;
            case "titleBackgroundColor":
                if (theme.hasSolidBackground()) {
                    ViewUtil.setBackground(view, theme.getPlainDrawable());
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return true;
            case "toolbar":
                if (view instanceof Toolbar) {
                    ToolbarUtils.applyTheme((Toolbar) view, theme);
                }
                return true;
            case "titleColor":
                applyColor(view, theme.getToolbarTitleColor(), theme.getToolbarRippleColor());
                return true;
            case "themeColor":
                applyThemeColor(view, theme.getThemeColor());
                return true;
            case "itemTextColor":
                applyColor(view, theme.getTextColor(), theme.getRippleColor());
                return true;
            case "itemTextExtraColor":
                applyColor(view, theme.getSecondaryColor(), theme.getRippleColor());
                return true;
            case "menuItemColor":
                applyMenuItem(view, theme);
                return true;
            case "seekBar":
            case "progressBar":
                if (view instanceof ProgressBar) {
                    ProgressBar bar = (ProgressBar) view;
                    bar.setProgressTintList(ColorStateList.valueOf(theme.getThemeColor()));
                    bar.setProgressBackgroundTintList(ColorStateList.valueOf(theme.getBackgroundColor()));
                    bar.setIndeterminateTintList(ColorStateList.valueOf(theme.getThemeColor()));
                    if (view instanceof SeekBar) {
                        ((SeekBar) view).setThumbTintList(ColorStateList.valueOf(theme.getThemeColor()));
                    }
                }
                return true;
            case "editText":
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    EditTextUtil.applyColors(editText, theme.getTextColor(), theme.getThemeColor());
                    editText.setHintTextColor(theme.getHintColor());
                }
                return true;
            case "dividerColor":
                view.setBackgroundColor(theme.getDividerColor());
                return true;
            case "indexBar":
                if (view instanceof RecyclerIndexBar) {
                    ((RecyclerIndexBar) view).setColors(theme.getSecondaryColor(), theme.getThemeColor());
                }
                return true;
            default:
                return false;
        }
    }

    /** Text colour of a TextView, tint of an ImageView; clickable ones get a pressed overlay. */
    private static void applyColor(View view, int color, int rippleColor) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Disabled text at half the opacity, so a switched-off row reads as off.
            textView.setTextColor(ColorUtil.createTint(color, ColorUtils.setAlphaComponent(color, Color.alpha(color) / 2)));
            // Hints at half the text colour's opacity.
            textView.setHintTextColor(ColorUtils.setAlphaComponent(color, 128));
            if (view.isClickable()) {
                ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(Color.TRANSPARENT, rippleColor));
            }
        } else if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
            if (view.isClickable()) {
                ViewUtil.setBackground(view, ColorUtil.createOvalSelector(Color.TRANSPARENT, rippleColor));
            }
        }
    }

    private static void applyThemeColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(color));
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setProgressTintList(ColorStateList.valueOf(color));
            ((ProgressBar) view).setIndeterminateTintList(ColorStateList.valueOf(color));
        } else {
            view.setBackgroundColor(color);
        }
    }

    private static void applyMenuItem(View view, DialogBinder theme) {
        ColorStateList colors = ColorUtil.createColorStateList(theme.getTextColor(), theme.getThemeColor());
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(colors);
        } else if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, colors);
        }
        if (view.isClickable()) {
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(Color.TRANSPARENT, theme.getRippleColor()));
        }
    }
}
