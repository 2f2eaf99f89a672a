package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Input-field helpers: reading the text, limiting its length, and theming the field.
 */
public final class EditTextUtil {

    /** Hint alpha: 50% of the text colour. */
    private static final int HINT_ALPHA = 128;
    /** Selection highlight alpha: about 30% of the accent colour. */
    private static final int HIGHLIGHT_ALPHA = 77;

    private EditTextUtil() {
    }

    /**
     * The field's text, never null; with trim, without leading and trailing white space.
     */
    public static String getText(TextView view, boolean trim) {
        if (view == null || view.getText() == null) {
            return "";
        }
        String text = view.getText().toString();
        return trim ? text.trim() : text;
    }

    /**
     * Limits the field to maxLength characters, replacing any earlier length limit and keeping
     * its other filters.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        if (editText == null) {
            return;
        }
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : editText.getFilters()) {
            if (!(filter instanceof InputFilter.LengthFilter)) {
                filters.add(filter);
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Themes a field: text in textColor, the hint at half of it; cursor, underline and the
     * selection highlight in the accent colour.
     */
    public static void applyColors(EditText editText, int textColor, int accentColor) {
        if (editText == null) {
            return;
        }
        editText.setTextColor(textColor);
        editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, HINT_ALPHA));
        applyAccent(editText, accentColor);
    }

    /**
     * Themes a dialog's field: the cursor drawn with the given drawable resource (0 keeps the
     * current one), and cursor, underline and selection highlight in the accent colour. The
     * cursor drawable can only be replaced from Android 10 on; before that only its colour
     * follows the field's tint.
     */
    public static void setEditTextColor(EditText editText, int cursorRes, int accentColor) {
        if (editText == null) {
            return;
        }
        if (cursorRes != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(cursorRes);
        }
        applyAccent(editText, accentColor);
    }

    private static void applyAccent(EditText editText, int accentColor) {
        editText.setHighlightColor(ColorUtils.setAlphaComponent(accentColor, HIGHLIGHT_ALPHA));
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(accentColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable cursor = editText.getTextCursorDrawable();
            if (cursor != null) {
                cursor = DrawableCompat.wrap(cursor.mutate());
                DrawableCompat.setTint(cursor, accentColor);
                editText.setTextCursorDrawable(cursor);
            }
        }
    }
}
