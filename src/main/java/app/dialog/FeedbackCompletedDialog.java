/*
 * Shows a one-button confirmation dialog with the backdrop dimmed to 0.7. Tapping OK closes the
 * dialog and then finishes the activity that hosts it, which must be a BaseActivity for the cast
 * to succeed.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import base.BaseDialog;

public class FeedbackCompletedDialog extends BaseDialog {
    public static FeedbackCompletedDialog newInstance() {
        return new FeedbackCompletedDialog();
    }

    @Override
    protected float getDimAmount() {
        return 0.7f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_feedback_completed, null);
        // The dialog is dismissed before the activity is finished, so one tap closes both the
        // dialog and the screen that opened it.
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> {
            dismiss();
            ((BaseActivity) activity).finish();
        });
        return view;
    }
}
