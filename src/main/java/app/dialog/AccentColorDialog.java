/*
 * Lets the user pick an accent color from a grid of preset colors or a free color picker, shown in
 * two pages of a ViewFlipper. All sources of change (grid taps, picker drags, the "default" box)
 * write into one shared selectedColor and keep the default box's selected state in sync with
 * whether that color equals the theme's source color. Nothing is saved until OK, which stores
 * selectedColor through the theme factory and asks an ActivityTheme host to refresh. The picker's
 * height is matched to the flipper after each start and configuration change so it fills the page.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import app.adapter.AccentColorAdapter;
import base.BaseDialog;
import skin.DialogBinder;
import skin.ThemeManager;
import app.theme.ThemePreferenceFactory;
import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtil;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.view.ColorPickerView;
import recycler.SpaceItemDecoration;

/**
 * Selection state is kept in selectedColor; the default box and its text are always toggled
 * together so they look like one control.
 */
public class AccentColorDialog extends BaseDialog implements AccentColorAdapter.OnColorItemListener, View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private View defaultSelectText;
    private View defaultSelectView;
    private ColorPickerView colorPicker;
    private AccentColorAdapter colorAdapter;
    private RecyclerView colorRecycler;
    private View previousButton;
    private ViewFlipper colorFlipper;
    /**
     * Color that OK will save; starts as the current theme color and is overwritten by every grid
     * tap, picker change or default click.
     */
    private int selectedColor;
    /**
     * Theme captured once in onCreateView; its source color is the reference for the default state
     * in every handler.
     */
    private DialogBinder currentTheme;

    // keeps the picker as tall as the flipper once it has been laid out
    private void updatePickerHeight() {
        if (colorPicker != null) {
            // Posted so it runs after the flipper has been laid out; reading getHeight() directly
            // at onStart or on rotation could still return 0 or the old size.
            colorPicker.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = colorPicker.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = colorFlipper.getHeight();
                        colorPicker.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shared fade used by the flipper for both directions, 150 ms in and 150 ms out.
        View contentView = inflater.inflate(R.layout.dialog_accent_color_picker, null);
        currentTheme = ThemeManager.getInstance().getCurrentTheme();
        this.colorFlipper = contentView.findViewById(R.id.accent_color_flipper);
        Animation inAnimation = new AlphaAnimation(0.0f, 1.0f);
        inAnimation.setDuration(150);
        this.colorFlipper.setInAnimation(inAnimation);
        Animation alphaOut = new AlphaAnimation(1.0f, 0.0f);
        alphaOut.setDuration(150);
        this.colorFlipper.setOutAnimation(alphaOut);
        this.colorPicker = contentView.findViewById(R.id.accent_color_picker);
        this.colorPicker.setOnColorChangedListener(this);
        this.colorRecycler = contentView.findViewById(R.id.accent_color_recycler);
        // 8 dp spacing between grid cells, converted to pixels for the current density.
        this.colorRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(activity, 8.0F)));
        this.colorAdapter = new AccentColorAdapter(inflater, ThemePreferenceFactory.PRESET_COLORS);
        this.colorAdapter.setOnColorItemListener(this);
        this.colorRecycler.setLayoutManager(new GridLayoutManager(activity, 4));
        this.colorRecycler.setAdapter(this.colorAdapter);
        this.defaultSelectView = contentView.findViewById(R.id.accent_color_default_select);
        this.defaultSelectText = contentView.findViewById(R.id.accent_color_default_text);
        this.defaultSelectView.setOnClickListener(this);
        this.defaultSelectText.setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        this.previousButton = contentView.findViewById(R.id.dialog_button_previous);
        this.previousButton.setOnClickListener(this);
        // Hidden on open because the flipper starts on child 0; it is shown again only by
        // showColorGrid.
        this.previousButton.setVisibility(View.GONE);
        this.selectedColor = currentTheme.getThemeColor();
        // The default box starts checked only when the saved theme color is exactly the source
        // color, i.e. no custom accent is in effect.
        boolean selected = currentTheme.getThemeColor() == currentTheme.getSourceColor();
        this.defaultSelectView.setSelected(selected);
        this.defaultSelectText.setSelected(selected);
        this.colorPicker.setColor(this.selectedColor);
        this.colorAdapter.setSelectedColor(currentTheme.getThemeColor());
        return contentView;
    }

    @Override
    public void onColorSelected(int color) {
        this.selectedColor = color;
        // Any picker value that happens to equal the source color re-checks the default box.
        boolean selected = color == currentTheme.getSourceColor();
        this.defaultSelectView.setSelected(selected);
        this.defaultSelectText.setSelected(selected);
    }

    @Override
    public void onColorClicked(int color) {
        this.selectedColor = color;
        boolean selected = color == currentTheme.getSourceColor();
        this.defaultSelectView.setSelected(selected);
        this.defaultSelectText.setSelected(selected);
        // Pushes the tapped color into the picker so both pages show the same value.
        this.colorPicker.setColor(color);
    }

    @Override
    public void onStart() {
        super.onStart();
        updatePickerHeight();
    }

    @Override
    protected int getDialogHeight(Configuration newConfig) {
        // Only short landscape screens (under 500 dp tall) get 90% of the screen height; e.g. a
        // 1080 px tall screen yields 972 px. All other cases fall back to the base height.
        if (ScreenUtil.isLandscape(newConfig) && ScreenUtil.getScreenHeightDp(activity) < 500)
            return (int) (ScreenUtil.getScreenHeight(activity) * 0.9f);

        return super.getDialogHeight(newConfig);
    }

    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        if ("dialogSelectBox".equals(tag)) {
            ImageView imageView = (ImageView) view;
            // Pairs a muted color (translucent black on light themes, translucent white on dark)
            // with the source color, so the box shows differently as its selected flag changes.
            ImageViewCompat.setImageTintList(imageView, ColorUtil.createColorStateList(theme.isLightTheme() ? 0x66000000 : 0x80FFFFFF, theme.getSourceColor()));
            return true;
        } else if ("dialogSelectMessage".equals(tag)) {
            TextView textView = (TextView) view;
            textView.setTextColor(ColorUtil.createColorStateList(theme.getTextColor(), theme.getSourceColor()));
            return true;
        } else {
            return super.applyTheme(theme, tag, view);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_ok) {
            // The chosen color is written via the theme factory, which must be a
            // ThemePreferenceFactory for this cast to succeed; only ActivityTheme hosts are asked
            // to redraw.
            dismiss();
            ((ThemePreferenceFactory) ThemeManager.getInstance().getThemeFactory()).setAccentColor(selectedColor);
            if (activity instanceof ActivityTheme)
                ((ActivityTheme) activity).refreshCurrentTheme();
        } else if (id == R.id.dialog_button_previous) {
            previousButton.setVisibility(View.GONE);
            colorFlipper.setDisplayedChild(0);
        } else if (!defaultSelectView.isSelected()) {
            selectedColor = currentTheme.getSourceColor();
            colorPicker.setColor(selectedColor);
            colorAdapter.setSelectedColor(selectedColor);
            defaultSelectView.setSelected(true);
            defaultSelectText.setSelected(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePickerHeight();
    }

    @Override
    public void showColorGrid() {
        // Switches to the flipper's second child and reveals the back button that returns to the
        // first.
        colorFlipper.setDisplayedChild(1);
        previousButton.setVisibility(View.VISIBLE);
    }
}
