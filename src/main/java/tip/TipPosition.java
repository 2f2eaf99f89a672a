package tip;

import android.view.Gravity;

/**
 * Where a tip sits on the screen: a gravity (e.g. BOTTOM | CENTER_HORIZONTAL) and an offset in
 * pixels from the edge that gravity names.
 */
public class TipPosition {

    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    int offset;

    public TipPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TipPosition setOffset(int offset) {
        this.offset = offset;
        return this;
    }
}
