/*
 * Lets the user find artwork on the web. start launches it for a result with a search keyword, and
 * initView opens a Google image search for that keyword in a SimpleWebView. A long press on web
 * content goes through WebLongClickHelper to longClickListener, which opens a SaveDialog for the
 * pressed URL when the device is online. saveBitmap writes a bitmap to a cache file on a
 * background task, then starts a square crop on the UI thread with request code 12. The toolbar
 * back item and the system back key both step back through web history before the screen closes.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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

import com.prisario.crop.Crop;
import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.web.SimpleWebView;

import web.WebLongClickHelper;

import java.io.File;

import image.ImageFileHelper;

import util.ConnectivityUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.FileNameUtils;
import util.ScreenUtil;
import util.StatusBarUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import app.config.BitmapUtils;

import web.WebViewUtil;

import data.BackgroundTask;

import dialog.SaveDialog;

public class ActivityArtworkSearch extends BaseActivity {
    private SimpleWebView webView;
    private MenuItem backMenuItem;
    private String searchKeyword;
    private View toastView;
    private View tipView;
    /**
     * Posted by showToast with a delay, so the toast hides itself after it has been shown.
     */
    private final Runnable hideToastTask = () -> toastView.setVisibility(View.GONE);

    /**
     * A too-quick repeat long press does nothing. Otherwise the tip is hidden before the save
     * dialog opens.
     */
    private final WebLongClickHelper.Callback longClickListener = url -> {
        // With no connection the long press is ignored and the tip stays visible.
        if (ConnectivityUtil.isConnected()) {
            hideTip();
            SaveDialog.newInstance(url).show(getSupportFragmentManager(), null);
        }
    };

    private void hideTip() {
        // Called from the tip's own button and before the save dialog opens.
        if (tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        }
    }

    public static void start(Activity activity, String searchKeyword, int requestCode) {
        Intent intent = new Intent(activity, ActivityArtworkSearch.class);
        intent.putExtra("KEY_SEARCH_KEYWORD", searchKeyword);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_artwork_close);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.menu_activity_artwork_search);
        toolbar.setOnMenuItemClickListener(item -> {
            // Only the back item acts, and only when the page has history; returning false reports
            // the click as not consumed.
            if (item.getItemId() == R.id.menu_artwork_back && webView.canGoBack()) {
                webView.goBack();
            }
            return false;
        });
        // Kept in a field so the stack listener below can show or hide it.
        backMenuItem = toolbar.getMenu().findItem(R.id.menu_artwork_back);
        int color = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        MenuItemCompat.setIconTintList(backMenuItem, ColorStateList.valueOf(color));

        toastView = view.findViewById(R.id.artwork_toast);
        toastView.setVisibility(View.GONE);

        tipView = view.findViewById(R.id.album_tip_layout);
        view.findViewById(R.id.album_tip_button).setOnClickListener(v -> hideTip());
        webView = view.findViewById(R.id.album_web_view);
        WebViewUtil.configure(webView, DensityUtil.dp2px(this, 16));
        // Shows the back item only while the page has history, e.g. after following a result link
        // canGoBack is true and the item appears.
        webView.setOnStackChangedListener((canGoBack, canGoForward) -> {
            if (backMenuItem != null) {
                backMenuItem.setVisible(canGoBack);
            }
        });
        // Uri.encode escapes the keyword so spaces and symbols stay one query value, e.g. "a b"
        // becomes "a%20b".
        webView.loadUrl(String.format("https://www.google.com/search?&source=lnms&tbm=isch&q=%s", Uri.encode(searchKeyword)));
        webView.setOnLongClickListener(new WebLongClickHelper(webView, longClickListener));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    @Override
    protected boolean initData(Bundle bundle) {
        // With no keyword extra this returns true without calling the base initData; otherwise the
        // base decides the result.
        searchKeyword = getIntent().getStringExtra("KEY_SEARCH_KEYWORD");
        if (searchKeyword == null) {
            return true;
        }
        return super.initData(bundle);
    }

    @Override
    protected int getStatusBarColor(DialogBinder dialogBinder) {
        // The status bar is white and translucent, with dark icons chosen only for a light theme.
        return 0xffffffff;
    }

    @Override
    protected boolean isStatusBarTranslucent(DialogBinder dialogBinder) {
        return true;
    }

    @Override
    protected boolean isDarkStatusBar(DialogBinder dialogBinder) {
        return dialogBinder.isLightTheme();
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        if ("simpleWebProgressBar".equals(tag)) {
            // Track is translucent black, progress is orange, and 16 is passed to
            // createProgressDrawable as given.
            Drawable drawable = ColorUtil.createProgressDrawable(0x1a000000, 0xffee980d, 16);
            ((ProgressBar) view).setProgressDrawable(drawable);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Layout params may be absent, in which case only the drawable changes and the 20dp
            // side margins are skipped.
            if (params != null) {
                params.leftMargin = params.rightMargin = DensityUtil.dp2px(this, 20);
                view.setLayoutParams(params);
            }
            return true;
        } else if ("simpleWebView".equals(tag) || "simpleWebViewContainer".equals(tag) || "simpleWebErrorContainer".equals(tag)) {
            // Clears the backgrounds of the web view and its containers so the activity background
            // shows through.
            view.setBackgroundColor(Color.TRANSPARENT);
            return true;
        } else if ("artworkToast".equals(tag) || "artworkTipView".equals(tag)) {
            // A radius of 1000 px turns the toast into a pill for any normal height, while the tip
            // view gets 12dp corners.
            view.setBackground(ColorUtil.createRoundDrawable("artworkToast".equals(tag) ? 1000 : DensityUtil.dp2px(this, 12), 0xffee980d));
            return true;
        } else if ("titleBackgroundColor".equals(tag)) {
            // Only light or dark themes get the base title styling; any other theme returns true
            // and leaves the view as laid out.
            if (binder.isLightTheme() || binder.isDark()) {
                return super.applyTheme(binder, tag, view);
            }
            return true;
        }
        return super.applyTheme(binder, tag, view);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every close path, including the toolbar close icon, so the screen disappears
        // without an exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through web history, and closes the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded because destroy can come before initView has assigned the view.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    public void saveBitmap(Bitmap bitmap) {
        BackgroundTask.execute(() -> {
            // The timestamp in the name gives each call its own file under the cache folder.
            String target = FileNameUtils.getBasePath() + "cache/Artwork_" + System.currentTimeMillis();
            BitmapUtils.saveBitmap(bitmap, target);
            // Crop is started on the UI thread, and only after saveBitmap has written the file it
            // reads.
            runOnUiThread(() -> {
                int maxSize = ScreenUtil.getScreenWidth(ActivityArtworkSearch.this);
                int maxHeight = ScreenUtil.getScreenHeight(ActivityArtworkSearch.this);
                Crop.Options options = new Crop.Options();
                // Decoding is capped at the screen height, and the 1:1 result is capped at the
                // screen width, e.g. a 1080x2340 screen gives a 2340 decode limit and at most
                // 1080x1080 output.
                options.setMaxBitmapSize(maxHeight);
                Crop.of(Uri.fromFile(new File(target)), Uri.fromFile(ImageFileHelper.createTempFile(false)))
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(maxSize, maxSize)
                        .withOptions(options)
                        .start(ActivityArtworkSearch.this, 12);
            });
        });
    }

    public void showToast() {
        toastView.setVisibility(View.VISIBLE);
        // Removing the pending hide restarts the 2-second timer, so repeated calls keep the toast
        // visible until 2 s after the last one.
        toastView.removeCallbacks(hideToastTask);
        toastView.postDelayed(hideToastTask, 2000);
    }
}
