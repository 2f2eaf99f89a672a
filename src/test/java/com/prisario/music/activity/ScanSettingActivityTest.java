package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.prisario.music.model.theme.DarkTheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import skin.ThemeManager;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ScanSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
    }

    @Test
    public void themeChangeReachesTheOpenScreen() {
        ScanSettingActivity activity = Robolectric.buildActivity(ScanSettingActivity.class).setup().get();
        TextView startButton = activity.getWindow().getDecorView().findViewWithTag("scanButton");
        int newColor = 0xff2e7d32;
        assertNotEquals(newColor, startButton.getCurrentTextColor());

        DarkTheme theme = new DarkTheme();
        theme.setThemeColor(newColor);
        ThemeManager.getInstance().setTheme(theme);

        assertEquals(newColor, startButton.getCurrentTextColor());
    }
}
