/*
 * Stand-in for the maker's library class com.lb.library.web.SimpleWebView (not served by any
 * registry); written from its callers in the app, with only the members they call.
 */
package com.lb.library.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import weblistener.OnStackChangedListener;

/**
 * A WebView that keeps links inside itself and reports changes of its page history, so the
 * screens that show web searches can offer "back" only while there is a page to go back to.
 */
public class SimpleWebView extends WebView {

    private OnStackChangedListener onStackChangedListener;
    private boolean lastCanGoBack;
    private boolean lastCanGoForward;

    public SimpleWebView(Context context) {
        super(context);
        init();
    }

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Without a client a tapped link would open in the device's browser instead of here.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                notifyStackChanged();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                notifyStackChanged();
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                notifyStackChanged();
            }
        });
    }

    /**
     * The listener is told at once of the current state, then on every change. The stack is
     * followed through the client this view installs; a caller that sets its own WebViewClient
     * leaves only the loadUrl/goBack/goForward calls to report it.
     */
    public void setOnStackChangedListener(OnStackChangedListener listener) {
        this.onStackChangedListener = listener;
        if (listener != null) {
            lastCanGoBack = canGoBack();
            lastCanGoForward = canGoForward();
            listener.onStackChanged(lastCanGoBack, lastCanGoForward);
        }
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        notifyStackChanged();
    }

    @Override
    public void goBack() {
        super.goBack();
        notifyStackChanged();
    }

    @Override
    public void goForward() {
        super.goForward();
        notifyStackChanged();
    }

    @Override
    public void destroy() {
        // A destroyed view must not call back into a closing screen.
        onStackChangedListener = null;
        super.destroy();
    }

    /**
     * Reports only real changes, since several page events follow one navigation.
     */
    private void notifyStackChanged() {
        if (onStackChangedListener == null) {
            return;
        }
        boolean canGoBack = canGoBack();
        boolean canGoForward = canGoForward();
        if (canGoBack != lastCanGoBack || canGoForward != lastCanGoForward) {
            lastCanGoBack = canGoBack;
            lastCanGoForward = canGoForward;
            onStackChangedListener.onStackChanged(canGoBack, canGoForward);
        }
    }
}
