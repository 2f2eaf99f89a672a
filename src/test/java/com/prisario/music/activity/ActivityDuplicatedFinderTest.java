/*
 * Checks the duplicate finder. setUp writes Alpha and a copy in a subfolder with the same argument
 * (2000), and Beta with 3000, so only the first two are expected to group. The first test opens
 * the finder through its start method and waits for the list to show both Alpha rows but not Beta.
 * It then selects all but the first, confirms the delete dialog, and expects one file gone and
 * both rows dropped. The second test measures the scan circle's frame on a narrow screen.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import audio.mp3.free.music.player.R;
import testing.Host;

/**
 * The duplicate finder of the settings: two files with the same content are shown as one group,
 * and the copy chosen by "select all but the first" is deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityDuplicatedFinderTest {

    /**
     * Kept as fields so the test can check on disk which of the two files the delete removed.
     */
    private File alpha;
    private File copy;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        alpha = Host.writeWav(new File(music, "Alpha.wav"), 2000);
        copy = Host.writeWav(new File(music, "Copy/Alpha copy.wav"), 2000);
        Host.writeWav(new File(music, "Beta.wav"), 3000);
        Host.scan();
    }

    @Test
    public void twoIdenticalFilesAreFoundAndTheCopyDeleted() throws Exception {
        ActivityDuplicatedFinder.start(Robolectric.buildActivity(Activity.class).setup().get());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityDuplicatedFinder finder = Robolectric.buildActivity(ActivityDuplicatedFinder.class, next).setup().get();
        View list = finder.findViewById(R.id.recyclerview);
        Host.waitFor(() -> Host.withText(list, "Alpha copy") != null);
        assertNotNull(Host.withText(list, "Alpha"));
        assertNull(Host.withText(list, "Beta"));

        finder.findViewById(R.id.duplicated_finder_select_all).performClick();
        finder.findViewById(R.id.duplicated_finder_delete).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        // Polls until at least one of the two files is gone, before the stricter check below.
        Host.waitFor(() -> !alpha.exists() || !copy.exists());
        // Exactly one survives. Which one depends on the order the group is listed in, so the
        // inequality accepts either.
        assertTrue(alpha.exists() != copy.exists());
        Host.waitFor(() -> Host.withText(list, "Alpha copy") == null && Host.withText(list, "Alpha") == null);
    }

    @Test
    @Config(qualifiers = "w330dp-h700dp-xhdpi")
    public void theScanCircleIsNearlySquareOnANarrowScreen() throws Exception {
        // Built without an intent here, unlike the first test.
        ActivityDuplicatedFinder finder = Robolectric.buildActivity(ActivityDuplicatedFinder.class).setup().get();
        View frame = (View) finder.findViewById(R.id.duplicated_finder_progress).getParent();
        // The scan page's square, measured 1000 px wide.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // More than 900 px tall for 1000 px wide means the frame is over 90% square under the
        // narrow w330dp qualifier.
        assertTrue(frame.getMeasuredHeight() > 900);
        // Also waits for the duplicates to be listed, so the activity built without an intent
        // still runs its scan to a result.
        Host.waitFor(() -> Host.withText(finder.findViewById(R.id.recyclerview), "Alpha copy") != null);
    }
}
