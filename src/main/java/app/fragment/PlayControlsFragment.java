/*
 * Fills the control-bar views inherited from BaseControlFragment: previous, play/pause and next
 * icons, a favourite toggle on the right and a play-queue shortcut on the left. It also refreshes
 * the album art and favourite state whenever the playing music changes.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;

import app.config.ViewPulseAnimator;

import image.AlbumArtLoader;

import player.PlayerManager;

public class PlayControlsFragment extends BaseControlFragment {

    public static PlayControlsFragment newInstance() {
        PlayControlsFragment fragment = new PlayControlsFragment();
        // Arguments are set to an empty Bundle instead of being left null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void onMusicUpdated(Music music) {
        AlbumArtLoader.load(albumImage, music);
        // The right button's selected state follows the track's favourite flag.
        rightButton.setSelected(music.isFavorite());
    }

    @Override
    protected void bindViews() {
        previousButton.setImageResource(R.drawable.vector_music_play_previous);
        playPauseButton.setImageResource(R.drawable.vector_music_play_pause_selector);
        nextButton.setImageResource(R.drawable.vector_music_play_next);
        rightButton.setTag("favoriteIcon");
        rightButton.setImageResource(R.drawable.vector_bottom_favorite_selector);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pulse animation plays only when toggleFavorite returns true.
                if (PlayerManager.getInstance().toggleFavorite(currentMusic)) {
                    ViewPulseAnimator.getInstance().pulse(v);
                }
            }
        });
        leftButton.setImageResource(R.drawable.vector_playlist_white);
        leftButton.setOnClickListener(v -> ActivityPlayQueue.start(activity));
    }
}
