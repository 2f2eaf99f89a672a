package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A tick box drawn by its image (a selector on the selected state). A tap flips it; each change
 * of state, by a tap or by {@link #setSelected}, is told to the {@link OnSelectChangedListener}
 * together with whether the user made it.
 */
public class SelectBox extends AppCompatImageView implements View.OnClickListener {

    /** Told of every change of a box's state. */
    public interface OnSelectChangedListener {
        /** {@code byUser}: the user tapped the box; {@code selected}: its new state. */
        void onSelectChanged(SelectBox box, boolean byUser, boolean selected);
    }

    private OnSelectChangedListener onSelectChangedListener;

    public SelectBox(Context context) {
        this(context, null);
    }

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.onSelectChangedListener = listener;
    }

    @Override
    public void onClick(View v) {
        setSelected(!isSelected(), true);
    }

    @Override
    public void setSelected(boolean selected) {
        setSelected(selected, false);
    }

    private void setSelected(boolean selected, boolean byUser) {
        if (selected == isSelected()) {
            return;
        }
        super.setSelected(selected);
        if (onSelectChangedListener != null) {
            onSelectChangedListener.onSelectChanged(this, byUser, selected);
        }
    }
}
