/*
 * Builds the drawables and colors for the equalizer and effect screens and applies them to views
 * picked by a style key. applyStyle is the entry point. It matches the key against four known
 * names, styles the view when it has the expected type, and reports whether the key was one of
 * them. createToggleDrawable and createProgressDrawable build the layered drawables that
 * applyStyle installs. They combine the fixed colors from getAccentColor and getBackgroundColor
 * with the theme color.
 */
package app.player.view;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mp3.free.music.player.R;

import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import res.DrawableUtils;
import util.ApplicationProvider;
import util.ColorUtil;
import util.DensityUtil;
import skin.DialogBinder;
import skin.ThemeManager;

public abstract class EffectViewStyler {
    /**
     * Returns a fixed color and ignores the binder, so the accent does not follow the theme.
     */
    public static int getAccentColor(DialogBinder binder) {
        return -11711155;
    }

    public static LayerDrawable createToggleDrawable(Drawable backgroundDrawable, Drawable lightDrawable, int color) {
        // LightingColorFilter multiplies the light layer's color channels by those of color, which
        // tints it. The LayerDrawable then draws that layer on top of the background. The filter
        // is set on the passed drawable itself.
        lightDrawable.setColorFilter(new LightingColorFilter(color, 1));
        return new LayerDrawable(new Drawable[]{backgroundDrawable, lightDrawable});
    }

    public static int getBackgroundColor(DialogBinder binder) {
        // Like getAccentColor, returns a fixed color whatever the binder.
        return -14803426;
    }

    public static LayerDrawable createProgressDrawable(DialogBinder binder) {
        int progressBgColor = getBackgroundColor(binder);
        int progressColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        int radius = DensityUtil.dp2px(ApplicationProvider.getInstance().getApplication(), 8f);

        // Each gradient uses the same color at both ends, so it paints a solid rounded rectangle
        // with an 8 dp corner radius.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{progressBgColor, progressBgColor});
        background.setCornerRadius(radius);

        GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{progressColor, progressColor});
        progress.setCornerRadius(radius);

        GradientDrawable progressBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{getAccentColor(binder), getAccentColor(binder)});
        progressBg.setCornerRadius(radius);

        // The filled part uses the theme color while enabled and the accent color while disabled.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(ColorUtil.ENABLED_STATE, progress);
        stateListDrawable.addState(ColorUtil.STATE_DISABLED, progressBg);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{background, stateListDrawable});
        // These are the ids ProgressBar looks up to find the track and the filled part in a
        // progress LayerDrawable.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    /**
     * Apply the standard effect style set (equalizerSelectBox, equalizerSeekBar,
     * effectTextExtra, equalizerRotateStepBar). Returns true if the key was one of
     * the known style keys, false otherwise.
     */
    public static boolean applyStyle(DialogBinder binder, Object obj, View view) {
        int color = binder.getThemeColor();
        if ("equalizerSelectBox".equals(obj)) {
            if (view instanceof SelectBox) {
                Drawable backgroundDrawable = DrawableUtils.getDrawable(view.getContext(), R.drawable.effect_toggle_on_bg);
                Drawable lightDrawable = DrawableUtils.getDrawable(view.getContext(), R.drawable.effect_toggle_on_light);
                Drawable offDrawable = DrawableUtils.getDrawable(view.getContext(), R.drawable.equalizer_toggle_off);
                LayerDrawable layerDrawable = createToggleDrawable(backgroundDrawable, lightDrawable, color);
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(ColorUtil.STATE_ON, layerDrawable);
                stateListDrawable.addState(ColorUtil.STATE_OFF, offDrawable);
                // The drawable starts on the off image until the SelectBox's drawable state
                // selects the on layer.
                stateListDrawable.setState(ColorUtil.STATE_OFF);
                ((ImageView) view).setImageDrawable(stateListDrawable);
            }
            // A known key returns true even when the view is not of the expected type, so the
            // caller treats the key as handled either way.
            return true;
        } else if ("equalizerSeekBar".equals(obj)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                // The effect screens are dark whatever the theme: light numbers, light labels.
                seekBar.setOverlayTextColor(0xffffffff);
                seekBar.setProgressDrawable(createProgressDrawable(binder));
            }
            return true;
        } else if ("effectTextExtra".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createColorStateList(false, getAccentColor(binder)));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(false, getAccentColor(binder)));
            }
            return true;
        } else if ("equalizerRotateStepBar".equals(obj)) {
            if (view instanceof RotateStepBar) {
                ((RotateStepBar) view).setCircleProgressColor(binder.getThemeColor());
            }
            return true;
        }
        return false;
    }
}
