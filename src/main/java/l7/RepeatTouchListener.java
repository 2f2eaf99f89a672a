package l7;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a button that acts again and again while held (e.g. seeking on the play
 * screen): a tap runs the click action (the repeat action when none is given); holding the button
 * for {@code interval} ms starts the repeat action, run every {@code interval} ms until release.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    /** What the button does. */
    public interface Action {
        void onAction(View view);
    }

    private final long interval;
    private final Action repeatAction;
    private final Action clickAction;
    private View touchedView;
    private boolean repeated;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (touchedView == null) {
                return;
            }
            repeated = true;
            repeatAction.onAction(touchedView);
            touchedView.postDelayed(this, interval);
        }
    };

    /** A tap and each repeat both run {@code repeatAction}. */
    public RepeatTouchListener(long interval, Action repeatAction) {
        this(interval, repeatAction, null);
    }

    /** A tap runs {@code clickAction}; holding repeats {@code repeatAction}. */
    public RepeatTouchListener(long interval, Action repeatAction, Action clickAction) {
        this.interval = interval;
        this.repeatAction = repeatAction;
        this.clickAction = clickAction;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stop();
                touchedView = v;
                repeated = false;
                v.setPressed(true);
                v.postDelayed(repeater, interval);
                return true;
            case MotionEvent.ACTION_UP:
                boolean wasRepeating = repeated;
                stop();
                v.setPressed(false);
                if (!wasRepeating) {
                    (clickAction != null ? clickAction : repeatAction).onAction(v);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                stop();
                v.setPressed(false);
                return true;
            default:
                return true;
        }
    }

    private void stop() {
        if (touchedView != null) {
            touchedView.removeCallbacks(repeater);
            touchedView = null;
        }
    }
}
