/*
 * Maps positions between a list's data and a RecyclerView adapter that mixes in native ads:
 * leadingAdCount ads at the top, inline ads at the offsets in adPositions (none while playing,
 * otherwise one at 12) and trailingAdCount ads at the end. With spacing disabled only the leading
 * and trailing ads are counted. Ad containers created here are kept so refreshAds can reach them
 * all, and NativeAdHolder restyles each ad view by tag from the current theme.
 */
package app.config;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;

import java.util.ArrayList;
import java.util.List;

import adapter.PositionConverter;
import util.ColorUtil;
import util.ContextUtil;
import util.DensityUtil;
import util.ViewUtil;

import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeManager;

public class NativeAdPositioner implements PositionConverter {

    private final Context context;
    private final List<NativeAdsContainer> adContainers;
    private boolean spacingEnabled = true;
    /**
     * Offsets counted after the leading ads, in ascending order; isAdPosition stops at the first
     * entry above the offset, so the order matters.
     */
    private final int[] adPositions;
    private int leadingAdCount;
    private int trailingAdCount;

    public NativeAdPositioner(Context context, boolean isPlaying) {
        this.context = context;
        if (isPlaying) {
            this.adPositions = new int[0];
        } else {
            this.adPositions = new int[]{12};
        }
        adContainers = new ArrayList<>();
    }

    /**
     * Shifts the data index past each inline ad at or before it, then past the leading ads: with
     * one leading ad, index 5 maps to 6 and index 12 maps to 14, since the ad occupies offset 12.
     * Negative indexes pass through unchanged.
     */
    @Override
    public int toAdapterPosition(int index) {
        if (index < 0) {
            return index;
        }
        if (spacingEnabled) {
            int[] itemLengthArray = this.adPositions;
            int itemLength = itemLengthArray.length;
            int realCount = 0;
            while (realCount < itemLength && index >= itemLengthArray[realCount]) {
                index++;
                realCount++;
            }
        }
        return index + leadingAdCount;
    }

    /**
     * Inverse of toAdapterPosition for non-ad rows: with one leading ad, adapter position 14 is at
     * least 12 + 1, so one inline ad is subtracted and then the leading ad, giving 12.
     */
    @Override
    public int toDataPosition(int index) {
        int realCount;
        if (spacingEnabled) {
            realCount = 0;
            int[] positions = adPositions;
            int length = positions.length;
            int i = 0;
            while (i < length && index >= positions[i] + leadingAdCount) {
                realCount++;
                i++;
            }
            index -= realCount;
            realCount = leadingAdCount;
        } else {
            realCount = leadingAdCount;
        }
        return index - realCount;
    }

    /**
     * Gets the adapter position for the given data set position, counting leading and trailing ads
     */
    public int getAdapterPosition(int dataSetPosition) {
        if (dataSetPosition == 0) {
            return 0;
        }
        if (!spacingEnabled) {
            return dataSetPosition + leadingAdCount + trailingAdCount;
        }
        int itemLength = adPositions.length;
        int adjustedPosition = dataSetPosition;
        for (int i = 0; i < itemLength && dataSetPosition >= adPositions[i] - i; i++) {
            adjustedPosition++;
        }
        return adjustedPosition + leadingAdCount + trailingAdCount;
    }

    public int getLeadingAdCount() {
        return leadingAdCount;
    }

    /**
     * The container starts loading at once and is kept in adContainers so refreshAds reaches it.
     */
    public NativeAdsContainer createAdContainer(int layoutId) {
        NativeAdsContainer adsContainer = new NativeAdsContainer(context);
        adsContainer.setGroupName("ADMOB_NATIVE_BANNER");
        adsContainer.setAutoControl(false);
        adsContainer.setInflateLayoutId(layoutId);
        adsContainer.loadAd();
        adContainers.add(adsContainer);
        return adsContainer;
    }

