package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

/**
 * One row of a settings page: a title, an optional line of tips under it (the current choice) and,
 * when checkable, a check box that shows the row's selected state. The texts take the theme's
 * item colours when the page is themed.
 */
public class PreferenceItemView extends LinearLayout {

    /** Told each time the selected (checked) state changes. */
    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView item, boolean isChecked);
    }

    private final TextView titleView;
    private final TextView tipsView;
    private OnPreferenceChangedListener listener;

    public PreferenceItemView(Context context) {
        this(context, null);
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        String title = a.getString(R.styleable.PreferenceItemView_piv_title);
        boolean checkable = a.getBoolean(R.styleable.PreferenceItemView_piv_checkable, false);
        a.recycle();

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setText(title);
        titleView.setTag("itemTextColor");
        tipsView = new TextView(context);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsView.setTag("itemTextExtraColor");
        tipsView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(tipsView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (checkable) {
            // The box follows the row's selected state, which a ViewGroup hands to its children.
            ImageView box = new ImageView(context);
            box.setImageResource(R.drawable.select_box);
            addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setClickable(true);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** Shows the tips line with the text resId. */
    public void setTips(int resId) {
        tipsView.setText(resId);
        tipsView.setVisibility(VISIBLE);
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        if (changed && listener != null) {
            listener.onPreferenceChanged(this, selected);
        }
    }
}
