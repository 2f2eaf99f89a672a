package net;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Points the app's requests to its content server (theme config, theme pictures) at the server
 * named by one setting, the system property {@value #PROPERTY} (e.g.
 * {@code http://127.0.0.1:8092}). The addresses written in the code are only used for their path:
 * their host is never asked. Without the setting no such request is made at all, and the app uses
 * what it ships and what it has already downloaded.
 */
public final class ServerAddress {

    /** The system property holding the server's origin (scheme, host and port). */
    public static final String PROPERTY = "music.server";

    private ServerAddress() {
    }

    /**
     * The address to request instead of {@code url}: its path and query on the configured server;
     * null when no server is configured or {@code url} is not a web address.
     */
    public static String resolve(String url) {
        String server = System.getProperty(PROPERTY);
        if (TextUtils.isEmpty(server) || url == null || !url.startsWith("http")) {
            return null;
        }
        Uri uri = Uri.parse(url);
        StringBuilder result = new StringBuilder(server.endsWith("/") ? server.substring(0, server.length() - 1) : server);
        String path = uri.getEncodedPath();
        result.append(TextUtils.isEmpty(path) ? "/" : path);
        if (uri.getEncodedQuery() != null) {
            result.append('?').append(uri.getEncodedQuery());
        }
        return result.toString();
    }
}
