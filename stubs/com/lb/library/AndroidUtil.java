/*
 * Stand-in for the maker's library class com.lb.library.AndroidUtil (not served by any registry);
 * written from its callers in the app, with only the members they call.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens and closes screens in one call.
 */
public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * Starts the given activity with a plain intent. A context that is not an activity (the
     * application, a service) has no task to start into, so the intent then asks for a new task.
     */
    public static void start(Context context, Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes the given activity unless it is already closing.
     */
    public static void end(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
