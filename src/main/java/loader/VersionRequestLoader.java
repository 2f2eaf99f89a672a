package loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.ServerAddress;

/**
 * Fetches a config file from the content server for a given config version of the app: the
 * version is sent as the "version" query parameter, so the server can answer with the config
 * that this app understands. Requests go only to the server {@link ServerAddress} names.
 */
public class VersionRequestLoader {

    private static final int TIMEOUT_MILLIS = 15000;

    private final int version;

    /** @param version the config version of the app (sent with each request) */
    public VersionRequestLoader(int version) {
        this.version = version;
    }

    /**
     * The content at {@code url}, or null when no server is configured or the request fails.
     * Blocks: call off the UI thread.
     */
    public byte[] load(String url) {
        String address = ServerAddress.resolve(url);
        if (address == null) {
            return null;
        }
        address += (address.contains("?") ? "&" : "?") + "version=" + version;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
