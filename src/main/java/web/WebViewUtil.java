package web;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.WebSettings;

import com.lb.library.web.SimpleWebView;

/**
 * Set-up shared by the screens that show web pages (artwork, lyric and video searches) and by
 * views with rounded corners.
 */
public final class WebViewUtil {

    private WebViewUtil() {
    }

    /**
     * Readies a web view for the search pages: scripts and page storage on (the result pages need
     * them), the page fitted to the view's width, zoom by pinch without the zoom buttons, and
     * corners rounded by {@code radius} pixels.
     */
    public static void configure(SimpleWebView webView, int radius) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Web pages do not get to read the app's files.
        settings.setAllowFileAccess(false);
        setRadius(webView, radius);
    }

    /** Clips the view (and what it draws) to a rectangle with corners of {@code radius} pixels. */
    public static void setRadius(View view, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
