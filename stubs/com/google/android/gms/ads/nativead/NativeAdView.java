/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAdView (the ads SDK is
 * not part of this build); written from the app's callers. It shows nothing.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a native ad is laid out in. With no ads SDK no ad is ever bound to it.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
