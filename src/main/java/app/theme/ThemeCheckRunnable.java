/*
 * Applies the task's theme through its factory only while the stored theme_type (default 1) still
 * equals that theme's type.
 */
package app.theme;

class ThemeCheckRunnable implements Runnable {
    final ThemeApplyTask applyTask;

    ThemeCheckRunnable(ThemeApplyTask applyTask) {
        this.applyTask = applyTask;
    }

    @Override
    public void run() {
        if (applyTask.factory.preferences.getInt("theme_type", 1) == applyTask.theme.getType()) applyTask.factory.applyTheme(applyTask.theme, false, true);
    }
}
