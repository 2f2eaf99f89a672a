package config;

import android.os.Build;

/**
 * Tells which optional features this device supports, so their controls can be hidden.
 */
public final class FeatureChecker {

    /**
     * The equalizer's type switch between the system equalizer's few fixed bands and a finer
     * multi-band equalizer, which needs Android's DynamicsProcessing effect (Android 9).
     */
    public static final int FEATURE_EQUALIZER_TYPE = 1;

    private FeatureChecker() {
    }

    /**
     * True when the device supports the feature; unknown features are not supported.
     */
    public static boolean isAvailable(int feature) {
        if (feature == FEATURE_EQUALIZER_TYPE) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        }
        return false;
    }
}
