/*
 * Walks the lyric features through real screens under Robolectric. Before each test, setUp writes
 * a WAV song and a two-line .lrc beside it in Music, records the track in the library and starts
 * playing it. Each test therefore begins with a current song whose lyric reads "Hello" then
 * "World". Tests build screens in the order a user reaches them: startedScreen takes the intent
 * the app started last and builds that activity from it. shown, layout and rowWithText idle the
 * main looper and force layout before looking up fragments and rows, and overlays reads floating
 * windows from the shadowed WindowManager.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.waitFor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.MusicPreferences;
import app.data.LyricRecordStore;
import app.dialog.LrcSearchDialog;
import app.dialog.LyricNetSaveDialog;
import app.fragment.LyricFragment;
import app.fragment.MusicPlayFragment;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlaybackService;
import player.PlayerManager;
import r6.LyricConfigManager;
import desklyric.DeskLyricManager;
import testing.Host;

/**
 * The lyric screens as a user reaches them: the play screen shows the playing song's .lrc, and
 * its lyric search dialog leads to choosing, editing and searching a lyric; the choice shows on
 * the play screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LyricScreensTest {

    /**
     * The song's absolute path is the key LyricRecordStore.getLyricPath is asked with when a test
     * checks which lyric was chosen.
     */
    private File song;
    /**
     * The .lrc beside the song; the edit and web-save tests read it back to check exactly what was
     * written.
     */
    private File lrc;
    /**
     * Set by openPlayScreen; playPage reads the play fragment from it, so playPage needs
     * openPlayScreen to have run first.
     */
    private MusicPlayActivity playScreen;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        // The song and its .lrc are both on storage before the track is inserted and played.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        song = Host.writeWav(new File(music, "My Song.wav"), 30000);
        lrc = write(new File(music, "My Song.lrc"), "[00:01.00]Hello\n[00:02.50]World\n");
        // The track is built by hand with id 1 and inserted directly, so no scan is needed for the
        // player to have it.
        Music track = new Music();
        track.setId(1);
        track.setTitle("My Song");
        track.setArtist("Me");
        track.setPath(song.getAbsolutePath());
        MusicManager.getInstance().insertMusic(track);
        // A one-song queue played from the start makes this track the current music that every
        // screen below shows.
        PlayerManager.getInstance().playMusic(Collections.singletonList(track), track, PlayerManager.PLAY_FROM_START);
    }

    /**
     * Creates missing parent folders, writes the text as UTF-8 over any existing file, and returns
     * the same file so callers can keep it.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }


    /** The lines of the lyric a view shows, one a line, or null while it shows none. */
    private static String shownText(LyricView view) {
        // No lyric gives null rather than empty text, so checks such as "Live".equals(...) inside
        // waitFor simply stay false until one loads.
        if (!view.hasLyric()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        // Only each line's text is taken, joined with "\n" and no trailing newline; the .lrc from
        // setUp gives "Hello\nWorld", its timestamps dropped.
        for (int i = 0; i < view.getLyricProvider().getLineCount(); i++) {
            text.append(i > 0 ? "\n" : "").append(view.getLyricProvider().getLine(i).getText());
        }
        return text.toString();
    }

    /** The screen the app started last, started as the system would start it. */
    private static <T extends Activity> T startedScreen(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started screens in order; a different class fails here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the app's own intent so its extras reach the screen as they would on a
        // device.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idled first so a pending fragment transaction, such as a dialog's show, is committed
        // before the search.
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails at once instead of returning null, so callers use the result without a check.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The play screen as the mini player opens it. */
    private View openPlayScreen() {
        // Kept in the field so playPage can find the play fragment again later, after other
        // screens have changed the lyric.
        playScreen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        return playPage();
    }

    private View playPage() {
        // The fragment is looked up under its class's simple name as tag, so it has to be added
        // under that tag.
        return playScreen.getSupportFragmentManager()
                .findFragmentByTag(MusicPlayFragment.class.getSimpleName()).getView();
    }

    private static LyricView playLyric(View page) {
        // Looked up inside the flipper, so the view that sits in the lyric flipper is the one
        // taken.
        return page.findViewById(R.id.lyric_flipper).findViewById(R.id.music_play_lrc);
    }

    /** On the play screen: a tap on the cover opens the lyric panel, its search button the dialog. */
    private View openLyricSearchDialog() throws Exception {
        View page = openPlayScreen();
        // The lyric must have loaded before the cover tap; only then is the search button checked.
        waitFor(() -> playLyric(page).hasLyric());
        page.findViewById(R.id.music_play_album).performClick();
        View search = page.findViewById(R.id.music_play_lrc_search);
        // isShown checks every parent as well, so this proves the panel opened and not just that
        // the button exists.
        assertTrue(search.isShown());
        search.performClick();
        return shown(playScreen, LrcSearchDialog.class).getView();
    }

    /**
     * The list is measured and laid out by hand at a fixed 1000 by 3000 pixels after idling, so
     * rows of these short lists exist as children.
     */
    private static void layout(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
    }

    /**
     * Scans bound children, not adapter positions; it lays the list out again on each call, so it
     * can follow a list whose rows were just replaced.
     */
    private static View rowWithText(RecyclerView list, int textId, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child has to contain textId; a row without it gives null here and the call
            // throws.
            TextView title = list.getChildAt(i).findViewById(textId);
            if (text.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void thePlayScreenShowsTheLrcBesideTheSongAndATapShowsItFullScreen() throws Exception {
        View page = openPlayScreen();
        waitFor(() -> playLyric(page).hasLyric());
        // Both timed lines from the .lrc beside the song are shown on the play page.
        assertEquals("Hello\nWorld", shownText(playLyric(page)));

        playLyric(page).performClick();
        // Idles 400 ms ahead so delayed work posted by the tap runs before the full-screen
        // fragment is looked for.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        LyricFragment full = shown(playScreen, LyricFragment.class);
        assertEquals("My Song", ((TextView) full.getView().findViewById(R.id.full_lyric_title)).getText().toString());
        LyricView fullLyric = full.getView().findViewById(R.id.full_lyric_view);
        // The full-screen view loads its lyric separately, so it is awaited on its own before its
        // text is compared.
        waitFor(fullLyric::hasLyric);
        assertEquals("Hello\nWorld", shownText(fullLyric));
    }

    @Test
    public void aLyricChosenInTheLyricListShowsOnThePlayScreen() throws Exception {
        // A second .lrc in Lyrics whose name holds the song title; with the one beside the song,
        // the list below should show two rows.
        write(new File(Environment.getExternalStorageDirectory(), "Lyrics/my song (live).lrc"), "[00:01.00]Live\n");
        View dialog = openLyricSearchDialog();
        // OK in the search dialog starts the lyric list screen, which startedScreen picks up next.
        dialog.findViewById(R.id.dialog_button_ok).performClick();

        ActivityLyricList list = startedScreen(ActivityLyricList.class);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rowWithText(rows, R.id.music_item_title, "my song (live).lrc").performClick();

        // Choosing a row finishes the list at once; the choice is then checked in the record store
        // and on the play page.
        assertTrue(list.isFinishing());
        String chosen = new File(Environment.getExternalStorageDirectory(), "Lyrics/my song (live).lrc").getAbsolutePath();
        assertEquals(chosen, LyricRecordStore.getLyricPath(song.getAbsolutePath()));
        View page = playPage();
        // The play page built earlier shows the new lyric without being reopened.
        waitFor(() -> "Live".equals(shownText(playLyric(page))));
    }

    @Test
    public void aLyricFileOpenedInTheBrowserBecomesTheSongsLyric() throws Exception {
        File other = write(new File(Environment.getExternalStorageDirectory(), "Lyrics/other.lrc"), "[00:01.00]Other\n");
        // Opened straight through the list screen's start method with the current song, without
        // the play screen.
        ActivityLyricList.start(RuntimeEnvironment.getApplication(),
                PlayerManager.getInstance().getCurrentMusic());
        ActivityLyricList list = startedScreen(ActivityLyricList.class);
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);

        // The toolbar's search item starts the browser, picked up here from its intent.
        ActivityLrcBrowser browser = startedScreen(ActivityLrcBrowser.class);
        RecyclerView rows = browser.findViewById(R.id.recyclerview);
        layout(rows);
        rows.getChildAt(0).performClick(); // the shared storage
        // Each tap replaces the rows, so rowWithText lays the list out again before looking.
        rowWithText(rows, R.id.lrc_browser_item_title, "Lyrics").performClick();
        rowWithText(rows, R.id.lrc_browser_item_title, "other.lrc").performClick();

        // Picking a file finishes both the browser and the list beneath it, and the file is stored
        // for the song and set on the current music.
        assertTrue(browser.isFinishing());
        assertTrue(list.isFinishing());
        assertEquals(other.getAbsolutePath(), LyricRecordStore.getLyricPath(song.getAbsolutePath()));
        assertEquals(other.getAbsolutePath(), PlayerManager.getInstance().getCurrentMusic().getLyricPath());
    }

    @Test
    public void anEditedLyricIsSavedBesideTheSongAndShownAgain() throws Exception {
        View dialog = openLyricSearchDialog();
        TextView edit = dialog.findViewById(R.id.dialog_button_search_edit);
        // The edit button is awaited, as it may not be shown yet when the dialog first appears.
        waitFor(edit::isShown);
        edit.performClick();

        ActivityLyricEdit editor = startedScreen(ActivityLyricEdit.class);
        EditText text = editor.findViewById(R.id.lrc_edit_input);
        // The field is filled after the screen starts, so a non-empty field is awaited before its
        // content is compared.
        waitFor(() -> text.length() > 0);
        // The file ends with a newline, but the field is expected without it.
        assertEquals("[00:01.00]Hello\n[00:02.50]World", text.getText().toString());
        text.setText("[00:01.00]Hi\n[00:02.00]There");
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_lyric_save, 0);

        // Saving finishes the screen; the file then holds exactly the typed text, with no newline
        // added.
        waitFor(editor::isFinishing);
        assertEquals("[00:01.00]Hi\n[00:02.00]There", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        View page = playPage();
        waitFor(() -> "Hi\nThere".equals(shownText(playLyric(page))));
    }

    @Test
    public void textTypedBeforeTheLyricLoadsCanBeSaved() throws Exception {
        // Text is typed right after the editor starts, without waiting for the loaded lyric to
        // arrive.
        View edit = openLyricSearchDialog().findViewById(R.id.dialog_button_search_edit);
        waitFor(edit::isShown);
        edit.performClick();
        ActivityLyricEdit editor = startedScreen(ActivityLyricEdit.class);
        ((EditText) editor.findViewById(R.id.lrc_edit_input)).setText("[00:01.00]Typed");
        // Only the save item becoming visible is checked; the file is not read back.
        waitFor(((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_lyric_save)::isVisible);
    }

    @Test
    public void theWebSearchLooksUpTheSongAndSavesTheCopiedText() throws Exception {
        View dialog = openLyricSearchDialog();
        EditText keyword = dialog.findViewById(R.id.edittext);
        // The keyword field holds the title alone; the artist joins only in the search address.
        assertEquals("My Song", keyword.getText().toString());
        dialog.findViewById(R.id.dialog_button_search_online).performClick();

        ActivityLrcNetSearch search = startedScreen(ActivityLrcNetSearch.class);
        // Title and artist are joined with spaces encoded as %20, after a "lyrics " prefix whose
        // own space stays raw.
        assertEquals("https://www.google.com/search?q=lyrics My%20Song%20Me",
                shadowOf((WebView) search.findViewById(R.id.lrc_web_view)).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the user reads a result page
        ClipboardManager clipboard = (ClipboardManager) search.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip copied while the search screen is open is what brings up the save dialog below.
        clipboard.setPrimaryClip(ClipData.newPlainText("lyric", "Line one\nLine two"));
        DialogFragment save = shown(search, LyricNetSaveDialog.class);
        save.getDialog().findViewById(R.id.dialog_button_ok).performClick();

        waitFor(search::isFinishing);
        // The copied text replaces the song's .lrc as it is, timed lines and all.
        assertEquals("Line one\nLine two", new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        View page = playPage();
        // Plain text shows as it is.
        waitFor(() -> playLyric(page).hasLyric() && "Line one\nLine two".equals(shownText(playLyric(page)).trim()));
    }

    @Test
    public void withTheLockScreenOnTheScreenGoingOffShowsThePlayingSongAndItsLyric() throws Exception {
        // The service the player asked for when the song started, as the system starts it.
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        // Turned on in the settings while paused, the lock screen counts from the next play.
        PlayerManager.getInstance().pause();
        // A settings screen is built only to tap its lock-screen row.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_lock_screen).performClick();
        PlayerManager.getInstance().play();
        // The intent recorded when play() resumed is delivered as start id 2, so the running
        // service receives it after the setting changed.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);

        // The screen-off broadcast is what leads to the lock screen; idling lets the receivers run
        // before it is looked for.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        LockActivity lock = startedScreen(LockActivity.class);
        assertEquals("My Song", ((TextView) lock.findViewById(R.id.lock_play_title)).getText().toString());
        assertEquals("Me", ((TextView) lock.findViewById(R.id.lock_play_artist)).getText().toString());
        LyricView lyric = lock.findViewById(R.id.lock_play_lrc);
        waitFor(lyric::hasLyric);
        assertEquals("Hello\nWorld", shownText(lyric));
    }

    /** The floating lyric windows the app has shown over other apps. */
    private static List<LyricView> overlays() {
        // Every view the app added through the WindowManager is read, and only LyricViews are
        // kept, so other windows do not affect the counts.
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<LyricView> shown = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof LyricView) {
                shown.add((LyricView) view);
            }
        }
        return shown;
    }

    @Test
    public void statusBarLyricsTurnedOnInTheSettingsShowThePlayingLyricAndKeepTheChosenColour() throws Exception {
        // Overlay drawing is allowed before the switch is tapped, so the lyric window can be
        // added.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.setting_status_bar_lyrics).performClick();
        // The settings row starts the status bar lyric screen, built here from its intent.
        ActivityStatusBarLyrics settings = startedScreen(ActivityStatusBarLyrics.class);

        settings.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        assertTrue(LyricConfigManager.getInstance().getConfig().isEnabled());
        // Turning the switch on adds exactly one lyric window, which then loads the playing lyric.
        assertEquals(1, overlays().size());
        waitFor(() -> overlays().get(0).hasLyric());
        assertEquals("Hello\nWorld", shownText(overlays().get(0)));

        RecyclerView colors = settings.findViewById(R.id.sbar_lyric_color_list);
        layout(colors);
        // The third swatch; its value, colors[2], is expected under "color" in the
        // "status_bar_lyric" preferences.
        colors.getChildAt(2).performClick();
        int chosen = ActivityStatusBarLyrics.colors[2];
        assertEquals(chosen, settings.getSharedPreferences("status_bar_lyric", Context.MODE_PRIVATE).getInt("color", 0));
        // A new colour keeps the one window rather than adding a second.
        assertEquals(1, overlays().size());

        settings.findViewById(R.id.preference_sbar_lyric_enable).performClick();
        // A second tap on the switch turns it off and removes the window.
        assertEquals(0, overlays().size());
    }

    @Test
    public void floatingLyricsKeptOnShowAgainWhenTheAppStarts() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // Stored before the start, so MainActivity finds it on as it starts.
        MusicPreferences.getInstance().setShowDesktopLyrics(true);
        assertEquals(0, overlays().size());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, overlays().size());
        // Hidden again at the end, so the floating lyric is not left shown when the test ends.
        DeskLyricManager.getInstance().setShow(false);
    }
}
