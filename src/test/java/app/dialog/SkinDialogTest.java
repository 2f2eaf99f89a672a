/*
 * Runs a local content server from a temporary folder that holds a theme version file, a theme
 * list with one gradient and one picture, and that picture as a JPEG. The app is pointed at the
 * server through the "music.server" system property before the first main screen starts. setUp
 * picks up the picker dialog that this first start shows, then waits until its list holds two
 * tiles with the second one bound, so each test begins with both tiles tappable. The tests tap
 * tiles and buttons and wait on the theme manager's current theme. tearDown clears the property
 * and stops the server, so later tests do not reach it.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testing.Host.waitFor;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.model.download.DownloadProgressView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import audio.mp3.free.music.player.R;
import host.ContentServer;
import skin.DialogBinder;
import skin.ThemeManager;
import testing.Host;

/**
 * The theme download dialog the first start shows over the main screen (later starts do not),
 * with the content server offering a gradient and a picture theme: a picture is downloaded from
 * its tile, tried on with a tap and kept with OK; a theme only tried on is taken back by cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SkinDialogTest {

    /**
     * JUnit creates this folder fresh before each test and deletes it afterward; its root is what
     * the server serves.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    private ContentServer server;
    private SkinDialog dialog;
    private RecyclerView tiles;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File theme = serverFolder.newFolder("theme");
        Files.write(new File(theme, "theme_config_version.xml").toPath(),
                "{\"version\": 5}".getBytes(StandardCharsets.UTF_8));
        // The gradient's theme color #FFC814 and the picture's #FF8B00 come back from the theme
        // manager with a full alpha byte, as 0xFFFFC814 and 0xFFFF8B00.
        Files.write(new File(theme, "theme_config.xml").toPath(), ("<themes>"
                + "<group name=\"Colors\"><gradient bottomColor=\"#B71C1C\" topColor=\"#B71C1C\" themeColor=\"#FFC814\" /></group>"
                + "<group name=\"Image\"><picture name=\"Red sky.jpg\" themeColor=\"#FF8B00\" /></group></themes>")
                .getBytes(StandardCharsets.UTF_8));
        // A 200×300 solid red bitmap saved as JPEG at quality 90, under the exact name the list
        // gives the picture.
        Bitmap picture = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 50, 50));
        try (FileOutputStream out = new FileOutputStream(new File(theme, "Red sky.jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        server = ContentServer.start(serverFolder.getRoot(), 0);
        // Set before the main screen is built below, so the picker shown on that first start loads
        // its list from this server.
        System.setProperty("music.server", server.getAddress());

        // The first start shows the picker.
        dialog = shownPicker(Robolectric.buildActivity(MainActivity.class).setup().visible().get());
        tiles = dialog.getDialog().findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a row that is not bound yet, so the
        // wait also ensures tapTile(1) and the progress lookup have a view to work on.
        waitFor(() -> tiles.getAdapter().getItemCount() == 2 && tiles.findViewHolderForAdapterPosition(1) != null);
    }

    @After
    public void tearDown() {
        System.clearProperty("music.server");
        server.stop();
    }

    /** The theme picker open over this screen, or null. */
    private static SkinDialog shownPicker(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        // Returns the first SkinDialog attached after the idle commits pending transactions, or
        // null if the screen showed none.
        return (SkinDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SkinDialog).findFirst().orElse(null);
    }

    @Test
    public void laterStartsShowNoPicker() throws Exception {
        dialog.getDialog().findViewById(R.id.dialog_button_cancel).performClick();
        // The simulated restart keeps the saved state, so the second main screen sees a start that
        // is not the first.
        Host.newProcess();
        assertNull(shownPicker(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    private void tapTile(int position) {
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aDownloadedPictureTriedOnAndKeptWithOkIsTheThemeInUse() throws Exception {
        DownloadProgressView progress = tiles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.theme_progress);
        // Not here yet: a tap on its download mark fetches it.
        assertEquals(0, progress.getState());
        progress.performClick();
        waitFor(() -> progress.getState() == 3);

        tapTile(1);
        // The tap only tries the picture on; the wait ensures it is applied before OK keeps it.
        waitFor(() -> ThemeManager.getInstance().getCurrentTheme() instanceof PictureColorTheme);
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        DialogBinder theme = ThemeManager.getInstance().getCurrentTheme();
        assertTrue(theme instanceof PictureColorTheme);
        // The list's #FF8B00 read back with an opaque alpha byte.
        assertEquals(0xFFFF8B00, theme.getThemeColor());
        // After a simulated restart the picture theme is still current, so OK stored it and did
        // not only apply it.
        Host.newProcess();
        assertTrue(ThemeManager.getInstance().getCurrentTheme() instanceof PictureColorTheme);
    }

    @Test
    public void cancelTakesBackTheThemeTriedOn() throws Exception {
        // Kept as a reference, because assertSame below needs the very same theme object back, not
        // an equal one.
        DialogBinder before = ThemeManager.getInstance().getCurrentTheme();
        tapTile(0);
        // The gradient's #FFC814 with an opaque alpha byte.
        waitFor(() -> ThemeManager.getInstance().getCurrentTheme().getThemeColor() == 0xFFFFC814);
        assertTrue(ThemeManager.getInstance().getCurrentTheme() instanceof GradientColorTheme);
        dialog.getDialog().findViewById(R.id.dialog_button_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertSame(before, ThemeManager.getInstance().getCurrentTheme());
    }

    @Test
    public void aClosedPickerIsToldNothingOfItsPictureDownloadedLater() throws Exception {
        dialog.getDialog().findViewById(R.id.dialog_button_cancel).performClick();
        ShadowLooper.idleMainLooper();
        // The theme screen downloads and applies the picture the picker's tile showed.
        ActivityTheme themes = Robolectric.buildActivity(ActivityTheme.class).setup().get();
        RecyclerView strip = themes.findViewById(R.id.recycler_view);
        // The theme screen lists three entries; the wait for three entries with position 2 bound
        // ensures the tap below has a row.
        waitFor(() -> strip.getAdapter().getItemCount() == 3 && strip.findViewHolderForAdapterPosition(2) != null);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        themes.findViewById(R.id.save_button).performClick();
        waitFor(() -> ThemeManager.getInstance().getCurrentTheme() instanceof PictureColorTheme);
        // No toast at all after the download and save means the closed picker reacted to none of
        // it.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
