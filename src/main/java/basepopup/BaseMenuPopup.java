package basepopup;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.util.List;

import audio.mp3.free.music.player.R;

import theme.ThemeColors;
import util.ColorUtil;
import util.ContextUtil;
import util.ScreenUtil;

/**
 * Base of the app's popup menus: one row per {@link EditMenuItem} of {@link #getItems()}, a tap
 * on a row goes to {@link #onItemClick}. By default the menu opens under its anchor, aligned with
 * the anchor's end edge; {@link #getGravity()} and {@link #getPopupOffset} move it.
 */
public abstract class BaseMenuPopup extends BasePopupWindow {

    /** See {@link BasePopupWindow#BasePopupWindow(Activity, boolean)} for {@code setupNow}. */
    protected BaseMenuPopup(Activity activity, boolean setupNow) {
        super(activity, setupNow);
    }

    /** The rows of the menu, in order. */
    protected abstract List getItems();

    /** The user chose {@code item}; subclasses dispatch on its title id. */
    protected abstract void onItemClick(EditMenuItem item);

    @Override
    protected int getLayoutId() {
        return R.layout.popup_menu;
    }

    /** Builds the container and one row per item. */
    @Override
    protected void setup() {
        super.setup();
        ViewGroup container = popupWindow.getContentView().findViewById(R.id.popup_menu_container);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List items = getItems();
        if (items == null) {
            return;
        }
        for (Object entry : items) {
            final EditMenuItem item = (EditMenuItem) entry;
            View row = inflater.inflate(R.layout.popup_menu_item, container, false);
            bindRow(row, item);
            row.setOnClickListener(v -> onItemClick(item));
            container.addView(row);
        }
    }

    /** Themes a row for the popup's surface, the same light one in every theme. */
    private void bindRow(View row, EditMenuItem item) {
        row.setBackground(ColorUtil.createPressedDrawable(Color.TRANSPARENT, ThemeColors.rippleColor(true)));
        ImageView icon = row.findViewById(R.id.popup_item_icon);
        if (item.getIconRes() != 0) {
            icon.setImageResource(item.getIconRes());
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ThemeColors.textExtraColor(true)));
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView title = row.findViewById(R.id.popup_item_title);
        title.setText(item.getTitle(activity));
        title.setTextColor(ThemeColors.textColor(true));
        TextView description = row.findViewById(R.id.popup_item_description);
        if (item.getDescription() != null) {
            description.setText(item.getDescription());
            description.setTextColor(ThemeColors.textExtraColor(true));
        } else {
            description.setVisibility(View.GONE);
        }
        TextView arrow = row.findViewById(R.id.popup_item_arrow);
        arrow.setVisibility(item.hasArrow() ? View.VISIBLE : View.GONE);
        arrow.setTextColor(ThemeColors.textExtraColor(true));
        // The arrow points to the end side, which is the left in right-to-left layouts.
        arrow.setScaleX(ContextUtil.isRtl(activity) ? -1 : 1);
    }

    /** Opens the menu at the place given by {@link #getGravity()} and {@link #getPopupOffset}. */
    @Override
    protected void showAtAnchor(View anchor) {
        int[] offset = getPopupOffset(anchor);
        popupWindow.showAtLocation(anchor, getGravity(), offset[0], offset[1]);
    }

    /** The gravity the offsets refer to: the top end corner of the screen by default. */
    protected int getGravity() {
        return Gravity.TOP | (ContextUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT);
    }

    /**
     * The x and y offsets of the menu from the screen edges named by {@link #getGravity()}: by
     * default just under the anchor, its end edge in line with the anchor's.
     */
    protected int[] getPopupOffset(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = ContextUtil.isRtl(activity) ? location[0]
                : ScreenUtil.getScreenWidth(activity) - location[0] - anchor.getWidth();
        return new int[]{Math.max(0, x), location[1] + anchor.getHeight()};
    }
}
