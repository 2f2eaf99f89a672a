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

import com.prisario.crop.Crop;
import com.prisario.crop.CropActivity;
import com.prisario.music.activity.MainActivity;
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

import app.config.MusicPreferences;
import app.fragment.MainTabsFragment;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import testing.Host;

/**
 * Changing an album's artwork as the user does: the album's menu on the Albums tab, "change
 * cover", a picture picked in the gallery and framed in the crop screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ArtworkDialogTest {

    private MainActivity activity;


    /** Taps the row showing this text: the text itself or the nearest tappable view around it. */
    private static void tapText(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().orElse(null));
    }

    private View currentTab() {
        return shown(MainTabsFragment.class).getCurrentFragment().getView();
    }

    @Test
    public void aGalleryPictureCroppedBecomesTheAlbumsArtwork() throws Exception {
        Host.newProcess();
        Host.installMedia();
        Host.writeWav(new File(Environment.getExternalStorageDirectory(), "Music/Blue.wav"), 3000);
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cover.png");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MusicPreferences.getInstance().setTabId(2);
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitFor(() -> currentTab() != null && currentTab().findViewById(R.id.music_item_menu) != null);
        String album = ((TextView) currentTab().findViewById(R.id.music_item_title)).getText().toString();

        currentTab().findViewById(R.id.music_item_menu).performClick();
        ShadowLooper.idleMainLooper();
        tapText(shown(MusicSetMenuDialog.class).getDialog().getWindow().getDecorView(), activity.getString(R.string.change_cover));
        DialogFragment artwork = shown(ArtworkDialog.class);
        artwork.getDialog().findViewById(R.id.album_from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The gallery returns the picture; the crop screen opens on it and the user takes the frame.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult cropStart = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropStart.intent).setup().get();
        tapText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(activity).receiveResult(cropStart.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The cropped picture is stored as the album's artwork.
        waitFor(() -> MusicManager.getInstance().getSetArtwork(MusicSet.ALBUM, album) != null);
        String stored = MusicManager.getInstance().getSetArtwork(MusicSet.ALBUM, album);
        assertEquals(Crop.getOutput(shadowOf(crop).getResultIntent()).getPath(), stored);
        assertTrue(new File(stored).length() > 0);
    }
}
