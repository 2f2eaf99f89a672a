package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.fragment.LyricFragment;
import app.fragment.MusicPlayFragment;
import audio.mp3.free.music.player.R;
import player.PlayerManager;
import skin.DialogBinder;

/**
 * The full-screen player, opened plainly (no extras) from the mini player, the lists and the side
 * menu. It shows the player page ({@link MusicPlayFragment}); a tap on its lyrics lays the
 * full-screen lyric page ({@link LyricFragment}) over it, which leaves with the back key. "Go to
 * album/artist" from the page and its song menu opens that set's song list screen.
 */
public class MusicPlayActivity extends BaseActivity {

    private View translucentLayer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        translucentLayer = rootView.findViewById(R.id.music_play_translucent);
        // After a re-creation the fragment manager brings the pages back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MusicPlayFragment.newInstance(),
                            MusicPlayFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            showCurrentMusic(page);
        }
    }

    /**
     * The player only reports changes: a page is given the song there is now, both when it is new
     * and when the screen comes back after changes went by unseen.
     */
    private void showCurrentMusic(Fragment page) {
        if (page.getView() == null) {
            return;
        }
        Music music = PlayerManager.getInstance().getCurrentMusic();
        // With an empty queue the pages show the placeholder song the player page's buttons refuse.
        music = music != null ? music : Music.createEmpty();
        if (page instanceof MusicPlayFragment) {
            ((MusicPlayFragment) page).onMusicChanged(music);
        } else if (page instanceof LyricFragment) {
            ((LyricFragment) page).onMusicChanged(music);
        }
    }

    /** The white controls lie over a dark backdrop, so the status bar keeps light icons. */
    @Override
    protected boolean isDarkStatusBar(DialogBinder theme) {
        return false;
    }

    /** A tap on the loaded lyrics of the player page: shows them full screen. */
    public void onLyricClicked() {
        LyricFragment page = new LyricFragment();
        showFragment(page, true, true);
        getSupportFragmentManager().executePendingTransactions();
        showCurrentMusic(page);
    }

    /** Opens the song list of {@code set} (the album or artist of the song playing), if found. */
    public void openMusicSet(MusicSet set) {
        if (set != null && !isFinishing()) {
            ActivityRelativeAlbum.open(this, set, true);
        }
    }

    /**
     * Darkens the screen's backdrop (true) while a page with see-through parts, such as the play
     * queue, is shown in it, so that page reads well; false shows the backdrop plainly again.
     * The window itself stays opaque (this screen's theme is not a translucent one, so the
     * platform's window conversion would do nothing), which also keeps it working below API 30.
     *
     * @return true, the backdrop is set
     */
    @Override
    public boolean setTranslucent(boolean translucent) {
        if (translucentLayer != null) {
            translucentLayer.setVisibility(translucent ? View.VISIBLE : View.GONE);
        }
        return true;
    }
}
