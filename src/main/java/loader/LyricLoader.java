package loader;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lrc.LrcLine;
import lrc.LyricProvider;
import lrc.LyricSourceProvider;
import lyric.LrcParser;
import lyric.LyricCallback;
import lyric.LyricResult;
import lyric.MusicLyricRequest;
import source.LyricSource;

/**
 * Finds and reads the lyric of a song off the main thread: the lyric path the app stored for the
 * song, else a .lrc file beside the audio file with the same base name. A stored path starting
 * with "NONE" means the user chose no lyric.
 */
public class LyricLoader {

    /** Read the lyric path stored for the song. */
    public static final int FLAG_STORED_PATH = 1;
    /** Look for a .lrc file beside the audio file. */
    public static final int FLAG_SAME_NAME = 2;
    /** Answer from the lyrics read lately, when the same song and path were read before. */
    public static final int FLAG_CACHE = 4;

    private static final LyricLoader INSTANCE = new LyricLoader();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, LyricProvider> cache = new LruCache<>(8);

    private LyricLoader() {
    }

    public static LyricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the lyric of music in lyricView with the default lines, and tells listener (may be
     * null) the loading states.
     */
    public static void loadLyric(LyricView lyricView, Music music, LyricSourceProvider.OnLyricStateListener listener) {
        LyricSourceProvider provider = new LyricSourceProvider(lyricView);
        provider.setOnLyricStateListener(listener);
        getInstance().load(new MusicLyricRequest(music), FLAG_STORED_PATH | FLAG_SAME_NAME | FLAG_CACHE, provider);
    }

    /** Shows the lyric of music in lyricView with the default lines. */
    public static void bindLyric(LyricView lyricView, Music music) {
        loadLyric(lyricView, music, null);
    }

    /**
     * Looks up the lyric of the request's song where flags allow (FLAG_*), and hands it to
     * callback on the main thread. Must be called on the main thread.
     */
    public void load(MusicLyricRequest request, int flags, LyricCallback callback) {
        callback.onLoadStart(request);
        // A fresh read (no FLAG_CACHE) refreshes what later cached loads of the same kind get.
        String key = (flags & ~FLAG_CACHE) + "|" + request.getKey();
        if ((flags & FLAG_CACHE) != 0) {
            LyricProvider cached = cache.get(key);
            if (cached != null) {
                deliver(request, callback, cached);
                return;
            }
        }
        executor.execute(() -> {
            LyricProvider provider = read(request.getMusic(), flags);
            mainHandler.post(() -> {
                cache.put(key, provider);
                deliver(request, callback, provider);
            });
        });
    }

    /** Forgets the lyrics read lately, e.g. after a lyric file was rewritten in place. */
    public void clearCache() {
        cache.evictAll();
    }

    private static void deliver(MusicLyricRequest request, LyricCallback callback, LyricProvider provider) {
        if (callback.shouldHandle(request)) {
            callback.onLyricLoaded(request, provider);
        }
    }

    /** Runs on the loader thread. */
    private static LyricProvider read(Music music, int flags) {
        if (music == null) {
            return LyricProvider.ofState(LyricProvider.STATE_NOT_FOUND);
        }
        String stored = music.getLyricPath();
        if (stored != null && stored.startsWith("NONE")) {
            return LyricProvider.ofState(LyricProvider.STATE_NONE);
        }
        File file = null;
        if ((flags & FLAG_STORED_PATH) != 0 && !TextUtils.isEmpty(stored) && new File(stored).isFile()) {
            file = new File(stored);
        } else if ((flags & FLAG_SAME_NAME) != 0) {
            file = findSameNameLyric(music.getPath());
        }
        if (file == null) {
            return LyricProvider.ofState(LyricProvider.STATE_NOT_FOUND);
        }
        LyricResult result = new LrcParser().parse(new LyricSource(file));
        int code = result.getCode();
        @SuppressWarnings("unchecked")
        List<LrcLine> lines = (List<LrcLine>) result.getLines();
        // Code 0 is timed text, 5 plain text: both have lines to show.
        if ((code == LyricProvider.TYPE_TIMED || code == LyricProvider.TYPE_UNTIMED) && lines != null && !lines.isEmpty()) {
            return new LyricProvider(LyricProvider.STATE_LOADED, code, lines);
        }
        return new LyricProvider(LyricProvider.STATE_FAILED, code, null);
    }

    /** "/music/song.mp3" gives "/music/song.lrc" (or ".LRC"), when that file exists. */
    private static File findSameNameLyric(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            return null;
        }
        int dot = audioPath.lastIndexOf('.');
        int slash = audioPath.lastIndexOf('/');
        String base = dot > slash ? audioPath.substring(0, dot) : audioPath;
        for (String ext : new String[]{".lrc", ".LRC"}) {
            File file = new File(base + ext);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
