package clipboard;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Lyric text from the clipboard: reads what is on it now (the lyric editor offers it for
 * pasting), and, while started, tells a {@link Listener} about each text copied (the web lyric
 * search offers to save it).
 */
public class LyricClipboardHelper implements ClipboardManager.OnPrimaryClipChangedListener {

    /** Told on the main thread about text copied while the helper runs. */
    public interface Listener {
        void onLyricCopied(String lyricText);
    }

    private final Activity activity;
    private final ClipboardManager clipboard;
    private Listener listener;
    private boolean started;

    public LyricClipboardHelper(Activity activity) {
        this.activity = activity;
        this.clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts watching the clipboard; {@link #stop()} ends it. */
    public void start() {
        if (!started && clipboard != null) {
            clipboard.addPrimaryClipChangedListener(this);
            started = true;
        }
    }

    public void stop() {
        if (started) {
            clipboard.removePrimaryClipChangedListener(this);
            started = false;
        }
    }

    /** The text on the clipboard, trimmed; null when it holds none. */
    public String getClipboardText() {
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(activity);
        if (text == null) {
            return null;
        }
        String trimmed = text.toString().trim();
        return TextUtils.isEmpty(trimmed) ? null : trimmed;
    }

    @Override
    public void onPrimaryClipChanged() {
        // A screen that is closing gets no more text.
        if (listener == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String text = getClipboardText();
        if (text != null) {
            listener.onLyricCopied(text);
        }
    }
}
