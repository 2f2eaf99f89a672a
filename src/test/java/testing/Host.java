package testing;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.config.MusicPreferences;
import com.prisario.music.model.scan.MusicScanner;
import com.prisario.music.model.scan.ScanResult;
import data.MusicManager;
import equalizer.EqualizerManager;
import host.AudioFileInfo;
import host.MediaStoreProvider;
import player.PlayModeManager;
import player.PlayerEventBus;
import player.PlayerManager;
import player.ShakeManager;
import r6.LyricConfigManager;
import skin.ThemeManager;
import util.ConnectivityUtil;
import widget.MusicWidgetProvider;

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
                MusicScanner.class, ThemeManager.class, PlayerManager.class, PlayerEventBus.class,
                LyricConfigManager.class, EqualizerManager.class, PlayModeManager.class,
                ShakeManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Other process-wide state: the tap debounce (the test clock restarts at the same time, so
        // a tap of the last test would refuse the first tap of this one) and the home-screen
        // widget's watcher of the dropped player.
        ReflectionHelpers.setStaticField(ConnectivityUtil.class, "tapped", false);
        ReflectionHelpers.setStaticField(MusicWidgetProvider.class, "playerWatcher", null);
        // The event bus and its subscribers (the dropped player, screens never destroyed) too.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The dialogs left open by the last test's screens belong to a process that is gone.
        ((java.util.List<?>) ReflectionHelpers.getStaticField(dialog.CacheManager.class, "SHOWING")).clear();
    }

    /**
     * Scans the device as the app's start does (MusicScanner.start) and waits for its end to reach
     * the main thread, after the list events it posts.
     */
    public static void scan() throws InterruptedException {
        boolean[] finished = {false};
        MusicScanner.getInstance().start(MusicPreferences.getInstance().getScanFolders(), new MusicScanner.Listener() {
            @Override
            public void onScanProgress(int index, int total, String path) {
            }

            @Override
            public void onScanFinished(ScanResult result) {
                finished[0] = true;
            }
        });
        waitFor(() -> finished[0]);
    }

    /** Runs the main looper, letting background loads finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The first shown view under root (root included) that shows this text, or null. */
    public static View withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text under root, or the nearest tappable view holding it. */
    public static void tapText(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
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
