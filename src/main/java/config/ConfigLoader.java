package config;

import android.content.Context;
import android.util.Log;

import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import loader.VersionRequestLoader;
import registry.ThemeRegistry;

/**
 * A config file of the app that ships in its assets and that a newer copy downloaded from the
 * content server may replace. Subclasses name the files and parse them.
 *
 * <p>The boolean each location takes chooses the test set of the server and of the local copies
 * (see {@link util.DebugConfig#USE_TEST_SERVER}).
 */
public abstract class ConfigLoader {

    /** The config shipped in the assets (e.g. "skin/theme_config.xml"). */
    protected abstract String getFileName();

    /** The config on the content server. */
    protected abstract String getRemoteUrl(boolean testServer);

    /** Where the downloaded copy is kept on the device. */
    protected abstract String getSkinUrl(boolean testServer);

    /** Reads the config from {@code inputStream}. */
    protected abstract List parseStream(InputStream inputStream) throws IOException, XmlPullParserException;

    /**
     * Reads the config: the downloaded copy when there is one that can be read, the shipped one
     * otherwise. Blocks: call off the UI thread.
     */
    public List load(Context context, boolean testServer) throws IOException, XmlPullParserException {
        File local = new File(getSkinUrl(testServer));
        if (local.isFile()) {
            try (InputStream in = new FileInputStream(local)) {
                log("reading " + local);
                return parseStream(in);
            } catch (IOException | XmlPullParserException | RuntimeException e) {
                // A broken download must not hide the shipped config.
                log("cannot read " + local + ": " + e);
            }
        }
        try (InputStream in = context.getAssets().open(getFileName())) {
            log("reading asset " + getFileName());
            return parseStream(in);
        }
    }

    /**
     * Downloads the config from the server and keeps it as the local copy, but only when it can
     * be read. Returns false when no server is configured, the download fails or the file is
     * unreadable. Blocks: call off the UI thread.
     */
    public boolean download(VersionRequestLoader loader, boolean testServer) {
        byte[] data = loader.load(getRemoteUrl(testServer));
        if (data == null) {
            return false;
        }
        try {
            parseStream(new ByteArrayInputStream(data));
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            log("downloaded config cannot be read: " + e);
            return false;
        }
        boolean saved = ConfigFiles.write(getSkinUrl(testServer), data);
        log("downloaded " + getRemoteUrl(testServer) + ", saved: " + saved);
        return saved;
    }

    static void log(String message) {
        if (ThemeRegistry.getInstance().isDebug()) {
            Log.d("ConfigLoader", message);
        }
    }
}
