/*
 * Builds dialog builders styled from the current ThemeManager theme: one for bottom-sheet lists
 * and one for alert dialogs. Each sets the background, text colours, layout, button background
 * selectors, a 0.5 dim and the owning page, then returns the builder for the caller to fill in and
 * show; ShortcutUtil.showPermissionDialog does this through DialogHelper.show. Light and dark
 * themes pick different fixed ARGB values for the negative text and the secondary button
 * backgrounds.
 */
package app.config;

import android.content.Context;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import util.ColorUtil;

import dialog.BottomSheetHelper;
import dialog.DialogHelper;

import helper.ActivityHelper;

import skin.DialogBinder;
import skin.ThemeManager;

/**
 * 对话框样式工具类 - 负责配置不同类型对话框的外观样式
 */
public abstract class DialogStyler {

    /**
     * 创建音乐列表对话框样式
     * @param context 上下文
     * @return 配置好的BottomSheetBuilder
     */
    public static BottomSheetHelper.BottomSheetBuilder buildMusicListDialog(Context context) {
        BottomSheetHelper.BottomSheetBuilder builder = BottomSheetHelper.BottomSheetBuilder.create(context, null);
        // The theme is read once per call, so a builder keeps the colours of the theme that was
        // active when it was built.
        DialogBinder theme = ThemeManager.getInstance().getCurrentTheme();

        // 基础样式设置
        builder.background = theme.getRoundedDrawable();
        builder.themed = true;
        builder.titleColor = theme.getTextColor();
        builder.itemTextColor = theme.getTextColor();
        builder.accentColor = theme.getThemeColor();
        builder.layoutId = R.layout.music_material_list_dialog_layout;

        // 选中状态颜色
        int navIcon = ActivityHelper.getCheckColor(theme.isLightTheme());
        int navMainColor = theme.getThemeColor();
        // navIcon and the third argument come from the same call, so the check colour is passed at
        // both ends and the theme colour sits between them.
        builder.selectorColors = ColorUtil.createColorStateList(navIcon, navMainColor, ActivityHelper.getCheckColor(theme.isLightTheme()));
        builder.positiveTextColor = -1;
        builder.negativeTextColor = theme.isLightTheme() ? -570425344 : -855638017;

        // 按钮样式
        int strongColor = theme.isLightTheme() ? 637534208 : 872415231;
        // The strong and weak values depend only on theme brightness and are used only for the
        // secondary button backgrounds.
        int weakColor = theme.isLightTheme() ? 218103808 : 234881023;
        // The positive background takes the theme colour together with a fixed second value that
        // is the same for light and dark themes.
        builder.positiveBackground = ColorUtil.createRoundSelector(navMainColor, 872415231, 1000f);
        builder.negativeBackground = ColorUtil.createRoundSelector(weakColor, strongColor, 1000f);

        // 背景暗度
        builder.dimAmount = 0.5f;

        // 绑定对话框所属的页面
        if (context instanceof BaseActivity) {
            // For any other context, dialogOwner keeps whatever create() gave it.
            builder.dialogOwner = ((BaseActivity) context).getDialogOwner();
        }

        return builder;
    }

    /**
     * 创建标准Material风格对话框样式
     * @param context 上下文
     * @return 配置好的AlertDialogBuilder
     */
    public static DialogHelper.AlertDialogBuilder buildMaterialDialog(Context context) {
        DialogHelper.AlertDialogBuilder builder = DialogHelper.AlertDialogBuilder.create(context);
        DialogBinder theme = ThemeManager.getInstance().getCurrentTheme();

        // 基础样式设置
        builder.background = theme.getRoundedDrawable();
        builder.themed = true;

        // 文字颜色与布局
        builder.positiveTextColor = -1;
        builder.negativeTextColor = theme.isLightTheme() ? -570425344 : -855638017;
        // The neutral button shares the negative text colour, so the two secondary buttons look
        // alike.
        builder.neutralTextColor = builder.negativeTextColor;
        builder.titleColor = theme.getTextColor();
        builder.messageColor = theme.getSecondaryColor();
        builder.layoutId = R.layout.music_material_dialog_layout;

        // 按钮样式
        int strongColor = theme.isLightTheme() ? 637534208 : 872415231;
        int weakColor = theme.isLightTheme() ? 218103808 : 234881023;
        // The same 1000f value is passed to all three button backgrounds, so their shapes match.
        builder.positiveBackground = ColorUtil.createRoundSelector(theme.getThemeColor(), 872415231, 1000f);  // 主按钮
        builder.negativeBackground = ColorUtil.createRoundSelector(weakColor, strongColor, 1000f);  // 次按钮
        builder.neutralBackground = ColorUtil.createRoundSelector(weakColor, strongColor, 1000f); // 三级按钮

        // 背景暗度
        builder.dimAmount = 0.5f;

        // 绑定对话框所属的页面
        if (context instanceof BaseActivity) {
            builder.dialogOwner = ((BaseActivity) context).getDialogOwner();
        }

        return builder;
    }
}
