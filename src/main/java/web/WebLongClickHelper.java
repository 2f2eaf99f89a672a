package web;

import android.view.View;
import android.webkit.WebView;

/**
 * Long-click handler for a web view that hands the address of a long-pressed image to a callback
 * (the artwork search saves that image). Long presses on anything else are left to the web view.
 */
public class WebLongClickHelper implements View.OnLongClickListener {

    /**
     * Receives the address of the long-pressed image: an http(s) or a data: URL.
     */
    public interface Callback {
        void onImageLongClick(String url);
    }

    private final WebView webView;
    private final Callback callback;

    public WebLongClickHelper(WebView webView, Callback callback) {
        this.webView = webView;
        this.callback = callback;
    }

    @Override
    public boolean onLongClick(View view) {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return false;
        }
        int type = result.getType();
        // An image inside a link (as in image search results) reports the image's address too.
        if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        String url = result.getExtra();
        if (url == null || url.isEmpty()) {
            return false;
        }
        callback.onImageLongClick(url);
        // Consumed, so the web view does not also open its own selection or context menu.
        return true;
    }
}
