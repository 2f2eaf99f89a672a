/*
 * Base for bottom-sheet sort menus: it adds a "Sort by" title under the standard header, fixes
 * each row at 44 dp, and supplies a menu item factory with a shared selector icon. Subclasses
 * provide the actual sort options.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import base.BaseBottomSheetDialog;
import base.MenuDialog;

import util.DensityUtil;

public abstract class SortDialogBase extends BaseBottomSheetDialog {
    @Override
    protected void addHeader(LayoutInflater inflater, LinearLayout container) {
        // The base header is added first, then the sort title is inflated into the same container
        // below it.
        super.addHeader(inflater, container);
        inflater.inflate(R.layout.dialog_sort_title, container, true);
        // Looked up in the container after inflating, so the container must hold only one view
        // with this id.
        TextView textView = container.findViewById(R.id.title_text);
        textView.setText(R.string.sort_by);
    }

    protected static class SortMenuItem extends MenuDialog.MenuAction {
        /**
         * Items made here carry no divider unless the two-argument form asks for one.
         */
        public static SortDialogBase.SortMenuItem create(int id) {
            return create(id, false);
        }

        public static SortDialogBase.SortMenuItem create(int id, boolean addDivider) {
            SortDialogBase.SortMenuItem menuItem = new SortDialogBase.SortMenuItem();
            menuItem.id = id;
            menuItem.addDivider = addDivider;
            // Every sort item gets the same selector drawable as its icon.
            menuItem.iconRes = R.drawable.b_vector_menu_single_selector;
            return menuItem;
        }
    }

    @Override
    protected int getItemHeight(Context context) {
        // 44 dp converted to pixels for the given context's density.
        return DensityUtil.dp2px(context, 44.0f);
    }
}
