package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * A drop-down selector: shows the chosen entry and, when tapped, a list of all entries below
 * itself. Choosing an entry selects it and tells the {@link AdapterView.OnItemClickListener}
 * (the screen reloads with the new choice).
 */
public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {

    private String[] entries = new String[0];
    private int selection;
    private AdapterView.OnItemClickListener onItemClickListener;
    private ListPopupWindow popup;

    public CustomSpinner(Context context) {
        this(context, null);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setOnClickListener(this);
    }

    public void setEntries(String[] entries) {
        this.entries = entries == null ? new String[0] : entries;
        if (selection >= this.entries.length) {
            selection = this.entries.length == 0 ? -1 : 0;
        }
        updateText();
    }

    /** The entries from a string-array resource. */
    public void setEntriesResourceId(int resId) {
        setEntries(getResources().getStringArray(resId));
    }

    /** Shows entry {@code position} as chosen; -1 (or out of range) shows none. */
    public void setSelection(int position) {
        selection = position >= 0 && position < entries.length ? position : -1;
        updateText();
    }

    /** The chosen entry's position (0 until another is chosen; -1 for none). */
    public int getSelection() {
        return selection;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void updateText() {
        setText(selection >= 0 ? entries[selection] : "");
    }

    @Override
    public void onClick(View v) {
        if (entries.length == 0) {
            return;
        }
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            setSelection(position);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        });
        popup.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
