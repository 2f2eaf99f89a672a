/*
 * Splits taps into single and double clicks: a first tap arms a 300 ms timer on the view, and a
 * second tap before it fires cancels the timer and calls onDoubleClick. Otherwise resetTask calls
 * onSingleClick with the last tapped view.
 */
package app.lyric;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private boolean waiting = false;
    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            waiting = false;
            onSingleClick(lastView);
        }
    };

    private View lastView;

    protected void onSingleClick(View v) {

    }

    @Override
    public final void onClick(View v) {
        lastView = v;
        if (waiting) {
            v.removeCallbacks(resetTask);
            waiting = false;
            onDoubleClick(v);
        } else {
            waiting = true;
            v.postDelayed(resetTask, 300);
        }
    }

    protected abstract void onDoubleClick(View v);
}
