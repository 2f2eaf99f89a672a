/*
 * Base for color themes: a light, white-surfaced, rounded theme whose flags subclasses override.
 * It holds theme color, source color, a translucent overlay color and an image path, all of which
 * subclasses read or set. Drawables are built anew on each call from the Application that
 * ApplicationProvider supplies. Only sourceColor goes into a Parcel here. Subclasses write their
 * own fields after calling super and read them back in the same order after super(in).
 */
package com.prisario.music.model.theme;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import audio.mp3.free.music.player.R;

import imaging.RoundedDrawable;

import res.DrawableUtils;

import util.ApplicationProvider;
import util.DensityUtil;

import skin.DialogBinder;

public abstract class DefaultColorTheme extends DialogBinder implements Parcelable {

    protected int sourceColor;
    protected int color;
    /**
     * White at alpha 0x1a, about 10%. PictureColorTheme replaces it with a color sampled from its
     * picture.
     */
    protected int translucentColor = 0x1affffff;
    protected String imagePath;

    public DefaultColorTheme() {
    }

    @Override
    public boolean isBorderVisible() {
        // Follows isLightTheme, so a subclass that overrides that also changes the border.
        return isLightTheme();
    }

    @Override
    public int getThemeColor() {
        return color;
    }

    @Override
    public int getSourceColor() {
        return sourceColor;
    }

    @Override
    public int getDividerColor() {
        // 10% black dividers when highlighted, 10% white otherwise.
        return isHighlighted() ? 0x1a000000 : 0x1affffff;
    }

    @Override
    public int getShadowColor() {
        return 0x33000000;
    }

    @Override
    public boolean isRoundedShape() {
        return true;
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public boolean isLightTheme() {
        return true;
    }

    @Override
    public boolean isChecked() {
        // Mirrors isHighlighted, so subclasses change both by overriding one.
        return isHighlighted();
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    public int getTranslucentColor() {
        return translucentColor;
    }

    @Override
    public Drawable getRoundedDrawable() {
        Application application = ApplicationProvider.getInstance().getApplication();
        // Wraps whatever the subclass's getPlainDrawable returns, with 12dp corners.
        return new RoundedDrawable(getPlainDrawable(), DensityUtil.dp2px(application, 12f));
    }

    @Override
    public Drawable getPopupBackground() {
        Application application = ApplicationProvider.getInstance().getApplication();
        return DrawableUtils.getDrawable(application, R.drawable.popup_bg);
    }

    public abstract Object getStyledDrawable(int style);

    @Override
    public Drawable getPlainDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    public Drawable getShadowDrawable() {
        return new ColorDrawable(0x33000000);
    }

    public abstract int getAccentColor();

    public int getBackgroundType() {
        return 0;
    }

    public String getImagePath() {
        // Returns "" whatever the imagePath field holds; PictureColorTheme overrides this to
        // return the field.
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a single int. The Parcel constructor must read exactly this before a subclass
        // reads its own fields.
        dest.writeInt(this.sourceColor);
    }

    @Override
    public void setThemeColor(int color) {
        this.color = color;
    }

    @Override
    public void setSourceColor(int sourceColor) {
        this.sourceColor = sourceColor;
    }

    protected DefaultColorTheme(Parcel in) {
        // Mirrors writeToParcel; subclasses call this first.
        this.sourceColor = in.readInt();
    }
}
