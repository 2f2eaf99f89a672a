/*
 * Opens the wrapped lyric file as text. Each openReader call opens a new stream, which the caller
 * must close.
 */
package source;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A lyric file that a LyricParser reads line by line.
 */
public class LyricSource {
    private final File file;

    public LyricSource(File file) {
        this.file = file;
    }

    public BufferedReader openReader() throws IOException {
        // The bytes are decoded as UTF-8 whatever the platform's default charset is; a missing
        // file throws here.
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }
}