    /**
     * With the total from getAdapterPosition, the last trailingAdCount positions are trailing ads,
     * e.g. size 20 as above makes position 22 the trailing ad.
     */
    public boolean isTrailingAd(int position, int dataSetSize) {
        return trailingAdCount > 0 && position >= getAdapterPosition(dataSetSize) - trailingAdCount;
    }

    public boolean isAboveAds(int position) {
        return position < leadingAdCount;
    }

    /**
     * Leading ads are reported by isAboveAds, not here; with one leading ad, position 13 has
     * offset 12 and is the inline ad.
     */
    public boolean isAdPosition(int position) {
        if (position < leadingAdCount) {
            return false;
        }
        if (spacingEnabled) {
            int offset = position - leadingAdCount;
            for (int adPosition : adPositions) {
                if (offset < adPosition) {
                    return false;
                }
                if (offset == adPosition) {
                    return true;
                }
            }
        }
        return false;
    }

    public void refreshAds() {
        for (NativeAdsContainer container : adContainers) {
            container.refreshAd();
        }
    }

    public void setTrailingAdCount(int trailingAdCount) {
        this.trailingAdCount = trailingAdCount;
    }

    public void setLeadingAdCount(int leadingAdCount) {
        this.leadingAdCount = leadingAdCount;
    }

    public void setSpacingEnabled(boolean spacingEnabled) {
        this.spacingEnabled = spacingEnabled;
    }

    /**
     * The item view must be a NativeAdsContainer, as the constructor casts it to register this
     * holder for view changes.
     */
    public static class NativeAdHolder extends RecyclerView.ViewHolder implements SkinViewSetter, NativeAdsContainer.OnNativeViewChangedListener {

        /**
         * Starts as the theme current when the holder is built; bindAd replaces it only with a
         * non-null value.
         */
        private DialogBinder adStyle = ThemeManager.getInstance().getCurrentTheme();

        public NativeAdHolder(View itemView) {
            super(itemView);
            ((NativeAdsContainer) itemView).setOnNativeViewChangedListener(this);
        }

        /**
         * A newly supplied ad view is restyled with the stored style so it matches views styled
         * earlier.
         */
        @Override
        public void onNativeViewChanged(NativeAdView nativeView) {
            if (nativeView != null) {
                ThemeManager.getInstance().applyTheme(nativeView, adStyle, this);
            }
        }

        /**
         * Returns true for the four ad tags it styles itself and false for any other tag; colors
         * depend on whether the theme is light, and the divider's dark-theme color also depends on
         * whether a picture or custom background is set.
         */
        @Override
        public boolean applyTheme(DialogBinder binder, Object tag, View view) {
            if ("nativeAdButton".equals(tag)) {
                int radius = DensityUtil.dp2px(view.getContext(), 2.0F);
                ViewUtil.setBackground(view, ColorUtil.createRoundSelector(ContextUtil.getColor(view.getContext(), R.color.appwall_color_install_green), 0x1AFFFFFF, radius));
                return true;
            }
            if ("nativeAdBackground".equals(tag)) {
                view.setBackgroundColor(binder.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF);
                return true;
            }
            if ("nativeAdDivider".equals(tag)) {
                view.setBackgroundColor(binder.isLightTheme() ? 0x1A000000 : ((binder.hasPictureBackground() || binder.hasCustomBackground()) ? 0x1AFFFFFF : 0x33FFFFFF));
                return true;
            }
            if ("nativeAdFlag".equals(tag)) {
                TextView tv = (TextView) view;
                tv.setTextColor(binder.getThemeColor());
                tv.setBackgroundColor(binder.isLightTheme() ? 0x1A000000 : 0x33FFFFFF);
                return true;
            }
            return false;
        }

        public void bindAd(DialogBinder adStyle) {
            if (adStyle != null) {
                this.adStyle = adStyle;
            }
            ThemeManager.getInstance().applyTheme(itemView, this.adStyle, this);
        }
    }
}
