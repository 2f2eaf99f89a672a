/*
 * Walks the hidden-folders flow with two scanned folders: Songs holding Alpha and Podcasts holding
 * Talk. The hidden list starts empty, and its empty-state button opens the add screen. Picking
 * Podcasts and confirming must finish that screen and drop Talk from the library. The hidden list
 * then shows Podcasts, and its unhide button brings Talk back and returns the empty state. songs
 * sorts the library titles, so comparisons do not depend on scan order.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import testing.Host;

/**
 * Hiding a folder from the library and showing it again, from the hidden-folders screen the side
 * menu opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityHiddenFoldersTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Each song sits in its own folder, so hiding one folder removes exactly one title.
        Host.writeWav(new File(music, "Songs/Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Podcasts/Talk.wav"), 2000);
        Host.scan();
    }

    private static List<String> songs() {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS)) {
            titles.add(music.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Takes the application's next started intent, checks that it names the expected class, and
     * builds that activity from it. It fails if another screen was started.
     */
    private static <T extends Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void aHiddenFolderLeavesTheSongListAndUnhidingBringsItBack() throws Exception {
        assertEquals(List.of("Alpha", "Talk"), songs());
        // The side menu starts it from the main screen.
        ActivityHiddenFolders.start(Robolectric.setupActivity(Activity.class));
        ActivityHiddenFolders hidden = startNext(ActivityHiddenFolders.class);
        // Null is checked first so the poll does not throw while the empty button is not yet in
        // the screen.
        Host.waitFor(() -> hidden.findViewById(R.id.empty_button) != null
                && hidden.findViewById(R.id.empty_button).isShown());
        hidden.findViewById(R.id.empty_button).performClick();

        ActivityHiddenFoldersAdd add = startNext(ActivityHiddenFoldersAdd.class);
        Host.waitFor(() -> Host.withText(add.findViewById(R.id.recyclerview), "Podcasts") != null);
        Host.tapText(add.findViewById(R.id.recyclerview), "Podcasts");
        add.findViewById(R.id.button_confirm).performClick();
        // Confirming must finish the add screen; the library check comes only after that.
        Host.waitFor(add::isFinishing);
        assertEquals(List.of("Alpha"), songs());

        // The list below shows the hidden folder, with its button to show it again.
        Host.waitFor(() -> Host.withText(hidden.findViewById(R.id.recyclerview), "Podcasts") != null);
        // withText gives the view holding the text, which may be a child inside the row rather
        // than the row itself.
        View row = Host.withText(hidden.findViewById(R.id.recyclerview), "Podcasts");
        // Walks up from the text to the first ancestor that contains the unhide button, which is
        // the row.
        while (row.findViewById(R.id.hidden_item_unhide) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.hidden_item_unhide).performClick();
        // Polls until both titles are back, then checks them by name.
        Host.waitFor(() -> songs().size() == 2);
        assertEquals(List.of("Alpha", "Talk"), songs());
        // With nothing hidden, the empty state shows again.
        Host.waitFor(() -> hidden.findViewById(R.id.empty_button) != null
                && hidden.findViewById(R.id.empty_button).isShown());
    }
}
