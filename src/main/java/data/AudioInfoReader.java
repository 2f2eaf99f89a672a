package data;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import util.DebugConfig;

/**
 * Reads the technical format of a song's file for its details: bitrate, sample rate, channels
 * and bits per sample. A WAV file's header states all four; other files are asked through the
 * system's media extractor and metadata retriever, and the bitrate is worked out from the size
 * and length when neither states it. Reads files: call it off the main thread.
 */
public final class AudioInfoReader {

    private static final String TAG = "AudioInfoReader";
    /** MediaFormat's key for the bits per sample of lossless formats (named in API 31 only). */
    private static final String KEY_BITS_PER_SAMPLE = "bits-per-sample";

    private static final AudioInfoReader INSTANCE = new AudioInfoReader();

    private AudioInfoReader() {
    }

    public static AudioInfoReader getInstance() {
        return INSTANCE;
    }

    /**
     * The song's {bitrate in bits per second, sample rate in Hz, channels, bits per sample};
     * 0 where a value could not be found.
     */
    public int[] read(Music music) {
        int[] info = new int[4];
        String path = music == null ? null : music.getPath();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return info;
        }
        if (!readWavHeader(path, info)) {
            readWithExtractor(path, info);
            readWithRetriever(path, info);
        }
        if (info[0] <= 0 && music.getDuration() > 0) {
            // No stated bitrate: the average over the whole file.
            info[0] = (int) (new File(path).length() * 8L * 1000L / music.getDuration());
        }
        return info;
    }

    /** Fills {@code info} from a RIFF/WAVE file's "fmt " chunk; false when it is no WAV file. */
    private static boolean readWavHeader(String path, int[] info) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] header = new byte[12];
            if (file.read(header) != 12 || !"RIFF".equals(new String(header, 0, 4, "US-ASCII"))
                    || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
                return false;
            }
            byte[] chunk = new byte[8];
            while (file.read(chunk) == 8) {
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = littleEndian(chunk, 4, 4);
                if ("fmt ".equals(id) && size >= 16) {
                    byte[] fmt = new byte[16];
                    if (file.read(fmt) != 16) {
                        return false;
                    }
                    info[2] = (int) littleEndian(fmt, 2, 2);
                    info[1] = (int) littleEndian(fmt, 4, 4);
                    info[0] = (int) (littleEndian(fmt, 8, 4) * 8);
                    info[3] = (int) littleEndian(fmt, 14, 2);
                    return true;
                }
                // Chunks are padded to an even length.
                file.seek(file.getFilePointer() + size + (size & 1));
            }
        } catch (IOException e) {
            DebugConfig.logError(TAG, e);
        }
        return false;
    }

    private static long littleEndian(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    /** The first audio track's format as the media extractor reports it. */
    private static void readWithExtractor(String path, int[] info) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("audio/")) {
                    continue;
                }
                info[0] = getInt(format, MediaFormat.KEY_BIT_RATE);
                info[1] = getInt(format, MediaFormat.KEY_SAMPLE_RATE);
                info[2] = getInt(format, MediaFormat.KEY_CHANNEL_COUNT);
                info[3] = getInt(format, KEY_BITS_PER_SAMPLE);
                break;
            }
        } catch (IOException | RuntimeException e) {
            DebugConfig.logError(TAG, e);
        } finally {
            extractor.release();
        }
    }

    private static int getInt(MediaFormat format, String key) {
        try {
            return format.containsKey(key) ? format.getInteger(key) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The bitrate the file's metadata states, where the extractor gave none. */
    private static void readWithRetriever(String path, int[] info) {
        if (info[0] > 0) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (!TextUtils.isEmpty(bitrate)) {
                info[0] = Integer.parseInt(bitrate.trim());
            }
        } catch (RuntimeException e) {
            DebugConfig.logError(TAG, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing left to free.
            }
        }
    }
}
