package com.prisario.music.model.theme;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import util.ApplicationProvider;
import util.DensityUtil;

/**
 * The dark-mode theme: near-black surfaces with light text. While dark mode is on it stands in
 * for the user's chosen theme, which ThemePreferenceFactory keeps in the preferences to return to
 * ("theme_type_last"). Only the accent colour varies; all dark themes are otherwise equal.
 */
public class DarkTheme extends DefaultColorTheme {

    /** The type saved as "theme_type" while dark mode is on. */
    public static final int TYPE = 99;

    private static final int BACKGROUND_COLOR = 0xff121212;
    private static final int SURFACE_COLOR = 0xff1c1c1e;

    public DarkTheme() {
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public boolean isCustom() {
        return true;
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    @Override
    public int getAccentColor() {
        return 0xff262626;
    }

    @Override
    public Drawable createDrawable() {
        return new ColorDrawable(BACKGROUND_COLOR);
    }

    @Override
    public Drawable getPlainDrawable() {
        return new ColorDrawable(SURFACE_COLOR);
    }

    @Override
    public Drawable getRoundedDrawable() {
        Application application = ApplicationProvider.getInstance().getApplication();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dp2px(application, 12f));
        drawable.setColor(SURFACE_COLOR);
        return drawable;
    }

    @Override
    public Object getStyledDrawable(int style) {
        // The same corner radii as the gradient previews: 12dp for style 2, 4dp otherwise.
        Application application = ApplicationProvider.getInstance().getApplication();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dp2px(application, style == 2 ? 12f : 4f));
        drawable.setColor(BACKGROUND_COLOR);
        return drawable;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return TYPE;
    }

    public DarkTheme(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DarkTheme> CREATOR = new Parcelable.Creator<DarkTheme>() {
        @Override
        public DarkTheme createFromParcel(Parcel source) {
            return new DarkTheme(source);
        }

        @Override
        public DarkTheme[] newArray(int size) {
            return new DarkTheme[size];
        }
    };
}
