package task;

/**
 * Holder of {@link NamedTask}, the unit that an activity defers until it can run it (see the base
 * activity's runTask).
 */
public final class TaskHelper {

    private TaskHelper() {
    }

    /**
     * A Runnable with a name, so that a deferred task can be recognised and a newer one with the
     * same name can take the place of one still waiting.
     */
    public abstract static class NamedTask implements Runnable {
        private final String name;

        protected NamedTask(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
