/*
 * Themes an AppCompat Toolbar. It first sets the title and subtitle colours, including on a
 * surrounding CollapsingToolbarLayout, then in a task run through ViewUtil.post walks the
 * toolbar's views breadth-first, recolouring image and text views or passing tagged views to
 * ThemeManager. Normal mode uses the theme's toolbar-specific colours and the other mode uses the
 * general text, secondary and ripple colours; applyTheme and applyThemeWithListener always use
 * normal mode. Separate helpers reach the private title view through reflection so long titles
 * wrap to two lines and shrink slightly, and tint menu and navigation icons with a single colour.
 */
package app.config;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.lang.reflect.Field;
import java.util.LinkedList;

import util.ColorUtil;
import util.DebugConfig;
import util.DensityUtil;
import util.ViewUtil;

import skin.DialogBinder;
import skin.ThemeManager;

/**
 * Toolbar工具类，用于处理工具栏的主题应用和样式调整。
 * 包含工具栏标题样式调整、主题应用和子视图主题应用等功能。
 */
public abstract class ToolbarUtils {

    /**
     * 通过反射获取Toolbar的标题TextView。
     *
     * @param toolbar 目标Toolbar实例
     * @return Toolbar的标题TextView，若获取失败则返回null
     */
    public static AppCompatTextView getTitleView(Toolbar toolbar) {
        // mTitleTextView is a private field of the AppCompat Toolbar, so a missing field or a
        // denied access is caught and returns null, as does a field that is still null.
        try {
            // 反射获取Toolbar中的mTitleTextView字段
            Field field = Toolbar.class.getDeclaredField("mTitleTextView");
            field.setAccessible(true);
            Object value = field.get(toolbar);
            if (value != null) {
                // A value of another type throws ClassCastException, which the catch below also
                // turns into null.
                return (AppCompatTextView) value;
            }
        } catch (Exception e) {
            // 记录反射操作异常
            DebugConfig.logError("ToolbarUtils", e);
        }
        return null;
    }

    /**
     * 调整Toolbar标题的样式，支持多行显示和自动调整文本大小以适应容器。
     *
     * @param toolbar 目标Toolbar实例
     */
    public static void applyTitleStyle(Toolbar toolbar) {
        // The change is applied later through ViewUtil.post, not during the call; if no title view
        // exists by then, nothing changes.
        ViewUtil.post(toolbar, () -> {
            TextView titleView = getTitleView(toolbar);
            if (titleView != null) {
                // The size setup is skipped when uniform auto-size is already on, so repeated
                // calls do not narrow the range again; the two-line settings below still apply.
                try {
                    // 确保标题文本未使用自动大小调整
                    if (TextViewCompat.getAutoSizeTextType(titleView) != TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM) {
                        // 获取预设的最大文本大小
                        int maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(titleView);
                        // TextViewCompat reports a non-positive maximum when auto-size has no
                        // configuration, so the current text size is used instead.
                        int defaultSize = maxTextSize <= 0 ? (int) titleView.getTextSize() : maxTextSize;
                        // 计算调整步长
                        int stepSize = DensityUtil.dp2px(toolbar.getContext(), 2f);
                        // 设置自动调整参数
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        // Example: 60 px text and 2 dp = 6 px on a density-3 screen give sizes
                        // from 54 to 60 px in 3 px steps.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleView, defaultSize - stepSize, defaultSize, stepSize / 2, TypedValue.COMPLEX_UNIT_PX);
                        // The line height is set to the current text size so that two lines stay
                        // compact.
                        TextViewCompat.setLineHeight(titleView, (int) titleView.getTextSize());
                    }

                    // 设置标题支持多行显示
                    titleView.setSingleLine(false);
                    titleView.setMaxLines(2);
                } catch (Exception e) {
                    // 记录样式调整异常
                    DebugConfig.logError("ToolbarUtils", e);
                }
            }
        });
    }

    /**
     * 使用默认配置应用主题到工具栏。
     *
     * @param toolbar 目标Toolbar实例
     * @param dialog 主题实例
     */
    public static void applyTheme(Toolbar toolbar, DialogBinder dialog) {
        applyThemeWithListener(toolbar, dialog, null);
    }

    /**
     * 应用主题并指定视图过滤监听器。
     *
     * @param toolbar 目标Toolbar实例
     * @param dialog 主题实例
     * @param listener 视图过滤监听器，决定是否处理特定子视图
     */
    public static void applyThemeWithListener(Toolbar toolbar, DialogBinder dialog, ViewUtil.ChildFilter listener) {
        // 默认为普通模式
        applyThemeColors(toolbar, dialog, true, listener);
    }

    /**
     * 核心主题应用逻辑，调整工具栏及其子视图的颜色。
     *
     * @param toolbar 目标Toolbar实例
     * @param dialog 主题实例
     * @param isNormalMode 是否为普通模式
     * @param listener 视图过滤监听器
     */
    public static void applyThemeColors(Toolbar toolbar, DialogBinder dialog, boolean isNormalMode, ViewUtil.ChildFilter listener) {
        // 设置Toolbar标题和副标题颜色
        toolbar.setTitleTextColor(isNormalMode ? dialog.getToolbarTitleColor() : dialog.getTextColor());
        // In normal mode the toolbar-specific title and subtitle colours are used; otherwise the
        // general text and secondary colours.
        toolbar.setSubtitleTextColor(isNormalMode ? dialog.getSubtitleColor() : dialog.getSecondaryColor());
        // A collapsing toolbar around it draws the title itself, expanded and collapsed.
        if (toolbar.getParent() instanceof CollapsingToolbarLayout) {
            CollapsingToolbarLayout collapsing = (CollapsingToolbarLayout) toolbar.getParent();
            collapsing.setExpandedTitleColor(isNormalMode ? dialog.getToolbarTitleColor() : dialog.getTextColor());
            collapsing.setCollapsedTitleTextColor(isNormalMode ? dialog.getToolbarTitleColor() : dialog.getTextColor());
        }
        // 异步应用子视图主题
        ViewUtil.post(toolbar, () -> {
            // Child theming runs later through ViewUtil.post, after the colours above are already
            // set.
            applyThemeToChildren(toolbar, dialog, isNormalMode, listener);
        });
    }

