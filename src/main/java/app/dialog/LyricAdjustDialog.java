/*
 * A small dialog that changes the lyric offset of whatever song is playing. onCreateView wires all
 * four buttons to onClick and fills the label through onMusicChanged. Each tap reads the current
 * song's offset, changes it on the Music object, saves it off the main thread, updates the label
 * and posts an event. onMusicChanged refreshes the label when the song changes while the dialog is
 * open.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.prisario.music.entity.Music;

import base.BaseDialog;
import data.BackgroundTask;
import data.MusicManager;
import l6.LyricOffsetEvent;
import player.PlayerManager;

/**
 * Moves the current song's lyric in time, half a second per tap, so the lines meet the singing.
 * A positive offset shows each line earlier. Each change is posted as a {@link LyricOffsetEvent},
 * so every lyric view of the song follows at once.
 */
public class LyricAdjustDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Milliseconds per tap: showOffset divides by 1000, so one tap moves the label by 0.5s.
     */
    private static final int STEP = 500;
    private TextView offsetText;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_adjust, container, false);
        offsetText = view.findViewById(R.id.lyric_adjust_offset);
        view.findViewById(R.id.lyric_adjust_minus).setOnClickListener(this);
        view.findViewById(R.id.lyric_adjust_plus).setOnClickListener(this);
        view.findViewById(R.id.lyric_adjust_reset).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        // Reuses the song-change path so the label starts at the stored offset, or "normal" with
        // no song.
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_ok) {
            dismiss();
            return;
        }
        // The song is read on every tap rather than kept, so after a song change the taps adjust
        // the new song; with nothing playing they do nothing.
        Music music = PlayerManager.getInstance().getCurrentMusic();
        if (music == null) {
            return;
        }
        int offset = music.getTimeOffset();
        if (id == R.id.lyric_adjust_minus) {
            offset -= STEP;
        } else if (id == R.id.lyric_adjust_plus) {
            offset += STEP;
        } else {
            // OK has already returned, so the only other button reaching here is reset.
            offset = 0;
        }
        // The object is changed first so the label and the posted event already see the new value
        // while the save runs in the background.
        music.setTimeOffset(offset);
        BackgroundTask.execute(() -> MusicManager.getInstance().setTimeOffset(music));
        showOffset(offset);
        PlayerManager.getInstance().postEvent(new LyricOffsetEvent(music));
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        showOffset(music != null ? music.getTimeOffset() : 0);
    }

    /** 1500 shows "+1.5s", -500 "-0.5s", 0 the "normal" text. */
    private void showOffset(int offset) {
        if (offsetText == null) {
            return;
        }
        if (offset == 0) {
            offsetText.setText(R.string.lrc_time_normal);
        } else {
            // No "+" is needed for negative values because the float prints its own minus sign,
            // e.g. -1500 gives "-1.5s".
            offsetText.setText((offset > 0 ? "+" : "") + (offset / 1000F) + "s");
        }
    }
}
