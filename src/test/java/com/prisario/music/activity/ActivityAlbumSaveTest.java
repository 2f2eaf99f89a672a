/*
 * Writes a solid green 120×120 JPEG as a song's artwork and opens the preview with an intent
 * carrying the album URL that ImageFileHelper builds for that song. After the preview's save
 * button becomes enabled, saving must put exactly one file into a folder named after the app's
 * label, under the public Pictures directory. That file must have an "album_" prefix, a ".jpg"
 * suffix and the same bytes as the artwork. Cancel then finishes the screen.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static testing.Host.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import audio.mp3.free.music.player.R;
import image.ImageFileHelper;
import testing.Host;

/**
 * Saving the album picture of the playing song from its full-screen preview into the device's
 * Pictures folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumSaveTest {

    @Test
    public void saveCopiesTheAlbumPictureToPictures() throws Exception {
        Host.newProcess();
        File artwork = new File(RuntimeEnvironment.getApplication().getFilesDir(), "artwork.jpg");
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(artwork)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Music music = new Music();
        music.setTitle("Blue");
        music.setArtworkPath(artwork.getAbsolutePath());
        // As ActivityAlbumSave.start builds it from the play screen's long press on the picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAlbumSave.class)
                .putExtra("KEY_IMAGE_URL", ImageFileHelper.getAlbumUrl(music));
        ActivityAlbumSave activity = Robolectric.buildActivity(ActivityAlbumSave.class, intent).setup().get();
        // Waits until the button is enabled, so the click below is not made on a disabled button.
        waitFor(() -> activity.findViewById(R.id.album_save_button).isEnabled());

        activity.findViewById(R.id.album_save_button).performClick();
        // Builds the target folder from the public Pictures directory and the app's label as the
        // package manager reports it.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        // list() is null while the folder does not exist, so the wait covers both its creation and
        // exactly one file arriving.
        waitFor(() -> folder.list() != null && folder.list().length == 1);
        File saved = folder.listFiles()[0];
        assertTrue(saved.getName().startsWith("album_") && saved.getName().endsWith(".jpg"));
        // The bytes must match, so the picture is copied as it is and not decoded and encoded
        // again.
        assertArrayEquals(Files.readAllBytes(artwork.toPath()), Files.readAllBytes(saved.toPath()));

        activity.findViewById(R.id.album_save_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
