/*
 * Shows the current song's lyrics full screen with its title and artist, kept in step with the
 * player. initView builds the LyricLockController around the lyric view and pushes the stored
 * style and the play state into it. After that, the player callbacks feed in progress, song
 * changes and play state, while bus events restyle the view or shift its timing. The presenter is
 * active only between onResume and onPause, and onResume resyncs the view to the player's
 * position.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import app.lyric.DoubleClickListener;

import app.event.LyricStyleEvent;

import app.base.BaseFragment;

import loader.LyricLoader;
import lrc.LyricLockController;
import l6.LyricOffsetEvent;

import util.MusicHelper;

import app.config.MusicPreferences;

import player.PlayerManager;

public class LyricFragment extends BaseFragment {

  private LyricView lyricView;
  private TextView titleView;
  private TextView artistView;
  /**
   * Created in initView; onPlayStateChanged, onPause and onResume use it without a null check, so
   * they rely on initView having run first.
   */
  private LyricLockController lyricPresenter;
  /**
   * Last song shown; it tells a new song from a repeated notification and is matched against
   * offset events.
   */
  private Music currentMusic;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_play_full_lyric;
  }

  @Override
  protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    rootView.findViewById(R.id.full_lyric_back).setOnClickListener(it -> close());
    titleView = rootView.findViewById(R.id.full_lyric_title);
    artistView = rootView.findViewById(R.id.full_lyric_artist);
    lyricView = rootView.findViewById(R.id.full_lyric_view);
    lyricView.setOnClickListener(
        new DoubleClickListener() {
          @Override
          protected void onDoubleClick(View v) {
            close();
          }
        });
    lyricPresenter = new LyricLockController((BaseActivity) activity, lyricView);
    lyricPresenter.setEnabled(true);
    // Pushes the stored style preferences once so the view starts styled instead of waiting for a
    // style event.
    applyDisplaySettings(new LyricStyleEvent(true, true, false, true, true));
    onPlayStateChanged(PlayerManager.getInstance().isPlaying());
  }

  /**
   * Each flag in the event refreshes only its own setting from MusicPreferences. The view part is
   * skipped while lyricView is still null, and the presenter receives the same event either way.
   */
  public void applyDisplaySettings(LyricStyleEvent event) {
    if (lyricView != null) {
      if (event.isTextSizeChanged()) {
        lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
      }
      if (event.isTextColorChanged()) {
        lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
      }
      if (event.isAlignChanged()) {
        // 1 is used when no alignment has been stored, as 0 is below for the typeface.
        int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
        lyricView.setTextAlign(align);
      }
      if (event.isTypefaceChanged()) {
        int typeface = MusicPreferences.getInstance().getInt("lyric_style", 0);
        lyricView.setTextTypeface(typeface);
      }
    }
    if (lyricPresenter != null) {
      lyricPresenter.applyStyle(event);
    }
  }

  @Override
  public void onPlayStateChanged(boolean isPlaying) {
    lyricPresenter.setPlaying(isPlaying);
  }

  @Override
  public void onEvent(Object message) {
    super.onEvent(message);
    if (message instanceof LyricStyleEvent) {
      applyDisplaySettings((LyricStyleEvent) message);
    } else if (message instanceof LyricOffsetEvent) {
      Music music = ((LyricOffsetEvent) message).getMusic();
      // Offset changes for any other song are ignored.
      if (MusicHelper.isEqual(currentMusic, music)) {
        lyricView.setTimeOffset(music.getTimeOffset());
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    lyricPresenter.setActive(false);
  }

  @Override
  public void onResume() {
    super.onResume();
    lyricPresenter.setActive(true);
    // Moves the lyric view to the player's current position when the page comes back.
    updateProgress(PlayerManager.getInstance().getProgress());
  }

  @Override
  public void updateProgress(int time) {
    lyricView.setCurrentTime(time);
  }

  @Override
  public void onMusicChanged(Music music) {
    // With an empty queue the page shows the placeholder song.
    music = music != null ? music : Music.createEmpty();
    titleView.setText(music.getTitle());
    artistView.setText(music.getArtist());
    LyricLoader.bindLyric(lyricView, music);
    // Offset and time are reset only for a different song, so a repeated notification for the same
    // song keeps the current position.
    if (lyricView != null && !MusicHelper.isEqual(music, currentMusic)) {
      lyricView.setTimeOffset(music.getTimeOffset());
      lyricView.setCurrentTime(0);
    }
    currentMusic = music;
  }
}
