package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.model.scan.MusicScanner;
import com.prisario.music.model.scan.ScanResult;

import java.util.ArrayList;

import app.config.MusicPreferences;
import skin.DialogBinder;
import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

/**
 * The library scan screen: shows which folders the scan keeps (chosen in
 * {@link ScanSettingActivity}, kept in MusicPreferences for every later scan), runs
 * {@link MusicScanner} with a progress ring and the file being read, and says what changed.
 */
public class ScanMusicActivity extends BaseActivity implements MusicScanner.Listener {

    private static final String EXTRA_AUTO_START = "autoStart";
    private static final int REQUEST_SCAN_SETTING = 1;

    private boolean autoStart;
    /** Whether the scan this screen started is still running. */
    private boolean scanning;
    private MusicScanProgressView progressView;
    private TextView stateText;
    private TextView pathText;
    private TextView foldersText;
    private TextView startButton;

    /**
     * Opens the screen. Every caller (the drawer's scan item, the "rescan library" button of an
     * empty song or album list, the folder list's footer) passes true: the user asked for a scan,
     * so it starts at once; false only shows the screen.
     */
    public static void start(Context context, boolean autoStart) {
        Intent intent = new Intent(context, ScanMusicActivity.class);
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected boolean initData(Bundle bundle) {
        autoStart = getIntent() != null && getIntent().getBooleanExtra(EXTRA_AUTO_START, false);
        return super.initData(bundle);
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_music);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressView = findViewById(R.id.scan_music_progress);
        stateText = findViewById(R.id.scan_music_state);
        pathText = findViewById(R.id.scan_music_path);
        foldersText = findViewById(R.id.scan_music_folders);
        startButton = findViewById(R.id.scan_music_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanning) {
                    // The scanner then writes nothing: the library stays as it was.
                    MusicScanner.getInstance().cancel();
                } else {
                    startScan();
                }
            }
        });
        findViewById(R.id.scan_music_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!scanning) {
                    ScanSettingActivity.startForResult(ScanMusicActivity.this,
                            MusicPreferences.getInstance().getScanFolders(), REQUEST_SCAN_SETTING);
                }
            }
        });
        showFolders();
        showState();
        // A re-made screen (saved state) does not scan again by itself.
        if (autoStart && savedInstanceState == null) {
            startScan();
        }
    }

    /** Scans the chosen folders (all of the device when none are chosen). */
    private void startScan() {
        ArrayList<String> folders = MusicPreferences.getInstance().getScanFolders();
        if (!MusicScanner.getInstance().start(folders, this)) {
            ToastUtil.show(this, R.string.scan_busy);
            return;
        }
        scanning = true;
        pathText.setText(null);
        stateText.setText(R.string.scan_running);
        showState();
    }

    private void showState() {
        startButton.setText(scanning ? R.string.scan_stop : R.string.scan_start);
        if (scanning) {
            progressView.startScan();
        } else {
            progressView.stopScan();
        }
    }

    private void showFolders() {
        ArrayList<String> folders = MusicPreferences.getInstance().getScanFolders();
        foldersText.setText(folders.isEmpty() ? getString(R.string.scan_folders_all)
                : getString(R.string.scan_folders_chosen, TextUtils.join(", ", folders)));
    }

    @Override
    public void onScanProgress(int index, int total, String path) {
        // The scan goes on after the screen closed; only a live screen shows it.
        if (isDestroyed()) {
            return;
        }
        stateText.setText(getString(R.string.scan_progress, index, total));
        pathText.setText(path);
    }

    @Override
    public void onScanFinished(ScanResult result) {
        if (isDestroyed()) {
            return;
        }
        scanning = false;
        showState();
        pathText.setText(null);
        if (result.isFailed()) {
            stateText.setText(R.string.scan_failed);
        } else if (result.isCancelled()) {
            stateText.setText(R.string.scan_cancelled);
        } else {
            stateText.setText(getString(R.string.scan_finished, result.getKeptCount(),
                    result.getAddedCount(), result.getDroppedCount()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ScanSettingActivity answers only through its start button; back leaves the choice as is.
        if (requestCode != REQUEST_SCAN_SETTING || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("selectPaths");
        if (paths == null) {
            return;
        }
        // Kept for every later scan too; nothing ticked means the whole device again.
        MusicPreferences.getInstance().setScanFolders(paths);
        showFolders();
        startScan();
    }

    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        if ("MusicScanProgressView".equals(tag)) {
            ((MusicScanProgressView) view).setColor(theme.getThemeColor());
            return true;
        }
        if ("scanButton".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createBackground(DensityUtil.dp2px(view.getContext(), 30),
                    DensityUtil.dp2px(view.getContext(), 1.5f), theme.getThemeColor(), theme.getBackgroundColor()));
            ((TextView) view).setTextColor(theme.getThemeColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }
}
