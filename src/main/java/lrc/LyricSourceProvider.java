package lrc;

import android.content.Context;

import audio.mp3.free.music.player.R;

import com.prisario.music.model.lrc.view.LyricView;

import app.lyric.LyricHintStyle;
import app.lyric.LyricLine;
import app.lyric.LyricListStyle;

import lyric.LyricCallback;
import lyric.MusicLyricRequest;

/**
 * Puts what {@link loader.LyricLoader} finds into one {@link LyricView}. Loaded lines are drawn by
 * the default style; for the other states subclasses choose the line to show through
 * {@link #createLine}. Only the provider last made for a view may change it, so an older, slower
 * load is dropped.
 */
public class LyricSourceProvider implements LyricCallback {

    /**
     * Told the {@link LyricProvider} state: STATE_LOADING when the lookup starts, then the state
     * it ended in.
     */
    public interface OnLyricStateListener {
        void onStateChanged(int state);
    }

    private final LyricView lyricView;
    private OnLyricStateListener stateListener;

    public LyricSourceProvider(LyricView lyricView) {
        this.lyricView = lyricView;
        lyricView.setLyricSource(this);
    }

    public void setOnLyricStateListener(OnLyricStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * The line shown for a lyric that did not load (not found, failed, or none chosen). The
     * default is {@link #createDefaultLine}.
     */
    public LyricLine createLine(LyricView lyricView, LyricProvider provider) {
        return createDefaultLine(lyricView, provider);
    }

    /**
     * Loaded lines scroll with the song; "none chosen" shows "No lyrics" and the other states
     * "No lyrics found".
     */
    public LyricLine createDefaultLine(LyricView lyricView, LyricProvider provider) {
        switch (provider.getState()) {
            case LyricProvider.STATE_LOADED:
                return new LyricListStyle(provider);
            case LyricProvider.STATE_LOADING:
                return new LyricHintStyle("");
            case LyricProvider.STATE_NONE:
                return new LyricHintStyle(lyricView.getContext().getString(R.string.no_lrc_4));
            default:
                return new LyricHintStyle(lyricView.getContext().getString(R.string.no_lrc_1));
        }
    }

    @Override
    public boolean canLoad(Context context) {
        return lyricView.getContext() == context;
    }

    @Override
    public boolean shouldHandle(MusicLyricRequest request) {
        return lyricView.getLyricSource() == this;
    }

    @Override
    public void onLoadStart(MusicLyricRequest request) {
        if (shouldHandle(request)) {
            lyricView.setLyricLine(null);
            notifyState(LyricProvider.STATE_LOADING);
        }
    }

    @Override
    public void onLyricLoaded(MusicLyricRequest request, LyricProvider provider) {
        // Loaded lines always use the default style: subclasses only choose the hint lines.
        LyricLine line = provider.getState() == LyricProvider.STATE_LOADED
                ? createDefaultLine(lyricView, provider) : createLine(lyricView, provider);
        lyricView.setLyricLine(line);
        notifyState(provider.getState());
    }

    private void notifyState(int state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }
}
