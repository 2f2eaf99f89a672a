package testing;

import java.lang.reflect.Field;

import app.config.MusicPreferences;

/**
 * The host's part in tests: what a fresh process start would give the app.
 */
public final class Host {

    private Host() {
    }

    /**
     * Drops the app's process-wide singletons, as a new process would, so the next getInstance()
     * runs its start-up steps against this test's Application.
     */
    public static void newProcess() throws ReflectiveOperationException {
        Field instance = MusicPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
