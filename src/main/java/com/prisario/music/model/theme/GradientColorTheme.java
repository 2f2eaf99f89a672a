/*
 * Theme built from a two- or three-stop gradient: start, optional middle, end. A start color of
 * exactly 0xff111113 selects a variant that reports itself dark, highlighted and light, and draws
 * its surfaces white. For any other start color, surfaces take the midpoint of start and end under
 * a 10% black overlay. A middle color of 0 means no middle stop. After the base's sourceColor, a
 * Parcel carries start, middle and end, in that order.
 */
package com.prisario.music.model.theme;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.graphics.ColorUtils;

import util.ApplicationProvider;
import util.DensityUtil;

public class GradientColorTheme extends DefaultColorTheme {

    private int startColor;
    private int middleColor;
    /**
     * 0 is fully transparent in ARGB.
     */
    private int endColor = 0;

    public GradientColorTheme() {
    }

    @Override
    public boolean isLightTheme() {
        // Light only for the dark-content variant, which also turns on the border in the base
        // class.
        return isHighlighted();
    }

    @Override
    public boolean isDark() {
        // A start color of exactly 0xff111113 marks the variant with dark content on light
        // surfaces. getAccentColor and getRoundedDrawable check the same value.
        return 0xff111113 == startColor;
    }

    @Override
    public boolean isHighlighted() {
        // The dark-content variant is the light one: dark dividers, light surfaces.
        return isDark();
    }

    @Override
    public Drawable getPlainDrawable() {
        if (isDark()) {
            return super.getPlainDrawable();
        }
        int translucentColor = 0x1a000000;
        // blendARGB at 0.5 takes the per-channel midpoint, and compositeColors lays 10% black over
        // it. Example: a red-to-blue gradient gives a purple that is about 10% darker.
        int blend = ColorUtils.blendARGB(startColor, endColor, 0.5f);
        int color = ColorUtils.compositeColors(translucentColor, blend);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        return drawable;
    }

    @Override
    public int getAccentColor() {
        // The dark-content variant uses a fixed dark grey accent.
        if (startColor == 0xff111113) {
            return 0xff262626;
        }
        int red = Color.red(startColor);
        int blue = Color.blue(startColor);
        int green = Color.green(startColor);
        // Integer per-channel average with alpha forced opaque; red 255 and 0 give 127.
        red = (red + Color.red(endColor)) / 2;
        green = (green + Color.green(endColor)) / 2;
        blue = (blue + Color.blue(endColor)) / 2;
        return Color.argb(0xff, red, green, blue);
    }

    @Override
    public Drawable createDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        // Stops run bottom-left to top-right. A middle color of 0 cannot serve as a stop, since 0
        // means none.
        drawable.setColors(middleColor != 0 ? new int[]{startColor, middleColor, endColor} : new int[]{startColor, endColor});
        return drawable;
    }

    @Override
    public Drawable getStyledDrawable(int style) {
        Application application = ApplicationProvider.getInstance().getApplication();
        GradientDrawable drawable = new GradientDrawable();
        // Style 2 gets 12dp corners; every other style gets 4dp.
        float radius = (style == 2) ? 12f : 4f;
        drawable.setCornerRadius(DensityUtil.dp2px(application, radius));
        if (isDark()) {
            // The dark-content variant is previewed as it shows: light.
            drawable.setColor(Color.WHITE);
            drawable.setStroke(DensityUtil.dp2px(application, 1f), 0x1f000000);
            return drawable;
        }
        drawable.setOrientation(GradientDrawable.Orientation.BL_TR);
        drawable.setColors(middleColor != 0 ? new int[]{startColor, middleColor, endColor} : new int[]{startColor, endColor});
        return drawable;
    }

    @Override
    public Drawable getRoundedDrawable() {
        Application application = ApplicationProvider.getInstance().getApplication();
        int translucentColor = 0x1a000000;
        int blend = ColorUtils.blendARGB(startColor, endColor, 0.5f);
        int color = ColorUtils.compositeColors(translucentColor, blend);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dp2px(application, 12f));
        // Same color as getPlainDrawable, with 12dp corners; the dark-content variant is white.
        drawable.setColor(startColor == 0xff111113 ? Color.WHITE : color);
        return drawable;
    }

    @Override
    public int getType() {
        // PictureColorTheme reports 2.
        return 1;
    }

    public int getMiddleColor() {
        return middleColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public void setMiddleColor(int middleColor) {
        this.middleColor = middleColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes keeps instances of different classes from ever being equal.
        if (o == null || getClass() != o.getClass()) return false;
        GradientColorTheme that = (GradientColorTheme) o;
        if (startColor != that.startColor) return false;
        if (middleColor != that.middleColor) return false;
        return endColor == that.endColor;
    }

    @Override
    public int hashCode() {
        // middleColor is left out, which still agrees with equals, since equal themes share start
        // and end.
        return 31 * startColor + endColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor.
        dest.writeInt(this.startColor);
        dest.writeInt(this.middleColor);
        dest.writeInt(this.endColor);
    }

    public GradientColorTheme(Parcel in) {
        super(in);
        // Reads in write order, after the base has read sourceColor.
        this.startColor = in.readInt();
        this.middleColor = in.readInt();
        this.endColor = in.readInt();
    }

    public static final Parcelable.Creator<GradientColorTheme> CREATOR = new Parcelable.Creator<GradientColorTheme>() {
        @Override
        public GradientColorTheme createFromParcel(Parcel source) {
            return new GradientColorTheme(source);
        }

        @Override
        public GradientColorTheme[] newArray(int size) {
            return new GradientColorTheme[size];
        }
    };
}
