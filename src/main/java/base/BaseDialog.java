package base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.BaseDialogFragment;

import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeManager;
import ui.ActivityCallback;
import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtil;
import util.ScreenUtil;

/**
 * Base of the app's centred dialogs. Subclasses build their content in onCreateView; this class
 * sizes the window from {@link #getDialogWidth} and {@link #getDialogHeight} (again after a
 * rotation), and themes the content: every tagged view is passed to {@link #applyTheme}, which
 * subclasses override for their own tags, falling back to super for the common dialog tags.
 * While the dialog is shown it follows theme changes.
 */
public class BaseDialog extends BaseDialogFragment<AppCompatActivity> implements SkinViewSetter, ActivityCallback {

    /** Whether the screen is in landscape; kept up to date across rotations. */
    protected boolean landscape;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        landscape = ScreenUtil.isLandscape(context.getResources().getConfiguration());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeManager.getInstance().applyTheme(view, this);
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        ThemeManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        landscape = ScreenUtil.isLandscape(newConfig);
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(getDialogWidth(newConfig), getDialogHeight(newConfig));
        }
        updateSquareSize(landscape);
    }

    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        super.applyWindowStyle(dialog, window);
        Configuration configuration = getResources().getConfiguration();
        window.setLayout(getDialogWidth(configuration), getDialogHeight(configuration));
        window.setSoftInputMode(getSoftInputMode());
    }

    /** The window background: the theme's rounded dialog background. */
    @Override
    protected Drawable createBackground() {
        return ThemeManager.getInstance().getCurrentTheme().getRoundedDrawable();
    }

    /**
     * The window width in pixels: most of a phone's width in portrait, less in landscape, and no
     * wider than 420dp on large screens.
     */
    protected int getDialogWidth(Configuration configuration) {
        float share = ScreenUtil.isLandscape(configuration) ? 0.55f : 0.85f;
        return Math.min((int) (ScreenUtil.getScreenWidth(activity) * share), DensityUtil.dp2px(activity, 420));
    }

    /**
     * The window's soft-input mode (WindowManager.LayoutParams.SOFT_INPUT_*), e.g. to show the
     * keyboard at once for a dialog that asks for a name.
     */
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /**
     * Called after a rotation with the new orientation, for dialogs whose pictures keep a ratio
     * that depends on it.
     */
    protected void updateSquareSize(boolean landscape) {
    }

    /** Re-themes the open dialog: its window background and its tagged views. */
    @Override
    public void onThemeChanged(DialogBinder theme) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(createBackground());
        }
        ThemeManager.getInstance().applyTheme(getView(), theme, this);
    }

    /**
     * Themes the tags common to the app's dialogs; subclasses handle their own tags first and
     * pass the others here. Returns false for a tag it does not know, so the app's defaults
     * get it.
     */
    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTextColor());
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSecondaryColor());
            }
            if (view instanceof CompoundButton) {
                ((CompoundButton) view).setButtonTintList(ColorUtil.createColorStateList(theme.getSecondaryColor(), theme.getThemeColor()));
            }
            return true;
        } else if ("dialogButton".equals(tag) || "dialogTextButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getThemeColor());
            }
            view.setBackground(ColorUtil.createPressedDrawable(Color.TRANSPARENT, theme.getRippleColor()));
            return true;
        } else if ("dialogEditText".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                EditTextUtil.applyColors(editText, theme.getTextColor(), theme.getThemeColor());
                editText.setHintTextColor(theme.getHintColor());
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            // Unselected boxes in the secondary colour, the selected one in the theme colour.
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtil.createColorStateList(theme.getSecondaryColor(), theme.getThemeColor()));
            }
            return true;
        }
        return false;
    }
}
