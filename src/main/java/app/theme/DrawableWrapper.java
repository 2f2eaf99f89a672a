/*
 * Wraps one delegate Drawable and forwards drawing, sizing, padding, state, level, alpha, tint,
 * filters and hotspot calls to it; subclasses extend it to change parts of that behaviour. The
 * wrapper registers itself as the delegate's Callback, so invalidate and schedule requests from
 * the delegate come back through invalidateDrawable and scheduleDrawable and are re-issued as the
 * wrapper's own. Bounds and level changes reach the delegate through onBoundsChange and
 * onLevelChange. Most methods dereference the delegate directly, so it must be non-null when they
 * run.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public abstract class DrawableWrapper extends Drawable implements Drawable.Callback {
    /**
     * The wrapped drawable. While it is held, its callback points at this wrapper.
     */
    private Drawable delegate;

    public DrawableWrapper(Drawable drawable) {
        setDrawable(drawable);
    }

    /**
     * The old delegate's callback is cleared first, so it can no longer invalidate or schedule
     * through this wrapper after being replaced. A null drawable is accepted here.
     */
    public void setDrawable(Drawable drawable) {
        if (delegate != null) {
            delegate.setCallback(null);
        }
        delegate = drawable;
        if (delegate != null) {
            delegate.setCallback(this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        delegate.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return delegate.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return delegate.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return delegate.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return delegate.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return delegate.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return delegate.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return delegate.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return delegate.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return delegate.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return delegate.getTransparentRegion();
    }

    /**
     * The who argument is ignored: any redraw request from the delegate becomes a redraw of the
     * wrapper, which reaches the wrapper's own callback, such as a View.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    /**
     * The auto-mirror, hotspot and tint calls go through DrawableCompat so they behave
     * consistently across API levels.
     */
    @Override
    public boolean isAutoMirrored() {
        return DrawableCompat.isAutoMirrored(delegate);
    }

    @Override
    public boolean isStateful() {
        return delegate.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        delegate.jumpToCurrentState();
    }

    /**
     * Copies the wrapper's new bounds to the delegate, so the delegate draws into the same
     * rectangle.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        delegate.setBounds(bounds);
    }

    /**
     * The delegate's result is returned so that Drawable.setLevel knows whether the level change
     * needs a redraw.
     */
    @Override
    protected boolean onLevelChange(int level) {
        return delegate.setLevel(level);
    }

    /**
     * Scheduled runnables are passed to the wrapper's own callback, under the wrapper's identity.
     */
    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        delegate.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        DrawableCompat.setAutoMirrored(delegate, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        delegate.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        delegate.setColorFilter(colorFilter);
    }

    @Override
    public void setDither(boolean dither) {
        delegate.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        delegate.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        DrawableCompat.setHotspot(delegate, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        DrawableCompat.setHotspotBounds(delegate, left, top, right, bottom);
    }

    /**
     * Returns whether the delegate's appearance changed for the new state set.
     */
    @Override
    public boolean setState(int[] stateSet) {
        return delegate.setState(stateSet);
    }

    @Override
    public void setTint(int tintColor) {
        DrawableCompat.setTint(delegate, tintColor);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        DrawableCompat.setTintList(delegate, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(delegate, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || delegate.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        // Unscheduling is forwarded the same way as scheduling, so both go through the wrapper's
        // callback.
        unscheduleSelf(what);
    }
}
