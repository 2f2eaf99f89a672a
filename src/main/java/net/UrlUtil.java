package net;

import android.net.Uri;

/**
 * Makes web addresses built from names safe to request.
 */
public final class UrlUtil {

    /** URL characters kept as they are: the separators and existing %XX escapes. */
    private static final String KEEP = ":/?#[]@!$&'()*+,;=%";

    private UrlUtil() {
    }

    /**
     * Percent-encodes what an address may not hold as it is (spaces, non-ASCII letters of a
     * picture's name, ...), keeping its structure: {@code http://h/a b.jpg} gives
     * {@code http://h/a%20b.jpg}. An address already encoded stays the same.
     */
    public static String encode(String url) {
        return url == null ? null : Uri.encode(url, KEEP);
    }
}
