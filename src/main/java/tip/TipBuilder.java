package tip;

import android.app.Activity;

/**
 * Describes a short floating message over a screen, for {@link TipShower}: the text, its look
 * ({@link TipStyle}) and where it sits ({@link TipPosition}).
 */
public class TipBuilder {

    final Activity activity;
    String text;
    TipStyle style = new TipStyle();
    TipPosition position = new TipPosition();

    public TipBuilder(Activity activity) {
        this.activity = activity;
    }

    public TipBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public TipBuilder setStyle(TipStyle style) {
        this.style = style;
        return this;
    }

    public TipBuilder setPosition(TipPosition position) {
        this.position = position;
        return this;
    }
}
