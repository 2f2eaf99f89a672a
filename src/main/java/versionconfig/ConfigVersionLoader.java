package versionconfig;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.ConfigFiles;
import loader.VersionRequestLoader;

/**
 * The version file that goes with a config file: the config is downloaded again only when the
 * server's version number is higher than the local one. Subclasses name the files. The file holds
 * a number after the word "version", as JSON ({@code {"version": 3}}) or XML
 * ({@code <version>3</version>}).
 */
public abstract class ConfigVersionLoader {

    private static final Pattern VERSION = Pattern.compile("version\\W{0,4}(\\d+)");

    /** The version file shipped in the assets. */
    protected abstract String getFileName();

    /** The version file on the content server. */
    protected abstract String getRemoteUrl(boolean testServer);

    /** Where the downloaded version file is kept on the device. */
    protected abstract String getSkinUrl(boolean testServer);

    /**
     * The version of the config in use: the downloaded copy's, else the shipped one's; 0 when
     * neither can be read.
     */
    public int getLocalVersion(Context context, boolean testServer) {
        File local = new File(getSkinUrl(testServer));
        if (local.isFile()) {
            try (InputStream in = new FileInputStream(local)) {
                int version = parseVersion(readAll(in));
                if (version >= 0) {
                    return version;
                }
            } catch (IOException ignored) {
                // Falls back to the shipped version.
            }
        }
        try (InputStream in = context.getAssets().open(getFileName())) {
            return Math.max(0, parseVersion(readAll(in)));
        } catch (IOException e) {
            return 0;
        }
    }

    /** The server's version file, or null when it cannot be had. Blocks. */
    public byte[] loadRemote(VersionRequestLoader loader, boolean testServer) {
        return loader.load(getRemoteUrl(testServer));
    }

    /** Keeps {@code data} (the server's version file) as the local one. */
    public boolean saveLocal(byte[] data, boolean testServer) {
        return ConfigFiles.write(getSkinUrl(testServer), data);
    }

    /** The version number in a version file, or -1 when it has none. */
    public static int parseVersion(byte[] data) {
        if (data == null) {
            return -1;
        }
        Matcher matcher = VERSION.matcher(new String(data, StandardCharsets.UTF_8));
        if (!matcher.find()) {
            return -1;
        }
        try {
            return Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
