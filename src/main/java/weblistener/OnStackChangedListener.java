package weblistener;

/**
 * Told by a SimpleWebView when its page history changes, so a screen can show its "back" item
 * only while there is a page to go back to.
 */
public interface OnStackChangedListener {
    void onStackChanged(boolean canGoBack, boolean canGoForward);
}
