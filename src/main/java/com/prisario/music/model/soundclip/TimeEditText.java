package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

/**
 * A field for a time of the audio editor, shown as {@link #format(int)} gives it ("01:05.30").
 * What the user types counts once committed: on the keyboard's done key, when the field loses
 * focus, or by {@link #commitInput()}; the listener then gets the text and its time in
 * milliseconds, kept within [min time, max time].
 */
public class TimeEditText extends AppCompatEditText implements TextView.OnEditorActionListener {

    /** Told of committed input and of the field gaining or losing focus. */
    public interface OnInputTimeChangedListener {
        /**
         * @param text  what the user typed, trimmed ("" when the field was emptied)
         * @param value its time in milliseconds, within [min time, max time]
         */
        void onInputTimeChanged(TimeEditText view, String text, int value);

        /** The field gained (true) or lost (false) focus, i.e. the user starts or ends typing. */
        void onFocusChanged(boolean focus);
    }

    private OnInputTimeChangedListener listener;
    private int minTime;
    private int maxTime = Integer.MAX_VALUE;
    /** The text when the user started typing, so unchanged text commits nothing. */
    private String textBeforeInput;

    public TimeEditText(Context context) {
        this(context, null);
    }

    public TimeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TimeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setKeyListener(DigitsKeyListener.getInstance("0123456789:."));
        // A time keyboard: digits and the colon.
        setRawInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setSingleLine(true);
        setOnEditorActionListener(this);
    }

    /** Minutes, seconds and hundredths, e.g. 65300 gives "01:05.30"; negative times give "00:00.00". */
    public static String format(int millis) {
        int time = Math.max(0, millis);
        return String.format(Locale.US, "%02d:%02d.%02d", time / 60000, time / 1000 % 60, time % 1000 / 10);
    }

    /**
     * The time that text stands for, in milliseconds: "[[h:]m:]s[.fraction]" (e.g. "1:05.3" gives
     * 65300, "90" gives 90000, "" gives 0); -1 when it is no time.
     */
    static int parse(String text) {
        if (text.isEmpty()) {
            return 0;
        }
        String[] parts = text.split(":", -1);
        if (parts.length > 3) {
            return -1;
        }
        try {
            String seconds = parts[parts.length - 1];
            int dot = seconds.indexOf('.');
            long millis = 0;
            if (dot >= 0) {
                // Only the first three digits of the fraction count: ".3" is 300 ms, ".05" 50 ms.
                String fraction = (seconds.substring(dot + 1) + "000").substring(0, 3);
                millis = Integer.parseInt(fraction);
                seconds = seconds.substring(0, dot);
            }
            millis += (seconds.isEmpty() ? 0 : Long.parseLong(seconds)) * 1000L;
            long unit = 60000L;
            for (int i = parts.length - 2; i >= 0; i--, unit *= 60) {
                millis += (parts[i].isEmpty() ? 0 : Long.parseLong(parts[i])) * unit;
            }
            return millis > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) millis;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        this.listener = listener;
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * Applies what the user typed: an unchanged text does nothing, text that is no time is put
     * back as it was, anything else goes to the listener and is then shown as format() gives it
     * (unless the listener put another text in).
     */
    public void commitInput() {
        String text = getText() == null ? "" : getText().toString().trim();
        if (text.equals(textBeforeInput)) {
            return;
        }
        int value = parse(text);
        if (value < 0) {
            setText(textBeforeInput == null ? "" : textBeforeInput);
            return;
        }
        if (listener != null) {
            listener.onInputTimeChanged(this, text, Math.max(minTime, Math.min(maxTime, value)));
        }
        String shown = getText() == null ? "" : getText().toString().trim();
        if (shown.equals(text)) {
            shown = format(Math.max(minTime, Math.min(maxTime, value)));
            setText(shown);
        }
        textBeforeInput = shown;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            textBeforeInput = getText() == null ? "" : getText().toString().trim();
        } else {
            commitInput();
        }
        if (listener != null) {
            listener.onFocusChanged(focused);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            commitInput();
        }
        // The default handling still closes the keyboard.
        return false;
    }
}
