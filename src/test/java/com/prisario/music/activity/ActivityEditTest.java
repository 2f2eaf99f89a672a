/*
 * Tests the batch editor for a playlist named Road that holds three scanned songs. open starts
 * ActivityEdit from a plain activity with the playlist, the pressed song and 0, then waits for a
 * row to show. The tests tick rows and check the toolbar count, enqueue and remove the chosen
 * songs, and check that select-all re-ticks a row unticked by hand. They also drive the drag
 * adapter directly to reorder the playlist and read the stored order back through MusicManager,
 * again after Host.newProcess.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import drag.DragAdapter;
import drag.DragViewHolder;
import player.PlayerManager;
import testing.Host;

/**
 * Batch editing a playlist's songs, as a long press on a song of the playlist opens it: the
 * pressed song comes chosen, more are ticked, then queued, removed or dragged into a new order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityEditTest {

    /**
     * Filled in setUp with every scanned song; each test edits this playlist.
     */
    private MusicSet road;
    private List<Music> songs;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Beta.wav"), 2000);
        Host.writeWav(new File(music, "Cyan.wav"), 2000);
        Host.scan();
        // Read in the library's order and then indexed by the tests. The expectations below need
        // songs.get(1) to be Beta, with Alpha, Beta and Cyan in that order.
        songs = MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS);
        road = MusicManager.getInstance().createPlaylist("Road");
        MusicManager.getInstance().addToSet(songs, road);
    }

    /**
     * Returns a set's titles in the order MusicManager gives them, unsorted, so the drag test can
     * check the order itself.
     */
    private static List<String> titles(MusicSet set) {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusicList(set)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private ActivityEdit open(Music pressed) throws InterruptedException {
        ActivityEdit.start(Robolectric.buildActivity(Activity.class).setup().get(), road, pressed, 0);
        // Robolectric records the started intent instead of opening the screen, so the next line
        // builds the editor from it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, next).setup().get();
        // Waiting for a row's text means the adapter has loaded the playlist before any tap.
        Host.waitFor(() -> Host.withText(edit.findViewById(R.id.recyclerview), "Cyan") != null);
        return edit;
    }

    @Test
    public void theChosenSongsAreQueuedAndRemovedFromThePlaylist() throws Exception {
        ActivityEdit edit = open(songs.get(1));
        Host.tapText(edit.findViewById(R.id.recyclerview), "Alpha");
        // The long press chose Beta and tapping Alpha adds it, so the toolbar title is the
        // select_musics string filled with 2.
        assertEquals(edit.getString(R.string.select_musics, 2), ((androidx.appcompat.widget.Toolbar)
                edit.findViewById(R.id.toolbar)).getTitle().toString());
        View actions = edit.findViewById(R.id.music_edit_layout);
        Host.tapText(actions, edit.getString(R.string.operation_enqueue));
        // Enqueueing must put the two chosen songs, Alpha and Beta, in the play queue.
        Host.waitFor(() -> PlayerManager.getInstance().getPlayQueue(false).size() == 2);

        Host.tapText(actions, edit.getString(R.string.more));
        // The more button shows a popup window, taken from Robolectric's record of the latest one.
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Host.tapText(more.getContentView(), edit.getString(R.string.remove_from_list));
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        // Removing Alpha and Beta from the three songs leaves one title, Cyan.
        Host.waitFor(() -> titles(road).size() == 1);
        assertEquals(List.of("Cyan"), titles(road));
    }

    @Test
    public void selectAllAfterARowWasUntickedByHandTicksEveryRow() throws Exception {
        ActivityEdit edit = open(songs.get(1));
        View selectAll = edit.findViewById(R.id.layout_select_all);
        selectAll.performClick();
        Host.tapText(edit.findViewById(R.id.recyclerview), "Alpha");
        // The sequence is select all, untick Alpha by hand, then select all again. The second
        // press must tick all three rather than clear them, so the count reads 3.
        selectAll.performClick();
        assertEquals(edit.getString(R.string.select_musics, 3), ((androidx.appcompat.widget.Toolbar)
                edit.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void songsDraggedInTheCustomOrderKeepItAfterARestart() throws Exception {
        // null as the pressed song, for a plain reordering.
        ActivityEdit edit = open(null);
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        View handle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.music_item_drag);
        // The drag handle has to be visible on the row before a drag can start from it.
        assertEquals(View.VISIBLE, handle.getVisibility());
        // The drag helper moves the row under the finger one place at a time, then lets it go.
        ((DragAdapter) list.getAdapter()).onItemMove(0, 1);
        ((DragAdapter) list.getAdapter()).onItemMove(1, 2);
        ((DragViewHolder) list.findViewHolderForAdapterPosition(0)).onItemClear();
        // The rows start as Alpha, Beta, Cyan. The move 0 to 1 gives Beta, Alpha, Cyan, and the
        // move 1 to 2 gives Beta, Cyan, Alpha. After onItemClear, the stored playlist is polled
        // until Alpha sits third.
        Host.waitFor(() -> titles(road).get(2).equals("Alpha"));

        // The order must read the same after Host.newProcess, so it has to come from stored data
        // and not only from the adapter.
        Host.newProcess();
        assertEquals(List.of("Beta", "Cyan", "Alpha"), titles(road));
    }
}
