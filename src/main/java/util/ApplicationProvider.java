package util;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * Gives code that holds no Context (models, preferences, background work) the running
 * Application.
 */
public final class ApplicationProvider {

    private static final ApplicationProvider INSTANCE = new ApplicationProvider();

    private Method currentApplication;

    private ApplicationProvider() {
    }

    public static ApplicationProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The running Application, asked of the process's ActivityThread, which the platform sets
     * before any of the app's code runs. It is asked each time rather than kept, because a host
     * that restarts the application (as the test runner does) hands out a new one.
     */
    public Application getApplication() {
        Application app;
        try {
            synchronized (this) {
                if (currentApplication == null) {
                    currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
                }
            }
            app = (Application) currentApplication.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The running Application cannot be found", e);
        }
        if (app == null) {
            throw new IllegalStateException("No Application is running yet");
        }
        return app;
    }
}
