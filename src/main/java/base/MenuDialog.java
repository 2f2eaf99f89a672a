package base;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import audio.mp3.free.music.player.R;

import skin.DialogBinder;
import skin.ThemeManager;
import util.ColorUtil;
import util.DensityUtil;

/**
 * The menu part of the app's bottom sheets: a list of {@link MenuAction} rows, made by
 * {@link #createMenuItems()}, each with an icon, a title, an optional subtitle and an optional
 * divider below it. A tap on a row goes to {@link #onMenuItemSelected}. {@link BaseBottomSheetDialog}
 * adds the sheet around it.
 */
public abstract class MenuDialog extends BottomSheetDialogFragment {

    // Row views by item, so that one row can be redrawn when its item changes.
    private final Map<MenuAction, View> rows = new IdentityHashMap<>();

    /** The rows of the menu, in order. */
    protected abstract List<? extends MenuAction> createMenuItems();

    /** The user chose {@code item}; subclasses dispatch on its title id. */
    protected abstract void onMenuItemSelected(MenuAction item);

    /** The height of one row in pixels. */
    protected int getItemHeight(Context context) {
        return DensityUtil.dp2px(context, 48);
    }

    /** Redraws the row of {@code item} after a change, e.g. of its subtitle. */
    protected void updateMenuItem(MenuAction item) {
        View row = rows.get(item);
        if (row != null) {
            bindRow(row, item, ThemeManager.getInstance().getCurrentTheme());
        }
    }

    /** Adds a row for each item of {@link #createMenuItems()} to {@code container}. */
    protected void addMenuItems(LayoutInflater inflater, LinearLayout container) {
        rows.clear();
        List<? extends MenuAction> items = createMenuItems();
        if (items == null) {
            return;
        }
        DialogBinder theme = ThemeManager.getInstance().getCurrentTheme();
        int itemHeight = getItemHeight(container.getContext());
        for (final MenuAction item : items) {
            View row = inflater.inflate(R.layout.dialog_menu_item, container, false);
            row.getLayoutParams().height = itemHeight;
            row.setOnClickListener(v -> onMenuItemSelected(item));
            bindRow(row, item, theme);
            rows.put(item, row);
            container.addView(row);
            if (item.addDivider) {
                View divider = new View(container.getContext());
                divider.setBackgroundColor(theme.getDividerColor());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, DensityUtil.dp2px(container.getContext(), 0.5f)));
                params.topMargin = params.bottomMargin = DensityUtil.dp2px(container.getContext(), 4);
                container.addView(divider, params);
            }
        }
    }

    private static void bindRow(View row, MenuAction item, DialogBinder theme) {
        ImageView icon = row.findViewById(R.id.menu_item_icon);
        TextView title = row.findViewById(R.id.menu_item_title);
        TextView subtitle = row.findViewById(R.id.menu_item_subtitle);
        row.setBackground(ColorUtil.createPressedDrawable(Color.TRANSPARENT, theme.getRippleColor()));
        if (item.iconRes != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(item.iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        title.setText(item.id);
        if (item.subtitle == null) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(item.subtitle);
        }
        // The chosen entry of a choice menu (e.g. the current sort order) shows in the theme colour.
        title.setTextColor(ColorUtil.createColorStateList(theme.getTextColor(), theme.getThemeColor()));
        subtitle.setTextColor(theme.getSecondaryColor());
        ImageViewCompat.setImageTintList(icon, ColorUtil.createColorStateList(theme.getIconColor(), theme.getThemeColor()));
        row.setSelected(item.selectable && item.selected);
    }

    /**
     * One row of a bottom-sheet menu. Its title's string resource also identifies the action
     * ({@link #getTitleId()}).
     */
    public static class MenuAction {
        /** The title's string resource. */
        protected int id;
        /** The icon's drawable resource, or 0 for none. */
        protected int iconRes;
        /** Whether a divider follows this row, closing a group. */
        protected boolean addDivider;
        private String subtitle;
        private boolean selectable;
        private boolean selected;

        protected MenuAction() {
        }

        public static MenuAction create(int titleId, int iconRes) {
            return createWithDivider(titleId, iconRes, false);
        }

        public static MenuAction createWithDivider(int titleId, int iconRes, boolean addDivider) {
            MenuAction item = new MenuAction();
            item.id = titleId;
            item.iconRes = iconRes;
            item.addDivider = addDivider;
            return item;
        }

        /** An entry of a choice menu, shown as chosen when {@code selected}. */
        public static MenuAction createSelectable(int titleId, boolean selected) {
            MenuAction item = new MenuAction();
            item.id = titleId;
            item.selectable = true;
            item.selected = selected;
            return item;
        }

        public int getTitleId() {
            return id;
        }

        public MenuAction setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /** A second line under the title, e.g. the time left of the sleep timer; null for none. */
        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }
}
