package app.theme;

import skin.DialogBinder;

import util.ApplicationProvider;
import util.BackgroundRunner;

/**
 * Applies the theme only if prepare returns true for the application; otherwise nothing is
 * applied.
 */
public class ThemeApplyTask implements Runnable {
    final ThemePreferenceFactory factory;
    final DialogBinder theme;

    public ThemeApplyTask(ThemePreferenceFactory factory, DialogBinder theme) {
        this.factory = factory;
        this.theme = theme;
    }

    @Override
    public void run() {
        if (theme.prepare(ApplicationProvider.getInstance().getApplication())) {
            BackgroundRunner.getInstance().post(new ThemeCheckRunnable(this));
        }
    }
}
