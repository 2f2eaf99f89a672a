package blur;

import android.app.Application;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Blurs a bitmap with the platform's RenderScript blur (radius 1 to 25).
 */
public final class RenderScriptBlur {

    private RenderScriptBlur() {
    }

    /**
     * A blurred copy of {@code source}. Any failure of RenderScript (not available on the device
     * or the host) is thrown as {@link RSRuntimeException}, so callers fall back to
     * {@link FastBlur}.
     */
    public static Bitmap blur(Application application, Bitmap source, int radius) {
        RenderScript rs = null;
        try {
            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
            rs = RenderScript.create(application);
            Allocation input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(Math.max(1, Math.min(25, radius)));
            script.setInput(input);
            script.forEach(output);
            output.copyTo(result);
            return result;
        } catch (RSRuntimeException e) {
            throw e;
        } catch (RuntimeException | LinkageError e) {
            throw new RSRuntimeException("RenderScript blur failed: " + e);
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
