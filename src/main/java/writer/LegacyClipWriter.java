package writer;

import android.content.ContentUris;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import util.ApplicationProvider;
import util.DebugConfig;

/**
 * Writes a clip straight to its path in shared storage (Android 10 and older, where the app may
 * write there), then has the media scanner add it to the media store.
 */
public class LegacyClipWriter extends ClipWriter {

    /** How long to wait for the media scanner before going on without its answer. */
    private static final long SCAN_TIMEOUT_SECONDS = 5;

    private final File file;

    public LegacyClipWriter(Music music) {
        super(music);
        file = new File(music.getPath());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        createParent();
        return new FileOutputStream(file);
    }

    @Override
    public MediaMuxer createMuxer(int outputFormat) throws IOException {
        createParent();
        return new MediaMuxer(file.getPath(), outputFormat);
    }

    private void createParent() throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
    }

    @Override
    public boolean finish(boolean written) {
        if (!written) {
            file.delete();
            return false;
        }
        music.setSize(file.length());
        music.setDateModified(file.lastModified());
        scan();
        return true;
    }

    /**
     * Scans the new file and waits for it, so the media store has its row when the library looks
     * the path up; the scanner's address gives the song its id.
     */
    private void scan() {
        final CountDownLatch done = new CountDownLatch(1);
        MediaScannerConnection.scanFile(ApplicationProvider.getInstance().getApplication(),
                new String[]{file.getPath()}, null, (path, uri) -> {
                    if (uri != null) {
                        try {
                            music.setId((int) ContentUris.parseId(uri));
                        } catch (RuntimeException e) {
                            // Not an item address; the library looks the path up instead.
                            DebugConfig.logError("LegacyClipWriter", e);
                        }
                    }
                    done.countDown();
                });
        try {
            done.await(SCAN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
