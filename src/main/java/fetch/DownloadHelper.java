package fetch;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import data.BackgroundTask;
import download.DownloadListener;
import net.ServerAddress;
import net.UrlUtil;
import util.DebugConfig;
import util.FileNameUtils;

/**
 * Downloads the pictures of picture themes from the content server and keeps them as
 * {@code <base path>/Skins/<file name of the address>}, where {@link image.ImageLoader} reads a
 * web picture from. The address in a theme only gives the path: the request goes to the server
 * {@link ServerAddress} names, and without that setting nothing is fetched (the download ends
 * with {@link #RESULT_NO_SERVER}). One download per address runs at a time; listeners hear of it
 * on the main thread.
 */
public final class DownloadHelper {

    /** Not downloaded (or the last try failed). */
    public static final int STATE_NONE = 0;
    /** Asked for, not begun yet. */
    public static final int STATE_WAITING = 1;
    /** Bytes are arriving. */
    public static final int STATE_LOADING = 2;
    /** The file is here and can be used. */
    public static final int STATE_READY = 3;

    /** The file was downloaded. */
    public static final int RESULT_OK = 0;
    /** The server answered with an error, or the file could not be written. */
    public static final int RESULT_FAILED = 1;
    /** No server is configured or it could not be reached. */
    public static final int RESULT_NO_SERVER = 2;

    private static final int TIMEOUT_MILLIS = 15000;
    /** Progress is passed on at most this often, so a fast download does not flood the main thread. */
    private static final long PROGRESS_INTERVAL_MILLIS = 100;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** State of each address being downloaded; finished ones are dropped (their file tells). */
    private static final Map<String, Integer> STATES = new HashMap<>();
    private static final Map<String, List<DownloadListener>> LISTENERS = new HashMap<>();

    private DownloadHelper() {
    }

    /** The file the picture at {@code url} is kept in once downloaded. */
    public static File getFile(String url) {
        String name = FileNameUtils.getFileName(Uri.decode(Uri.parse(UrlUtil.encode(url)).getPath()));
        return new File(FileNameUtils.getBasePath() + "Skins/" + name);
    }

    /** One of the STATE_ values for the picture at {@code url}. */
    public static int getState(String url) {
        if (url == null) {
            return STATE_NONE;
        }
        synchronized (DownloadHelper.class) {
            Integer state = STATES.get(url);
            if (state != null) {
                return state;
            }
        }
        return getFile(url).isFile() ? STATE_READY : STATE_NONE;
    }

    /**
     * Lets {@code listener} hear of the download of {@code url} (a running one or a later one),
     * until it ends or {@link #release()} is called. Adding the same listener twice has no effect.
     */
    public static synchronized void addListener(String url, DownloadListener listener) {
        if (url == null || listener == null) {
            return;
        }
        List<DownloadListener> list = LISTENERS.get(url);
        if (list == null) {
            list = new ArrayList<>();
            LISTENERS.put(url, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Downloads the picture at {@code url} in the background, telling {@code listener} (may be
     * null) how it goes. A download of the same address already running is not started again;
     * the listener joins it.
     */
    public static void download(final String url, DownloadListener listener) {
        if (url == null) {
            return;
        }
        synchronized (DownloadHelper.class) {
            addListener(url, listener);
            if (STATES.containsKey(url)) {
                return;
            }
            STATES.put(url, STATE_WAITING);
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                finish(url, fetch(url));
            }
        });
    }

    /** Forgets every listener (a screen is closing); running downloads go on and keep their file. */
    public static synchronized void release() {
        LISTENERS.clear();
    }

    /** Runs on a background thread; returns one of the RESULT_ values. */
    private static int fetch(String url) {
        String address = ServerAddress.resolve(UrlUtil.encode(url));
        if (address == null) {
            return RESULT_NO_SERVER;
        }
        File target = getFile(url);
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code;
            try {
                code = connection.getResponseCode();
            } catch (IOException e) {
                DebugConfig.log("DownloadHelper", "cannot reach " + address + ": " + e);
                return RESULT_NO_SERVER;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return RESULT_FAILED;
            }
            File folder = target.getParentFile();
            if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
                return RESULT_FAILED;
            }
            long total = Math.max(0, connection.getContentLength());
            setState(url, STATE_LOADING);
            notifyStart(url);
            // Written to a side file first, so a broken download never looks like a ready picture.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                long current = 0;
                long lastNotified = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastNotified >= PROGRESS_INTERVAL_MILLIS) {
                        lastNotified = now;
                        notifyProgress(url, current, total);
                    }
                }
                notifyProgress(url, current, total);
            }
            if (target.exists() && !target.delete() || !partial.renameTo(target)) {
                return RESULT_FAILED;
            }
            return RESULT_OK;
        } catch (IOException | RuntimeException e) {
            DebugConfig.logError("DownloadHelper", e);
            return RESULT_FAILED;
        } finally {
            partial.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static synchronized void setState(String url, int state) {
        STATES.put(url, state);
    }

    private static synchronized List<DownloadListener> listeners(String url) {
        List<DownloadListener> list = LISTENERS.get(url);
        return list == null ? new ArrayList<DownloadListener>() : new ArrayList<>(list);
    }

    private static void notifyStart(final String url) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners(url)) {
                    listener.onDownloadStart(url);
                }
            }
        });
    }

    private static void notifyProgress(final String url, final long current, final long total) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners(url)) {
                    listener.onDownloadProgress(url, current, total);
                }
            }
        });
    }

    /** Ends the download: the state is dropped at once (the file now tells), the listeners hear of it and are let go. */
    private static void finish(final String url, final int result) {
        synchronized (DownloadHelper.class) {
            STATES.remove(url);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> list;
                synchronized (DownloadHelper.class) {
                    list = listeners(url);
                    LISTENERS.remove(url);
                }
                for (DownloadListener listener : list) {
                    listener.onDownloadFinished(url, result);
                }
            }
        });
    }
}
