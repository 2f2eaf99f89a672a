/*
 * Drives the folder chooser from the scan screen. It opens the chooser with the choose button,
 * walks internal storage to Music, ticks Keep and presses start. It then hands the chooser's
 * result back to the scan screen as the system would. After the rescan, only Keep's two songs may
 * remain, not Other's Gamma.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import audio.mp3.free.music.player.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ScanSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        // Reuses the scan test's setup, so the static keep and other folders and the three WAV
        // files exist here too.
        new ScanMusicActivityTest().setUp();
    }

    @Test
    public void tickedFoldersReachTheScanScreenWhichScansOnlyThose() throws Exception {
        ScanMusicActivity scanScreen = ScanMusicActivityTest.startScanScreen();
        scanScreen.findViewById(R.id.scan_music_choose).performClick();
        // The chooser was started for a result; its intent is read from the shadow and built by
        // hand.
        ShadowActivity.IntentForResult chooser = shadowOf(scanScreen).getNextStartedActivityForResult();
        ScanSettingActivity activity = Robolectric.buildActivity(ScanSettingActivity.class, chooser.intent).setup().get();
        View root = activity.getWindow().getDecorView();

        // Each level of the folder list appears only after its load, so every tap first waits for
        // its row's text.
        Host.waitFor(() -> Host.withText(root, activity.getString(R.string.internal_storage)) != null);
        Host.tapText(root, activity.getString(R.string.internal_storage));
        Host.waitFor(() -> Host.withText(root, "Music") != null);
        Host.tapText(root, "Music");
        Host.waitFor(() -> Host.withText(root, "Keep") != null);
        View keepRow = Host.withText(root, "Keep");
        // The view holding "Keep" sits inside its row; climbing parents until one holds the
        // checkbox reaches the row, so the click ticks the box instead of opening the folder.
        while (keepRow.findViewById(R.id.scan_setting_item_checkbox) == null) {
            keepRow = (View) keepRow.getParent();
        }
        keepRow.findViewById(R.id.scan_setting_item_checkbox).performClick();
        activity.findViewById(R.id.scan_setting_path_start).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Results are not passed between hand-built activities, so the chooser's code and intent
        // are delivered to the scan screen here.
        shadowOf(scanScreen).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        ScanMusicActivityTest.waitForScan(scanScreen);
        assertEquals(Arrays.asList("Alpha 2000", "Beta 3000"), ScanMusicActivityTest.library());
    }
}
