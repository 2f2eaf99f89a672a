/*
 * Lets the user pick a playlist size limit from a column of rows or type a custom number, and
 * saves the choice in PlaylistLimitStore. Each row in the container is a ViewGroup whose first
 * child carries the selected state, and the stored index is the position of the selected row.
 * onCreateView restores the stored index and any positive stored value. onClick handles both row
 * taps and the OK and Cancel buttons. Dismissing hides the keyboard.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import audio.mp3.free.music.player.R;

import base.BaseDialog;

import util.EditTextUtil;
import util.KeyboardUtils;
import util.MusicHelper;
import util.ToastUtil;

import skin.DialogBinder;

import data.PlaylistLimitStore;

public class PlaylistLimitDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Entry field for the custom count, read only when the custom row is the one selected.
     */
    private EditText editText;
    private ViewGroup container;

    public static PlaylistLimitDialog newInstance() {
        return new PlaylistLimitDialog();
    }

    /**
     * Returns the position of the first row whose first child is selected, or 4 when none is.
     * Example: with row 2 selected it returns 2.
     */
    private int selectedIndex() {
        for (int i = 0; i < this.container.getChildCount(); i++) {
            if (((ViewGroup) this.container.getChildAt(i)).getChildAt(0).isSelected()) {
                return i;
            }
        }
        return 4;
    }

    @Override
    public boolean applyTheme(DialogBinder dialogBinder, Object tag, View view) {
        // Only the view tagged "dialogEditText" gets edit-text colors and a hint color that
        // depends on whether the theme is light. Other tags fall through to the base theming.
        if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            EditTextUtil.applyColors(editText, dialogBinder.getTextColor(), dialogBinder.getAccentColor());
            editText.setHintTextColor(dialogBinder.isLightTheme() ? 1291845632 : 1308622847);
            return true;
        }
        return super.applyTheme(dialogBinder, tag, view);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            int index = selectedIndex();
            // Index 7 is the custom entry whose value comes from the edit text
            if (index != 7) {
                // Preset rows store -1 as the value, so only the custom row ever saves a count.
                PlaylistLimitStore.setLimit(index, -1);
            } else {
                // Text that does not parse falls back to -1. That value, 0 and any negative number
                // all show input_error and keep the dialog open. Example: "25" stores index 7 with
                // 25, while "abc" stores nothing.
                int limit = MusicHelper.parseInt(EditTextUtil.getText(this.editText, true), -1);
                if (limit <= 0) {
                    ToastUtil.show(this.activity, R.string.input_error);
                    return;
                }
                PlaylistLimitStore.setLimit(index, limit);
            }
            dismiss();
        } else {
            // Any other click is a row tap. The tapped row's first child becomes selected and
            // every other row's is cleared, which gives single choice.
            for (int i = 0; i < this.container.getChildCount(); i++) {
                ViewGroup item = (ViewGroup) this.container.getChildAt(i);
                item.getChildAt(0).setSelected(view == item);
            }
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_playlist_limit, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);

        this.container = view.findViewById(R.id.playlist_limit_container);
        int limitIndex = PlaylistLimitStore.getLimitIndex();
        for (int i = 0; i < this.container.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) this.container.getChildAt(i);
            // Preselects the row at the stored index. If that index matches no row, nothing starts
            // selected and selectedIndex falls back to 4.
            item.getChildAt(0).setSelected(i == limitIndex);
            item.setOnClickListener(this);
        }
        this.editText = view.findViewById(R.id.playlist_limit_edittext);
        // Focusing the field is treated as a click on its parent view, so if that parent is one of
        // the container rows, typing a custom number also selects that row.
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    PlaylistLimitDialog.this.onClick((View) PlaylistLimitDialog.this.editText.getParent());
                }
            }
        });
        int limitValue = PlaylistLimitStore.getLimitValue();
        // Only a positive stored value is shown; otherwise the field stays empty.
        if (limitValue > 0) {
            this.editText.setText(String.valueOf(limitValue));
        }
        return view;
    }

    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        KeyboardUtils.hideKeyboard(this.editText, this.activity);
    }
}
