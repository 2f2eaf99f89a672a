package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Host.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.theme.GradientColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.theme.ThemePreferenceFactory;
import audio.mp3.free.music.player.R;
import host.ContentServer;
import skin.DialogBinder;
import skin.ThemeManager;
import testing.Host;

/**
 * The theme screen, opened from the side drawer over the main screen: a theme chosen in the strip
 * and applied becomes the theme in use; in delete mode the user's own pictures can be deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityThemeTest {

    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
    }

    @After
    public void tearDown() {
        System.clearProperty("music.server");
        if (server != null) {
            server.stop();
        }
    }

    /** Opens the theme screen as the side drawer does and waits for its strip of themes. */
    private ActivityTheme openThemeScreen(int themes) throws InterruptedException {
        ActivityTheme activity = Robolectric.buildActivity(ActivityTheme.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityTheme.class)).setup().visible().get();
        RecyclerView strip = activity.findViewById(R.id.recycler_view);
        // The first entry of the strip adds a picture; the themes follow.
        waitFor(() -> strip.getAdapter().getItemCount() == themes + 1);
        return activity;
    }

    /** Taps the theme at this index of the strip, scrolling it into view first. */
    private static void tapTheme(ActivityTheme activity, int index) throws InterruptedException {
        RecyclerView strip = activity.findViewById(R.id.recycler_view);
        strip.scrollToPosition(index + 1);
        waitFor(() -> strip.findViewHolderForAdapterPosition(index + 1) != null);
        strip.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aShippedThemeAppliedIsTheThemeInUseOnOpenScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityTheme activity = openThemeScreen(11);
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);

        // The second gradient (#1A2A6C to #B21F1F, accent #FFC814): it is previewed, not yet used.
        tapTheme(activity, 1);
        assertEquals(0, flipper.getDisplayedChild());
        activity.findViewById(R.id.save_button).performClick();
        waitFor(() -> flipper.getDisplayedChild() == 2);

        DialogBinder theme = ThemeManager.getInstance().getCurrentTheme();
        assertTrue(theme instanceof GradientColorTheme);
        assertEquals(0xFFFFC814, theme.getThemeColor());
        // The main screen, open beneath, has taken it on.
        View background = ((ViewGroup) main.findViewById(R.id.main_drawer_layout)).getChildAt(0);
        assertArrayEquals(new int[]{0xFF1A2A6C, 0xFFB21F1F}, ((GradientDrawable) background.getBackground()).getColors());
        // And it is the theme of the next start.
        Host.newProcess();
        assertEquals(0xFFFFC814, ThemeManager.getInstance().getCurrentTheme().getThemeColor());
    }

    @Test
    public void aPictureThemeFromTheServerIsDownloadedThenApplied() throws Exception {
        File theme = serverFolder.newFolder("theme");
        Files.write(new File(theme, "theme_config_version.xml").toPath(),
                "{\"version\": 5}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(theme, "theme_config.xml").toPath(), ("<themes><group name=\"Image\">"
                + "<picture name=\"Red sky.jpg\" themeColor=\"#FF8B00\" /></group></themes>")
                .getBytes(StandardCharsets.UTF_8));
        Bitmap picture = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 50, 50));
        try (FileOutputStream out = new FileOutputStream(new File(theme, "Red sky.jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        server = ContentServer.start(serverFolder.getRoot(), 0);
        System.setProperty("music.server", server.getAddress());
        // A picture of the user's own, added earlier; it comes first.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "skin/own.jpg");
        own.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(own)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PictureColorTheme ownTheme = new PictureColorTheme();
        ownTheme.setImagePath(own.getAbsolutePath());
        ThemePreferenceFactory factory = (ThemePreferenceFactory) ThemeManager.getInstance().getThemeFactory();
        factory.addCustomPicture(ownTheme);

        ActivityTheme activity = openThemeScreen(2);
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        tapTheme(activity, 1);
        activity.findViewById(R.id.save_button).performClick();
        // Downloading, then applied once the picture is here.
        assertEquals(1, flipper.getDisplayedChild());
        waitFor(() -> flipper.getDisplayedChild() == 2);

        DialogBinder current = ThemeManager.getInstance().getCurrentTheme();
        assertTrue(current instanceof PictureColorTheme);
        assertEquals(0xFFFF8B00, current.getThemeColor());
        assertTrue(((PictureColorTheme) current).getImagePath().endsWith("/Red sky.jpg"));

        // Delete mode (a long press on the own picture): only the own picture can be deleted.
        RecyclerView strip = activity.findViewById(R.id.recycler_view);
        strip.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.item_theme_delete).getVisibility());
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_theme_delete).performClick();
        waitFor(() -> strip.getAdapter().getItemCount() == 2);
        assertTrue(factory.loadCustomThemes().isEmpty());
    }
}
