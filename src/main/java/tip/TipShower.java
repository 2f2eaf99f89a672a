package tip;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows a tip built by {@link TipBuilder} over its screen's content for a few seconds, like a
 * toast that belongs to the screen. Callable from any thread.
 */
public final class TipShower {

    /** How long a tip stays, in milliseconds. */
    private static final long DURATION = 2500;

    private TipShower() {
    }

    public static void show(final TipBuilder builder) {
        final Activity activity = builder.activity;
        // Callers report the end of background work, so the view is built on the main thread.
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (!(content instanceof FrameLayout)) {
                return;
            }
            final TextView tipView = createView(activity, builder);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, builder.position.gravity);
            int vertical = builder.position.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (vertical == Gravity.TOP) {
                params.topMargin = builder.position.offset;
            } else if (vertical == Gravity.BOTTOM) {
                params.bottomMargin = builder.position.offset;
            }
            content.addView(tipView, params);
            tipView.postDelayed(() -> {
                if (tipView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tipView.getParent()).removeView(tipView);
                }
            }, DURATION);
        });
    }

    private static TextView createView(Activity activity, TipBuilder builder) {
        TipStyle style = builder.style;
        TextView textView = new TextView(activity);
        textView.setText(builder.text);
        textView.setTextColor(style.getTextColor());
        textView.setPadding(style.paddingHorizontal, style.paddingVertical, style.paddingHorizontal, style.paddingVertical);
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.backgroundColor);
        // A radius larger than half any tip's height gives fully round ends.
        background.setCornerRadius(1000f);
        textView.setBackground(background);
        return textView;
    }
}
