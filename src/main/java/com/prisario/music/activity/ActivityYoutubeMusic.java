/*
 * Shows a mobile YouTube search page inside an embedded web view for a text passed in through the
 * intent. start() puts the text under "KEY_TEXT"; initData reads it back, falling back to
 * "Unknown"; and initView then builds the encoded search URL, so initData has to run first. A
 * toolbar back item is shown only while the web history allows going back, and the hardware back
 * key walks that history before leaving. The web view's pause, resume and destroy calls follow the
 * activity lifecycle, and applyTheme restyles the tagged parts of the web page container.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.web.SimpleWebView;

import app.config.ToolbarUtils;

import skin.DialogBinder;
import skin.ThemeManager;

import util.ColorUtil;
import util.ContextUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import web.WebViewUtil;

public class ActivityYoutubeMusic extends BaseActivity {
    private SimpleWebView webView;
    private String searchText;

    /**
     * The title becomes the search query; a null title ends up as the search text "Unknown".
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, ActivityYoutubeMusic.class);
        intent.putExtra("KEY_TEXT", title);
        ContextUtil.startActivity(context, intent);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search_from_youtube);
        toolbar.setNavigationIcon(R.drawable.vector_lyric_net_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        ToolbarUtils.applyTitleStyle(toolbar);

        toolbar.inflateMenu(R.menu.menu_activity_lyric_net_search);
        // The back item steps one page back in the web history when there is one. Returning false
        // leaves the click open to other handlers.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_lyric_back) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
            return false;
        });
        // The field is filled here, before the stack listener below starts reading it.
        lyricBackItem = toolbar.getMenu().findItem(R.id.menu_lyric_back);
        int skinColor = ThemeManager.getInstance().getCurrentTheme().getIconColor();
        MenuItemCompat.setIconTintList(lyricBackItem, ColorStateList.valueOf(skinColor));

        webView = contentView.findViewById(R.id.lrc_web_view);
        WebViewUtil.configure(webView, DensityUtil.dp2px(this, 16));
        // Shows the back item only while the web view reports it can go back, so it is hidden on
        // the first results page.
        webView.setOnStackChangedListener((canGoBack, canGoForward) -> {
            if (lyricBackItem != null) {
                lyricBackItem.setVisible(canGoBack);
            }
        });
        // Uri.encode escapes spaces and reserved characters in the query, so a title such as "A &
        // B" stays a single query value.
        webView.loadUrl("https://m.youtube.com/results?search_query=" + Uri.encode(searchText));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_youtube_music;
    }

    /**
     * searchText must be set here, before initView builds the search URL.
     */
    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            searchText = getIntent().getStringExtra("KEY_TEXT");
        }
        if (searchText == null) {
            searchText = "Unknown";
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getStatusBarColor(DialogBinder config) {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTranslucent(DialogBinder config) {
        return true;
    }

    @Override
    protected boolean isDarkStatusBar(DialogBinder config) {
        return config.isLightTheme();
    }

    @Override
    public boolean applyTheme(DialogBinder config, Object tag, View view) {
        if ("simpleWebProgressBar".equals(tag)) {
            Drawable drawable = ColorUtil.createProgressDrawable(0x1A000000, 0xFFEE980D, 16);
            ((ProgressBar) view).setProgressDrawable(drawable);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The margins are applied only when the progress bar's parent gives it margin layout
            // params; otherwise only the drawable changes.
            if (marginLayoutParams != null) {
                marginLayoutParams.leftMargin = marginLayoutParams.rightMargin = DensityUtil.dp2px(this, 20);
                view.setLayoutParams(marginLayoutParams);
            }
            return true;
        } else if ("simpleWebView".equals(tag) || "simpleWebViewContainer".equals(tag) || "simpleWebErrorContainer".equals(tag)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        } else if ("lyricTipView".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(this, 12), 0xFFEE980D));
            return true;
        } else if ("titleBackgroundColor".equals(tag)) {
            // On a dark, non-custom theme the title background is left without any styling by
            // returning true before super runs.
            if (!config.isLightTheme() && !config.isCustom()) {
                return true;
            }
        }
        return super.applyTheme(config, tag, view);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations makes the activity close without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private MenuItem lyricBackItem;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView can still be null here if the activity is destroyed before initView has run.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume assume initView has already set webView.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
