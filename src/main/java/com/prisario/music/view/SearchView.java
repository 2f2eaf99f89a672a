package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import audio.mp3.free.music.player.R;
import skin.DialogBinder;
import skin.ThemeManager;
import util.DensityUtil;

/**
 * The query field of the search screen, laid in its toolbar: a single-line text field and a
 * button that clears it (shown only while there is text). Each change of the text and the
 * keyboard's search action go to the {@link OnQueryTextListener}.
 */
public class SearchView extends LinearLayout {

    /** Told of the query as the user types and when the user submits it. */
    public interface OnQueryTextListener {
        /** The query changed; returns true when the change was fully handled. */
        boolean onQueryTextChange(String query);

        /** The user pressed the keyboard's search key; returns true when it was handled. */
        boolean onQueryTextSubmit(String query);
    }

    private final EditText editText;
    private final ImageView clearButton;
    private OnQueryTextListener listener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(R.string.search);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new ImageView(context);
        clearButton.setImageResource(R.drawable.vector_artwork_close);
        int padding = DensityUtil.dp2px(context, 12);
        clearButton.setPadding(padding, padding, padding, padding);
        clearButton.setContentDescription(context.getString(R.string.clear));
        clearButton.setVisibility(GONE);
        int size = DensityUtil.dp2px(context, 48);
        addView(clearButton, new LayoutParams(size, size));
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);
                if (listener != null) {
                    listener.onQueryTextChange(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean searchKey = actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN);
                if (searchKey && listener != null) {
                    listener.onQueryTextSubmit(getQuery());
                    return true;
                }
                return false;
            }
        });
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    /** Colours the field as the toolbar it lies in: its title colour, the hint fainter. */
    public void applyTheme(DialogBinder theme) {
        if (theme == null) {
            return;
        }
        int color = theme.getToolbarTitleColor();
        editText.setTextColor(color);
        editText.setHintTextColor(ColorUtils.setAlphaComponent(color, 0x80));
        ImageViewCompat.setImageTintList(clearButton, ColorStateList.valueOf(color));
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    /** The text field, e.g. to give it focus and the keyboard. */
    public EditText getEditText() {
        return editText;
    }

    /** The query as typed. */
    public String getQuery() {
        return editText.getText().toString();
    }
}
