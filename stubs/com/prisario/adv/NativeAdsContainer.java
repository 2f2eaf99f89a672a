/*
 * Stand-in for the maker's ads library class com.prisario.adv.NativeAdsContainer (not served by
 * any registry); written from its callers in the app. It shows nothing and lets the code run.
 */
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * A list slot that would hold a native ad. This build has no ad network: no ad ever loads, the
 * slot stays empty (it measures to zero size) and the listener is never called.
 */
public class NativeAdsContainer extends FrameLayout {

    /**
     * Told when the ad view in the container is replaced, so the list can theme it.
     */
    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(NativeAdView nativeView);
    }

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Chooses the ad unit group to load from; there is none in this build. */
    public void setGroupName(String groupName) {
        // No ad network: nothing to choose from.
    }

    /** Whether the container loads and refreshes by itself; there is nothing to load. */
    public void setAutoControl(boolean autoControl) {
        // No ad network: nothing to load.
    }

    /** The layout an ad would be inflated into; never inflated, as no ad arrives. */
    public void setInflateLayoutId(int layoutId) {
        // No ad network: no ad view is ever inflated.
    }

    /** Requests an ad; none arrives, so the slot stays empty. */
    public void loadAd() {
        // No ad network: the request has nowhere to go.
    }

    /** Requests a fresh ad; none arrives, so the slot stays empty. */
    public void refreshAd() {
        // No ad network: the request has nowhere to go.
    }

    /** Sets the listener told of a new ad view; none ever comes. */
    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        // No ad network: no ad view is ever set, so the listener is never called.
    }
}
