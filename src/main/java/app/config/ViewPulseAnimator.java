package app.config;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import util.ViewUtil;

/**
 * Singleton class for handling view pulsation animations
 */
public class ViewPulseAnimator {
    /**
     * volatile keeps other threads from seeing a partly built instance during double-checked
     * locking.
     */
    private static volatile ViewPulseAnimator instance;
    /**
     * One animation object is shared by every view pulsed through this singleton.
     */
    private final ScaleAnimation pulseAnimation;

    private ViewPulseAnimator() {
        // Initialize pulse animation with scale transition
        pulseAnimation = new ScaleAnimation(
                0.5f, 1f, // Scale from 0.5 to 1.0
                0.5f, 1f, // Scale from 0.5 to 1.0
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, // Pivot X at center
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f  // Pivot Y at center
        );
        pulseAnimation.setDuration(1000);
        pulseAnimation.setInterpolator(new ElasticInterpolator(0.4f)); // Custom elastic interpolator
        pulseAnimation.setRepeatMode(ScaleAnimation.REVERSE); // Reverse the animation
    }

    /**
     * Get singleton instance with double-check locking
     */
    public static ViewPulseAnimator getInstance() {
        if (instance == null) {
            synchronized (ViewPulseAnimator.class) {
                if (instance == null) {
                    instance = new ViewPulseAnimator();
                }
            }
        }
        return instance;
    }

    /**
     * Apply pulsation animation to the target view
     * Clears the background while starting the animation, then restores it
     */
    public void pulse(View targetView) {
        // Save original background
        Drawable originalBackground = targetView.getBackground();

        // Remove background temporarily
        ViewUtil.setBackground(targetView, null);

        // Clear any ongoing animations
        targetView.clearAnimation();

        // Start pulse animation
        targetView.startAnimation(pulseAnimation);

        // Restore background
        ViewUtil.setBackground(targetView, originalBackground);
    }

    /**
     * Custom interpolator for elastic bounce effect
     */
    public static class ElasticInterpolator implements Interpolator {
        /**
         * Period of the sine term; the constructor uses 0.4.
         */
        private final float period;

        /**
         * Create custom elastic interpolator
         * @param period The period of the bounce effect
         */
        public ElasticInterpolator(float period) {
            this.period = period;
        }

        /**
         * With period 0.4: t=0 gives 1 + sin(-π/2) = 0, and t=1 gives about 1 + 0.001, settling
         * near 1 after oscillating.
         */
        @Override
        public float getInterpolation(float t) {
            // Calculate elastic bounce out effect
            return (float) (Math.pow(2, -10 * t) * Math.sin(
                    (t - period / 4) * (2 * Math.PI) / period) + 1);
        }
    }
}
