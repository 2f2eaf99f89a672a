package tip;

import android.graphics.Color;

/** The look of a tip: a rounded background colour and the padding around its white text. */
public class TipStyle {

    int backgroundColor = 0xE6262626;
    int paddingHorizontal;
    int paddingVertical;

    public TipStyle setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public TipStyle setPaddingHorizontal(int padding) {
        this.paddingHorizontal = padding;
        return this;
    }

    public TipStyle setPaddingVertical(int padding) {
        this.paddingVertical = padding;
        return this;
    }

    int getTextColor() {
        return Color.WHITE;
    }
}
