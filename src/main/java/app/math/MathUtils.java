package app.math;

/**
 * Linear interpolation between two values and its inverse.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * The value a fraction t of the way from start to stop (t = 0 gives start, 1 gives stop).
     */
    public static float lerp(float start, float stop, float t) {
        return start + (stop - start) * t;
    }

    /**
     * The fraction of the way from start to stop at which value lies (start gives 0, stop
     * gives 1); 0 when start equals stop.
     */
    public static float inverseLerp(float start, float stop, float value) {
        if (start == stop) {
            return 0f;
        }
        return (value - start) / (stop - start);
    }
}
