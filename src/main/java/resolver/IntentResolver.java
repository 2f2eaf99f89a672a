package resolver;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.io.File;

import storage.PathUtils;

/**
 * Works out which file another app asks the player to open: the address in a VIEW, SEND or
 * MUSIC_PLAYER intent, the file behind it and the name to show for it.
 */
public final class IntentResolver {

    /** Only the address is wanted. */
    public static final int MODE_URI = 1;
    /** The file path and the name to show are looked up as well. */
    public static final int MODE_PATH = 2;

    /**
     * Takes the content address out of an intent.
     */
    public interface UriExtractor {
        Uri extractUri(Intent intent);
    }

    /**
     * The data address of a VIEW or MUSIC_PLAYER intent, the shared stream of a SEND intent,
     * else the first clip item's address; null when the intent carries none.
     */
    private static final UriExtractor DEFAULT_EXTRACTOR = intent -> {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream instanceof Uri) {
                return (Uri) stream;
            }
        }
        if (intent.getData() != null) {
            return intent.getData();
        }
        ClipData clip = intent.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            return clip.getItemAt(0).getUri();
        }
        return null;
    };

    private IntentResolver() {
    }

    public static UriExtractor getDefaultExtractor() {
        return DEFAULT_EXTRACTOR;
    }

    /**
     * Resolves the intent as the options say. It may read from and copy the content, so it is
     * called off the main thread. The result's address is null when the intent names none.
     */
    public static ResolvedIntent resolve(Context context, Intent intent, ResolveOptions options) {
        Uri uri = options.extractor.extractUri(intent);
        if (uri == null || options.mode < MODE_PATH) {
            return new ResolvedIntent(uri, null, null);
        }
        String displayName = PathUtils.getDisplayName(context, uri);
        String path = PathUtils.findFilePath(context, uri);
        if (path == null && options.allowCopy) {
            // The other app's read grant ends with the receiving screen, so playback works from
            // a copy of its own.
            String copy = PathUtils.copyToCache(context, uri);
            if (copy != null) {
                uri = Uri.fromFile(new File(copy));
            }
        }
        return new ResolvedIntent(uri, path, displayName);
    }

    /**
     * How {@link #resolve} works: where the address comes from, how much is looked up, and
     * whether content without a file may be copied.
     */
    public static class ResolveOptions {
        private UriExtractor extractor = DEFAULT_EXTRACTOR;
        private int mode = MODE_URI;
        private boolean allowCopy;

        public ResolveOptions setExtractor(UriExtractor extractor) {
            this.extractor = extractor;
            return this;
        }

        /**
         * @param mode {@link #MODE_URI} or {@link #MODE_PATH}
         */
        public ResolveOptions setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public ResolveOptions setAllowCopy(boolean allowCopy) {
            this.allowCopy = allowCopy;
            return this;
        }
    }

    /**
     * What an intent resolved to.
     */
    public static class ResolvedIntent {
        private final Uri uri;
        private final String path;
        private final String displayName;

        ResolvedIntent(Uri uri, String path, String displayName) {
            this.uri = uri;
            this.path = path;
            this.displayName = displayName;
        }

        /**
         * The address to play: the intent's own, or the file address of the app's copy.
         */
        public Uri getUri() {
            return uri;
        }

        /**
         * The path of the intent's file on the device, or null when it has none the app can read.
         */
        public String getPath() {
            return path;
        }

        public boolean hasPath() {
            return path != null;
        }

        /**
         * The name to show for the content, e.g. its file name.
         */
        public String getDisplayName() {
            return displayName;
        }
    }
}
