/*
 * Stand-in for the maker's library class com.lb.library.configuration.ConfigurationLinearLayout
 * (not served by any registry); written from its callers in the app, with only the members they
 * call.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import callback.ViewSizeListener;

/**
 * A LinearLayout that tells a listener its new size whenever layout changes it, so the owner can
 * place it against its parent (EmptyViewController centres the empty state this way).
 */
public class ConfigurationLinearLayout extends LinearLayout {

    private ViewSizeListener viewSizeListener;

    public ConfigurationLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A listener set after the first layout is told the current size at once, since no size
     * change may follow.
     */
    public void setOnViewSizeChangeListener(ViewSizeListener listener) {
        this.viewSizeListener = listener;
        if (listener != null && getWidth() > 0 && getHeight() > 0) {
            listener.onViewSizeChanged(this, getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewSizeListener != null) {
            viewSizeListener.onViewSizeChanged(this, w, h);
        }
    }
}
