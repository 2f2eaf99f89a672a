/*
 * Colours single views chosen by a string tag, as the SkinViewSetter for theme changes. applyTheme
 * returns true for each of its six tags, even when the view is not of the expected class and
 * nothing is changed, and false for any other tag. The shared INSTANCE holds no state.
 */
package app.theme;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import skin.ColorResUtil;
import skin.DialogBinder;
import skin.SkinViewSetter;

import util.ColorUtil;
import util.EditTextUtil;
import util.ViewUtil;

// Applies theme colors to UI views
public class ThemeViewUpdater implements SkinViewSetter {

    public static final ThemeViewUpdater INSTANCE = new ThemeViewUpdater();

    @Override
    public boolean applyTheme(DialogBinder colorTheme, Object tag, View view) {
        if ("TAG_FLOATING_BUTTON".equals(tag)) {
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(colorTheme.getThemeColor());
            }
            return true;
        } else if ("TAG_RECYCLER_LOCATION".equals(tag)) {
            if (view instanceof RecyclerLocationView) {
                // The multiply colour scales each channel by the theme colour's channel, so white
                // parts of the view take on the theme colour.
                LightingColorFilter filter = new LightingColorFilter(colorTheme.getThemeColor(), 1);
                ((RecyclerLocationView) view).setColorFilter(filter);
            }
            return true;
        } else if ("TAG_TAB_LAYOUT".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                // Unselected tabs use the secondary colour and the selected tab uses the text
                // colour.
                tabLayout.setTabTextColors(colorTheme.getSecondaryColor(), colorTheme.getTextColor());
                tabLayout.setSelectedTabIndicatorColor(colorTheme.getThemeColor());
                // Each child of the tab layout's first child, when that child is a ViewGroup, gets
                // a background that is transparent normally and shows the ripple colour when
                // pressed.
                View childView = tabLayout.getChildAt(0);
                if (childView instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) childView;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        ViewUtil.setBackground(viewGroup.getChildAt(i), ColorUtil.createPressedDrawable(0, colorTheme.getRippleColor()));
                    }
                }
            }
            return true;
        } else if ("TAG_RECYCLER_DIVIDER".equals(tag)) {
            // No implementation needed
            return true;
        } else if ("TAG_DIALOG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditTextUtil.setEditTextColor((EditText) view, colorTheme.getCursorRes(), colorTheme.getThemeColor());
                // The typed text in the dialog's text colour.
                ((EditText) view).setTextColor(colorTheme.getTextColor());
            }
            return true;
        } else if ("TAG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                // This tag resolves the text colour from a colour resource, whereas the dialog tag
                // uses the theme's text colour directly.
                editText.setTextColor(ColorResUtil.getColor(colorTheme.getTextColorRes()));
                // The hint uses alpha 128 of 255, about half opacity, and the selection highlight
                // uses the theme colour at alpha 77, about 30%.
                editText.setHintTextColor(ColorUtils.setAlphaComponent(ColorResUtil.getColor(colorTheme.getTextColorRes()), 128));
                editText.setHighlightColor(ColorUtils.setAlphaComponent(colorTheme.getThemeColor(), 77));
            }
            return true;
        }
        return false;
    }
}
