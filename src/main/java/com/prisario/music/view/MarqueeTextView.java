package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls sideways when it does not fit (the playing song's title and
 * artist in the side menu). A TextView's marquee runs only while it is selected, so the view
 * counts as selected from the start.
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    /** Shows {@code text}; the marquee starts over only when the text really changed. */
    public void setText(String text) {
        if (!TextUtils.equals(text, getText())) {
            super.setText(text);
        }
    }
}