    /**
     * 递归应用主题到Toolbar的所有子视图。
     *
     * @param toolbar 目标Toolbar实例
     * @param dialog 主题实例
     * @param isNormalMode 是否为普通模式
     * @param listener 视图过滤监听器
     */
    public static void applyThemeToChildren(Toolbar toolbar, DialogBinder dialog, boolean isNormalMode, ViewUtil.ChildFilter listener) {
        // 处理Toolbar菜单图标
        tintMenuIcons(toolbar);

        // 使用队列进行广度优先遍历
        LinkedList<ViewGroup> parentQueue = new LinkedList<>();
        // The toolbar is only the starting parent; this walk visits its descendants and does not
        // recolour the toolbar itself.
        parentQueue.add(toolbar);

        while (!parentQueue.isEmpty()) {
            ViewGroup parent = parentQueue.removeFirst();

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                Object tag = child.getTag();

                // 跳过被标记为忽略的视图
                if ("ignore".equals(tag)) {
                    // A view tagged "ignore" is never queued, so its whole subtree is also left
                    // alone.
                    continue;
                }

                //判断是否对view自定义处理
                boolean isParent = child instanceof ViewGroup;
                // When the listener intercepts, the child is neither styled nor walked into,
                // leaving that subtree to the filter.
                if (listener != null && listener.intercept(child, isParent)) {
                    continue;
                }

                // 如果是子容器，添加到队列继续遍历
                if (isParent) {
                    // A queued group is walked into and, if it has a tag, is also styled by that
                    // tag below.
                    parentQueue.add((ViewGroup) child);
                }

                // 根据标签类型应用特定样式
                if (tag != null) {
                    // Any tag other than "ignore" replaces the default styling, whatever the view
                    // type.
                    ThemeManager.getInstance().applyTag(child, dialog, null, tag);
                } else if (child instanceof ImageView) {
                    // 为图像视图应用涟漪效果和主题色
                    ViewUtil.setBackground(child, ColorUtil.createOvalSelector(0, isNormalMode ? dialog.getToolbarRippleColor() : dialog.getRippleColor()));
                    // Untagged image views get an oval ripple background and a tint in the title
                    // colour of the current mode.
                    ImageViewCompat.setImageTintList((ImageView) child, ColorStateList.valueOf(isNormalMode ? dialog.getToolbarTitleColor() : dialog.getTextColor()));
                } else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    // 为可点击文本视图应用交互样式
                    if (child.isClickable()) {
                        // A clickable text view with empty text gets the oval ripple like an icon,
                        // one with text gets a pressed-state drawable, and a non-clickable view
                        // keeps its background.
                        if (TextUtils.isEmpty(textView.getText())) {
                            ViewUtil.setBackground(child, ColorUtil.createOvalSelector(0, isNormalMode ? dialog.getToolbarRippleColor() : dialog.getRippleColor()));
                        } else {
                            ViewUtil.setBackground(child, ColorUtil.createPressedDrawable(0, isNormalMode ? dialog.getToolbarRippleColor() : dialog.getRippleColor()));
                        }
                    }

                    // 设置文本视图的主题色 (the toolbar's own title and subtitle, its children without
                    // an id, keep the colors set above)
                    if (child.getId() != View.NO_ID || parent != toolbar) {
                        textView.setTextColor(isNormalMode ? dialog.getToolbarTitleColor() : dialog.getTextColor());
                        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(isNormalMode ? dialog.getToolbarTitleColor() : dialog.getTextColor()));
                    }
                }
            }
        }
    }

    /**
     * 让Toolbar的所有菜单项图标使用可独立修改的Drawable。
     *
     * @param toolbar 目标Toolbar实例
     */
    private static void tintMenuIcons(Toolbar toolbar) {
        // Runs before the walk; mutate gives each menu icon its own state, so tinting one later
        // does not change a drawable shared elsewhere.
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            int menuSize = menu.size();
            for (int i = 0; i < menuSize; i++) {
                MenuItem menuItem = menu.getItem(i);
                Drawable drawable = menuItem.getIcon();
                if (drawable != null) {
                    Drawable newDrawable = drawable.mutate();
                    // mutate may return the same drawable, in which case the icon does not need to
                    // be set again.
                    if (drawable != newDrawable) {
                        menuItem.setIcon(newDrawable);
                    }
                }
            }
        }
    }

    /**
     * 为Toolbar的所有菜单项图标设置着色。
     *
     * @param toolbar 目标Toolbar实例
     * @param itemColor 菜单项颜色
     */
    public static void tintMenu(Toolbar toolbar, int itemColor) {
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItemCompat.setIconTintList(menu.getItem(i), ColorStateList.valueOf(itemColor));
        }
    }

    /**
     * Gives a toolbar that lies over a picture one colour for its title, navigation icon and menu
     * icons, whatever the theme.
     */
    public static void tint(Toolbar toolbar, int color) {
        toolbar.setTitleTextColor(color);
        if (toolbar.getNavigationIcon() != null) {
            // mutate keeps this tint from reaching other users of the same navigation drawable.
            toolbar.getNavigationIcon().mutate().setTint(color);
        }
        tintMenu(toolbar, color);
    }

}
