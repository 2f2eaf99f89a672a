package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The lists' floating action button, coloured by the theme.
 */
public class CustomFloatingActionButton extends FloatingActionButton {

    public CustomFloatingActionButton(Context context) {
        super(context);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The button's colour when not pressed (the theme colour). */
    public void setNormalColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
