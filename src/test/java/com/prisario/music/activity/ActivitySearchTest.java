/*
 * Robolectric test of the search screen. The setup scans Blue Moon and Cyan Sky, and the test
 * queues both before opening the screen. It checks that the player panel already shows the queued
 * song. It then types into the search field found by walking the view tree and taps the single
 * match. Finally it checks that the tapped song plays.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/**
 * The search screen the songs tab's search button opens: its player panel shows the queued song,
 * and a song found by its title plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivitySearchTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Blue Moon.wav"), 2000);
        Host.writeWav(new File(music, "Cyan Sky.wav"), 3000);
        Host.scan();
    }

    /**
     * Depth-first search over the view tree; it returns the first SearchView found or null, so a
     * layout without one makes getEditText below throw.
     */
    private static SearchView searchView(View root) {
        if (root instanceof SearchView) {
            return (SearchView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                SearchView found = searchView(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSongFoundByPartOfItsTitlePlays() throws Exception {
        // Queued before the screen opens, so the panel must pick up the existing queue rather than
        // one the screen makes.
        PlayerManager.getInstance().enqueue(MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS));
        ActivitySearch.start(Robolectric.buildActivity(Activity.class).setup().get());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class, next).setup().get();
        View list = search.findViewById(R.id.main_fragment_container);
        Host.waitFor(() -> Host.withText(list, "Cyan Sky") != null);
        // The slide-up player shows the song queued before the screen opened.
        assertEquals("Blue Moon", ((TextView) search.findViewById(R.id.main_control_title)).getText().toString());

        EditText query = searchView(search.getWindow().getDecorView()).getEditText();
        // A query with no match, changed before the screen is drawn again, leaves no empty state.
        query.setText("Rain");
        // "SKY " differs from the title in case and has a trailing space, yet Cyan Sky must still
        // be the only match.
        query.setText("SKY ");
        // The filter applies after the text change, so the test waits for Blue Moon to drop out.
        Host.waitFor(() -> Host.withText(list, "Blue Moon") == null);
        assertNull(Host.withText(list, search.getString(R.string.list_is_empty)));
        Host.tapText(list, "Cyan Sky");
        Host.waitFor(() -> PlayerManager.getInstance().isPlaying());
        assertEquals("Cyan Sky", PlayerManager.getInstance().getCurrentMusic().getTitle());
        // Playing from the results must leave the filtered list as it was.
        assertNull(Host.withText(list, "Blue Moon"));
    }
}
