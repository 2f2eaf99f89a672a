/*
 * Two tests drive an artwork change through real screens under Robolectric. Each starts a fresh
 * process, writes a WAV song and a red PNG, opens an item's menu and taps "change cover";
 * pickAndCrop then hands the gallery pick and crop results back to the screen by hand, as the
 * system would. The first test checks the album's stored artwork path, the second the current
 * queue entry's artwork path. tapText, shown and currentTab find views and fragments by text or
 * type.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.waitFor;
import static testing.Host.withText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prisario.crop.Crop;
import com.prisario.crop.CropActivity;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import app.config.MusicPreferences;
import app.fragment.MainTabsFragment;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/**
 * Changing artwork as the user does: the album's menu on the Albums tab (or a queued song's menu
 * on the queue screen), "change cover", a picture picked in the gallery and framed in the crop
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ArtworkDialogTest {

    /**
     * Set by the first test before currentTab is used, which reads it.
     */
    private MainActivity activity;


    /** Taps the row showing this text: the text itself or the nearest tappable view around it. */
    private static void tapText(View root, String text) {
        // withText finds the label; the click listener may sit on a row around it, so the loop
        // climbs parents until one is clickable.
        View view = withText(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling the main looper runs what the click posted, such as dialogs and fragment
        // transactions, before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        // The first attached fragment of the given type, or null if none.
        return type.cast(screen.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().orElse(null));
    }

    private View currentTab() {
        // The view of the page MainTabsFragment shows now; it can be null until the page is built,
        // which is why the test waits on it.
        return shown(activity, MainTabsFragment.class).getCurrentFragment().getView();
    }

    /** A red picture in the device's Pictures folder. */
    private static File picture() throws Exception {
        // The public Pictures folder of the test's storage; its parent is made first since it may
        // not exist yet.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cover.png");
        picture.getParentFile().mkdirs();
        // A 300 by 200 picture filled with red, saved as PNG.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /**
     * In the shown artwork dialog, picks the picture in the gallery and takes the crop screen's
     * frame, the results coming back to the screen; returns the cropped picture's path.
     */
    private static String pickAndCrop(BaseActivity screen, DialogFragment artwork, File picture) {
        artwork.getDialog().findViewById(R.id.album_from_gallery).performClick();
        // Robolectric records started activities instead of running them, so the next one started
        // for a result must be the gallery pick.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery's answer is faked: RESULT_OK with the picture's file address.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        // That result makes the screen start the crop screen, again for a result.
        ShadowActivity.IntentForResult cropStart = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        // Built from the very intent the screen sent, so the crop screen works on the picked
        // picture.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropStart.intent).setup().get();
        tapText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop screen's result intent goes back to the waiting screen.
        shadowOf(screen).receiveResult(cropStart.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // Crop.getOutput reads the cropped file's address from the result; its path is what the
        // tests expect to be stored.
        return Crop.getOutput(shadowOf(crop).getResultIntent()).getPath();
    }

    @Test
    public void aGalleryPictureCroppedBecomesTheAlbumsArtwork() throws Exception {
        Host.newProcess();
        Host.installMedia();
        Host.writeWav(new File(Environment.getExternalStorageDirectory(), "Music/Blue.wav"), 3000);
        File picture = picture();
        // Set before the screen is built, so it opens on the tab whose rows are albums; the first
        // row's title is used below as the album name.
        MusicPreferences.getInstance().setTabId(2);
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Rows appear only after loading, so waitFor polls until a row with a menu button is
        // there.
        waitFor(() -> currentTab() != null && currentTab().findViewById(R.id.music_item_menu) != null);
        String album = ((TextView) currentTab().findViewById(R.id.music_item_title)).getText().toString();

        currentTab().findViewById(R.id.music_item_menu).performClick();
        ShadowLooper.idleMainLooper();
        // The album's menu is a MusicSetMenuDialog; its "change cover" item opens the
        // ArtworkDialog that pickAndCrop uses.
        tapText(shown(activity, MusicSetMenuDialog.class).getDialog().getWindow().getDecorView(), activity.getString(R.string.change_cover));
        String cropped = pickAndCrop(activity, shown(activity, ArtworkDialog.class), picture);

        // The cropped picture is stored as the album's artwork.
        waitFor(() -> MusicManager.getInstance().getSetArtwork(MusicSet.ALBUM, album) != null);
        // The album's artwork is stored after the crop result comes back, hence the wait above;
        // the stored path must be the cropped file, and that file must hold bytes.
        String stored = MusicManager.getInstance().getSetArtwork(MusicSet.ALBUM, album);
        assertEquals(cropped, stored);
        assertTrue(new File(stored).length() > 0);
    }

    @Test
    public void aPictureForASongFromOutsideTheLibraryGoesToItsQueueEntry() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File file = Host.writeWav(new File(Environment.getExternalStorageDirectory(), "Download/Voice.wav"), 3000);
        File picture = picture();
        // A file opened from another app plays as the app plays such files: outside the library.
        Music outside = new Music();
        outside.setId(-2);
        outside.setTitle("Voice");
        outside.setArtist("Unknown");
        outside.setPath(Uri.fromFile(file).toString());
        // The song is queued alone and played from its start, so it is the current song the queue
        // screen lists.
        PlayerManager.getInstance().play(Collections.singletonList(outside), 0, PlayerManager.PLAY_FROM_START);

        ActivityPlayQueue queue = Robolectric.buildActivity(ActivityPlayQueue.class).setup().get();
        View list = queue.findViewById(R.id.main_fragment_container);
        // Waits for the row labelled Voice, then climbs to the parent that holds that row's menu
        // button.
        waitFor(() -> withText(list, "Voice") != null);
        View row = withText(list, "Voice");
        while (row.findViewById(R.id.music_item_menu) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.music_item_menu).performClick();
        ShadowLooper.idleMainLooper();
        // For a queue entry the menu is a FavoriteBottomSheetDialog, which offers "change cover"
        // too.
        tapText(shown(queue, FavoriteBottomSheetDialog.class).getDialog().getWindow().getDecorView(),
                queue.getString(R.string.change_cover));
        String cropped = pickAndCrop(queue, shown(queue, ArtworkDialog.class), picture);

        // The song has no library album, so the test waits until the current queue entry itself
        // carries the cropped file as its artwork path.
        waitFor(() -> cropped.equals(PlayerManager.getInstance().getCurrentMusic().getArtworkPath()));
    }
}
