/*
 * Chains EditTexts so that pressing Enter in one field strips the line break and moves focus to
 * the next field, or hides the keyboard after the last field.
 */
package app.config;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import util.KeyboardUtils;

public abstract class EditTextChainUtils {

    public static void linkEditTexts(EditText... editTexts) {
        // With no arguments, lastIndex is -1 and the loop adds no watchers.
        int lastIndex = editTexts.length - 1;

        for (int i = 0; i <= lastIndex; i++) {
            final EditText current = editTexts[i];
            final EditText next = (i < lastIndex) ? editTexts[i + 1] : null;

            current.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    // This also catches pasted text that contains breaks; every break is removed,
                    // not only the last one.
                    if (text.contains("\r") || text.contains("\n")) {
                        // 移除换行符
                        String newText = text.replace("\r", "").replace("\n", "");
                        // setText fires this watcher again, but the new text has no break, so the
                        // nested call does nothing.
                        current.setText(newText);
                        current.clearFocus();

                        // 处理焦点和键盘
                        if (next != null) {
                            next.requestFocus();
                            // Puts the cursor after the next field's existing text; for example,
                            // "abc" leaves it at position 3.
                            next.setSelection(next.getText().length());
                        } else {
                            KeyboardUtils.hideKeyboard(current, current.getContext());
                        }
                    }
                }
            });
        }
    }

}
