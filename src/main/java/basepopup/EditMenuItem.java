package basepopup;

import android.content.Context;

/**
 * One row of a popup menu ({@link BaseMenuPopup}) or of the edit bar's action list: a title
 * string resource that also identifies the action, with an optional icon, a description line
 * and an arrow marking a row that opens a further menu.
 */
public class EditMenuItem {

    private final int titleId;
    private int iconRes;
    private String description;
    private boolean arrow;

    protected EditMenuItem(int titleId) {
        this.titleId = titleId;
    }

    public static EditMenuItem create(int titleId) {
        return new EditMenuItem(titleId);
    }

    /** A row that leads to another menu or dialog, drawn with an arrow at its end. */
    public static EditMenuItem createArrow(int titleId) {
        EditMenuItem item = new EditMenuItem(titleId);
        item.arrow = true;
        return item;
    }

    /** The title's string resource; callers dispatch the chosen action on it. */
    public int getTitleId() {
        return titleId;
    }

    public String getTitle(Context context) {
        return context.getString(titleId);
    }

    /** The icon's drawable resource, or 0 for a row without icon. */
    public int getIconRes() {
        return iconRes;
    }

    public EditMenuItem setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    /** A second, smaller line under the title; null for none. */
    public String getDescription() {
        return description;
    }

    public EditMenuItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public boolean hasArrow() {
        return arrow;
    }
}
