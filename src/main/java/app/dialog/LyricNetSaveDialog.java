/*
 * Lets the user review and edit lyric text before it is saved. newInstance parks the text in
 * ArgumentStore under a fixed key and attaches an empty bundle. createContentView reads the text
 * back, fills the input, caps the scroll area and wires both buttons to onClick. applyTheme styles
 * four keyed views for light or dark themes and hands every other key to the parent. On OK,
 * non-empty text goes to the host ActivityLrcNetSearch's saveLyric after the dialog closes.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import ui.StyledDialog;

import java.util.Arrays;

import skin.DialogBinder;

import util.ArgumentStore;
import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtil;
import util.ScreenUtil;
import util.ToastUtil;
import util.ViewUtil;

public class LyricNetSaveDialog extends StyledDialog implements View.OnClickListener {
    private EditText lyricInput;
    private String lyricContent;

    public static LyricNetSaveDialog newInstance(String lyricContent) {
        LyricNetSaveDialog dialog = new LyricNetSaveDialog();
        Bundle bundle = new Bundle();
        // The lyric text is handed over through ArgumentStore, not through the bundle
        ArgumentStore.put("DialogLyricNetSave_lyricContent", lyricContent);
        // The bundle carries nothing, but it must be set: createContentView only reads the stored
        // lyric when getArguments() is non-null.
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    @Override
    protected float[] getCornerRadii() {
        float[] radius = new float[8];
        // Indices 0 to 3 of the eight radii get 16dp, and indices 4 to 7 stay 0.
        Arrays.fill(radius, 0, 4, DensityUtil.dp2px(activity, 16));
        return radius;
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object key, View view) {
        int radius;
        if ("dialogEditText".equals(key)) {
            EditText editText = (EditText) view;
            editText.setTextColor(binder.getTextColor());
            editText.setHintTextColor(binder.getHintColor());
            // This second call replaces the binder hint color set on the line above, so the hint
            // color depends only on whether the theme is light.
            editText.setHintTextColor(binder.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            // The edit text itself gets a transparent background; its visible border comes from
            // the view themed under "dialogEditTextBackground".
            ViewUtil.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        } else if ("dialogEditTextBackground".equals(key)) {
            GradientDrawable drawable = new GradientDrawable();
            // The border is a 1.5dp stroke with 8dp corners, and its stroke color is chosen by
            // theme lightness.
            drawable.setStroke(DensityUtil.dp2px(view.getContext(), 1.5f), binder.isLightTheme() ? 0x1A000000 : 0x26FFFFFF);
            drawable.setCornerRadius(DensityUtil.dp2px(view.getContext(), 8));
            ViewUtil.setBackground(view, drawable);
            return true;
        } else if ("dialogButtonCancel".equals(key)) {
            int stroke = binder.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
            int bg = binder.isLightTheme() ? 0x0D000000 : 0x33FFFFFF;
            // The cancel button's fill, stroke and text colors all switch on theme lightness, and
            // its corners use a 48dp radius.
            radius = DensityUtil.dp2px(view.getContext(), 48);
            int textColor = binder.isLightTheme() ? 0x8A000000 : 0xFFFFFFFF;
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(bg, stroke, radius));
            // The text color is applied only when the view is a TextView; any other view keeps
            // just the new background.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
            return true;
        } else if ("dialogButtonImport".equals(key)) {
            radius = DensityUtil.dp2px(view.getContext(), 48);
            // The import button is filled with the binder's theme color and uses the same 48dp
            // radius as cancel.
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(binder.getThemeColor(), 0x1AFFFFFF, radius));
            return true;
        }
        return super.applyTheme(binder, key, view);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricContent = (String) ArgumentStore.get("DialogLyricNetSave_lyricContent", true);
        }
        View view = inflater.inflate(R.layout.dialog_lrc_net_save, null);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        LyricScrollView lrcEditScrollView = view.findViewById(R.id.lrc_edit_scroll_view);
        // The lyric area is capped at 52% of the screen height. For example, a 2000px screen gives
        // a maximum of 1040px.
        lrcEditScrollView.setMaxHeight((int) (ScreenUtil.getScreenHeight(activity) * 0.52f));
        // A down event marks the content as touched, and an up or cancel event clears the mark.
        // setContentTouched therefore tracks whether a gesture is in progress inside the lyric
        // area.
        lrcEditScrollView.setOnDispatchTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setContentTouched(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setContentTouched(false);
            }
        });
        lyricInput = view.findViewById(R.id.lrc_edit_input);
        lyricInput.setText(lyricContent);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus returns to the input every time the dialog resumes.
        lyricInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            String editText = EditTextUtil.getText(lyricInput, true);
            // Empty text shows an error toast and leaves the dialog open, so the user can keep
            // editing.
            if (TextUtils.isEmpty(editText)) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
            } else {
                // The dialog closes before saveLyric runs. The cast requires the host to be an
                // ActivityLrcNetSearch.
                dismiss();
                ((ActivityLrcNetSearch) activity).saveLyric(editText);
            }
        }
    }
}
