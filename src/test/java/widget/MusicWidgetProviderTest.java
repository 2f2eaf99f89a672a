/*
 * Checks that the home-screen widget's title follows playback, after a fresh process start and two
 * 3-second silent WAV files written to the device. The title shows the app name before anything
 * plays, then the first scanned song once playback starts, then the second after the widget's next
 * button is tapped. Each step waits through Host.waitFor, which runs the main looper until the
 * library or title reaches the wanted state, or throws once its limit passes.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.waitFor;

import android.appwidget.AppWidgetManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.List;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import com.prisario.music.model.scan.MusicScanner;
import app.config.MusicPreferences;
import player.PlayerManager;
import testing.Host;

/**
 * The home-screen widget shows the song playing, and its next button moves the player on and the
 * widget with it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicWidgetProviderTest {


    @Test
    public void theWidgetShowsThePlayingSongAndItsNextButtonSkips() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "amber.wav"), 3000);
        Host.writeWav(new File(music, "Blue.wav"), 3000);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(MusicWidgetProvider.class, R.layout.widget_music);
        TextView title = widgets.getViewFor(id).findViewById(R.id.widget_music_title);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), title.getText().toString());

        // With a null listener the scan's end is not reported, so the wait polls until the library
        // holds both written files.
        MusicScanner.getInstance().start(MusicPreferences.getInstance().getScanFolders(), null);
        waitFor(() -> MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).size() == 2);
        List<Music> songs = MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS);
        // Playback starts at index 0 of the scanned list, so the expected titles are taken from
        // that list rather than from the file names.
        PlayerManager.getInstance().play(songs, 0, PlayerManager.PLAY_FROM_START);
        waitFor(() -> title(widgets, id).equals(songs.get(0).getTitle()));

        widgets.getViewFor(id).findViewById(R.id.widget_music_next).performClick();
        waitFor(() -> title(widgets, id).equals(songs.get(1).getTitle()));
        // The player itself, not only the widget, must have moved on to the second song.
        assertEquals(songs.get(1), PlayerManager.getInstance().getCurrentMusic());
    }

    /**
     * The title is looked up again in the widget's current view on each call, so every wait reads
     * what the latest update shows.
     */
    private static String title(ShadowAppWidgetManager widgets, int id) {
        View view = widgets.getViewFor(id);
        return ((TextView) view.findViewById(R.id.widget_music_title)).getText().toString();
    }
}
