/*
 * Drives the widget screen end to end under Robolectric: a test builds the screen, taps the first
 * row of its list and checks what follows. The shadowed AppWidgetManager's pin support decides the
 * path. With support turned on, the tap must leave exactly one placed music widget and a success
 * toast. Left at its default, the same tap must open the tips dialog instead.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.dialog.WidgetTipsDialog;
import audio.mp3.free.music.player.R;
import testing.Host;
import widget.MusicWidgetProvider;

/**
 * The widget screen, opened from the side drawer: a tap on the music widget asks the launcher to
 * place it, or, where the launcher cannot, explains how to add it by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityWidgetTest {

    /**
     * Set by open(), along with list; both stay null until a test calls it.
     */
    private ActivityWidget activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the screen itself is built only later by open(), so a test can
        // set up shadows first.
        Host.newProcess();
    }

    private void open() {
        // The screen is built through create, start and resume and made visible, from an explicit
        // intent as the side drawer would send.
        activity = Robolectric.buildActivity(ActivityWidget.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityWidget.class)).setup().visible().get();
        list = activity.findViewById(R.id.recycler_view);
        // Idles the main looper so work posted during start-up has run before any row of the list
        // is looked up.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappingTheMusicWidgetPlacesItOnTheHomeScreen() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Set before open(), so the screen sees pinning as supported from the start; the other
        // test leaves it unset and gets the fallback.
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        open();
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.widget_title);
        // The first row of the list is expected to be the music widget, checked by its shown
        // title.
        assertEquals(activity.getString(R.string.widget_music), title.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The first id the shadow allots is 1, so {1} means exactly one music widget was placed by
        // the tap.
        assertArrayEquals(new int[]{1}, manager.getAppWidgetIds(new ComponentName(activity, MusicWidgetProvider.class)));
        // The launcher's report of the placed widget is shown.
        assertEquals(activity.getString(R.string.dlg_add_widget_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLauncherThatCannotPlaceWidgetsGetsTheTips() {
        // No pin support is set here, so the tap on the first row has to fall back to the tips.
        open();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is looked for among all fragments by type, so any tag the screen gives it
        // still passes.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof WidgetTipsDialog));
    }
}
