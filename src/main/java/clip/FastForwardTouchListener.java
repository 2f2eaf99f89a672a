package clip;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a seek button that repeats while held: one step at once on the press, then
 * after a short pause a step every {@link #REPEAT_INTERVAL_MILLIS} until the finger lifts.
 */
public class FastForwardTouchListener implements View.OnTouchListener {

    private static final int FIRST_REPEAT_DELAY_MILLIS = 400;
    private static final int REPEAT_INTERVAL_MILLIS = 100;

    /** Told of every step of the pressed view. */
    public interface Listener {
        void onFastForward(View target);
    }

    private final Listener listener;
    private View pressedView;

    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            if (pressedView != null) {
                listener.onFastForward(pressedView);
                pressedView.postDelayed(this, REPEAT_INTERVAL_MILLIS);
            }
        }
    };

    public FastForwardTouchListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!view.isEnabled()) {
                    return false;
                }
                pressedView = view;
                view.setPressed(true);
                listener.onFastForward(view);
                view.postDelayed(repeatTask, FIRST_REPEAT_DELAY_MILLIS);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(repeatTask);
                view.setPressed(false);
                pressedView = null;
                return true;
            default:
                return pressedView != null;
        }
    }
}
