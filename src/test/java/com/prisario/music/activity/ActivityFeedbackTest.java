/*
 * Opens the feedback screen as the settings do. It checks that submit stays disabled for padded
 * two-letter text and enables for a real sentence. It then checks that submitting starts a chooser
 * wrapping a send intent that carries the text. The chooser is taken from the screen's own
 * started-for-result record, not from the application's started activities.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import audio.mp3.free.music.player.R;
import testing.Host;

/**
 * Feedback from the settings: the typed text goes out in a mail, once it is long enough to say
 * something.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityFeedbackTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    @Test
    public void theTypedTextIsSentInAMail() throws Exception {
        ActivityFeedback.start(Robolectric.buildActivity(Activity.class).setup().get());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityFeedback feedback = Robolectric.buildActivity(ActivityFeedback.class, next).setup().get();
        EditText input = feedback.findViewById(R.id.feedback_input);
        // Six characters with only two letters keep submit disabled; the longer sentence below
        // enables it.
        input.setText("  ab  ");
        assertFalse(feedback.findViewById(R.id.feedback_submit).isEnabled());
        input.setText("The sleep timer stops too early");
        assertTrue(feedback.findViewById(R.id.feedback_submit).isEnabled());

        feedback.findViewById(R.id.feedback_submit).performClick();
        // The mail app is picked in the system's chooser, which reports back to the screen.
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        // The one-slot array lets the lambda keep the chooser it finds, since a local used in a
        // lambda must be effectively final.
        Host.waitFor(() -> {
            // Each poll takes the next started-for-result intent and keeps it only if it is a
            // chooser, skipping anything else started on the way.
            ShadowActivity.IntentForResult started = shadowOf(feedback).getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.intent.getAction())) {
                chooser[0] = started;
            }
            return chooser[0] != null;
        });
        // The wrapped mail intent travels in the chooser's EXTRA_INTENT; its message/rfc822 type
        // asks for mail apps.
        Intent mail = chooser[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The sleep timer stops too early"));
    }
}
