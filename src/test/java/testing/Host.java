package testing;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import app.config.MusicPreferences;
import com.prisario.music.model.scan.MusicScanner;
import data.MusicManager;
import host.AudioFileInfo;
import host.MediaStoreProvider;
import player.PlayerEventBus;
import player.PlayerManager;
import skin.ThemeManager;

/**
 * The host's part in tests: what a fresh process start would give the app.
 */
public final class Host {

    private Host() {
    }

    /**
     * Drops the app's process-wide singletons, as a new process would, so the next getInstance()
     * runs its start-up steps against this test's Application.
     */
    public static void newProcess() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[]{MusicPreferences.class, MusicManager.class,
                MusicScanner.class, ThemeManager.class, PlayerManager.class, PlayerEventBus.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Gives the app the device's media, as the host does: the media store over the audio files in
     * the emulated external storage, and a MediaPlayer that knows each file's real length (read
     * from the file, by path, file:// or the media store's content:// address).
     */
    public static void installMedia() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
    }

    /**
     * Writes a silent 44.1 kHz, 16-bit mono WAV file of the given length, as a song on the device.
     */
    public static File writeWav(File file, int millis) throws IOException {
        file.getParentFile().mkdirs();
        int size = millis * 441 / 5;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + size)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[size]);
        }
        return file;
    }

    /** What MediaPlayer finds in a source; null (Robolectric's own error) for other sources. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String address = ReflectionHelpers.getField(source, "dataSource");
        String path = null;
        if (address.startsWith("/")) {
            path = address;
        } else if (address.startsWith("file:")) {
            path = Uri.parse(address).getPath();
        } else if (address.startsWith("content:")) {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                    Uri.parse(address), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                path = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
            }
        } else {
            return null;
        }
        File file = new File(path);
        if (!file.canRead()) {
            throw rethrow(new FileNotFoundException(address));
        }
        AudioFileInfo info = AudioFileInfo.read(file);
        if (info == null || info.getDuration() <= 0) {
            throw rethrow(new IOException("Prepare failed: no audio this host can read in " + path));
        }
        return new ShadowMediaPlayer.MediaInfo((int) info.getDuration(), 0);
    }

    /**
     * MediaPlayer.setDataSource, which asks the provider, throws IOException on the device for a
     * missing or unreadable file; MediaInfoProvider cannot declare it, so it is passed unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
