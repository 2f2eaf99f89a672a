/*
 * Starts MainActivity over three WAV songs written in setUp and checks the library tabs,
 * playlists, mini player, play queue and side menu as a user drives them. Helpers read shown text
 * by view id through the visible part of the view tree, reach the current tab's page through
 * MainTabsFragment, and find open dialogs among the fragment manager's fragments. Tests choose the
 * tab to start on with MusicPreferences.setTabId before start(): id 0 opens the playlists, 5 the
 * folders, and the default start shows the songs. Host.newProcess in the middle of a test checks
 * what survives a restart.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static testing.Host.waitFor;
import static testing.Host.withText;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.MusicScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.MusicPreferences;
import app.dialog.ConfirmDialog;
import app.dialog.LyricAdjustDialog;
import app.dialog.LyricSettingDialog;
import app.dialog.SortPlaylistDialog;
import app.dialog.TabManagerDialog;
import app.fragment.GuideFragment;
import app.fragment.MainTabsFragment;
import audio.mp3.free.music.player.R;
import data.BackgroundTask;
import data.MusicManager;
import drag.DragAdapter;
import drag.DragViewHolder;
import player.PlayerManager;
import testing.Host;

/**
 * The app's start and its library tabs, as a user meets them: MainActivity started as the
 * launcher starts it, over three songs in the device's Music folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MainActivityTest {

    /**
     * Set by start(); every helper that reads the screen goes through it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a new process with media set up before the songs are written.
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Names in mixed case; the songs tab lists them as amber, Blue, Cyan, so its order ignores
        // case.
        Host.writeWav(new File(music, "Blue.wav"), 3000);
        Host.writeWav(new File(music, "amber.wav"), 4000);
        Host.writeWav(new File(music, "Cyan.wav"), 5000);
    }

    private void start() {
        // No intent is given, so this is a plain launcher start.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }


    /** The texts of the shown views with this id under root, top to bottom. */
    private static List<String> texts(View root, int id) {
        // Filled depth first by collect, so rows come out in the order they sit in the view tree.
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so titles inside hidden
        // pages are not counted.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with the id are taken; other views are still searched inside for matches.
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, out);
            }
        }
    }

    /** The open dialog of this kind on the screen. */
    private static DialogFragment dialog(androidx.fragment.app.FragmentActivity screen, Class<?> kind) {
        // findFirst().get() throws when no dialog of this kind is open, failing the test at the
        // lookup.
        return (DialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                .filter(kind::isInstance).findFirst().get();
    }

    /** Starts the app and taps the songs tab's "Play all". */
    private void startAndPlayAll() throws InterruptedException {
        start();
        // All three rows must be there, so the play-all button acts on the full list.
        waitFor(() -> texts(currentTab(), R.id.music_item_title).size() == 3);
        currentTab().findViewById(R.id.play_layout).performClick();
        // Playback is awaited, as it does not start within the click itself.
        waitFor(() -> PlayerManager.getInstance().isPlaying());
    }

    private View currentTab() {
        // Looked up afresh on each call, so the result follows tab switches and rebuilds of the
        // tabs fragment.
        MainTabsFragment tabs = (MainTabsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container);
        return tabs.getCurrentFragment().getView();
    }


    @Test
    public void startScansAndShowsTheSongsTab() throws Exception {
        start();
        waitFor(() -> texts(currentTab(), R.id.music_item_title).size() == 3);
        // Sorted without regard to case: amber comes before Blue.
        assertEquals(Arrays.asList("amber", "Blue", "Cyan"), texts(currentTab(), R.id.music_item_title));
    }

    @Test
    public void aSongOpenedFromAnotherAppStartsTheAppAndPlays() throws Exception {
        // The scan runs first so MusicManager knows Blue and can give its id for the media-store
        // address.
        Host.scan();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        String blue = new File(music, "Blue.wav").getAbsolutePath();
        // A file manager's file address, then a media-store address as a music app sends it.
        Uri[] songs = {Uri.fromFile(new File(music, "Cyan.wav")), ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MusicManager.getInstance().findMusicId(blue))};
        // Both addresses are opened in turn; the second must switch the player from Cyan to Blue.
        for (int i = 0; i < songs.length; i++) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(songs[i], "audio/x-wav");
            // MainActivity has to be the first activity offered for viewing a WAV file at either
            // address.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
            assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
            // Each view intent builds a new MainActivity from it.
            Robolectric.buildActivity(MainActivity.class, view).setup();
            String title = i == 0 ? "Cyan" : "Blue";
            waitFor(() -> PlayerManager.getInstance().isPlaying()
                    && title.equals(PlayerManager.getInstance().getCurrentMusic().getTitle()));
        }
    }

    @Test
    public void playAllPlaysTheFirstSongAndTheMiniPlayerShowsIt() throws Exception {
        startAndPlayAll();
        assertEquals("amber", PlayerManager.getInstance().getCurrentMusic().getTitle());
        // The mini player bar at the foot of the main screen.
        View bar = activity.findViewById(R.id.main_fragment_banner);
        View shown = withText(bar, "amber");
        assertTrue(shown != null && shown.isShown());
        // Tapping the title opens the play screen; only the started intent is checked, the screen
        // is not built.
        Host.tapText(bar, "amber");
        assertEquals(MusicPlayActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The bar's own buttons: next, then pause.
        bar.findViewById(R.id.main_next).performClick();
        // Next goes from amber to Blue, the second song in the sorted list.
        waitFor(() -> "Blue".equals(PlayerManager.getInstance().getCurrentMusic().getTitle()));
        bar.findViewById(R.id.main_play_pause).performClick();
        waitFor(() -> !PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void hidingATabInTheTabManagerRebuildsTheTabs() throws Exception {
        start();
        Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Six tabs are shown before any is hidden.
        assertEquals(6, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());

        TabManagerDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        // The dialog's rows live in its own window, so its decor view is searched rather than the
        // activity's.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TabManagerDialog).findFirst().get()).getDialog().getWindow().getDecorView();
        View genres = withText(dialog, activity.getString(R.string.genres));
        ((View) genres.getParent()).findViewById(R.id.tab_manager_item_select).performClick();
        // Confirming with OK applies the change and rebuilds the tabs.
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();

        Fragment after = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // A new fragment instance in the container shows the tabs were rebuilt, not just
        // relabelled.
        assertNotSame(before, after);
        assertEquals(5, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        // No tab shows the genres label any more.
        assertEquals(null, withText(activity.findViewById(R.id.tab_layout), activity.getString(R.string.genres)));
    }

    @Test
    public void withPlaylistsHiddenTheStartOpensTheSongsTabLastShown() throws Exception {
        // As the tab manager stores it: Playlists hidden; Songs is the tab last shown.
        MusicPreferences.getInstance().setTab("0,0;1,1;2,1;3,1;5,1;4,1");
        start();
        ShadowLooper.idleMainLooper();
        // With playlists hidden, the songs tab is first and is the one selected.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        // The stored tab id stays 1, the songs tab.
        assertEquals(1, MusicPreferences.getInstance().getTabId());
    }

    private List<String> playlistNames() {
        // Reads the stored order straight from MusicManager, not the screen, so it also works
        // after a new process.
        List<String> names = new ArrayList<>();
        for (MusicSet set : MusicManager.getInstance().getPlaylists(false)) {
            names.add(set.getName());
        }
        return names;
    }

    @Test
    public void aSortOrderChosenInTheSortDialogReordersThePlaylists() throws Exception {
        // Created in this order; the list shows them so before any sorting.
        for (String name : new String[]{"Road", "Gym", "Sleep"}) {
            MusicManager.getInstance().createPlaylist(name);
        }
        // Tab id 0 opens the playlists tab.
        MusicPreferences.getInstance().setTabId(0);
        start();
        waitFor(() -> texts(currentTab(), R.id.music_item_title).size() == 3);
        assertEquals(Arrays.asList("Road", "Gym", "Sleep"), texts(currentTab(), R.id.music_item_title));

        SortPlaylistDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SortPlaylistDialog).findFirst().get();
        View item = withText(dialog.getDialog().getWindow().getDecorView(), activity.getString(R.string.sort_title));
        // Climbs from the label to the first clickable ancestor, the row that takes the tap.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Sorting by title gives Gym, Road, Sleep; the first row changing to Gym marks the re-sort
        // done.
        waitFor(() -> texts(currentTab(), R.id.music_item_title).get(0).equals("Gym"));
        assertEquals(Arrays.asList("Gym", "Road", "Sleep"), texts(currentTab(), R.id.music_item_title));
    }

    @Test
    public void aPlaylistDraggedToAnotherPlaceKeepsItAfterARestart() throws Exception {
        for (String name : new String[]{"Road", "Gym", "Sleep"}) {
            MusicManager.getInstance().createPlaylist(name);
        }
        MusicPreferences.getInstance().setTabId(0);
        start();
        waitFor(() -> texts(currentTab(), R.id.music_item_title).size() == 3);
        RecyclerView list = currentTab().findViewById(R.id.recyclerview);
        // The drag helper moves the row under the finger one place at a time (row 0 is the header).
        ((DragAdapter) list.getAdapter()).onItemMove(1, 2);
        ((DragAdapter) list.getAdapter()).onItemMove(2, 3);
        // Dropped onto the spacer row that closes the list, the last playlist stays last.
        ((DragAdapter) list.getAdapter()).onItemMove(3, 4);
        // Idles a second so delayed work posted by the moves runs, then waits until Road is third
        // in the stored list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> playlistNames().get(2).equals("Road"));

        Host.newProcess();
        // After a new process the stored order holds: Road moved from first to last.
        assertEquals(Arrays.asList("Gym", "Sleep", "Road"), playlistNames());
    }

    @Test
    public void thePlaylistsTabMenuOpensWhileItsListStillLoads() throws Exception {
        // Tab id 0 opens the playlists tab.
        MusicPreferences.getInstance().setTabId(0);
        // Background work held up (four tasks fill BackgroundTask's pool at its largest), so the
        // tab's first load has not come back yet.
        CountDownLatch held = new CountDownLatch(1);
        // Each task blocks on the latch until countDown.
        for (int i = 0; i < 4; i++) {
            BackgroundTask.execute(() -> {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so an interrupted wait still ends its task.
                    Thread.currentThread().interrupt();
                }
            });
        }
        try {
            start();
            activity.findViewById(R.id.menu_more).performClick();
        } finally {
            // In finally, so the held tasks are released even when start or the tap throws.
            held.countDown();
        }
        // The more menu's popup is shown although the tab's list had not loaded when it was
        // tapped.
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The start's scan, held up too, ends within this test.
        waitFor(() -> MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).size() == 3
                && !MusicScanner.getInstance().isScanning());
    }

    @Test
    public void theFirstVisitToThePlaylistsTabShowsTheGuideOnce() throws Exception {
        start();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Selecting tab 0 after start is the first visit to the playlists tab.
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        // The guide goes in the overlay container, apart from the tabs.
        Fragment guide = activity.getSupportFragmentManager().findFragmentById(R.id.main_overlay_container);
        assertTrue(guide instanceof GuideFragment);
        // Its button removes the guide, leaving the overlay container empty.
        guide.getView().findViewById(R.id.gide_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.main_overlay_container));

        tabs.getTabAt(1).select();
        // Leaving and coming back to the playlists tab does not show the guide again.
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.main_overlay_container));
    }

    @Test
    public void theSideMenuOpensItsScreens() throws Exception {
        start();
        waitFor(() -> texts(currentTab(), R.id.music_item_title).size() == 3);
        // The drawer is opened so its rows can be tapped.
        activity.openDrawer();
        ShadowLooper.idleMainLooper();
        // The settings row starts SettingActivity; only its intent is checked.
        activity.findViewById(R.id.slidingmenu_setting).performClick();
        assertEquals(SettingActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.slidingmenu_scan).performClick();
        // The scan intent is kept and built only after the file is deleted.
        Intent scan = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanMusicActivity.class.getName(), scan.getComponent().getClassName());

        // The scan it starts finds a file gone, and the open songs tab drops its song.
        new File(Environment.getExternalStorageDirectory(), "Music/Blue.wav").delete();
        // Building the scan screen from the kept intent runs the scan over the Music folder.
        Robolectric.buildActivity(ScanMusicActivity.class, scan).setup();
        waitFor(() -> texts(currentTab(), R.id.music_item_title).size() == 2);
        assertEquals(Arrays.asList("amber", "Cyan"), texts(currentTab(), R.id.music_item_title));
    }

    @Test
    public void aHeartOnNowPlayingCountsInThePlaylistsTabAndTheFavouritesPage() throws Exception {
        MusicPreferences.getInstance().setTabId(0);
        start();
        // The favourite count exists only once the playlists list has been bound.
        waitFor(() -> currentTab().findViewById(R.id.playlist_favorite_count) != null);
        TextView count = currentTab().findViewById(R.id.playlist_favorite_count);
        // The whole library goes into the queue, so the play screen's heart acts on a song; the
        // page below expects it to be amber.
        PlayerManager.getInstance().enqueue(MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS));
        View heart = Robolectric.buildActivity(MusicPlayActivity.class).setup().get()
                .findViewById(R.id.music_play_favorite);
        heart.performClick();
        // The favourite count on the playlists tab updates to one.
        waitFor(() -> count.getText().toString().equals("(1)"));

        currentTab().findViewById(R.id.playlist_favorite).performClick();
        // Tapping the favourites row starts ActivityRelativeAlbum, built from that intent.
        Intent open = Shadows.shadowOf(activity).getNextStartedActivity();
        View page = Robolectric.buildActivity(ActivityRelativeAlbum.class, open).setup().get()
                .findViewById(R.id.main_fragment_container);
        waitFor(() -> withText(page, "amber") != null);
        // A second tap on the heart unmarks the song: it leaves the page and the count returns to
        // (0).
        heart.performClick();
        waitFor(() -> withText(page, "amber") == null && count.getText().toString().equals("(0)"));
    }

    @Test
    public void clearingTheQueueFromNowPlayingLeavesItEmpty() throws Exception {
        // amber gets a one-line lyric at 0:00, so a lyric loads for it on the play screen.
        java.nio.file.Files.write(new File(Environment.getExternalStorageDirectory(), "Music/amber.lrc").toPath(),
                "[00:00.00]Hi\n".getBytes());
        startAndPlayAll();
        Host.tapText(activity.findViewById(R.id.main_fragment_banner), "amber");
        // The play screen is built from the intent the title tap started.
        MusicPlayActivity play = Robolectric.buildActivity(MusicPlayActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        // Screens that show the song stay open meanwhile: the lyric page, drive mode, the lock screen.
        View lyric = play.findViewById(R.id.lyric_flipper).findViewById(R.id.music_play_lrc);
        waitFor(((com.prisario.music.model.lrc.view.LyricView) lyric)::hasLyric);
        // A tap on the lyric shows it full screen; the idle lets that settle.
        lyric.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The lyric has no timing, so its settings offer the timing dialog.
        play.findViewById(R.id.music_lyric_setting).performClick();
        ShadowLooper.idleMainLooper();
        // From the lyric settings the timing dialog is opened, and its view is kept to tap later.
        dialog(play, LyricSettingDialog.class).requireView().findViewById(R.id.lyric_adjust_settings).performClick();
        ShadowLooper.idleMainLooper();
        View timing = dialog(play, LyricAdjustDialog.class).requireView();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Drive mode and the lock screen are built while the song still plays, so each shows it.
        ActivityDriveMode drive = Robolectric.buildActivity(ActivityDriveMode.class).setup().get();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        play.findViewById(R.id.menu_list_menu).performClick();
        // The queue screen is built from the intent its menu item started.
        ActivityPlayQueue queue = Robolectric.buildActivity(ActivityPlayQueue.class,
                Shadows.shadowOf(play).getNextStartedActivity()).setup().get();
        queue.findViewById(R.id.menu_delete).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the delete clears the whole queue.
        dialog(queue, ConfirmDialog.class).requireView().findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> PlayerManager.getInstance().getQueueSize() == 0);
        // With no song left, a tap on plus still leaves the offset shown as the normal timing.
        timing.findViewById(R.id.lyric_adjust_plus).performClick();
        assertEquals(activity.getString(R.string.lrc_time_normal),
                ((TextView) timing.findViewById(R.id.lyric_adjust_offset)).getText().toString());
        // Every screen still open shows an empty title once the queue is empty.
        assertEquals("", ((TextView) play.findViewById(R.id.music_play_name)).getText().toString());
        assertEquals("", ((TextView) play.findViewById(R.id.full_lyric_title)).getText().toString());
        assertEquals("", ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());
        assertEquals("", ((TextView) drive.findViewById(R.id.drive_mode_title)).getText().toString());
    }

    @Test
    public void aQueueRowDroppedInPlaceAfterAReorderLeavesTheSongWhereItStands() throws Exception {
        startAndPlayAll();
        activity.findViewById(R.id.main_fragment_banner).findViewById(R.id.main_queue).performClick();
        RecyclerView list = Robolectric.buildActivity(ActivityPlayQueue.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.recyclerview);
        // The holder of the first row, kept and used for both drops below.
        DragViewHolder row = (DragViewHolder) list.findViewHolderForAdapterPosition(0);
        // A drag moves the second song below the third and drops it.
        ((DragAdapter) list.getAdapter()).onItemMove(1, 2);
        // Ends the drag that moved the second song below the third.
        row.onItemClear();
        PlayerManager.getInstance().pause();
        // Paused at 2000 ms, so a restart of the song or a move of its playback would change the
        // progress.
        PlayerManager.getInstance().seekTo(2000, false);
        ShadowLooper.idleMainLooper();
        // A later long press dropped where it started moves nothing.
        row.onItemClear();
        ShadowLooper.idleMainLooper();
        // Progress still at 2000 shows the in-place drop changed nothing.
        assertEquals(2000, PlayerManager.getInstance().getProgress());
    }

    @Test
    public void aFolderOpensItsSongsAndATappedSongPlays() throws Exception {
        // Tab id 5 opens the folders tab.
        MusicPreferences.getInstance().setTabId(5);
        start();
        waitFor(() -> withText(currentTab(), "Music") != null);
        View row = withText(currentTab(), "Music");
        // Climbs to the first ancestor with a click listener, the folder row itself.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Tapping a folder starts ActivityRelativeAlbum.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityRelativeAlbum.class.getName(), intent.getComponent().getClassName());

        ActivityRelativeAlbum folder = Robolectric.buildActivity(ActivityRelativeAlbum.class, intent).setup().get();
        View content = folder.findViewById(android.R.id.content);
        // All three songs of the Music folder are listed on its page.
        waitFor(() -> texts(content, R.id.music_item_title).size() == 3);
        // The folder's page heads its songs with how many lie in it.
        assertNotNull(withText(content, folder.getString(R.string.folder_header_songs, 3)));
        View song = withText(content, "Blue");
        while (!song.hasOnClickListeners()) {
            song = (View) song.getParent();
        }
        // Tapping Blue's row plays that song.
        song.performClick();
        waitFor(() -> PlayerManager.getInstance().isPlaying());
        assertEquals("Blue", PlayerManager.getInstance().getCurrentMusic().getTitle());
    }
}
