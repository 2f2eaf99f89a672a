package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityFeedback;

import base.BaseDialog;

/**
 * Asks whether the user wants to report a problem with the lyrics, and opens the feedback screen
 * when so.
 */
public class FeedbackDialog extends BaseDialog {

    public static FeedbackDialog newInstance() {
        return new FeedbackDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_feedback, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> {
            dismiss();
            ActivityFeedback.start(activity);
        });
        return view;
    }
}
