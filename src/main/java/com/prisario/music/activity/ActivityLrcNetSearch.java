/*
 * Opens a web search for a track's lyrics and lets the user save lyric text they copy from the
 * results as that track's lyric file. launch checks the track and passes it and a display name as
 * extras. initData reads these back and fills in a name when none was given. initView builds the
 * toolbar, starts clipboard watching and loads the search for that name and the artist. Each copy
 * reported to onLyricCopied can open a LyricNetSaveDialog. saveLyric passes the text to a
 * LyricSaveTask, which reads this activity's music and returnResult fields and finishes it after a
 * successful write.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.web.SimpleWebView;

import clipboard.LyricClipboardHelper;

import data.BackgroundTask;

import app.dialog.LyricNetSaveDialog;

import player.MusicSetHelper;

import helper.ActivityHelper;

import skin.DialogBinder;
import skin.ThemeManager;

import app.config.ToolbarUtils;

import util.ColorUtil;
import util.ConnectivityUtil;
import util.ContextUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import weblistener.OnStackChangedListener;

import web.WebViewUtil;

/**
 * Shows a web search for the current track's lyrics. Lyric text the user copies to the clipboard
 * opens a save dialog, once for copies in quick succession.
 */
public class ActivityLrcNetSearch extends BaseActivity implements LyricClipboardHelper.Listener {

    /**
     * After initData an empty or missing extra is replaced by the track title, or by "unknown"
     * when there is no track.
     */
    private String musicName;
    /**
     * Package-visible so LyricSaveTask can read the track to save against; it is null when the
     * KEY_MUSIC extra is absent.
     */
    Music music;
    /**
     * Comes from the KEY_RESULT extra, which launch never sets, so it is false unless a caller
     * adds that extra; LyricSaveTask sets RESULT_OK only when it is true.
     */
    boolean returnResult;

    private SimpleWebView webView;
    /**
     * Kept so the web view's stack listener can show this item only while there is a page to go
     * back to.
     */
    private MenuItem backMenuItem;
    private View tipLayout;
    /**
     * Started in initView and stopped in onDestroy; copies arrive through onLyricCopied.
     */
    private LyricClipboardHelper lyricHelper;

    /**
     * Unsupported tracks get a toast and no activity is started. The extra keys here must match
     * the ones read in initData.
     */
    public static void launch(Context context, Music music, String musicName) {
        if (MusicSetHelper.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLrcNetSearch.class);
        intent.putExtra("KEY_MUSIC", music);
        intent.putExtra("KEY_MUSIC_NAME", musicName);
        ContextUtil.startActivity(context, intent);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_lyrics);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        ToolbarUtils.applyTitleStyle(toolbar);
        toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The back item steps one page back in the web history when possible; returning
                // false reports the click as not consumed.
                if (item.getItemId() == R.id.menu_lyric_back && webView.canGoBack()) {
                    webView.goBack();
                }
                return false;
            }
        });
        backMenuItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);
        int tintColor = ThemeManager.getInstance().getCurrentTheme().getIconColor();
        // The icon tint comes from the current theme's icon color, read once when the view is
        // built.
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(tintColor));

        // The helper gets this activity as listener before start, so no copy is missed between
        // starting and registering.
        lyricHelper = new LyricClipboardHelper(this);
        lyricHelper.setListener(this);
        lyricHelper.start();

        webView = rootView.findViewById(R.id.lrc_web_view);
        WebViewUtil.configure(webView, DensityUtil.dp2px(this, 16));
        webView.setOnStackChangedListener(new OnStackChangedListener() {
            @Override
            public void onStackChanged(boolean canGoBack, boolean canGoForward) {
                if (backMenuItem != null) {
                    backMenuItem.setVisible(canGoBack);
                }
            }
        });
        // The keyword joins musicName with the track's artist; without a track the artist part is
        // null.
        String name = ActivityHelper.buildKeyword(musicName, music != null ? music.getArtist() : null);
        // The keyword is URI-encoded before it is appended, so spaces or symbols in a title cannot
        // break the query string.
        webView.loadUrl("https://www.google.com/search?q=lyrics " + Uri.encode(name));
        tipLayout = rootView.findViewById(R.id.lrc_tip_layout);
        // The OK button hides the tip overlay; nothing in this activity shows it again.
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(v -> tipLayout.setVisibility(View.GONE));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_net_search;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // A null intent leaves all three fields at their defaults, so a null track and the
        // "unknown" name follow below.
        if (getIntent() != null) {
            musicName = getIntent().getStringExtra("KEY_MUSIC_NAME");
            music = getIntent().getParcelableExtra("KEY_MUSIC");
            returnResult = getIntent().getBooleanExtra("KEY_RESULT", false);
        }
        if (TextUtils.isEmpty(musicName)) {
            musicName = music != null ? music.getTitle() : "unknown";
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getStatusBarColor(DialogBinder theme) {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTranslucent(DialogBinder theme) {
        return true;
    }

    @Override
    protected boolean isDarkStatusBar(DialogBinder theme) {
        return theme.isLightTheme();
    }

    /**
     * Returning true marks a target as styled here so the base styling is skipped; every other
     * target falls through to super.
     */
    @Override
    public boolean applyTheme(DialogBinder theme, Object target, View view) {
        if ("simpleWebProgressBar".equals(target)) {
            Drawable drawable = ColorUtil.createProgressDrawable(0x1A000000, 0xFFEE980D, 16);
            ((ProgressBar) view).setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (params != null) {
                params.leftMargin = params.rightMargin = DensityUtil.dp2px(this, 20);
                view.setLayoutParams(params);
            }
            return true;
        }
        if ("simpleWebView".equals(target) || "simpleWebViewContainer".equals(target) || "simpleWebErrorContainer".equals(target)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        }
        if ("lyricTipView".equals(target)) {
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(this, 12), 0xFFEE980D));
            return true;
        }
        // On a dark theme with no picture background the title background is left unstyled by
        // returning true; every other case goes to the base.
        if ("titleBackgroundColor".equals(target) && !theme.isLightTheme() && !theme.hasPictureBackground()) {
            return true;
        }
        return super.applyTheme(theme, target, view);
    }

    @Override
    public void finish() {
        // Zero animation ids close the screen with no transition on every finish path, including
        // the one LyricSaveTask takes.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onLyricCopied(String lyricText) {
        // A copy right after another is ignored, so only one save dialog opens.
        if (ConnectivityUtil.isConnected()) {
            // The dialog opens only when ConnectivityUtil.isConnected returns true; otherwise the
            // copy is dropped with no feedback.
            LyricNetSaveDialog.newInstance(lyricText).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and leaves the activity only once there is no page left
        // to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clipboard watching is stopped before the web view is destroyed; both are null-checked in
        // case initView never ran.
        if (lyricHelper != null) {
            lyricHelper.stop();
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the web view pauses and resumes along with the activity.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * The write runs through BackgroundTask; the task finishes this activity on success, or shows
     * a toast and leaves it open on failure.
     */
    public void saveLyric(String lyricText) {
        BackgroundTask.execute(new LyricSaveTask(this, lyricText));
    }
}
