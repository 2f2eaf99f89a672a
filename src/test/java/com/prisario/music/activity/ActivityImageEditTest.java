package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Host.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.ColorSelectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import app.theme.ThemePreferenceFactory;
import audio.mp3.free.music.player.R;
import skin.DialogBinder;
import skin.ThemeManager;
import testing.Host;

/**
 * Making a picture theme: the picture the theme screen hands over, with the blur, the dimming and
 * the colour the user sets, saved as the theme in use and among the custom pictures, and shown
 * behind the main screen on the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityImageEditTest {


    /** A tap (down and up) at x, in the middle of the view's height. */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void blurDimmingAndColourAreSavedAsTheThemeInUse() throws Exception {
        Host.newProcess();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // As the theme screen starts it with the picked picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageEdit.class)
                .putExtra("pic_path", picture.getAbsolutePath());
        ActivityImageEdit activity = Robolectric.buildActivity(ActivityImageEdit.class, intent).setup().visible().get();
        ColorSelectView colours = activity.findViewById(R.id.image_edit_color);
        View alpha = activity.findViewById(R.id.image_edit_alpha);
        View blur = activity.findViewById(R.id.image_edit_blur);
        waitFor(() -> colours.getWidth() > 0 && blur.getWidth() > 0);

        // The fourth swatch (pink), the dimming and the blur both dragged to their right end.
        tap(colours, colours.getWidth() * 3.5f / 8);
        tap(alpha, alpha.getWidth());
        tap(blur, blur.getWidth());
        waitFor(() -> activity.getEditingTheme().getMaxSize() == 50);
        assertEquals("the chosen swatch stays chosen", 0xFFFF4081, colours.getColor());

        activity.findViewById(R.id.crop_image_save).performClick();
        assertTrue(activity.isFinishing());
        waitFor(() -> ThemeManager.getInstance().getCurrentTheme() instanceof PictureColorTheme);

        // What the next start of the app reads back.
        Host.newProcess();
        DialogBinder saved = ThemeManager.getInstance().getCurrentTheme();
        assertTrue(saved instanceof PictureColorTheme);
        PictureColorTheme theme = (PictureColorTheme) saved;
        assertEquals(0xFFFF4081, theme.getThemeColor());
        assertEquals(50, theme.getMaxSize());
        assertEquals(0xFF000000, theme.getMaskColor());
        assertTrue(new File(theme.getImagePath()).isFile());
        PictureColorTheme custom = (PictureColorTheme) ((ThemePreferenceFactory) ThemeManager.getInstance()
                .getThemeFactory()).loadCustomThemes().get(0);
        assertEquals(theme.getImagePath(), custom.getImagePath());
        assertEquals(0xFFFF4081, custom.getThemeColor());

        // That start shows the picture behind the main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = ((ViewGroup) main.findViewById(R.id.main_drawer_layout)).getChildAt(0);
        waitFor(() -> ((BitmapDrawable) ReflectionHelpers.getField(content.getBackground(), "drawable")).getBitmap() != null);
    }
}
