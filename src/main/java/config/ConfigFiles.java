package config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the local copies of downloaded config files.
 */
public final class ConfigFiles {

    private ConfigFiles() {
    }

    /**
     * Replaces the file at {@code path} with {@code data} as a whole: it is written beside it
     * first and then renamed, so a reader never sees half a file. Returns false on failure.
     */
    public static boolean write(String path, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        File temp = new File(path + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        } catch (IOException e) {
            temp.delete();
            return false;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            return false;
        }
        return true;
    }
}
