/*
 * Shows a one-button tip about simultaneous play, with a header image tinted in the theme color.
 * The message has two numbered points when VersionUtils.isChinese() is true and only the second
 * point otherwise. Any click closes the dialog.
 */
package app.dialog;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareRatio;

import web.WebViewUtil;

import base.BaseDialog;

import util.ColorUtil;
import util.DensityUtil;
import util.VersionUtils;
import util.ViewUtil;

import skin.DialogBinder;

public class SimultaneousPlayTipDialog extends BaseDialog implements View.OnClickListener {

    private SquareImageView squareImage;

    public static SimultaneousPlayTipDialog newInstance() {
        return new SimultaneousPlayTipDialog();
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        if ("dialogButtonOK".equals(tag)) {
            // A 1000dp radius is larger than any button height, so the corners round into a pill
            // shape.
            int radius = DensityUtil.dp2px(view.getContext(), 1000);
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(binder.getThemeColor(), 0x1affffff, radius));
            return true;
        } else if ("dialogImage".equals(tag)) {
            int radius = DensityUtil.dp2px(view.getContext(), 12);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(binder.getThemeColor());
            // GradientDrawable takes x,y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the top two corners are rounded by 12dp.
            drawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            ViewUtil.setBackground(view, drawable);
            return true;
        } else {
            return super.applyTheme(binder, tag, view);
        }
    }

    // Uses the dialog's own landscape flag rather than the passed value
    @Override
    protected void updateSquareSize(boolean isLandscape) {
        // squareImage is null until onCreateView has found it.
        if (squareImage != null) {
            squareImage.setSquare(SquareRatio.create(0, landscape ? 0.24f : 0.3f));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the OK button has this listener, so any click means close.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        // The same 12dp as the header's top corners, applied to the whole content view.
        WebViewUtil.setRadius(view, DensityUtil.dp2px(activity, 12));
        squareImage = view.findViewById(R.id.dialog_title);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        String message;
        if (VersionUtils.isChinese()) {
            // The two points are prefixed with 1、 and 2、 and separated by a newline.
            message = "1、" + ((BaseActivity) activity).getString(R.string.simultaneous_play_dialog_msg_1) + "\n2、" + ((BaseActivity) activity).getString(R.string.simultaneous_play_dialog_msg_2);
        } else {
            message = ((BaseActivity) activity).getString(R.string.simultaneous_play_dialog_msg_2);
        }
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
        // Sizes the header once at creation using the current landscape flag.
        updateSquareSize(landscape);
        return view;
    }
}
