package app.dialog;

import static org.junit.Assert.assertEquals;
import static testing.Host.waitFor;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import app.theme.ThemePreferenceFactory;
import audio.mp3.free.music.player.R;
import skin.ThemeManager;
import testing.Host;

/**
 * The accent colour, chosen from the theme screen: a preset taken with OK becomes the theme
 * colour in use, on the open screen and after a restart, when "Theme default" brings back the
 * theme's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AccentColorDialogTest {

    private ActivityTheme activity;

    /** Opens the theme screen as the side drawer does, and its accent colour dialog. */
    private AccentColorDialog openDialog() throws InterruptedException {
        activity = Robolectric.buildActivity(ActivityTheme.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityTheme.class)).setup().visible().get();
        activity.findViewById(R.id.accent_color_layout).performClick();
        ShadowLooper.idleMainLooper();
        AccentColorDialog dialog = (AccentColorDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AccentColorDialog).findFirst().get();
        RecyclerView grid = dialog.getDialog().findViewById(R.id.accent_color_recycler);
        waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        return dialog;
    }

    @Test
    public void aPresetTakenWithOkIsTheAccentInUse() throws Exception {
        Host.newProcess();
        int own = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        AccentColorDialog dialog = openDialog();
        RecyclerView grid = dialog.getDialog().findViewById(R.id.accent_color_recycler);

        int chosen = ThemePreferenceFactory.PRESET_COLORS[2];
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(chosen, ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        // The theme screen's accent swatch shows it.
        GradientDrawable swatch = (GradientDrawable) activity.findViewById(R.id.accent_color_view1).getBackground();
        assertEquals(chosen, swatch.getColor().getDefaultColor());
        Host.newProcess();
        assertEquals(chosen, ThemeManager.getInstance().getCurrentTheme().getThemeColor());

        // After the restart, "Theme default" still gives the theme's own colour.
        dialog = openDialog();
        dialog.getDialog().findViewById(R.id.accent_color_default_text).performClick();
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(own, ThemeManager.getInstance().getCurrentTheme().getThemeColor());
    }
}
