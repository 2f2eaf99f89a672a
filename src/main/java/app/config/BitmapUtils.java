/*
 * Writes a bitmap to a file path as PNG and returns true only when compression succeeded; on
 * failure or an exception the stream is still closed and the partly written file is removed.
 */
package app.config;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import util.DebugConfig;
import util.FileNameUtils;
import util.IoUtils;

public abstract class BitmapUtils {
    
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        boolean success = false;
        // A null bitmap returns false before any file is created, so there is nothing to delete.
        if (bitmap == null) {
            return false;
        }
        File f = new File(path);
        FileOutputStream fOut = null;
        try {
            FileNameUtils.createFile(path, true);
            fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality value 100 does not change the output.
            success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            if (success) {
                return true;
            }
        } catch (Exception e) {
            DebugConfig.logError("BitmapUtils", e);
        } finally {
            IoUtils.closeQuietly(fOut);
        }
        // Reached when compress failed or after an exception; the file is deleted unless
        // compress had already succeeded.
        if (!success) {
            f.delete();
        }
        return false;
    }
}
